/*
 * Resolves file names against a search list of directories held by one shared locator, starting
 * with the working directory. Directories added later are searched first, and reset discards them
 * all.
 */
package com.torrazo.etc.tta;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class FileLocator {
  private static FileLocator _locator;

  private LinkedList<File> _directories;

  public static FileLocator getLocator() {
    if (_locator == null)
      _locator = new FileLocator();

    return _locator;
  }

  private FileLocator() {
    reset();
  }

  public void addDirectory(File dir) {
    // Prepending puts the newest directory ahead of all earlier ones and of the working directory.
    _directories.addFirst(dir);
  }

  public void reset() {
    _directories = new LinkedList<File>();
    File cwd = new File(System.getProperty("user.dir"));

    if (cwd.exists() && cwd.isDirectory())
      _directories.addLast(cwd);
  }

  public File findFile(String name) {
    for (Iterator<File> i = _directories.iterator(); i.hasNext();) {
      File dir = i.next();
      File candidate = new File(dir, name);

      if (candidate.exists())
        return candidate;
    }

    // When no directory holds the name, the name is returned as a File unchanged, whether relative
    // or absolute.
    return new File(name); // use absolute path or current dir.
  }
}
