package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * The catalog of all entities (element classes, connection kits, factories) found in the
 * installation and on the search path; resolves cards by (type, subtype, name, version).
 */
public interface ILibrarian extends IExtensible {

    /** Best matching card (subtype/version null = any), or null when not found. */
    ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version,
            IMessageLogger link);

    /** All cards whose getType() is type. */
    Collection<ICatalogCard> getCatalog(Class<?> type);

    /** Run the card factories on file, optionally adding the results to the catalog. */
    Collection<ICatalogCard> analyse(File file, boolean addToLibrary, IMessageLogger link);

    /** Set the extra directories to search. */
    void setProjectSearchPath(Collection<File> path);

    /** Current extra directories to search. */
    Collection<File> getProjectSearchPath();

    /** Register a listener notified when the catalog changes. */
    void addCatalogListener(ICatalogListener listener);

    /** Undo addCatalogListener. */
    void removeCatalogListener(ICatalogListener listener);

    /** (Re)scan the installation and the search path. */
    void startCataloging(IMessageLogger logger);
}
