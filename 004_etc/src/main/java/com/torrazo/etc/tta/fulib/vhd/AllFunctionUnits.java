/*
 * Holds the fixed names shared by the CUSP function unit libraries: the lowercase library prefix,
 * the VHDL package name with and without its file extension, and an alphabetical list of library
 * names. It also builds, on first request, an array of Class objects covering the typing rule,
 * module extension, validator and function unit instance types imported here. The array is cached
 * in a static field and returned again on later calls.
 */
package com.torrazo.etc.tta.fulib.vhd;

import com.torrazo.etc.cusp.functionunit.MakeTypingRule;
import com.torrazo.etc.cusp.functionunit.TypingRules;
import com.torrazo.etc.cusp.functionunit.TypingRulesFU;
import com.torrazo.etc.cusp.modules.AddsubConstant;
import com.torrazo.etc.cusp.modules.AltSyncramExtensions;
import com.torrazo.etc.cusp.modules.ClockBypass;
import com.torrazo.etc.cusp.modules.ConstantExtensions;
import com.torrazo.etc.cusp.modules.DecoderExtensions;
import com.torrazo.etc.cusp.modules.DelayExtensions;
import com.torrazo.etc.cusp.modules.GateExtensions;
import com.torrazo.etc.cusp.modules.RomExtensions;
import com.torrazo.etc.cusp.modules.SocketBypass;
import com.torrazo.etc.cusp.modules.TraceMonitorExtensions;
import com.torrazo.etc.cusp.modules.WireExtensions;
import com.torrazo.etc.cusp.modules.WiringExtensions;
import com.torrazo.etc.cusp.validators.AvalonMmMasterInterruptUsedMask;
import com.torrazo.etc.cusp.validators.AvalonMmMasterMaxReadLatency;
import com.torrazo.etc.cusp.validators.AvalonMmMasterNeedAddressWidth;
import com.torrazo.etc.cusp.validators.CheckIfSameInterfaceClocks;
import com.torrazo.etc.tta.fulib.AltAtlanticSourceInstance;
import com.torrazo.etc.tta.fulib.AltCuspRom;
import com.torrazo.etc.tta.fulib.AltLoadablePcInstance;
import com.torrazo.etc.tta.fulib.AltPcInstance;
import com.torrazo.etc.tta.fulib.AltTappedDelayInstance;
import com.torrazo.etc.tta.fulib.BasicDecoder;
import com.torrazo.etc.tta.fulib.CompressedDecoder;
import com.torrazo.etc.tta.fulib.ConstantFUInstance;
import com.torrazo.etc.tta.fulib.DelayInstance;
import com.torrazo.etc.tta.fulib.GateInstance;
import com.torrazo.etc.tta.fulib.ImmedInstance;
import com.torrazo.etc.tta.fulib.SimpleMux;
import com.torrazo.etc.tta.fulib.SparseImmedInstance;
import com.torrazo.etc.tta.fulib.WireFUInstance;
import com.torrazo.etc.tta.fulib.WiringFuInstance;

/**
 * A class containing the names of every function unit library of CUSP.
 */
public class AllFunctionUnits {

	/**
	 * A constant string which contains the lowercase prefix of the CUSP
	 * library names.
	 */
	public static final String ALT_CUSP_PREFIX = "alt_cusp90_";
	/**
	 * File name of the shared VHDL package, formed from ALT_CUSP_PREFIX followed by 'package' and
	 * the .vhd extension. ALT_CUSP_PACKAGE is the same name without the extension, so the three
	 * constants must change together.
	 */
	public static final String ALT_CUSP_PACKAGE_VHDL = "alt_cusp90_package.vhd";
	public static final String ALT_CUSP_PACKAGE = "alt_cusp90_package";

	/**
	 * The names of all function unit libraries.
	 */
	public static final String names[] = { "alt_addsub_constant", "alt_au",
			"alt_avalon_eb_input_port", "alt_avalon_eb_output_port",
			"alt_avalon_mm_master", "alt_avalon_mm_master_fifo",
			"alt_avalon_mm_mem_slave", "alt_avalon_mm_raw_slave",
			"alt_avalon_st_input", "alt_avalon_st_input_port",
			"alt_avalon_st_output", "alt_avalon_st_output_port",
			"alt_clock_bypass", "alt_cmp", "alt_cusp_altsyncram", "alt_debug",
			"alt_dmem", "alt_exit", "alt_fifo", "alt_fifo_paged",
			"alt_fifo_paged_no_bidir", "alt_fp_au", "alt_fp_cmp",
			"alt_fp_mult", "alt_gpi", "alt_gpo", "alt_immed",
			"alt_loadable_pc", "alt_mac", "alt_mod_upcounter", "alt_mult",
			"alt_multadd", "alt_pc", "alt_reg", "alt_register_file",
			"alt_select", "alt_shift", "alt_simple_upcounter",
			"alt_socket_bypass", "alt_tapped_delay", "alt_wiring", "builtin",
			"legacy", "sc_in", "sc_inout", "sc_out", "test" };

	/**
	 * Stays null until the first call to getDynamicClasses, which builds the array and keeps it
	 * here.
	 */
	private static Class<?>[] dynamicClasses = null;

	/**
	 * Gathers every class imported by this file into one array, so a caller can reach all of them
	 * from one place.
	 */
	public static Class<?>[] getDynamicClasses() {

		if (dynamicClasses == null) {
			// The order follows the import groups: function unit typing rules, then module
			// extensions, then validators, then the fulib instance classes.
			dynamicClasses = new Class<?>[] { MakeTypingRule.class,
					TypingRules.class, TypingRulesFU.class, AddsubConstant.class,
					AltSyncramExtensions.class, ClockBypass.class,
					ConstantExtensions.class, DecoderExtensions.class,
					DelayExtensions.class, GateExtensions.class,
					RomExtensions.class, SocketBypass.class,
					TraceMonitorExtensions.class, WireExtensions.class,
					WiringExtensions.class, AvalonMmMasterInterruptUsedMask.class,
					AvalonMmMasterMaxReadLatency.class,
					AvalonMmMasterNeedAddressWidth.class,
					CheckIfSameInterfaceClocks.class,
					AltAtlanticSourceInstance.class, AltCuspRom.class,
					AltLoadablePcInstance.class, AltPcInstance.class,
					AltTappedDelayInstance.class, BasicDecoder.class,
					CompressedDecoder.class, ConstantFUInstance.class,
					DelayInstance.class, GateInstance.class,
					ImmedInstance.class, SimpleMux.class,
					SparseImmedInstance.class,
					WireFUInstance.class, WiringFuInstance.class };
		}

		// After the first call this returns the cached array rather than a new one.
		return dynamicClasses;

	}
}
