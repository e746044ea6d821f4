package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;

/**
 * One entry of the librarian's catalog: describes (type, subtype, name, version) and lazily yields
 * the object it catalogs.
 */
public interface ICatalogCard {

    /** Kind of object held, e.g. IElementClass.class, IConnectionKit.class, INullCatalogEntry.class. */
    Class<?> getType();

    /** Refinement of the type, e.g. IModule.class / IConnection.class for element classes (may be null). */
    Class<?> getSubtype();

    /** Catalog name (entity name). */
    String getName();

    /** Version of the catalogued object. */
    IVersion getVersion();

    /** Human readable name. */
    String getDisplayName();

    /** Human readable description. */
    String getDescription();

    /** GUI catalog categories/folders. */
    Collection<String> getCategories();

    /** Files the card was built from. */
    Collection<File> getSourceFiles();

    /** Free-text tag value, or null. */
    String getTag(ECatalogCardTag key);

    /** The catalogued object viewed as clazz (usually getType()); null if not available. */
    <T> T getObject(Class<T> clazz);
}
