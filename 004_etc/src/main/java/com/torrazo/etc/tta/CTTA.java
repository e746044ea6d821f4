/*
 * Holds shared constants: default thread and overlay names, the package name, a property key with
 * its default, mode names, an unused marker and yes/no values.
 */
package com.torrazo.etc.tta;

public class CTTA
{
    public static final String DEFAULT_MAIN = "main";
    public static final String DEFAULT_OVERLAY = "default";
    public static final String TTA_PKG = "com.torrazo.etc.tta";

    public static final boolean RUNNING_TTA_TESTS_DEF = true;
    public static final String RUNNING_TTA_TESTS = "runningTtaTests";


    public static final String OPTIMIZED = "optimized";
    public static final String SIMULATION = "simulation";

    public static final String UNUSED = "UNUSED";

    public static final String YES = "yes";
    public static final String NO = "no";
}
