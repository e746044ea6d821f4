/*
 * STAND-IN for the host's librarian factory. The real LibrarianFactory belongs to the Quartus
 * installation (its entity catalog); this one hands out the small working librarian in
 * StandInLibrarian so that the program's own catalog plug-ins can run here.
 */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

/**
 * Static factory for the librarian of an installation.
 */
public class LibrarianFactory
{
    private LibrarianFactory()
    {
    }

    /**
     * Gives the librarian of the installation at quartusRootDir, holding the cards of every
     * catalog plug-in registered on the class path.
     * @param quartusRootDir the installation root.
     * @param projectInfo project settings (may be null).
     * @param logger receives problems met while cataloguing (may be null).
     * @return the librarian.
     * @throws Exception when no librarian can be made.
     */
    public static ILibrarian getLibrarian(File quartusRootDir, IProjectInformation projectInfo, IMessageLogger logger)
        throws Exception
    {
        StandInLibrarian librarian = new StandInLibrarian();
        librarian.startCataloging(logger);
        return librarian;
    }
}
