/*
 * Finds and checks the install directories the tool suite depends on: the Quartus root from
 * QUARTUS_ROOTDIR, the root holding SystemC from CUSP_ROOTDIR, and directories derived from them.
 * Each getter caches its File in a static field on first call, and builds it through
 * verifyDirectory, which dies through the logger unless an expected marker file is under the
 * directory. Getters chain: getCuspIncludeDir calls getCuspHome, which by default calls
 * getQuartusHome, so one unset variable surfaces from several getters. setCuspHome and
 * setCuspHomeForTest clear the caches so later getters rebuild from the new home. The static
 * initializer detects the OS at class load, and that choice fixes the executable suffix and
 * whether the Windows-only getters return null.
 */
package com.torrazo.etc.cusp.common;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.net.URL;

/**
 * Define, test and examine the environment which CUSP is working in and report on sundry their paths and
 * expectation which the CUSP tool suite has from the environment
 */

public class Environment {

    /**
     * Set once by setOsInfo during class initialization; isWin9x implies isWin32.
     */
    private static boolean isWin32 = false;
    private static boolean isWin9x = false;

    private static File quartusHome = null;
    private static File cuspHome = null;
    private static File cuspRootDir = null;
    private static File systemCHome = null;
    private static String cppHome = null;
    private static File cuspIncludeDir = null;
    private static File systemCIncludeDir = null;
    private static File gnuToolsUsrBin = null;
    private static File cygwin1DllDir = null;

    /**
     * ".exe" on Windows, empty otherwise; appended to the quartus and cpp names that are checked
     * for.
     */
    private static String dotExe;
    private static String cppName;

    static {
        // Must run before the next line, because dotExe reads isWin32.
        setOsInfo();
        dotExe = isWin32() ? ".exe" : "";
        cppName = "cpp" + dotExe;
    }

    /**
     * Checks that dirToCheck is set and contains fileWithinDir; dies naming envVar otherwise.
     *
     * @return the verified directory
     */
    private static File verifyDirectory(String dirToCheck, String fileWithinDir, String envVar) {

        CuspLogger log = CuspLogger.getLogger();

        if (dirToCheck == null) {
            log.die(envVar + " environment variable not set");
        } else {
            // Example: dirToCheck "/opt/q" with fileWithinDir "bin/quartus" checks
            // "/opt/q/bin/quartus"; isFile needs a regular file, so a directory with that name
            // fails the check.
            String pathToSpecificFile = dirToCheck + File.separator + fileWithinDir;
            log.fine("Checking '" + pathToSpecificFile + "' to make sure it exists.");
            File specificFile = new File(pathToSpecificFile);
            if (!specificFile.isFile()) {
                log.die(envVar + " environment variable does not point to sensible setting: '" + dirToCheck + "' should have '" + fileWithinDir + "' within it.");
            }
        }
        // by this point we know that the file exists
        return new File(dirToCheck);
    }


    /**
     * Clears every cached path and then verifies include/alt_cusp.h under the given path before
     * storing it as the home that getCuspHome returns.
     */
    public static void setCuspHome(String newCuspHome) {
        // Cusp Home underlies much of what we are doing here, changing it invalidates
        // everything.
        quartusHome = null;
        systemCHome = null;
        cppHome = null;
        cuspRootDir = null;
        cuspIncludeDir = null;
        systemCIncludeDir = null;
        gnuToolsUsrBin = null;
        cygwin1DllDir = null;
        // Check it for consistency as getting this wrong is a configuration error
        // we just can't go on from
        cuspHome = verifyDirectory(newCuspHome, "include" + File.separator + "alt_cusp.h", "(Manual Setting of CusP Home)");
    }

    /**
     * Becomes true once setCuspHomeForTest has derived and verified a home; further calls to that
     * method do nothing.
     */
    private static boolean inTestMode = false;

