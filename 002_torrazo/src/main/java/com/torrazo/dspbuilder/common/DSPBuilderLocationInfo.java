package com.torrazo.dspbuilder.common;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Resolves the install locations of Quartus and DSPBuilder files and
 * directories, based on the QUARTUS_ROOTDIR environment variable.
 */
public final class DSPBuilderLocationInfo {

	private static final String QUARTUS_JVGEN_JAR = "cusp/bin/jvgen.jar";

	/**
	 * Set once by the static initializer to a path relative to the Quartus root.
	 */
	private static String QUARTUS_JAVA_EXE = null;

	private static final String DOCS_DIR = "docs";

	private static final String DSP_BUILDER_DIR = "dsp_builder";
	private static final String COMMON_DIR = "common";

	private static final String LIBRARIAN_DIR ="librarian";
	
	static final String BOARDSUPPORT_DIR = "boardsupport";
	
	static final String BOARDS_DIR = "boards";

	static final String COMPONENTS_DIR = "components";

	static final String QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";

	private static final String LIB_DIR = "lib";

	static {
		String os = System.getProperty("os.name").toLowerCase();
		// The trailing space matches names such as "windows xp"; a plain "windows" does not match
		// and would get the linux path.
		boolean isWin32 = os.startsWith("windows ");
		if (isWin32) {
			QUARTUS_JAVA_EXE = "bin/jre/bin/java";
		} else {
			QUARTUS_JAVA_EXE = "linux/jre/bin/java";
		}
	}

	private DSPBuilderLocationInfo() {
	}

	/**
	 * @return the dsp builder dir from the QUARTUS_ROOTDIR location.
	 * @throws DSPBLocationException
	 *             if this information can not be obtained.
	 */
	public static File getDSPBuilderRootDir() throws DSPBLocationException {
		return new File(getQuartusRootDir(), DSP_BUILDER_DIR);
	}
	
	/**
	 * Resolves to QUARTUS_ROOTDIR/common/librarian.
	 */
	public static File getLibrarianRootDir() throws DSPBLocationException{
		StringBuilder build = new StringBuilder (getQuartusRootDir().toString());
		build.append(File.separator);
		build.append(COMMON_DIR);
		build.append(File.separator);
		build.append(LIBRARIAN_DIR);
		return new File(build.toString());
	}

	/**
	 * @return the quartus root dir given by the QUARTUS_ROOTDIR environment
	 *         variable.
	 * @throws DSPBLocationException
	 *             if this information can not be obtained.
	 */
	public static File getQuartusRootDir() throws DSPBLocationException {
		return getToolRootDir(QUARTUS_ROOTDIR);
	}

	/**
	 * @param toolRootDir
	 *            the name of the environment variable containing the tool root
	 *            dir
	 * @return a file representing the requested environment variable.
	 * @throws DSPBLocationException
	 *             if the environment variable can not be resolved.
	 */
	static File getToolRootDir(String toolRootDir) throws DSPBLocationException {
		String result = null;
		try {
			// An unset variable gives null, which is reported below as "can not be resolved".
			result = System.getenv(toolRootDir);
		} catch (SecurityException e) {
			throw new DSPBLocationException(
					"Problem when resolving the environment variable "
							+ toolRootDir + ":" + e.getMessage());
		} catch (NullPointerException e) {
			result = null;
		}
		if (result == null) {
			throw new DSPBLocationException(
					toolRootDir
							+ " can not be resolved. Please ensure it has been set.");
		}

		return new File(result);
	}

	public static File getDSPBuilderJarDir() throws DSPBLocationException {
		StringBuilder build = new StringBuilder (getQuartusRootDir().toString());
		build.append(File.separator);
		build.append(DSP_BUILDER_DIR);
		build.append(File.separator);
		build.append("bin");
		return new File(build.toString());
	}

