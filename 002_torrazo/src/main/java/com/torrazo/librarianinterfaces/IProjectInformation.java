package com.torrazo.librarianinterfaces;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

/**
 * Project settings the librarian reads: cache directory, project files, search path.
 */
public interface IProjectInformation {

    /** Directory for the librarian's catalog cache (may be null). */
    File getCacheDirectory();

    /** Files of the current project to analyse. */
    List<File> getProjectFiles();

    /** Directories searched for entities. */
    List<String> getSearchPath();

    /** Register a listener notified when any of the above changes. */
    void addChangeListener(PropertyChangeListener listener);

    /** Undo addChangeListener. */
    void removeChangeListener(PropertyChangeListener listener);
}