    /**
     * Derives the home from where Environment.class was loaded: either a class directory ending in
     * /tta/bin/ or a jar at bin/cusp.jar. It dies if cuspHome was already set by other means.
     */
    public static void setCuspHomeForTest() {
        if (!inTestMode) {
            quartusHome = null;
            systemCHome = null;
            cppHome = null;
            cuspIncludeDir = null;
            systemCIncludeDir = null;
            gnuToolsUsrBin = null;
            cygwin1DllDir = null;

            CuspLogger log = CuspLogger.getLogger();
            if (cuspHome == null) {
                ClassLoader classLoader = Environment.class.getClassLoader();
                // Resource name of this class, e.g.
                // "com/torrazo/etc/cusp/common/Environment.class".
                String cname = Environment.class.getName().replace('.', '/') + ".class";
                URL urlToFile = classLoader.getResource(cname);
                log.fine("Setting TEST CUSP_HOME to be based on location of Environment.class: " + urlToFile.toString());
                String fileName = urlToFile.toString();
                // Drops the resource name and keeps the URL of the class root, e.g.
                // "file:/opt/cusp/tta/bin/com/.../Environment.class" becomes
                // "file:/opt/cusp/tta/bin/".
                fileName = fileName.substring(0, fileName.length() - cname.length());
                String[] urlPrefixs = {"file:/", "jar:file:/"};
                String[] urlSuffixs = {"/tta/bin/", "/bin/cusp.jar!/"};
                String pathWithPrefixStripped = null;
                for (int i = 0; i < urlPrefixs.length; i++) {
                    if (fileName.startsWith(urlPrefixs[i])) {
                        // Off Windows one character fewer is cut, so the leading slash stays and
                        // the path stays absolute: "file:/opt/cusp/..." gives "/opt/cusp/...", and
                        // "jar:file:/opt/..." gives "/opt/...". On Windows "file:/C:/x" gives
                        // "C:/x".
                        pathWithPrefixStripped = fileName.substring(urlPrefixs[i].length() - (isWin32() ? 0 : 1));
                        break; // We found it we are done.
                    }
                }
                if (pathWithPrefixStripped == null) {
                    String urlPrefixString = urlPrefixs[0];
                    for (int i = 1; i < urlPrefixs.length; i++) {
                        urlPrefixString += ", " + urlPrefixs[i];
                    }
                    log.die("Unexpected URL for determining CUSP_HOME, Expected it to start with with one of [" + urlPrefixString + "] was:" + fileName);
                }
                String pathToPotentialCuspHome = null;
                for (int j = 0; j < urlSuffixs.length; j++) {
                    if (pathWithPrefixStripped.endsWith(urlSuffixs[j])) {
                        // Example: "/opt/cusp/tta/bin/" minus "/tta/bin/" gives "/opt/cusp", and
                        // "/opt/cusp/bin/cusp.jar!/" minus "/bin/cusp.jar!/" also gives
                        // "/opt/cusp".
                        pathToPotentialCuspHome = pathWithPrefixStripped.substring(0, pathWithPrefixStripped.length() - urlSuffixs[j].length());
                        break; // We found it we are done.
                    }
                }
                if (pathToPotentialCuspHome == null) {
                    String urlSuffixString = urlSuffixs[0];
                    for (int i = 1; i < urlSuffixs.length; i++) {
                        urlSuffixString += ", " + urlSuffixs[i];
                    }
                    log.die("Unexpected URL for determining CUSP_HOME, Expected it to end with one of [" + urlSuffixString + "] was:" + fileName);
                }
                // The same derived directory becomes both cuspHome and cuspRootDir, each checked
                // for its own marker file.
                cuspHome = verifyDirectory(pathToPotentialCuspHome, "include" + File.separator + "alt_cusp.h", "(Autodetermined setting of CusP home)");
                cuspRootDir = verifyDirectory(pathToPotentialCuspHome, COMMON.SYSTEMC_FULLNAME + File.separator
                        + "include" + File.separator + "systemc.h", "(Autodetermined setting of CusP home)");
                inTestMode = true;
            } else {
                log.die("Environment corrupt, cuspHome is already set not for test mode, but setCuspHomeForTest() called.");
            }
        }
    }


    /**
     * Requires QUARTUS_ROOTDIR to hold bin/quartus, with .exe on Windows.
     */
    public static File getQuartusHome() {
        if (quartusHome == null) {
            // Find quartus home but verify that the directory has the
            // quartus executable in it.
            quartusHome = verifyDirectory(EnvironmentReader.getEnvVar(COMMON.ALT_QUARTUS_ROOTDIR),
                    "bin" + File.separator + "quartus" + dotExe, COMMON.ALT_QUARTUS_ROOTDIR);
        }
        return quartusHome;
    }

    /**
     * Windows only; expects cygwin1.dll in QUARTUS_ROOTDIR/bin/cygwin/bin, and errors name
     * QUARTUS_ROOTDIR.
     */
    public static File getCygwin1DllDir() {
        if (!isWin32()) {
            return null;
        }
        if (cygwin1DllDir == null) {
            cygwin1DllDir = verifyDirectory(getQuartusHome().toString().concat(
                    File.separator + "bin" + File.separator + "cygwin" + File.separator + "bin"), "cygwin1.dll", COMMON.ALT_QUARTUS_ROOTDIR);
        }
        return cygwin1DllDir;
    }


