package com.torrazo.dspbuilder.util.tbdiff;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains a set of Difference objects so that any differences between two
 * data files can be compared.
 */
public class DifferenceManager {
	
	/**
	 * Only Error counts toward containsErrors and getErrors; Info and Warning are still stored and
	 * printed.
	 */
	public static enum ERROR_LEVEL {
		Error,
		Info,
		Warning
	};
	
	private Map<Class<? extends Difference>, ERROR_LEVEL> errorlevels = new HashMap<Class<? extends Difference>, ERROR_LEVEL>();
	private List<Difference> differences = new ArrayList<Difference>();
	private PrintStream out;
	private int maximumDifferencesPerFile;

	/**
	 * Instantiate a difference manager where errors are written to the specified output stream.
	 * @param out
	 */
	public DifferenceManager(PrintStream out) {
		this(out, TooManyMismatchDifference.DEFAULT_MAX_DIFFS);
	}
	
	/**
	 * Instantiate a difference manager where errors are written to the specified output stream.
	 * @param out
	 * @param maximumDifferencesPerFile
	 */
	public DifferenceManager(PrintStream out, int maximumDifferencesPerFile) {
		this.out = out;
		this.maximumDifferencesPerFile = maximumDifferencesPerFile;
	}
	
	/**
	 * Add a new difference
	 * @param d
	 */
	public void add(Difference d) {
		// The difference is always recorded, even when out is null and nothing is printed.
		differences.add(d);
		if (out!=null) {
			ERROR_LEVEL level = getLevel(d.getClass());
			// Prefixes each continuation line with the level, so "a\nb" at Error prints as "Error:
			// a" then " Error:  b".
			String message = d.getMessage().replace("\n", "\n "+level+":  ");
			out.println(level+":  "+message);
		}
	}

	/**
	 * Identify if any errors were recorded
	 * @return
	 */
	public boolean containsErrors() {
		return !getErrors().isEmpty();
	}
	
	/**
	 * Configure the error level for a given type of difference
	 * @param clazz
	 * @param level
	 */
	public void setLevel(Class<? extends Difference> clazz, ERROR_LEVEL level) {
		errorlevels.put(clazz,  level);
	}

	/**
	 * Overwrite one or more levels
	 * @param levels
	 */
	public void setLevels(Map<Class<? extends Difference>, ERROR_LEVEL> levels) {
		errorlevels.putAll(levels);
	}
	
	/**
	 * Get the configured difference level, default is Error
	 * @param clazz
	 * @return
	 */
	private ERROR_LEVEL getLevel(Class<? extends Difference> clazz) {
		// Lookup is by exact runtime class, so a level set for a superclass does not apply to its
		// subclasses.
		if (errorlevels.containsKey(clazz)) {
			return errorlevels.get(clazz);
		} else {
			return ERROR_LEVEL.Error;
		}
	}
	
	/**
	 * Returns the list of errors which occurred.
	 * @return
	 */
	public List<Difference> getErrors() {
		// Levels are read at call time, so changing a level after adding differences changes the
		// result.
		List<Difference> errors = new ArrayList<Difference>();
		for (Difference d:differences) {
			if (getLevel(d.getClass())==ERROR_LEVEL.Error) {
				errors.add(d);
			}
		}
		return errors;
	}
	
	/**
	 * Returns a string representation of the difference manager
	 * containing all difference messages, one per line.
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Difference d:differences) {
			s.append(d.getMessage()+"\n");
		}
		return s.toString();		
	}


	/**
	 * The maximum number of differences per file before analysis is aborted
	 * @return
	 */
	public int getMaximumDifferencesPerFile() {
		return maximumDifferencesPerFile;
	}
}
