package com.torrazo.librarianinterfaces;

/**
 * Marker type: ICatalogCard.getType() returns INullCatalogEntry.class for a card that deliberately
 * catalogs nothing.
 */
public interface INullCatalogEntry {
}
