package com.torrazo.etc.cusp.parse;

/**
 * Class used to allow acess to CPARSE identifiers
 *  - both for parse class names, property names,...
 */
public final class CPARSE {
	/**
	 * Compile-time constant, so code guarded by it is left out while false.
	 */
	public static final boolean DBG = false; //set to true for common debug hooks

	public static final String CPARSE_PKG = "com.torrazo.etc.cusp.parse";
	
	/**
	 * These marker names are searched for as plain text in each pre-processed line by
	 * SynthesisOnOffFilterReader.
	 */
	public static final String CSYNTH_ON = "ALT_CUSP_SYNTHESIS_ON";
	
	public static final String CSYNTH_OFF = "ALT_CUSP_SYNTHESIS_OFF";
	
	/**
	 * Built-in types, i.e., not to be scanned during 'module' scans.
	 */
	public static final String[] BUILT_IN_TYPES = {
		"sc_int", "sc_uint", "sc_fixed", "sc_ufixed", "sc_bv", "sc_lv", "sc_port",
	};
	
	/**
	 * CUSP defines that must be defined during cpp run.
	 */
	public static final String[] CUSP_DEFINES = {
		"SYSTEMC_H=1",
		"SC_INCLUDE_FX=1",
		"__CUSP__=1",
		"__CUSP__SYNTHESIS__=1",
		"ALT_CUSP_SYNTHESIS_ON=ALT_CUSP_SYNTHESIS_ON",
	};
	
	private CPARSE() {
	}
}
