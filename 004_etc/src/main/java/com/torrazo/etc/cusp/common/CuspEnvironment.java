package com.torrazo.etc.cusp.common;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A class used for finding the setup of the CusP environment.
 */
public class CuspEnvironment {

  private static boolean isWin32 = false;
  private static boolean isWin9x = false;
  private static File quartusHome = null;
  private static File cuspHome = null;
  private static File cuspRootDir = null;
  private static File systemCHome = null;
  private static File cuspIncludeDir = null;
  private static File cuspSynthIncludeDir = null;
  private static File cuspSynthSTLIncludeDir = null;
  private static File systemCIncludeDir = null;
  private static File gnuToolsUsrBin = null;
  private static File cygwin1DllDir = null;

  /**
   * Set in the static block only after setOsInfo() has run, since it depends on isWin32.
   */
  private static final String dotExe;
  private static final String cppName;

  static private boolean inTestMode;

  static {
    // Must come before dotExe and cppName are set, which read isWin32().
    setOsInfo();
    dotExe = isWin32() ? ".exe" : "";
    cppName  = "cpp" + dotExe;
  }

  private static File verifyDirectory(File dirToCheck, String fileWithinDir,
      String envVar) {
    return verifyDirectory(dirToCheck.toString(), fileWithinDir, envVar);
  }

  /**
   * Exits through log.die() when dirToCheck is null or fileWithinDir is not a regular file there;
   * the returned File never includes fileWithinDir.
   */
  private static File verifyDirectory(String dirToCheck, String fileWithinDir,
      String envVar) {
    CuspLogger log = CuspLogger.getLogger();

    // Look for the file within that location, ensuring that it points at
    // somewhere sensible.
    if (dirToCheck == null)
      log.die(envVar + " environment variable not set");
    else {
      String pathToSpecificFile = dirToCheck + File.separator +
        fileWithinDir;
      log.fine("Checking '" + pathToSpecificFile + "' to make sure it exists.");
      File specificFile = new File(pathToSpecificFile);
      if (!specificFile.isFile())
        log.die(envVar
            + " environment variable does not point to"
            + " sensible setting: '"
            + dirToCheck
            + "' should have '"
            + fileWithinDir
            + "' within it.");
    }
    // Return the building block.
    return new File(dirToCheck);
  }

  /**
   * Clears cached derived paths so they are rebuilt from the new home, but cuspSynthIncludeDir and
   * cuspSynthSTLIncludeDir are left cached.
   */
  public static void setCuspHome(String newCuspHome) {
    // Clear the cache of all other bits
    quartusHome = null;
    systemCHome = null;
    cuspRootDir = null;
    cuspIncludeDir = null;
    systemCIncludeDir = null;
    gnuToolsUsrBin  = null;
    cygwin1DllDir   = null;

    cuspHome = verifyDirectory(newCuspHome,
        "include" + File.separator + "alt_cusp.h",
        "(Manual Setting of CusP Home)");
  }

