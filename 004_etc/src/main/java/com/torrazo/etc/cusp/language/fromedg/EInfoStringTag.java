/*
 * The ordinals and the values() order follow the declaration order, so inserting or reordering
 * constants changes both for any code that depends on them.
 */
package com.torrazo.etc.cusp.language.fromedg;

/**
 * Tags for the info strings collected in entity constructors.
 */
public enum EInfoStringTag
{
    VERSION, 
    DISPLAY_NAME, 
    DESCRIPTION, 
    CATEGORY, 
    AUTHORSHIP, 
    DEFAULT_NAME, 
    ENTITY_HELPER_CLASS, 
    ORDERING_CODES, 
    VENDOR_ID, 
    PRODUCT_IDS, 
    CERTIFICATIONS, 
    DEVICES_SUPPORTED, 
    DEVICES_SUPPORTED_ADVANCE, 
    DEVICES_SUPPORTED_PRELIMINARY, 
    USER_GUIDE_URL, 
    README_URL,
    RELEASE_NOTES_URL, 
    WEBLINK_URL, 
    ERRATA_URL, 
    DATASHEET_URL, 
    REFERENCE_MANUAL_URL, 
    WAVEFORM_URL, 
    SCHEMATICS_URL, 
    TUTORIAL_URL, 
    OTHER_URL;
}