    /**
     * Requires CUSP_ROOTDIR to hold systemc/include/systemc.h; unless setCuspHomeForTest filled it
     * in, this is read from the environment.
     */
    public static File getCuspRootDir() {
        if (cuspRootDir == null) {
            cuspRootDir = verifyDirectory(EnvironmentReader.getEnvVar(COMMON.ALT_CUSP_ROOTDIR),
                    COMMON.SYSTEMC_FULLNAME + File.separator + "include" + File.separator + "systemc.h", COMMON.ALT_CUSP_ROOTDIR);
        }
        return cuspRootDir;
    }

    /**
     * By default the home is QUARTUS_ROOTDIR/cusp with include/alt_cusp.h; a value set by
     * setCuspHome or test mode takes precedence because the field is then non-null.
     */
    public static File getCuspHome() {
        if (cuspHome == null) {
            cuspHome = verifyDirectory(getQuartusHome().toString().concat(File.separator + COMMON.CUSP), "include" + File.separator + "alt_cusp.h", COMMON.ALT_QUARTUS_ROOTDIR);
        }
        return cuspHome;
    }

    /**
     * Checks alt_cusp.h directly in the include directory under the home.
     */
    public static File getCuspIncludeDir() {
        if (cuspIncludeDir == null) {
            cuspIncludeDir = verifyDirectory(getCuspHome().toString().concat(
                    File.separator + "include"), "alt_cusp.h", COMMON.ALT_QUARTUS_ROOTDIR);
        }
        return cuspIncludeDir;
    }

    /**
     * SystemC lives in the systemc subdirectory of the CUSP_ROOTDIR root, so a failure here is
     * reported against CUSP_ROOTDIR.
     */
    public static File getSystemCHome() {
        if (systemCHome == null) {
            systemCHome = verifyDirectory(getCuspRootDir().toString().concat(File.separator + COMMON.SYSTEMC_FULLNAME),
                    "include" + File.separator + "systemc.h", COMMON.ALT_CUSP_ROOTDIR);
        }
        return systemCHome;
    }

    public static File getSystemCIncludeDir() {
        if (systemCIncludeDir == null) {
            systemCIncludeDir = verifyDirectory(getSystemCHome().toString().concat(File.separator + "include"), "systemc.h", COMMON.ALT_CUSP_ROOTDIR);
        }
        return systemCIncludeDir;
    }

    /**
     * Same directory as getCygwin1DllDir, but it is checked for cpp instead of cygwin1.dll; null
     * off Windows.
     */
    public static File getGnuToolsUsrBin() {
        if (!isWin32()) {
            return null;
        }
        if (gnuToolsUsrBin == null) {
            gnuToolsUsrBin = verifyDirectory(getQuartusHome().toString().concat(
                    File.separator + "bin" + File.separator + "cygwin" + File.separator + "bin"), cppName,
                    COMMON.ALT_QUARTUS_ROOTDIR);
        }
        return gnuToolsUsrBin;
    }

    /**
     * Off Windows the result is the bare name "cpp" with no directory; on Windows it is the full
     * path inside the cygwin bin directory. Either way it is cached after the first call.
     */
    public static String getCppHome() {
        if (cppHome == null) {
            if (getGnuToolsUsrBin() == null) {
                cppHome = new String(cppName);
            } else {
                cppHome = getGnuToolsUsrBin().toString().concat(File.separator + cppName);
            }
        }
        return cppHome;
    }

    /**
     * Examples: "Windows 98" lowercases to "windows 98" and sets both flags; "Windows 10" sets
     * only isWin32; "Linux" sets neither.
     */
    private static void setOsInfo() {
        isWin32 = false;
        isWin9x = false;
        String OS = System.getProperty("os.name").toLowerCase();
        if (OS.startsWith("windows 9") || OS.startsWith("windows me")) {
            isWin32 = true;
            isWin9x = true;
        } else if (OS.startsWith("windows ")) {
            isWin32 = true;
        }
    }

    public static boolean isWin9x() {
        return isWin9x;
    }

    public static boolean isWin32() {
        return isWin32;
    }

    /**
     * On Windows the child gets only a PATH variable, with every other variable dropped; both
     * entries are the same cygwin bin directory, joined by the platform path separator. Elsewhere
     * the child gets whatever EnvironmentReader.getRawEnvVars returns.
     */
    public static String[] getChildEnvironment() {
        String[] envp;
        if (isWin32()) {
            envp = new String[1];
            envp[0] = "PATH=" + getGnuToolsUsrBin() + File.pathSeparator + getCygwin1DllDir();
        } else {
            envp = EnvironmentReader.getRawEnvVars();
        }
        return envp;
    }
}
