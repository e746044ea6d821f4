package com.torrazo.etc.cusp.analysis;

/**
 *  This class contains public constant definitions for the CUSP Analysis
 *  package.
 */
public final class CANAL {

    /**
     *  Enable runtime debugging.
     */    
    public static final boolean DBG = false;

    /**
     * Package name used as the logger name for this package.
     */
    public static final String CANAL_PKG = "com.torrazo.etc.cusp.analysis";

    
    /**
     *  String declarations of Immediate WI values.
     */    
    public static final String DEFAULT_IMMEDIATE =  "default_immediate";
    /**
     * DEFAULT_IMMEDIATE_FU is the same string as IMMEDIATE_FU, so comparing against either gives
     * the same result.
     */
    public static final String IMMEDIATE_FU = "ALT_IMMED";
    public static final String DEFAULT_IMMEDIATE_FU = IMMEDIATE_FU;

     /**
     *  String declarations of Program Counter WI values.
     */    
    public static final String DEFAULT_PC = "default_pc";
    public static final String DEFAULT_PC_FU = "ALT_PC";
    public static final String OVERLAY_PC_FU = "ALT_LOADABLE_PC";

     /**
     *  String declarations of Register File WI values.
     */    
    public static final String DEFAULT_REGISTER_FILE = "default_rf";
    public static final String DEFAULT_REGISTER_FILE_FU = "ALT_REGISTER_FILE";
    
	//Labels of internal "Operators"
	public final static String OP_LESSTHAN = "<";
	public final static String OP_GREATEREQUAL = ">=";
	public final static String OP_GREATERTHAN = ">";
	public final static String OP_LESSEQUAL = "<=";
	/**
	 * Postfix forms carry a "post" prefix so they stay distinct from the bare prefix operators
	 * "++" and "--".
	 */
	public final static String OP_POSTINC = "post++";
	public final static String OP_POSTDEC = "post--";
	public final static String OP_PREINC = "++";
	public final static String OP_PREDEC = "--";
	public final static String OP_PREADD = "+=";
	public final static String OP_PRESUB = "-=";
        
    /**
     * Private constructor: this class holds constants only and is never instantiated.
     */
    private CANAL() {
    }
}