	/**
	 * @return all files (canonical path to their real file) required to execute
	 *         DSPBuilder. Only includes dspb.jar and its dependencies.
	 * @throws DSPBLocationException
	 *             if the whereabouts of these files can not be resolved.
	 */
	public static Collection<File> getDSPBuilderJarFiles()
			throws DSPBLocationException {

		File dspbJar = new File(getDSPBuilderJarDir(), "dspb.jar");
		Set<File> files = new HashSet<File>();
		addJarFilesFromManifest(files, dspbJar);
		return files;
	}
	

	/**
	 * Adds the given jar and, recursively, the jars named in its manifest
	 * Class-Path to the given set.
	 */
	private static void addJarFilesFromManifest(Set<File> files, File file)
			throws DSPBLocationException {
		// Missing entries or non-files from a Class-Path are skipped without any error.
		if (file.exists() && file.isFile()) {
			
			String jarClassPath = null;
			try {
				// Canonical paths let the same jar reached through different relative paths be
				// found as one entry, which also stops cycles between manifests.
				file = file.getCanonicalFile();
				if (files.contains(file)) {
					return;
				}
				files.add(file);

				
			} catch (java.net.MalformedURLException e1) {
				
				return;
			} catch (java.io.IOException e) {
				
				return;
			}
			try (JarFile jar = new JarFile(file)) {
				Manifest mf = jar.getManifest();
				
				if (mf != null) {
					Attributes attr = mf.getMainAttributes();
					
					if (attr != null){
						jarClassPath = attr.getValue("Class-Path");
						
					}
				}
			} catch (IOException e) {
				// A jar that exists but cannot be opened or read aborts the lookup.
				throw new DSPBLocationException(
						"IOError adding jars from manifest", e);
			}
			if (jarClassPath != null) {

				// Class-Path entries are space separated and relative to this jar's directory; a
				// double space gives an empty name, which resolves to the directory itself and is
				// skipped as not a file.
				for (String cpName : jarClassPath.split(" ")) {
					addJarFilesFromManifest(files, new File(file
							.getParentFile(), cpName));
				}
			}
		}
	}
	
	/**
	 * Returns the same path as getDSPBuilderJarDir, but as a String.
	 */
	public static String getDSPBuilderModelDir() throws DSPBLocationException {
		StringBuilder build = new StringBuilder (getQuartusRootDir().toString());
		build.append(File.separator);
		build.append(DSP_BUILDER_DIR);
		build.append(File.separator);
		build.append("bin");
		return build.toString();
	}

	/**
	 * @return the dsp builder docs dir from the QUARTUS_ROOTDIR location.
	 * @throws DSPBLocationException
	 *             if this information can not be obtained.
	 */
	public static File getDSPBuilderDocsDir() throws DSPBLocationException {
		return new File(getDSPBuilderRootDir(), DOCS_DIR);
	}

	private static File getDSPBuilderBoardSupportDir()
			throws DSPBLocationException {
		// Board support sits under the lib dir: QUARTUS_ROOTDIR/dsp_builder/lib/boardsupport.
		return new File(getDSPBuilderLibDir(), BOARDSUPPORT_DIR);
	}

	public static File getDSPBuilderBoardsDir() throws DSPBLocationException {
		return new File(getDSPBuilderBoardSupportDir(), BOARDS_DIR);
	}

	public static File getDSPBuilderComponentsDir()
			throws DSPBLocationException {
		return new File(getDSPBuilderBoardSupportDir(), COMPONENTS_DIR);
	}

	public static File getDSPBuilderLibDir() throws DSPBLocationException {
		return new File(getDSPBuilderRootDir(), LIB_DIR);
	}

	public static File getJavaExecutable() throws DSPBLocationException {
		// Relative part depends on the OS detected at class load, for example
		// QUARTUS_ROOTDIR/bin/jre/bin/java on Windows.
		return new File(getQuartusRootDir(), QUARTUS_JAVA_EXE);
	}

	public static File getJVGenJar() throws DSPBLocationException {
		return new File(getQuartusRootDir(), QUARTUS_JVGEN_JAR);
	}
}
