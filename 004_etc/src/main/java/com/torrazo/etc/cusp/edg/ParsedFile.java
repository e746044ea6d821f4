package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The result of parsing a translation unit
 * There is one instance of this class for every file parsed, not counting
 * compiled headers of course. Yes, you might want a few more attributes to
 * identify which file is which.
 */
public class ParsedFile {
	private int tracker = 0;
	File file; /**< Almost redundant */
	SourceTree sourceTree; /**< Although we need the complete file list */
	Set<ClassStructType> modules = new TreeSet<ClassStructType>();
	private Set<ParsedMethod> routines = new HashSet<ParsedMethod>(); /**< "routines" means implemented functions */
	private Set<ClassTemplate> templates = new HashSet<ClassTemplate>();
	Map<String, String> pragmas = new HashMap<String, String>();
	/**
	 * Starts as the shared empty list; addEncryptedSource swaps in an ArrayList on first use,
	 * since the empty list cannot be added to.
	 */
	private Collection<File> encryptedSources = Collections.emptyList();

	public ParsedFile(File sourceFile) {
		this.file = sourceFile;
	}
	
	void addEncryptedSource(final String fileName) {
		// Also replaces the list whenever it is still empty, which only ever happens before the
		// first add.
		if (encryptedSources.isEmpty()) {
			encryptedSources = new ArrayList<File>();
		}
		encryptedSources.add(new File(fileName));
	}

	void setSourceTree(final SourceTree sourceTree) {
		this.sourceTree = sourceTree;
		// The source tree is also set statically on Location, so the most recently set tree is the
		// one all Locations use.
		Location.setSourceTree(sourceTree);
	}

	/***
	 * Set a pragma defined in the configuration stub module.
	 * @param pragma A string containing optional name, = and value
	 */
	void addConfigPragma(final String pragma) {
		String key;
		String value;
		final int equalsIndex = pragma.indexOf('=');
		if (equalsIndex <= 0) {
			key = pragma;
			value = "1";
		} else {
			// Spaces are removed anywhere in the key; the value is only trimmed at its ends, e.g.
			// "A B = \"x y\"" gives AB=x y.
			key = pragma.substring(0, equalsIndex).replace(" ", "");
			value = pragma.substring(equalsIndex + 1).trim();
			// A value of exactly "\"" has length 1 and keeps its quote, since at least two
			// characters are needed to strip a pair.
			if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
				value = value.substring(1, value.length() - 1);
			}
		};
		// A repeated key overwrites the earlier value.
		pragmas.put(key, value); /* Possible null values are not supported (and sensible) */
	};

	/** Add a module definition to this file */
	void addModule(final ClassStructType module) {
		modules.add(module);
	}

	/***
	 * Add the definition of a global routine
	 * @param routine
	 */
	void addRoutine(final ParsedMethod routine) {
		routines.add(routine);
	}

	/***
	 * Add a class (or routine) template to this file. This ensures templates
	 * are not considered to be routines.
	 * @param ct
	 */
	void addTemplate(ClassTemplate ct) {
		templates.add(ct);
	}

	/**
	 * Validate the information gathered during walking in the parse tree
	 */
	public void validate(final CuspLogger log) {
	}

	/***
	 * Dump a textual version of the parsed modules (to disambiguate and to
	 * identify missing features)
	 */
	public void dump(final PrintWriter writer) {
		/* Dump class templates first (some classes and routines may refer to
		 * them before they are defined.
		 */
		for (ClassTemplate ct : templates) {
			ct.dump(this, writer);
		}

		// Modules are held in a TreeSet, so they are dumped in sorted order; templates come from a
		// HashSet in no fixed order.
		for (ClassStructType module : modules) {
			module.dump(this, writer);
		}
	}

	/***
	 * Get a collection of all modules in this file
	 * @return
	 */
	public Collection<ClassStructType> getModules() {
		return modules;
	}

	/***
	 * Get a collection of all class templates in this file
	 * @return
	 */
	public Collection<ClassTemplate> getTemplates() {
		return templates;
	}

	/***
	 * Get a collection of all global routines in this file
	 * @return
	 */
	public Collection<ParsedMethod> getRoutines() {
		return routines;
	}

	/***
	 * Get a mapping of any pragmas defined in this file
	 * @return
	 */
	public Map<String, String> getPragmas() {
		return pragmas;
	}

	/***
	 * Get the list of all files included in the parse
	 * @return A sorted set of involved files
	 */
	public Collection<File> getSourceFiles() {

		/* First add the direct files */
		final Set<File> sourceFiles = new TreeSet<File>();
		// A TreeSet returns the files sorted and without duplicates, even if the source tree
		// reports the main file again.
		sourceFiles.add(file);

		/* Also add the include files */
		if (sourceTree != null) {
			sourceTree.getFiles(sourceFiles);
		}

		final String fakeSourceName = CuspEnvironment.getCuspIncludeDir() + File.separator + "alt_cusp.cpp";
		// The configuration stub source in the include directory is dropped so callers only see
		// user files.
		sourceFiles.remove(new File(fakeSourceName));

		return sourceFiles;
	}

	/***
	 * Get the list of all encrypted source files.
	 * This list may overlap with the files from getSourceFiles().
	 */
	public Collection<File> getEncryptedSourceFiles() {
		return encryptedSources;
	}
}
