package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Plug-in that turns a source file into catalog cards.
 */
public interface ICatalogCardFactory {

    /** Set the librarian the factory may use to resolve other cards. */
    void setLibrarian(ILibrarian librarian);

    /** Cards defined by file (empty or null if none); problems go to logger. */
    Collection<ICatalogCard> analyseFile(File file, IMessageLogger logger);
}
