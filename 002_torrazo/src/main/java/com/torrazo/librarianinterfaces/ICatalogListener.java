package com.torrazo.librarianinterfaces;

/**
 * Listener for catalog changes (ILibrarian.addCatalogListener / removeCatalogListener).
 */
public interface ICatalogListener {
}
