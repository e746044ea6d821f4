package com.torrazo.etc.cusp.parse;

/**
 * Constants used in CPARSE stages.
 *
 */
public final class CPARSE {
    /**
     * Enable debug dumping detail at this point.
     */
    public static final boolean DBG          = false;

    /**
     * HashMap name in properties for Parser options.
     */
    public static final String  CPARSE_PKG   = "com.torrazo.etc.cusp.parse";

    /**
     * Magic string to enable synthesis code (otherwise model code).
     */
    public static final String CSYNTH_ON     = "ALT_CUSP_SYNTHESIS_ON";

    /**
     * Magic string to disable synthesis code (otherwise model code).
     */
    public static final String CSYNTH_OFF    = "ALT_CUSP_SYNTHESIS_OFF";

    /**
     * Array of Systemc built in types which mustn't be converted to CuSP SFUs.
     */
    public static final String[] BUILT_IN_TYPES = {
        "sc_int", "sc_uint", "sc_fixed", "sc_ufixed", "sc_bv", "sc_lv", "sc_port"
    };
    
    /**
     * Array of CUSP specific defines required by the front end for parsing.
     */
    public static final String[] CUSP_EDG_DEFINES = {
        "SC_INCLUDE_FX=1", // enable fixed point types
        "SCFX_LITTLE_ENDIAN=1", // fixed point datapath bit ordering
        "__CUSP__=1", // Expose cusp as a cpp macro name: #ifdef __CUSP__
        "__CUSP_SYNTHESIS__=1", // Used to disable Altera pragmas not known to other synthesisers
    };

    /**
     * Prevents instantiation and derivation from the class - solely a set of constants.
     */
    private CPARSE() {}

}
