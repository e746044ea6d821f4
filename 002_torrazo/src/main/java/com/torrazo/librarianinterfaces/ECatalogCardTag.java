package com.torrazo.librarianinterfaces;

/**
 * Free-text tags attached to a catalog card (ICatalogCard.getTag); also parsed from entity XML with
 * valueOf.
 */
public enum ECatalogCardTag {
    /** Author / copyright text of the card. */
    AUTHORSHIP,
    /** Interface types an element class uses. */
    CONNECTION_TYPES,
    /** "true" when the card must not be shown to users. */
    INTERNAL_COMPONENT,
    /** "true" when the class is a parameterised wrapper of another. */
    PARAMETERISED_WRAPPER
}
