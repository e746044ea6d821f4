/*
 * Holds only constants shared by the synth code; as static final primitives and strings they are
 * compile-time constants copied into callers, so changing a value requires recompiling every user.
 */
package com.torrazo.etc.cusp.synth;

/**
 * CSYNTH class is final class that contains constant definitions used by synth
 * and synth scheduler pkgs
 */
public final class CSYNTH
{
    /**
     * Private, so the class cannot be instantiated and serves only as a constant holder.
     */
    private CSYNTH() {
    }

    public static final boolean DBG = false;

    /**
     * Default logger package name for all classes under
     * com.torrazo.etc.cusp.synth
     */
    public static final String CSYNTH_PKG = "com.torrazo.etc.cusp.synth";

    /**
     * Appended to each module's name to name its assembler file in the dump directory, e.g. module
     * "fir" gives "fir.asm".
     */
    public static final String CUSP_ASM_MODULE_SUFFIX = ".asm";

    public static final String WIRE_FU = "ALT_WIRING";

    public static final String WIRE_A = "wire_a";

    public static final String WIRE_AB = "wire_ab";

    public static final String WIRE_ABC = "wire_abc";

    public static final String WIRE_ABCD = "wire_abcd";

    /**
     * Prefix of each of the four wire operation names above, so a startsWith check on it matches
     * all of them.
     */
    public static final String WIRE_OP_START = "wire_";

    public static final String SELECT_FU = "ALT_SELECT";

    public static final String OP_GOTO_IF = "goto_if";

    public static final String OP_GOTO = "goto";

    public static final String OP_HOLD = "hold";

    public static final String OP_HALT = "halt";

    public static final String OP_CALL = "call";

    public static final String OP_RETURN = "return";

    public static final String MODULOBARRIER = "MODULOBARRIER";

    public static final String REG_READ_OP = "REG";

    /**
     * Equals REG_READ_OP with "=" appended.
     */
    public static final String REG_WRITE_OP = "REG=";

    public static final String ALT_MEM_DEPTH = "DEPTH";

    public static final String ALT_MEM_DATA_WIDTH = "DATA_WIDTH";

    public static final String ALT_MEM_INIT_FILE = "INIT_FILE";

    /**
     * Contains literal double quotes, so the value is already quoted text.
     */
    public static final String ALT_MEM_DEFAULT_INIT_FILE = "\"UNUSED\"";

    public static final String ALT_MULT = "ALT_MULT";

    public static final String ALT_MULT_LATENCY = "LATENCY";

    public static final String ALT_REG = "ALT_REG";

    public static final String ALT_AU = "ALT_AU";

    public static final String ALT_REGISTER_FILE = "ALT_REGISTER_FILE";

    public static final String FU_WIDTH = "WIDTH";

    /**
     * Same string as ALT_MULT_LATENCY, so both names refer to one parameter key.
     */
    public static final String FU_LATENCY = "LATENCY";
}
