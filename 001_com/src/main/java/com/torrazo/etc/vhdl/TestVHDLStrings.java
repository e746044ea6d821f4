package com.torrazo.etc.vhdl;


/**
 * Shared string constants for the VHDL tests, so a generator's output and the expected text are
 * built from the same names.
 */
public final class TestVHDLStrings {

    public static final String ENTITY_NAME = "entity_name";

    public static final String L1 = "lib1";
    public static final String L2 = "lib2";
    // These are outside the work library
    public static final String U1 = L1 + ".X.Y";
    /**
     * Each U* name is a library followed by two dotted parts, so U1 reads "lib1.X.Y" and U2 reads
     * "lib2.a.b".
     */
    public static final String U2 = L2 + ".a.b";
    // Part of the workspace
    public static final String U3 = "work.aa.bb";

    public static final String S1 = "signal1";
    public static final String S2 = "signal2";
    public static final String S3 = "signal3";

    public static final String T1 = "type1";
    public static final String T2 = "type2";
    public static final String T3 = "type3";

    /**
     * Range bounds kept as strings because they are spliced straight into VHDL text; R31 and R32
     * give a range from 30 down to 0.
     */
    public static final String R21 = "10";
    public static final String R22 = "20";
    public static final String R31 = "30";
    public static final String R32 = "0";

    public static final String ARCHITECTURE_NAME = "architecture_name_rtl";

    // The names of the components
    public static final String C1_NAME = "component_c1";
    public static final String A1_NAME = "component1_arch";
    public static final String I1_NAME = "instance_i1";

    // The names of the components
    public static final String C2_NAME = "component_c2";
    public static final String A2_NAME = "component2_arch";
    public static final String I2_NAME = "instance_i2";

    // The default values for the generic
    public static final String STATIC_EXPR1 = "\"A String\"";

} /* End class TestVHDLStrings */
