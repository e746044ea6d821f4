package com.torrazo.etc.cusp.functionunit;

/**
 * This class provides things like flags, lists of often changing things,
 * etc.
 */
public class CFU {
	/**
	 * Compile-time constant, so code guarded by it is dropped when false.
	 */
	public static final boolean DBG = false;

	/**
	 * FUSs names the XML definitions to load; a unit absent from this list is not considered.
	 */
	public static final String CFU_PKG = "com.torrazo.etc.cusp.functionunit";

	// This is a list of all function unit definitions that will
	// be read from XML and should be considered for processing
	public static final String FUSs[] = {
		// Low level function units
		"alt_atlantic_sink.xml",
		"alt_atlantic_source.xml",
		"alt_au.xml",
		"alt_avalon_master.xml",
		"alt_avalon_master_fifo.xml",
		"alt_avalon_memmap_slave.xml",
		"alt_avalon_sink.xml",
		"alt_avalon_source.xml",
		"alt_cmp.xml",
		"alt_debug.xml",
		"alt_dmem.xml",
		"alt_exit.xml",
		"alt_fifo.xml",
		"alt_fifo_paged.xml",
		"alt_fifo_paged_no_bidir.xml",
		"sc_in.xml",
		"sc_out.xml",
		"sc_inout.xml",
		"alt_gpi.xml",
		"alt_gpo.xml",
		"alt_immed.xml",
		"alt_loadable_pc.xml",
		"alt_mac.xml",
		"alt_mult.xml",
		"alt_pc.xml",
		"alt_reg.xml",
		"alt_register_file.xml",
		"alt_select.xml",
		"alt_shift.xml",
		"alt_tapped_delay.xml",
		"alt_wiring.xml",

		// FP follows
		"alt_fp_au.xml",
		"alt_fp_cmp.xml",
		"alt_fp_mult.xml",

		// High level function units
		"builtin.xml"
	};

	/**
	 * Generic parameter names looked up in function unit definitions.
	 */
	public static final String ATL_PAGE_SIZE = "PAGE_SIZE";
	public static final String ATL_WIDTH = "WIDTH";
	public static final String ATL_BUFFER_COUNT = "BUFFER_COUNT";
	public static final String DEPTH = "DEPTH";

}