  /**
   * Set the cuspHome to be based of the location of the CuspEnvironment.class.
   */
  public static void setCuspHomeForTest() {
    // Double check that the setter hasn't already been called.
    if (inTestMode == false) {
      // Protect against calling in the context of the build.xml context.
      if (runningFromBuildXML()) {
        // Returns without setting inTestMode, so a later call checks the environment variable
        // again.
        return;
      }

      // Clear the cache of all other bits
      quartusHome = null;
      systemCHome = null;
      cuspIncludeDir = null;
      systemCIncludeDir = null;
      gnuToolsUsrBin  = null;
      cygwin1DllDir   = null;

      CuspLogger log = CuspLogger.getLogger();

      // Double check that the cuspHome isn't already set.
      if (cuspHome == null) {
        Class<?> clazz = CuspEnvironment.class;
        ClassLoader classLoader = clazz.getClassLoader();
        String cname = CuspEnvironment.class.getName().replace('.', '/')
            + ".class";
        URL urlToFile = classLoader.getResource(cname);
        log.fine("Setting TEST CUSP_HOME to be based on location of CuspEnvironment.class: "
            + urlToFile.toString());
        // Now have to remove things that aren't needed from the URL
        // and try to sort out what 'sensible' means under windows.
        String fileName = urlToFile.toString();

        // Drops the class's own path, e.g.
        // "jar:file:/a/bin/cusp.jar!/com/.../CuspEnvironment.class" becomes
        // "jar:file:/a/bin/cusp.jar!/".
        fileName = fileName.substring(0, fileName.length() - cname.length());
        // "file:/" is tried before "jar:file:/"; the two cannot both match because a jar URL
        // starts with "jar:".
        String[] urlPrefixs = {
            "file:/",
            "jar:file:/",
            };

        // After stripping, the home is whatever precedes one of these endings, e.g.
        // "a/bin/cusp.jar!/" gives "a".
        String[] urlSuffixs = {
            "/cusp_asm/bin/",
            "/bin/cusp.jar!/",
            "/bin/cusp-engine.jar!/"
            };
        String pathWithPrefixStripped = null;
        for(int i=0; i<urlPrefixs.length; i++)
          if(fileName.startsWith(urlPrefixs[i])) {
            pathWithPrefixStripped = fileName.substring(urlPrefixs[i].length());
            break;
          }
        if(pathWithPrefixStripped==null) {
          String urlPrefixString = urlPrefixs[0];
          for(int i=1; i<urlPrefixs.length; i++)
            urlPrefixString += ", " + urlPrefixs[i];
          log.die("Unexpected URL for determining CUSP_HOME, Expected it to start with with one of "
              + "[" + urlPrefixString + "]" + " was:" + fileName);
        }

        String pathToPotentialCuspHome = null;
        for(int j=0; j<urlSuffixs.length; j++)
          if(pathWithPrefixStripped.endsWith(urlSuffixs[j])) {
            pathToPotentialCuspHome = pathWithPrefixStripped
                .substring(0, pathWithPrefixStripped.length()
                    - urlSuffixs[j].length());
            break;
          }
        if(pathToPotentialCuspHome==null) {
          String urlSuffixString = urlSuffixs[0];
          for(int i=1; i<urlSuffixs.length; i++)
            urlSuffixString += ", " + urlSuffixs[i];
          log.die("Unexpected URL for determining CUSP_HOME, Expected it to end with one of "
              + "[" + urlSuffixString + "]" + " was:" + fileName);
        }
        // Stripping "file:/" also removed the leading slash of a Unix absolute path, so it is put
        // back; on Windows the path starts with the drive letter.
        if (!isWin32())
          pathToPotentialCuspHome = "/" + pathToPotentialCuspHome;

        cuspHome = verifyDirectory(pathToPotentialCuspHome, "include"
            + File.separator + "alt_cusp.h",
            "(Autodetermined setting of CusP home)");

        // In test mode the root directory is the same as the home, so it must also contain
        // systemc/include/systemc.h.
        cuspRootDir = verifyDirectory(pathToPotentialCuspHome,
            "systemc" + File.separator + "include" + File.separator
                + "systemc.h", "(Autodetermined setting of CusP home)");
        // Set last, so a die() above leaves the flag false.
        inTestMode = true;
      } else {
        log.die("Environment corrupt, cuspHome is already set not for test mode"
            + ", but setCuspHomeForTest() called.");
      }
    }
  }

  /**
   * Gets the Quartus Home directory from envionrment variable QUARTUS_ROOTDIR.
   * This is used by both CusP and the TTA tools. This function also
   * double-checks by looking for quartus executable within
   * the specified methods.
   * 
   * @return the Quartus Home Directory
   */
  public static File getQuartusHome() {
    if (quartusHome == null) {
      // Check for the QUARTUS_ROOTDIR environment variable and the presence
      // of the quartus executable within that directory
      quartusHome = verifyDirectory(EnvironmentReader
          .getEnvVar(COMMON.ALT_QUARTUS_ROOTDIR), "bin" + File.separator
          + "quartus" + dotExe, COMMON.ALT_QUARTUS_ROOTDIR);
    }

    return quartusHome;
  }

