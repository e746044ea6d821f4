package com.torrazo.etc.cusp.launchers;

import com.torrazo.etc.cusp.common.Environment;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A class that runs cpp to pre-process a source file.
 * 
 */
public class CuspCppLauncher extends AbstractLauncher {

	/**
	 * List of defines (in textual form) to add to file at pre-processing time.
	 */
	private LinkedList<String> _defines;

	/**
	 * List of extra include directories (in textual form).
	 */
	private LinkedList<String> _includes;

	/**
	 * The C/C++ source file to pre-process.
	 */
	private File sourceFile;

	/**
	 * Default Constructor.
	 * 
	 * @param log
	 *            The logger to use for this run.
	 */
	public CuspCppLauncher(CuspLogger log) {
		super(log);
		// The lists start empty, so a launcher with nothing added adds no extra -I or -D switches.
		_defines = new LinkedList<String>();
		_includes = new LinkedList<String>();
	}

	/**
	 * Adds an array of defines to be used at pre-processing time.
	 * 
	 * @param defines
	 *            the array of defines to add.
	 */
	public void addDefines(String[] defines) {
		for (int i = 0; i < defines.length; i++) {
			addDefine(defines[i]);
		}
	}

	/**
	 * Adds a define to be used at pre-processing time.
	 * 
	 * @param define
	 *            the define to add (example "x=1")
	 */
	public void addDefine(String define) {
		// Empty strings are dropped, so unset properties (default "") add no bare "-D". A null
		// define is not "" and is kept.
		if (!"".equals(define)) {
			_defines.add(define);
		}
	}

	/**
	 * Adds an include dir to be used at pre-processing time.
	 * 
	 * @param include
	 *            the include dir to add.
	 */
	public void addInclude(String include) {
		// Empty strings are dropped so a missing property gives no bare "-I" switch.
		if (!"".equals(include)) {
			_includes.add(include);
		}
	}

	/**
	 * This method will run cpp (using any extra defines, includes set up) and
	 * open the resulting file.
	 * 
	 * @param workingDir
	 *            directory to store the preprocessed file.
	 * @param sourceFile
	 *            file to run CPP upon.
	 * @return the pre-processed input.
	 */
	public Reader runCppAndOpen(File workingDir, File sourceFile) {
		// The source file is set before the working directory; both setters throw before cpp runs
		// if the path is the wrong kind.
		this.setSourceFile(sourceFile);
		this.setWorkingDir(workingDir);
		this.launch();

		Reader asmReader = null;
		// read in the generated pre-processed .E file
		try {
			// The output name comes from getPreProcessed, so it matches the "-o" path given to
			// cpp.
			asmReader = new BufferedReader(
					new FileReader(getPreProcessed()));
		}
		catch (FileNotFoundException e) {
			String errorMessage = "Pre-processed file not found after cpp run!: "
					+ e;
			// The reader stays null here, so it is returned as null if die() returns.
			_log.die(errorMessage,e );
		}
		
		return asmReader;
	}

	/**
	 * Given a source file compute the name of the pre-processed file.
	 * 
	 * @return the name of the preprocessed code.
	 */
	private File getPreProcessed() {
		// Example: source "top.cpp" in working dir "w" gives "w/top.cpp.E".
		return new File(getWorkingDir(), getSourceFile().getName() + ".E");
	}

	/**
	 * @return the directory containing the source file.
	 */
	private File getSourceDir() {
		// May be null when the absolute path has no parent, such as a filesystem root.
		return getSourceFile().getAbsoluteFile().getParentFile();
	}

	/**
	 * @param sourceFile
	 *            the sourceFile to set
	 */
	public void setSourceFile(File sourceFile) {
		if (!sourceFile.isFile()) {
			throw new CuspInternalError("sourceFile must be a file");
		}
		this.sourceFile = sourceFile;
	}

	/**
	 * @return the sourceFile
	 */
	public File getSourceFile() {
		return sourceFile;
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getCommandLine() {
		// prep cpp command line
		LinkedList<String> commandStringList = new LinkedList<String>();
			    
		commandStringList.add(Environment.getCppHome());
		commandStringList.add("-E"); // stop after cpp

		// Search order is working dir, CUSP include dir, source dir, then the added includes; cpp
		// takes the first match, so the order changes which header wins.
		commandStringList.add("-I" + getWorkingDir().getAbsolutePath());
		commandStringList.add("-I" + Environment.getCuspIncludeDir());
    

		// make sure the source dir is in the included file path
		if (getSourceDir() != null) {
			commandStringList.add("-I" + getSourceDir().getAbsolutePath());
		}
		
		// Add defines and includes to the command line
		Iterator<String> includeIter = _includes.iterator();
		while (includeIter.hasNext()) {
			String include = includeIter.next();
			commandStringList.add("-I" + include);
		}
		Iterator<String> defineIter = _defines.iterator();
		while (defineIter.hasNext()) {
			String define = defineIter.next();
			// Each define becomes "-D" + text, so "x=1" gives "-Dx=1".
			commandStringList.add("-D" + define);
		}

		// add in other desired switches and the source file
		commandStringList.add(getSourceFile().getAbsolutePath()); // input file
		// last arg
		commandStringList.add("-o");
		// the pre-processed .E file
		commandStringList.add(getPreProcessed().getAbsolutePath());

		String[] commandStrings = new String[commandStringList.size()];
		commandStrings = commandStringList.toArray(commandStrings);
		return commandStrings;

	}

	/**
	 * Override to ensure that the pre-processed file is deleted before launch.
	 */
	public void launch() {
		// Deleting first stops a stale .E file from an earlier run being read if cpp fails to
		// write a new one; the delete result is ignored.
		getPreProcessed().delete();
		super.launch();
	}
}
