package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;

/**
 * Provides the librarian to use for an entity, rooted at the
 * Quartus root directory.
 *
 *
 */
public final class DSPBuilderLibrarianHolder {

	private DSPBuilderLibrarianHolder() {}

	/**
	 * Get the librarian that maybe used for the given entity
	 * and cache directory.
	 *
	 * @param entityFile either the file that represent a IEntity.
	 *
	 * @param cacheDirectory the cache directory if it is required.
	 *
	 * @return the ILibrarian, or null if it cannot be created
	 */
	public static ILibrarian getLibrarianForEntity(File entityFile, File cacheDirectory)
	{
		// The entity file and cache directory are not used; every call asks for a librarian rooted
		// at the Quartus root.
		try
		{
			return LibrarianFactory.getLibrarian(DSPBuilderLocationInfo.getQuartusRootDir(), null, null);
		}
		catch (Exception e)
		{
			// Any failure, including a missing Quartus root, gives null rather than an exception.
			return null;
		}
	}
}
