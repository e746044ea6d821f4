package com.torrazo.etc.cusp.analysis;

/**
 * Class to hold global manifest strings
 * 
 */
public final class CANAL {
	
	// Debug switch
	public static final boolean DBG=false;

	/**
	 * Package strings
	 */
	public static final String CANAL_PKG   = "com.torrazo.etc.cusp.analysis";

	/**
	 * The name of the generated FU in the FU lib used to represent immediates
	 */
	public static final String DEFAULT_IMMEDIATE = "default_immediate";
	/**
	 * The FU name is the library entry for immediates, separate from the default instance name
	 * above.
	 */
	public static final String IMMEDIATE_FU = "ALT_IMMED";
	
	/**
	 * Name of the PCs
	 */
	public static final String DEFAULT_PC    = "@pc";
	/**
	 * Two PC functional unit kinds are named: the plain PC and the loadable PC used for overlays.
	 */
	public static final String DEFAULT_PC_FU = "ALT_PC";
	public static final String OVERLAY_PC_FU = "ALT_LOADABLE_PC";
	
	/**
	 * The name of the register file
	 */
	public static final String DEFAULT_REGISTER_FILE = "@regfile";
	/**
	 * As with the PC, the register file has both an instance name and a FU library name.
	 */
	public static final String DEFAULT_REGISTER_FILE_FU = "ALT_REGISTER_FILE";
	
	/**
	 * Not instantiable
	 */
	private CANAL() {
	}
}