  /**
   * Gets the location of the cygwin1.dll directory from envionrment
   * variable QUARTUS_ROOTDIR. This is used for the TTA tools, but
   * only needed under a Windows system. This function also
   * double-checks by looking for cygwin1.dll within the specified methods.
   * 
   * @return the location of cygwin1.dll directory or null if not
   * running on a Windows system.
   */
  public static File getCygwin1DllDir() {
    // Null on anything but Windows; callers must handle that.
    if (!isWin32()) {
      return null;
    }

    if (cygwin1DllDir == null) {
      cygwin1DllDir =
        verifyDirectory(getQuartusHome().toString()
          .concat(File.separator +
            "bin" + File.separator + "cygwin" +
            File.separator + "bin"),
            "cygwin1.dll",
            COMMON.ALT_QUARTUS_ROOTDIR);
    }

    return cygwin1DllDir;
  }

  /**
   * Gets the CusP Home directory for the particular version that this instance
   * of CusP is running. There can be multiple versions of CuSP
   * installed simultaenously and thus the global environment variable,
   * CUSP_ROOTDIR cannot be relied upon to point to the 'correct' version of
   * CuSP.
   * 
   * @return the CusP Home directory
   */
  public static File getCuspHome() {
    if (cuspHome == null) {

      // Get the name of the class file containing CuspEnvironment dumped out
      // in a form that is almost but not quite three directories (dirs
      // separated by .s rather than /s)
      Class<?> thisClass = CuspEnvironment.class;
      URL url = thisClass.getClassLoader().getResource(
             thisClass.getName().replace('.', '/') + ".class");
      String urlName = url.toString();

      // Convert the URL into something from which a directory can be derived.
      File cuspDir = null;
      int index = urlName.indexOf(".jar!/");
      // The check index > 10 requires some path text after the 10-character "jar:file:/" prefix.
      if (urlName.startsWith("jar:file:/") && index > 10) {
        int startIndex = 10;
        // Urls produced on Win32 have drive letter in them
        if (!isWin32)
          startIndex = 9;
        File cuspEngineFile;
        try {
          // Let URI decode escaped characters such as %20 in the path.
          cuspEngineFile = new File(new URI(urlName.substring(4, index + 4)));
        } catch (URISyntaxException e) {
          cuspEngineFile =
              new File(urlName.substring(startIndex,
                  index + 4));
        }
        // The jar is expected two levels below the home, e.g. home/bin/cusp-engine.jar.
        cuspDir = cuspEngineFile.getParentFile().getParentFile();
      }

      // Not running from a jar: fall back to the cusp directory inside
      // the Quartus installation.
      if (cuspDir == null) {
        cuspDir = new File(getQuartusHome(), "cusp");

        CuspLogger log = CuspLogger.getLogger();

        log.warning("Unable to work out which version of cusp-engine is being used.");
        log.warning("If you are not debugging CusP then this could cause problems.");
      }

      // We have the cuspHome, double check that it really is there.
      cuspHome = verifyDirectory(cuspDir, "include" + File.separator
          + "alt_cusp.h", COMMON.ALT_QUARTUS_ROOTDIR);
    }
    return cuspHome;
  }

  /**
   * Returns the location of CusP's "include" directory inside the CusP
   * Home directory.
   * 
   * @return the CusP include directory
   */
  public static File getCuspIncludeDir() {
    if (cuspIncludeDir == null) {
      // Now check that the required files can be found within this directory
      cuspIncludeDir = verifyDirectory(getCuspHome().toString().concat(
          File.separator + "include"), "alt_cusp.h",
          COMMON.ALT_QUARTUS_ROOTDIR);
    }
    return cuspIncludeDir;
  }

  /**
   * Like the other include getters, this resolves the home first and dies if the marker file is
   * absent.
   */
  public static File getCuspSynthIncludeDir() {
    if (cuspSynthIncludeDir == null) {
      // Now check that the required files can be found within this directory
      cuspSynthIncludeDir = verifyDirectory(getCuspHome().toString().concat(
          File.separator + "synthinclude"), "stdio.h",
          COMMON.ALT_QUARTUS_ROOTDIR);
    }
    return cuspSynthIncludeDir;
  }
  
  public static File getCuspSynthSTLIncludeDir() {
    if (cuspSynthSTLIncludeDir == null) {
      // Now check that the required files can be found within this directory
      cuspSynthSTLIncludeDir = verifyDirectory(getCuspHome().toString().concat(
          File.separator + "synthinclude" + File.separator + "stlport"), 
          "stdio.h", COMMON.ALT_QUARTUS_ROOTDIR);
    }
    return cuspSynthSTLIncludeDir;
  }

