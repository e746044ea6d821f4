package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.net.URI;

/**
 * Class which handles loading the C EDG library
 */

public class CuspNative
{
    /**
     * Each flag is set only after every library in its list has loaded, so a failed load is
     * retried on the next call.
     */
    private static boolean  nativeLoaded     = false;
    private static boolean  lpSolveNativeLoaded = false;
    /**
     * Holds the path of the last library loaded by either loader, so after loading lpsolve it no
     * longer names the parser.
     */
    private static String   parserLibraryName;

    private static final String[] win32_libraries   = new String[] { "cusp90_utils", "cusp90_parser" };
    private static final String[] linux_libraries   = new String[] { "cusp90_parser" };
    private static final String[] lpsolve_libraries = new String[] { "cusp90_lpsolve55", "cusp90_lpsolve55j" };
    
    // return true if all of the native libraries were
    // successfully loaded. Uses the log provided for any messages.
    public static boolean loadLpSolveNativeLibrary(CuspLogger log) {
        
        if (lpSolveNativeLoaded)
            return true;

        ClassLoader classLoader = ParserLink.class.getClassLoader();
        String cname = ParserLink.class.getName().replace('.', '/') + ".class";
        String[] libraries = lpsolve_libraries;

        // by default the native libraries are in the bin directory of the cusp home
        String classFileName = classLoader.getResource(cname).toString();        
        String base = CuspEnvironment.getCuspHome().getPath() + File.separatorChar + "bin";        
        // A file URL means the classes come from a directory, not a jar.
        if( classFileName.startsWith("file:") ) {
            File classFile = new File(URI.create(classFileName).getPath());
            if( classFile.exists() ) {
                // test bench environment, so the native libraries will be in the lpsolve src bin directory
                for(int i=0; i<6; i++)
                    classFile = classFile.getParentFile();
                base = classFile.getParent() + File.separatorChar + "src" + File.separatorChar + "lpsolve" + File.separatorChar + "bin";                
            }
        }
            
        lpSolveNativeLoaded = loadNativeLibrary(base, classFileName, libraries, log);
        return lpSolveNativeLoaded;
    }
    
    // return true if all of the native libraries were
    // successfully loaded. Uses the log provided for any messages.
    public static boolean loadNativeLibrary(CuspLogger log) {
        if (nativeLoaded) {
            return true;
        }

        ClassLoader classLoader = ParserLink.class.getClassLoader();
        String cName = ParserLink.class.getName().replace('.', '/') + ".class";
        String[] libraries = CuspEnvironment.isWin32() ? win32_libraries : linux_libraries;

        // The default location to find the native libraries.
        // When the classes are loaded from a plain directory, the libraries
        // are loaded from the directory of the class file instead.
        String classFileName = classLoader.getResource(cName).toString();        
        String base = CuspEnvironment.getCuspHome().getPath() + File.separatorChar + "bin";        
        if( classFileName.startsWith("file:") ) {
            File classFile = new File(URI.create(classFileName).getPath());
            if( classFile.exists() ) {
                // When classes run from a directory, the libraries sit beside ParserLink.class.
                base = classFile.getParent();
            }
        }        
        nativeLoaded = loadNativeLibrary(base, classFileName, libraries, log);
        return nativeLoaded;
    }

    private static boolean loadNativeLibrary(
        String base, String classFileName, 
        String[] libraries,
        CuspLogger log) 
    {
        if (!CuspEnvironment.isWin32()) {
            log.fine("LD_LIBRARY_PATH=" + 
                System.getenv("LD_LIBRARY_PATH"));
        }

        // Libraries load in list order because later ones can depend on earlier ones, for example
        // utils before parser on Windows.
        for (String libraryLeaf : libraries) {            
            // mapLibraryName adds the platform prefix and suffix, for example cusp90_parser.dll or
            // libcusp90_parser.so.
            String libraryName = base + File.separatorChar + System.mapLibraryName(libraryLeaf);
            
            log.fine("Loading native library: " + libraryName);
            // Throwable is caught so that an UnsatisfiedLinkError is reported and returned as
            // false instead of propagating.
            try {
                System.load(libraryName);
                parserLibraryName = libraryName;
            } catch(Throwable e) {
                // give some hints about the problem            
                log.severe("Unable to load native library: " + e.getMessage());
                log.severe("classFileName was " + classFileName);
                if (!CuspEnvironment.isWin32()) {
                    String ldLibPath = System.getenv("LD_LIBRARY_PATH");
                    String javaLibPath = System.getProperty("java.library.path");
                    log.severe("LD_LIBRARY_PATH=" + (ldLibPath == null ? "null" : ldLibPath));
                    log.severe("java.library.path=" + (javaLibPath == null ? "null" : javaLibPath));
                    
                    // The hint is best effort. If LD_LIBRARY_PATH is unset, split throws and the
                    // exception is swallowed.
                    try {
                        String platform = System.getenv("QUARTUS_PLATFORM");
                        if (platform == null) {
                            platform = "linux";
                        }
                        File qbin = new File(CuspEnvironment.getQuartusHome(), platform);
                        String qbinDirectory = qbin.getAbsolutePath();
                        
                        boolean found = false;
                        for (String element : ldLibPath.split(File.pathSeparator)) {
                            if (element.equals(qbinDirectory)) {
                                found = true;
                            }
                        }
                        if (!found) {
                            log.severe("LD_LIBRARY_PATH should include directory: " + qbinDirectory);
                        }
                    }
                    catch(Exception e2) {};
                }
                // Stops at the first failure, so any later libraries are never tried.
                return false;
            }
        }

        return true;
    }
    
    
    public static String getParserNativeName() {
        return parserLibraryName;
    }
}
