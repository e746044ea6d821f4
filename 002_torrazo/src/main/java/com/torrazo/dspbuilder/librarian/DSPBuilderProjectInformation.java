package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.librarianinterfaces.IProjectInformation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * This class is used to give the librarain either the cache directory,
 * librariain location.
 *
 *
 */
public final class DSPBuilderProjectInformation implements IProjectInformation
{
	private EventListenerList listenerList = new EventListenerList();
	private File cacheDirectory;
	private File librarianRootdir;
	/**
	 * The list starts as the immutable empty list; add and remove always copy before changing, so
	 * it is never mutated in place.
	 */
	private List<File> projectFiles = Collections.<File>emptyList();
	private List<String> searchPath = Collections.<String>emptyList();
	private Collection<String> builtInSearchPath;
	
	
	/**
	 * Create an instance of IProjectInformation that has been set up with
	 * the DSP Builder settings.
	 *
	 * @return IProjectInformation an information holder containing DSP Builder settings.
	 */
	public static DSPBuilderProjectInformation createDSPBuilderProjectInfo() throws DSPBLocationException
	{
		DSPBuilderProjectInformation info = new DSPBuilderProjectInformation();
		info.setLibrarianRootdir(DSPBuilderLocationInfo.getLibrarianRootDir());
		return info;
	}

	/**
	 * The built-in search path is fixed here: the sopc_builder model library under the Quartus
	 * root if it exists, else empty.
	 */
	private DSPBuilderProjectInformation()
	{
		try {
			final File quartusRoot = DSPBuilderLocationInfo.getQuartusRootDir();
			final File sopcLib = new File(quartusRoot, "sopc_builder/model/lib");
			if (sopcLib.exists()) {
				builtInSearchPath = Collections.singletonList(sopcLib.getAbsolutePath());
			} else {
				builtInSearchPath = Collections.emptyList();
			}
		} catch (DSPBLocationException e) {
			builtInSearchPath = Collections.emptyList();
		}
	}

	@Override
	public void addChangeListener(PropertyChangeListener listener)
	{
		listenerList.add(PropertyChangeListener.class, listener);

	}

	@Override
	public File getCacheDirectory()
	{
		return cacheDirectory;
	}

	/**
	 * Set the cache directory.
	 *
	 * @param cacheDirectory a pointer to the directory we wish to use for its cache.
	 */
	public void setCacheDirectory(File cacheDirectory)
	{
		File oldvalue = this.cacheDirectory;
		this.cacheDirectory = cacheDirectory;

		// Listeners hear only real changes; null to null or equal files fire nothing.
		if(hasChanged(oldvalue, cacheDirectory))
		{
			fireChangeEvent("cacheDirectory", oldvalue, cacheDirectory);
		}
	}

	/**
	 * Checks if the object has changed. This is used to determine if
	 * properties have changed.
	 *
	 * @param oldvalue the old value
	 *
	 * @param newvalue the new value
	 *
	 * @return true if these values are not equals
	 */
	private <T> boolean hasChanged(T oldvalue, T newvalue)
	{
		// Two nulls count as unchanged; null against a value counts as a change.
		if(newvalue == null)
		{
			return oldvalue != null;
		}

		return !newvalue.equals(oldvalue);
	}


	/**
	 * Set the librarian root directory.
	 *
	 * @param root a pointer to the librarian root directory.
	 */
	public void setLibrarianRootdir(File root)
	{
		File oldvalue = this.librarianRootdir;
		this.librarianRootdir = root;

		if(hasChanged(oldvalue, root))
		{
			fireChangeEvent("librarianRootdir", oldvalue, root);
		}

	}

	/**
	 * Get the librarian root directory
	 *
	 * @return the root directory or null if it is not set.
	 */
	public File getLibrarianRootdir()
	{
		return librarianRootdir;
	}