  public static File getSystemCIncludeDir() {
    if (systemCIncludeDir == null) {
      // Now check that the required files can be found within this directory
      systemCIncludeDir = verifyDirectory(getCuspHome().toString().concat(
          File.separator + "systemc" + File.separator + "include"), "systemc.h",
          COMMON.ALT_QUARTUS_ROOTDIR);
    }
    return systemCIncludeDir;
  }

  /**
   * Gets the CusP's root directory.
   * 
   * @return the CusP Root directory
   */
  public static File getCuspRootDir() {
    // Reads CUSP_ROOTDIR, unlike getCuspHome(), which goes by the running class's location.
    if (cuspRootDir == null) {
      // Check for the CUSP_ROOTDIR environment variable, make sure that
      // that this points to a version of CuSP that looks like one.
      cuspRootDir = verifyDirectory(EnvironmentReader
          .getEnvVar(COMMON.ALT_CUSP_ROOTDIR), "systemc" + File.separator
          + "include" + File.separator + "systemc.h",
          COMMON.ALT_CUSP_ROOTDIR);
    }
    return cuspRootDir;
  }

  public static File getSystemCHome() {
    if (systemCHome == null) {
      // Now check that the required files can be found within this directory
      systemCHome = verifyDirectory(getCuspRootDir().toString().concat(
          File.separator + "systemc"), "include" + File.separator
          + "systemc.h", COMMON.ALT_CUSP_ROOTDIR);
    }
    return systemCHome;
  }

  /**
   * Gets the location of the cpp executable from envionrment variable
   * QUARTUS_ROOTDIR. This is used for the TTA tools, but
   * only needed under a Windows system. This function also
   * double-checks by looking for cpp within the specified methods.
   * 
   * @return the location of cpp directory or null if not
   * running on a Windows system.
   */
  public static File getGnuToolsUsrBin() {
    // Null on anything but Windows, matching getCygwin1DllDir(); both point at the same cygwin bin
    // directory.
    if (!isWin32()) {
      return null;
    }

    if (gnuToolsUsrBin == null) {
      gnuToolsUsrBin =
        verifyDirectory(getQuartusHome().toString()
          .concat(File.separator +
            "bin" + File.separator + "cygwin" +
            File.separator + "bin"),
            cppName,
            COMMON.ALT_QUARTUS_ROOTDIR);
    }

    return gnuToolsUsrBin;
  }
  
  /**
   * Work out what os the system is operating.
   * All windows based systems are treated the same.
   */
  private static void setOsInfo() {
    isWin32 = false;
    isWin9x = false;
    String osName = System.getProperty("os.name").toLowerCase();

    // A bare "windows" with no trailing space leaves isWin32 false.
    if (osName.startsWith("windows")) {
      boolean win9x = osName.startsWith("windows 9")
        || osName.startsWith("windows me");

      if (win9x) {
        isWin32 = true;
        isWin9x = true;
      } else if (osName.startsWith("windows ")) {
        isWin32 = true;
      }
    }
  }

  public static boolean isWin9x() {
    return isWin9x;
  }

  public static boolean isWin32() {
    return isWin32;
  }
  
  public static String[] getChildEnvironment() {
    String[] envp;
    
    // Check to see if we are on a windows system.
    // If so construct a PATH environment variable
    // that is suitable for the TTA tools. Otherwise
    // pass in all of the current environment.
    if (isWin32()) {
      // On Windows the child gets only PATH, with no other variables inherited.
      envp = new String[1];
      envp[0] = "PATH=" + getGnuToolsUsrBin() +
          File.pathSeparator + getCygwin1DllDir();
    } else {
      envp = EnvironmentReader.getRawEnvVars();
    }
    
    return envp;
  }
  
  /**
   * This computes whether we are in the context of running
   * from the build.xml for CusP.
   * 
   * @return true if the RUNNING_FROM_BUILD_XML is set, false otherwise.
   */
  private static boolean runningFromBuildXML() {
    String value = EnvironmentReader.getEnvVar("RUNNING_FROM_BUILD_XML");
    // An empty value counts as not set.
    return value != null && value.length() > 0;
  }

}
