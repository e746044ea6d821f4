/*
 * Holds shared constants: package names, the default log file name, the environment variable names
 * read for install roots, the SystemC directory name and a directory prefix; the private
 * constructor stops instantiation.
 */
package com.torrazo.etc.cusp.common;

public class COMMON {
    final public static String CUSP = "cusp";

    final public static String DEFAULT_LOG_FILE = "cusp";
    final public static String CUSP_PKG = "com.torrazo.etc.cusp";

    final public static String COMMON_PKG = "com.torrazo.etc.cusp.common";
    final public static String TTA_PKG = "com.torrazo.etc.roj.tta";

    final public static boolean DEBUG = false;

    /**
     * Marker for a line or column that was never set; only Location's no-argument constructor uses
     * it.
     */
    final public static int NOT_INITIALIZED_INT = -1;

    final public static String ALT_QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";
    final public static String ALT_CUSP_ROOTDIR = "CUSP_ROOTDIR";

    final public static String SYSTEMC_FULLNAME = "systemc";

    final public static String TTA_DIR_PREFIX = "tta_";

    private COMMON() {}


}
