/*
 * Serves as a static lookup table for hardware entities. Each entity name maps to the name of the
 * library that provides it, and generic names prefixed with '@' sit alongside concrete ones. A
 * second table maps three generic multiplexer names to concrete variants, each tagged with a
 * condition on PORTS. Both tables are filled once, in static initialisers, when the class loads,
 * and are only read afterwards through the static getters. The nested enum gathers named integer
 * constants for simulation, optimisation, device family, memory mode and shift settings.
 */
package com.torrazo.etc.tta.fulib.vhd;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AllEntities {
	/**
	 * Keyed by entity name and valued by library name. Several entities can share one library:
	 * alt_lu and alt_mem both resolve to alt_register_file. A value need not match its key.
	 */
	private static Map<String, String> entityLocations;
	static {
		entityLocations = new HashMap<String, String>();
		// Keys beginning with '@' are generic entities. For @muxbinary, @muxfast and @muxonehot,
		// the specialisations table below names the concrete alt_cusp_mux* entities, and each of
		// those has its own entry here.
		entityLocations.put("@addsub_constant", "alt_addsub_constant");
		entityLocations.put("@and", "builtin");
		entityLocations.put("@basicdecoder", "legacy");
		entityLocations.put("@compresseddecoder", "alt_pc");
		entityLocations.put("@constant", "builtin");
		entityLocations.put("@delay", "builtin");
		entityLocations.put("@immed", "builtin");
		entityLocations.put("@muxbinary", "builtin");
		entityLocations.put("@muxfast", "builtin");
		entityLocations.put("@muxonehot", "builtin");
		entityLocations.put("@muxzeroone", "builtin");
		entityLocations.put("@nor", "builtin");
		entityLocations.put("@or", "builtin");
		entityLocations.put("@rom", "alt_pc");
		entityLocations.put("@sparseimmed", "builtin");
		entityLocations.put("@testbench", "builtin");
		entityLocations.put("@trace", "builtin");
		entityLocations.put("@wire", "builtin");
		entityLocations.put("@wiring", "alt_wiring");
		// The entities without the alt_ prefix, from acounter through rshift, resolve to the
		// legacy library, except dmem, which resolves to alt_dmem.
		entityLocations.put("acounter", "legacy");
		entityLocations.put("alt_au", "alt_au");
		entityLocations.put("alt_avalon_eb_input_port", "alt_avalon_eb_input_port");
		entityLocations.put("alt_avalon_eb_output_port", "alt_avalon_eb_output_port");
		entityLocations.put("alt_avalon_mm_bursting_master_fifo", "alt_avalon_mm_master_fifo");
		entityLocations.put("alt_avalon_mm_master", "alt_avalon_mm_master");
		entityLocations.put("alt_avalon_mm_mem_slave", "alt_avalon_mm_mem_slave");
		entityLocations.put("alt_avalon_mm_raw_slave", "alt_avalon_mm_raw_slave");
		entityLocations.put("alt_avalon_st_credit_user", "alt_avalon_st_input");
		entityLocations.put("alt_avalon_st_input", "alt_avalon_st_input");
		entityLocations.put("alt_avalon_st_input_port", "alt_avalon_st_input_port");
		entityLocations.put("alt_avalon_st_output", "alt_avalon_st_output");
		entityLocations.put("alt_avalon_st_output_port", "alt_avalon_st_output_port");
		entityLocations.put("alt_cmp", "alt_cmp");
		entityLocations.put("alt_cusp_altsyncram", "alt_cusp_altsyncram");
		entityLocations.put("alt_cusp_clock_bypass", "alt_clock_bypass");
		entityLocations.put("alt_cusp_mux2", "test");
		entityLocations.put("alt_cusp_mux2_wire", "test");
		entityLocations.put("alt_cusp_mux3", "test");
		entityLocations.put("alt_cusp_mux4", "test");
		entityLocations.put("alt_cusp_mux5", "test");
		entityLocations.put("alt_cusp_mux_wire", "test");
		entityLocations.put("alt_cusp_mux_x20", "test");
		entityLocations.put("alt_cusp_mux_x40", "test");
		entityLocations.put("alt_cusp_mux_x80", "test");
		entityLocations.put("alt_cusp_muxbin128", "builtin");
		entityLocations.put("alt_cusp_muxbin16", "builtin");
		entityLocations.put("alt_cusp_muxbin2", "builtin");
		entityLocations.put("alt_cusp_muxbin32", "builtin");
		entityLocations.put("alt_cusp_muxbin4", "builtin");
		entityLocations.put("alt_cusp_muxbin64", "builtin");
		entityLocations.put("alt_cusp_muxbin8", "builtin");
		entityLocations.put("alt_cusp_muxfast4", "builtin");
		entityLocations.put("alt_cusp_muxfast8", "builtin");
		entityLocations.put("alt_cusp_muxhot128", "builtin");
		entityLocations.put("alt_cusp_muxhot16", "builtin");
		entityLocations.put("alt_cusp_muxhot32", "builtin");
		entityLocations.put("alt_cusp_muxhot64", "builtin");
		entityLocations.put("alt_cusp_pulling_width_adapter", "alt_avalon_mm_master_fifo");
		entityLocations.put("alt_cusp_pushing_width_adapter", "alt_avalon_mm_master_fifo");
		entityLocations.put("alt_cusp_select", "alt_select");
		entityLocations.put("alt_cusp_socket_bypass", "alt_socket_bypass");
		entityLocations.put("alt_cusp_stack", "alt_pc");
		entityLocations.put("alt_cusp_testbench_clock", "builtin");
		entityLocations.put("alt_debug", "alt_debug");
		entityLocations.put("alt_dspbuilder_port", "alt_dspbuilder_port");
		entityLocations.put("alt_exit", "alt_exit");
		entityLocations.put("alt_fifo", "alt_fifo");
		entityLocations.put("alt_fifo_paged", "alt_fifo_paged");
		entityLocations.put("alt_fp_au", "alt_fp_au");
		entityLocations.put("alt_fp_cmp", "alt_fp_cmp");
		entityLocations.put("alt_fp_mult", "alt_fp_mult");
		entityLocations.put("alt_gpi", "alt_gpi");
		entityLocations.put("alt_gpio", "sc_inout");
		entityLocations.put("alt_gpo", "alt_gpo");
		entityLocations.put("alt_loadable_pc", "alt_loadable_pc");
		entityLocations.put("alt_lu", "alt_register_file");
		entityLocations.put("alt_mac", "alt_mac");
		entityLocations.put("alt_mem", "alt_register_file");
		entityLocations.put("alt_mod_upcounter", "alt_mod_upcounter");
		entityLocations.put("alt_mult", "alt_mult");
		entityLocations.put("alt_multadd", "alt_multadd");
		entityLocations.put("alt_pc", "alt_pc");
		entityLocations.put("alt_reg", "alt_reg");
		entityLocations.put("alt_shift", "alt_shift");
		entityLocations.put("alt_simple_upcounter", "alt_simple_upcounter");
		entityLocations.put("alt_tapped_delay", "alt_tapped_delay");
		entityLocations.put("au", "legacy");
		entityLocations.put("bshift", "legacy");
		entityLocations.put("combine", "legacy");
		entityLocations.put("constant_accumulator", "legacy");
		entityLocations.put("dmem", "alt_dmem");
		entityLocations.put("hdmem", "legacy");
		entityLocations.put("mac", "legacy");
		entityLocations.put("mem", "legacy");
		entityLocations.put("mem_av", "legacy");
		entityLocations.put("mem_av_db", "legacy");
		entityLocations.put("mod_counter", "legacy");
		entityLocations.put("mult", "legacy");
		entityLocations.put("reg", "legacy");
		entityLocations.put("reg3", "legacy");
		entityLocations.put("rimult", "legacy");
		entityLocations.put("rshift", "legacy");
	}
	/**
	 * Returns null for a name with no entry. HashMap keys match exactly, so a name differing only
	 * in case or a missing '@' also gives null.
	 */
	public static String getEntityLocation(String entity) {
		return entityLocations.get(entity);
	}
	/**
	 * Wraps the live key set in a read-only view, so callers cannot add or remove entities through
	 * it. Iteration order follows the HashMap and is not alphabetical.
	 */
	public static Collection<String> getAllEntities() {
		return Collections.unmodifiableSet(entityLocations.keySet());
	}

	/**
	 * Several constants share a value: SIMULATION_ON and OPTIMIZED_ON are both 1, and INVALID and
	 * ALT_MEM_MODE_AUTO are both -1. A value from getValue therefore cannot be turned back into a
	 * single constant, so compare constants, not values, when the meaning matters.
	 */
	public enum PackageConstant {
		// Special
		INVALID(-1),

		// on-off values
		SIMULATION_ON(1),
		SIMULATION_OFF(0),
		OPTIMIZED_ON(1),
		OPTIMIZED_OFF(0),

		// families
		FAMILY_NONE(0), FAMILY_STRATIX(10), FAMILY_STRATIXII(11),
		FAMILY_STRATIXIII(12), FAMILY_STRATIXIV(13), FAMILY_CYCLONE(30),
		FAMILY_CYCLONEII(31), FAMILY_CYCLONEIII(32), FAMILY_CYCLONELPS(33),
		FAMILY_HARDCOPYII(40), FAMILY_HARDCOPYIII(41),

		// memory mode
		ALT_MEM_MODE_AUTO(-1), ALT_MEM_MODE_LE(0), ALT_MEM_MODE_M512(1),
		ALT_MEM_MODE_M4K(2), ALT_MEM_MODE_MRAM(3),

		// Shift library
		ALT_SHIFT_MODE_LOGICAL(0), ALT_SHIFT_MODE_ARITH(1),
		/**
		 * Shift directions reuse the values 0, 1 and 2 from the shift modes, so a mode and a
		 * direction can be told apart only by which constant is used.
		 */
		ALT_SHIFT_MODE_ROTATE(2), ALT_SHIFT_DIREC_LEFT(0),
		ALT_SHIFT_DIREC_RIGHT(1), ALT_SHIFT_DIREC_BOTH(2);

		private final int value;

		private PackageConstant(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Maps a generic entity name to a map from concrete entity name to a condition string over
	 * PORTS. It is set once by the static block below and exposed as a read-only view.
	 */
	private static Map<String, Map<String, String>> specialisations;
	static {
		// Manually set values.

		Map<String, Map<String, String>> specials = new HashMap<String, Map<String, String>>();

		// Read as ranges, these are open at the low end, closed at the high end and meet end to
		// end, so each PORTS value from 2 to 128 lies in exactly one. PORTS of 5 satisfies only
		// 'PORTS > 4 & PORTS <= 8', the alt_cusp_muxbin8 entry, while PORTS of 1 or above 128 lies
		// in none.
		Map<String, String> muxbinary_specials = new HashMap<String, String>();
		muxbinary_specials.put("alt_cusp_muxbin2", "PORTS > 1 & PORTS <= 2");
		muxbinary_specials.put("alt_cusp_muxbin4", "PORTS > 2 & PORTS <= 4");
		muxbinary_specials.put("alt_cusp_muxbin8", "PORTS > 4 & PORTS <= 8");
		muxbinary_specials.put("alt_cusp_muxbin16", "PORTS > 8 & PORTS <= 16");
		muxbinary_specials.put("alt_cusp_muxbin32", "PORTS > 16 & PORTS <= 32");
		muxbinary_specials.put("alt_cusp_muxbin64", "PORTS > 32 & PORTS <= 64");
		muxbinary_specials.put("alt_cusp_muxbin128", "PORTS > 64 & PORTS <= 128");
		specials.put("@muxbinary", muxbinary_specials);

		// Only two variants exist, so the conditions reach PORTS of 8 at most. The first has no
		// lower bound, so any PORTS up to 4 matches alt_cusp_muxfast4.
		Map<String, String> muxfast_specials = new HashMap<String, String>();
		muxfast_specials.put("alt_cusp_muxfast4", "PORTS <= 4");
		muxfast_specials.put("alt_cusp_muxfast8", "PORTS > 4 & PORTS <= 8");
		specials.put("@muxfast", muxfast_specials);


		// The smallest one-hot variant covers every PORTS up to 16, and the largest stops at 128,
		// as for @muxbinary.
		Map<String, String> muxonehot_specials = new HashMap<String, String>();
		muxonehot_specials.put("alt_cusp_muxhot16", "PORTS <= 16");
		muxonehot_specials.put("alt_cusp_muxhot32", "PORTS > 16 & PORTS <= 32");
		muxonehot_specials.put("alt_cusp_muxhot64", "PORTS > 32 & PORTS <= 64");
		muxonehot_specials.put("alt_cusp_muxhot128", "PORTS > 64 & PORTS <= 128");
		specials.put("@muxonehot", muxonehot_specials);

		// Only the outer map is wrapped. Generic names other than the three added above, such as
		// @muxzeroone, get null from it.
		specialisations = Collections.unmodifiableMap(specials);
	}

	/**
	 * Returns the same shared view on each call. Its keys are the '@' names that also appear in
	 * the entity table.
	 */
	public static Map<String, Map<String, String>> getSpecialisations() {
		return specialisations;
	}
}
