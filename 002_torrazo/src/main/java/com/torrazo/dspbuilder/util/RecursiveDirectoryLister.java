/*
 * Walks a directory tree depth-first and returns a flat list of entries accepted by an optional
 * filter, descending into accepted directories up to a depth limit; listDirContents() starts at
 * the validated parent directory with depth 0.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecursiveDirectoryLister {
	
	public static final int DEFAULT_DEPTH=1000;
	/**
	 * Any negative maxDepth, such as this one, turns off the depth check in listDirContents.
	 */
	public static final int INF_DEPTH=-1;
	public static final String DEFAULT_DIR=".";
	
	private int maxDepth=1;
	private File parentDir=null;
	private FileFilter filter=null;
	
	public RecursiveDirectoryLister(int maxDepth, File parentDir) {
		this(maxDepth, parentDir, null);
	}
	
	public RecursiveDirectoryLister(int maxDepth, File parentDir, FileFilter filter) {
		setMaxDepth(maxDepth);
		setParentDir(parentDir);
		setFileFilter(filter);
	}

	public RecursiveDirectoryLister() {
		this(DEFAULT_DEPTH, new File(DEFAULT_DIR));
	}
	
	void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}
	
	void setParentDir(File parentDir) 
		throws NullPointerException, IllegalArgumentException {
		if (parentDir==null) {
			throw new NullPointerException("The specified parent directory was null");
		} else if(!parentDir.isDirectory()) {
			// A non-directory path, such as a file or a missing path, is replaced by its parent,
			// e.g. 'dir/a.txt' starts the walk at 'dir'.
			File parent=parentDir.getParentFile();
			if (parent==null) {
				throw new IllegalArgumentException(
						"The parent directory specified is not valid");
			} else {
				// change the parent dir to be the actual parent dir
				parentDir = parent;
			}
		}

		this.parentDir = parentDir;
	}
	
	File getParentDir() {
		return parentDir;
	}
	
	void setFileFilter(FileFilter fileFilter) {
		this.filter=fileFilter;
	}
	
	/**
	 * Each directory is followed by its own sorted contents; with maxDepth 1, a call at depth 2
	 * returns null and adds nothing. The filter also applies to directories, so rejected ones are
	 * never entered.
	 */
	List<File> listDirContents(File parentDirToSearch, int depth) {
		File[] fileOrDirName = parentDirToSearch.listFiles(filter);
		// listFiles yields null when the path is not a readable directory
		if ((maxDepth >= 0 && depth > maxDepth) || fileOrDirName==null) {  	// limit the scope of recursion if applicable
			return null;
		}
		// loop over all entries in directory, either sub directory or file
		// or both

		Arrays.sort(fileOrDirName);
		List<File> result = new ArrayList<File>();
		for(File f : fileOrDirName) {
			result.add(f);
			if(f.isDirectory()) {
				List<File> recursiveResult = listDirContents(f,depth + 1);  // recursion!!!
				if(recursiveResult!=null) {
					result.addAll(recursiveResult);
				}
			}
		}
		return(result);
	}
	
	public List<File> listDirContents() {
		return(listDirContents(parentDir, 0));
	}

	
}