	/**
	 * Should return a list of project files that may be
	 * used to overide elements in the librarain search
	 * path.
	 *
	 * @return an unmodifiable set of project files
	 */
	@Override
	public List<File> getProjectFiles() {
		// The view is read-only, but a list given to setProjectFiles is kept by reference, so the
		// caller can still change it.
		return Collections.<File>unmodifiableList(projectFiles);
	}

	/**
	 * Sets the list of project files that can be used to
	 * override any library elements.
	 *
	 * @param files a List containing the files
	 */
	public void setProjectFiles(List<File> files) {
		// A null argument throws NullPointerException here.
		if(!files.equals(projectFiles))
		{
			List<File> oldvalue = projectFiles;
			projectFiles = files;
			fireChangeEvent("projectFiles", oldvalue, projectFiles);
		}
	}

	/**
	 * Add a single project file
	 *
	 * @param projectFile
	 */
	public void addProjectFile(File projectFile)
	{
		if(!projectFiles.contains(projectFile))
		{
			// The list is replaced, not changed in place, so the old value in the event stays
			// intact.
			List<File> newvalue = new ArrayList<File>(projectFiles);
			newvalue.add(projectFile);
			setProjectFiles(newvalue);
		}
	}

	/**
	 * Remove a single project file
	 *
	 * @param projectFile
	 */
	public void removeProjectFile(File projectFile)
	{
		if(projectFiles.contains(projectFile))
		{
			List<File> newvalue = new ArrayList<File>(projectFiles);
			// Removes only the first equal entry; addProjectFile keeps entries unique anyway.
			newvalue.remove(projectFile);
			setProjectFiles(newvalue);
		}
	}


	/**
	 * Should return a list of paths to search for IEntites - the user paths
	 * come before the built-in ones.
	 *
	 * @return a list of String containing paths to search for IEntities
	 */
	@Override
	public List<String> getSearchPath() {
		// User paths come first so their entries are found before built-in ones, e.g. [a, b] plus
		// the library path gives [a, b, lib].
		final List<String> fullSearchPath = new ArrayList<String>(searchPath);
		fullSearchPath.addAll(builtInSearchPath);
		return Collections.<String>unmodifiableList(fullSearchPath);
	}


	/**
	 * Sets the list of path to search for IEntities.
	 *
	 * @param files a List containing the files to search
	 */
	public void setSearchPath(List<String> files) {
		if(!files.equals(searchPath))
		{
			List<String> oldvalue = searchPath;
			searchPath = files;
			fireChangeEvent("searchPath", oldvalue, searchPath);
		}
	}

	/**
	 * Adds a String representing a path to the list of
	 * paths to search for IEntities
	 *
	 * @param path
	 */
	public void addSearchPath(String path)
	{
		// Duplicate paths are ignored, so no event fires for them.
		if(!searchPath.contains(path))
		{
			List<String> newvalue = new ArrayList<String>(searchPath);
			newvalue.add(path);
			setSearchPath(newvalue);
		}
	}

	/**
	 * Removes a String representing a path from the list of
	 * paths to search for IEntities
	 */
	public void removeSearchPath(String path)
	{
		if(searchPath.contains(path))
		{
			List<String> newvalue = new ArrayList<String>(searchPath);
			newvalue.remove(path);
			setSearchPath(newvalue);
		}
	}

	@Override
	public void removeChangeListener(PropertyChangeListener listener)
	{
		listenerList.remove(PropertyChangeListener.class, listener);
	}

	private void fireChangeEvent(String propertyName, Object oldValue, Object newValue)
	{

		PropertyChangeListener listeners[] = listenerList.getListeners(PropertyChangeListener.class);

		// Listeners are called newest first, one event each, on the calling thread.
		for (int i = listeners.length-1; i>=0; i--)
		{
			PropertyChangeEvent event = new PropertyChangeEvent(this,
																propertyName,
																oldValue,
																newValue);
			
			listeners[i].propertyChange(event);
		}

	}
}
