/*
 * Holds shared test settings: a verbose flag read once, when the class loads, from a properties
 * file in the user's home directory. It also holds timeout constants in milliseconds and the text
 * pieces used to recognise a simulation's return code in its output.
 */
package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.tta.fulib.vhd.IFULibraryNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import junit.framework.TestCase;

public abstract class BaseTestCaseOptionsAndConstants extends TestCase
        implements IFULibraryNames
{
    private static final String CUSP_TEST_PROPERTIES = "cusp_test.properties";

    private static boolean verbose = false;
    
    static {
        // are we running a verbose test?
        File cuspTestPropFileName = new File(System.getProperty("user.home") + 
                File.separator + CUSP_TEST_PROPERTIES);
        
        // Without the file, verbose stays false; a read error is swallowed and leaves the
        // properties empty, so the default applies.
        if(cuspTestPropFileName.exists())
        {
            Properties cuspTestProps = new Properties();
            try
            {
                InputStream iStream = new FileInputStream(cuspTestPropFileName);
                cuspTestProps.load(iStream);
                iStream.close();
            }
            catch(IOException e){}
            
            final String property = cuspTestProps.getProperty("verbose", 
                                                Boolean.toString(verbose));
            // parseBoolean ignores case and treats anything but "true" as false; for example,
            // verbose=TRUE enables it and verbose=yes does not.
            verbose = Boolean.parseBoolean( property );
        }
    }
    
    public boolean runTestVerbose()
    {
        return verbose;
    }

    
    
    public static final long CPP_TIMEOUT_MS = 10000;
    /**
     * 120000 ms is two minutes; base_testMSimRun uses it for every simulator run.
     */
    public static final long MSIM_TIMEOUT_MS = 120000;
    public static final long QUARTUS_TIMEOUT_MS = 600000;    
    public static final long MS_CL_TIMEOUT_MS = 60000;
    
    public static final int MSDEV_TIMEOUT_MS=120000;

    public static final String MSDEV = "msdev";

    /**
     * The prefix and suffix wrap the expected code to form the string base_exec watches for in the
     * simulator output.
     */
    public static final String returnCodePrefixString = 
        "ALT_EXIT invoked to end simulation: return code '";
    public static final String returnCodeSuffixString = "'";

}
