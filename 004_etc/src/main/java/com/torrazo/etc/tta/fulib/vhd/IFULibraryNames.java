/*
 * Collects, as interface constants, the names of VHDL entities, their source files, their
 * testbenches and a few support files (hex memory images, a trace file, netlists) for a library of
 * functional units. Every field is implicitly public, static and final. Each is a compile-time
 * constant built only from literals and other constants declared here, so the compiler inlines its
 * value into any class that reads it, and changing one means recompiling those classes. Many names
 * are composed with '+' from another constant, so editing a base name also changes every name
 * built from it.
 */
package com.torrazo.etc.tta.fulib.vhd;

/**
 * Interface containing the names for the component names and files (FUs and
 * supporting packages) within the VHDL library of the FU IP.
 */
public interface IFULibraryNames {

	/**
	 * Matches the package declaration above as plain text, so moving the package leaves this value
	 * unchanged unless it is edited too.
	 */
	final static String FULIB = "com.torrazo.etc.tta.fulib.vhd";
	/**
	 * Refers to FULIB instead of repeating its literal, so the testbench library name follows any
	 * change to FULIB.
	 */
	final static String TB_FULIB = FULIB;
	/**
	 * A bare file name; no entity-name constant pairs with it.
	 */
	final static String PKG_TB_FULIB_VHDL = "PKG_TB_TTA_X.vhd";

	/**
	 * Both hex names are bare file names with no directory part.
	 */
	final static String BLANK_MEM_HEX = "tta_x_blank_mem.hex";
	final static String ALT_BLANK_MEM_HEX = "alt_blank_mem.hex";

	// alt_cusp90_shift functional unit files
	final static String ALT_SHIFT = "alt_cusp90_shift";
	/**
	 * Derived by appending the extension, giving "alt_cusp90_shift.vhd"; the testbench pair below
	 * follows the same pattern, giving "TB_ALT_SHIFT" and "TB_ALT_SHIFT.vhd".
	 */
	final static String ALT_SHIFT_VHDL = ALT_SHIFT + ".vhd";
	final static String TB_ALT_SHIFT = "TB_ALT_SHIFT";
	final static String TB_ALT_SHIFT_VHDL = TB_ALT_SHIFT + ".vhd";

	// alt_cusp90_fifo functional unit files
	final static String ALT_FIFO = "alt_cusp90_fifo";
	final static String ALT_FIFO_VHDL = ALT_FIFO + ".vhd";
	final static String TB_ALT_FIFO = "TB_ALT_FIFO";
	final static String TB_ALT_FIFO_VHDL = TB_ALT_FIFO + ".vhd";

	// alt_cusp90_fifo_paged functional unit files
	final static String ALT_FIFO_PAGED = "alt_cusp90_fifo_PAGED";
	/**
	 * Written as a literal rather than ALT_FIFO_PAGED + ".vhd" because the entity name ends in
	 * upper-case "PAGED" while the file name is all lower case; deriving it would yield
	 * "alt_cusp90_fifo_PAGED.vhd".
	 */
	final static String ALT_FIFO_PAGED_VHDL = "alt_cusp90_fifo_paged.vhd";
	final static String TB_ALT_FIFO_PAGED = "TB_ALT_FIFO_PAGED";
	final static String TB_ALT_FIFO_PAGED_VHDL = TB_ALT_FIFO_PAGED + ".vhd";

	// alt_cusp90_GPI functional unit files
	final static String ALT_GPI = "alt_cusp90_GPI";
	/**
	 * A literal for the same reason as the paged FIFO file: the entity name spells "GPI" in upper
	 * case, but the file name is lower case.
	 */
	final static String ALT_GPI_VHDL = "alt_cusp90_gpi.vhd";
	final static String TB_ALT_GPI = "TB_ALT_GPI";
	final static String TB_ALT_GPI_VHDL = TB_ALT_GPI + ".vhd";
	/**
	 * Built from TB_ALT_GPI, giving "TB_ALT_GPI_COMB", and below it "TB_ALT_GPI_COMB.vhd".
	 */
	final static String TB_ALT_GPI_COMB = TB_ALT_GPI + "_COMB";
	final static String TB_ALT_GPI_COMB_VHDL = TB_ALT_GPI_COMB + ".vhd";

	// alt_cusp90_GPO functional unit files
	final static String ALT_GPO = "alt_cusp90_GPO";
	/**
	 * The same case split as the GPI group: entity "alt_cusp90_GPO", file "alt_cusp90_gpo.vhd".
	 */
	final static String ALT_GPO_VHDL = "alt_cusp90_gpo.vhd";
	final static String TB_ALT_GPO = "TB_ALT_GPO";
	final static String TB_ALT_GPO_VHDL = TB_ALT_GPO + ".vhd";
	final static String TB_ALT_GPO_COMB = TB_ALT_GPO + "_COMB";
	final static String TB_ALT_GPO_COMB_VHDL = TB_ALT_GPO_COMB + ".vhd";

	// alt_cusp90_au functional unit files
	final static String ALT_AU = "ALT_AU";
	/**
	 * The entity name "ALT_AU" and this file name share no common stem, so neither can be derived
	 * from the other; the testbench names below are derived from ALT_AU, giving "TB_ALT_AU" and
	 * "TB_ALT_AU.vhd".
	 */
	final static String ALT_AU_VHDL = "alt_cusp90_au.vhd";
	final static String TB_ALT_AU = "TB_" + ALT_AU;
	final static String TB_ALT_AU_VHDL = TB_ALT_AU + ".vhd";

	// alt_cusp90_debug functional unit files
	final static String ALT_DEBUG = "ALT_DEBUG";
	/**
	 * This group defines only an entity name and a source file, with no testbench constants.
	 */
	final static String ALT_DEBUG_VHDL = "alt_cusp90_debug.vhd";

	// alt_cusp90_avalon_st_input functional unit files
	final static String ALT_AVALON_ST_INPUT = "ALT_AVALON_ST_INPUT";
	final static String ALT_AVALON_ST_INPUT_VHDL = "alt_cusp90_avalon_st_input.vhd";
	final static String TB_ALT_AVALON_ST_INPUT = "TB_" + ALT_AVALON_ST_INPUT;
	/**
	 * An independent literal that does not follow TB_ALT_AVALON_ST_INPUT, which evaluates to
	 * "TB_ALT_AVALON_ST_INPUT"; renaming that entity constant leaves this file name unchanged.
	 */
	final static String TB_ALT_AVALON_ST_INPUT_VHDL = "TB_ALT_ATLANTIC_SINK.vhd";

	// alt_cusp90_avalon_st_output functional unit files
	final static String ALT_AVALON_ST_OUTPUT = "ALT_AVALON_ST_OUTPUT";
	final static String ALT_AVALON_ST_OUTPUT_VHDL = "alt_cusp90_avalon_st_output.vhd";
	final static String TB_ALT_AVALON_ST_OUTPUT = "TB_" + ALT_AVALON_ST_OUTPUT;
	/**
	 * Like the input group, the testbench file name here is not derived from the testbench entity
	 * name built on the line above.
	 */
	final static String TB_ALT_AVALON_ST_OUTPUT_VHDL = "TB_ALT_ATLANTIC_SOURCE.vhd";

	// alt_cusp90_avalon_st_credit_user functional unit files
	final static String ALT_AVALON_ST_CREDIT_USER = "ALT_AVALON_ST_CREDIT_USER";
	/**
	 * Only an entity name and a source file are defined for this unit.
	 */
	final static String ALT_AVALON_ST_CREDIT_USER_VHDL = "alt_cusp90_avalon_st_credit_user.vhd";

	// alt_cusp90_avalon_mm_master functional unit files
	final static String ALT_AVALON_MM_MASTER = "ALT_AVALON_MM_MASTER";
	final static String ALT_AVALON_MM_MASTER_VHDL = "alt_cusp90_avalon_mm_master.vhd";
	final static String TB_ALT_AVALON_MM_MASTER = "TB_" + ALT_AVALON_MM_MASTER;
	/**
	 * Differs from the entity name "TB_ALT_AVALON_MM_MASTER" built on the line above, so each must
	 * be edited on its own.
	 */
	final static String TB_ALT_AVALON_MM_MASTER_VHDL = "TB_ALT_AVALON_MASTER.vhd";

	// alt_cusp90_avalon_mm_master_fifo functional unit files
	final static String ALT_AVALON_MM_MASTER_FIFO = "ALT_AVALON_MM_MASTER_FIFO";
	final static String ALT_AVALON_MM_MASTER_FIFO_VHDL = "alt_cusp90_avalon_mm_master_fifo.vhd";
	/**
	 * The concatenation spans two lines but is still one constant, "TB_ALT_AVALON_MM_MASTER_FIFO";
	 * the file name below is an independent literal.
	 */
	final static String TB_ALT_AVALON_MM_MASTER_FIFO = "TB_"
			+ ALT_AVALON_MM_MASTER_FIFO;
	final static String TB_ALT_AVALON_MM_MASTER_FIFO_VHDL = "TB_ALT_AVALON_MASTER_FIFO.vhd";

	// alt_cusp90_reg functional unit files
	final static String ALT_REG = "alt_cusp90_reg";
	/**
	 * All four names in this group are full literals, so none of them follows ALT_REG when it is
	 * edited.
	 */
	final static String ALT_REG_VHDL = "alt_cusp90_reg.vhd";
	final static String TB_ALT_REG = "TB_ALT_REG";
	final static String TB_ALT_REG_VHDL = "TB_ALT_REG.vhd";

	// alt_cusp90_cmp functional unit files
	final static String ALT_CMP_VHDL = "alt_cusp90_cmp.vhd";
	/**
	 * This group has no entity-name constant for the unit itself; only its source file above and
	 * its testbench are named.
	 */
	final static String TB_ALT_CMP = "TB_ALT_CMP";
	final static String TB_ALT_CMP_VHDL = "TB_ALT_CMP.vhd";

	// alt_cusp90_fp_CMP functional unit files
	final static String ALT_FP_CMP = "alt_cusp90_fp_CMP";
	/**
	 * A literal because the entity name ends in upper-case "CMP" while the file name is lower
	 * case.
	 */
	final static String ALT_FP_CMP_VHDL = "alt_cusp90_fp_cmp.vhd";
	final static String TB_ALT_FP_CMP = "TB_ALT_FP_CMP";
	final static String TB_ALT_FP_CMP_VHDL = "TB_ALT_FP_CMP.vhd";

	// alt_cusp90_PC fu files in vhd directory of plug-in
	final static String ALT_PC_VHDL = "alt_cusp90_pc.vhd";
	/**
	 * The group holds two source files but only one entity-name constant, ALT_PC.
	 */
	final static String ALT_LOADABLE_PC_VHDL = "alt_cusp90_loadable_pc.vhd";
	final static String ALT_PC = "alt_cusp90_PC";
	/**
	 * The hex image and the trace file share the "TB_ALT_PC" stem but are literals; the four
	 * testbenches L1 to L4 below each pair an entity literal with a file literal.
	 */
	final static String TB_ALT_PC_HEX = "TB_ALT_PC.hex";
	final static String TB_ALT_PC_TRACE = "TB_ALT_PC.trace";
	final static String TB_ALT_PC_L1 = "TB_ALT_PC_L1";
	final static String TB_ALT_PC_L1_VHDL = "TB_ALT_PC_L1.vhd";
	final static String TB_ALT_PC_L2 = "TB_ALT_PC_L2";
	final static String TB_ALT_PC_L2_VHDL = "TB_ALT_PC_L2.vhd";
	final static String TB_ALT_PC_L3 = "TB_ALT_PC_L3";
	final static String TB_ALT_PC_L3_VHDL = "TB_ALT_PC_L3.vhd";
	final static String TB_ALT_PC_L4 = "TB_ALT_PC_L4";
	final static String TB_ALT_PC_L4_VHDL = "TB_ALT_PC_L4.vhd";

	// alt_cusp90_exit functional unit files
	final static String ALT_EXIT_VHDL = "alt_cusp90_exit.vhd";
	/**
	 * The pass and fail testbenches keep lower-case "pass" and "fail" in both the entity and file
	 * literals; the exit unit itself has a source file but no entity-name constant.
	 */
	final static String TB_ALT_EXIT_PASS = "TB_ALT_EXIT_pass";
	final static String TB_ALT_EXIT_PASS_VHDL = "TB_ALT_EXIT_pass.vhd";
	final static String TB_ALT_EXIT_FAIL = "TB_ALT_EXIT_fail";
	final static String TB_ALT_EXIT_FAIL_VHDL = "TB_ALT_EXIT_fail.vhd";

	// alt_cusp90_mult functional unit files
	final static String ALT_MULT = "alt_cusp90_mult";
	final static String ALT_MULT_VHDL = "alt_cusp90_mult.vhd";
	final static String TB_ALT_MULT = "TB_ALT_MULT";
	final static String TB_ALT_MULT_VHDL = TB_ALT_MULT + ".vhd";
	/**
	 * Netlist files with the .vqm extension, one for each of the suffixes l3, l4 and l5; no entity
	 * names are defined for them.
	 */
	final static String HOPT_MULT_L3_VQM = "hopt_mult_l3.vqm";
	final static String HOPT_MULT_L4_VQM = "hopt_mult_l4.vqm";
	final static String HOPT_MULT_L5_VQM = "hopt_mult_l5.vqm";
	// alt_cusp90_fp_addsub_sp/dp addsub files
	final static String ALTFP_ADD_SUB_SP_L7 = "alt_cusp90_fp_addsub_sp_l7.vhd";
	final static String ALTFP_ADD_SUB_SP_L8 = "alt_cusp90_fp_addsub_sp_l8.vhd";
	final static String ALTFP_ADD_SUB_DP_L7 = "alt_cusp90_fp_addsub_dp_l7.vhd";
	final static String ALTFP_ADD_SUB_DP_L8 = "alt_cusp90_fp_addsub_dp_l8.vhd";

	// alt_cusp90_mac functional unit files
	final static String ALT_MAC = "alt_cusp90_mac";
	final static String ALT_MAC_VHDL = "alt_cusp90_mac.vhd";
	final static String TB_ALT_MAC = "TB_ALT_MAC";
	final static String TB_ALT_MAC_VHDL = TB_ALT_MAC + ".vhd";

	// tta_x_addwithsload functional unit files
	final static String ADDSLOAD_VHDL = "tta_x_addwithsload.vhd";

	// ALTERA addsubcarry files
	final static String ADDSUBCARRY_VHDL = "alt_cusp90_addsubcarry.vhd";

	// tta_x_constant_accumulator functional unit files
	final static String CONSTANT_ACCUMULATOR = "TTA_X_constant_accumulator";
	/**
	 * The entity name pairs the upper-case "TTA_X" prefix with a lower-case stem, while the file
	 * name is all lower case; the testbench names derive from the entity name, giving
	 * "TB_TTA_X_constant_accumulator.vhd".
	 */
	final static String CONSTANT_ACCUMULATOR_VHDL = "tta_x_constant_accumulator.vhd";
	final static String TB_CONSTANT_ACCUMULATOR = "TB_"
			+ CONSTANT_ACCUMULATOR;
	final static String TB_CONSTANT_ACCUMULATOR_VHDL = TB_CONSTANT_ACCUMULATOR
			+ ".vhd";

	// tta_x_mod_counter functional unit files
	final static String MOD_COUNTER = "TTA_X_mod_counter";
	final static String MOD_COUNTER_VHDL = "tta_x_mod_counter.vhd";
	/**
	 * Evaluates to "TB_TTA_X_mod_counter", with file name "TB_TTA_X_mod_counter.vhd".
	 */
	final static String TB_MOD_COUNTER = "TB_" + MOD_COUNTER;
	final static String TB_MOD_COUNTER_VHDL = TB_MOD_COUNTER + ".vhd";

	// tta_x_bshift functional unit files
	final static String BSHIFT = "TTA_X_bshift";
	final static String BSHIFT_VHDL = "tta_x_bshift.vhd";
	/**
	 * The three testbenches share the BSHIFT base and differ only by a numeric suffix; for
	 * example, this one evaluates to "TB_TTA_X_bshift_17_2", with file name
	 * "TB_TTA_X_bshift_17_2.vhd".
	 */
	final static String TB_BSHIFT_17_2 = "TB_" + BSHIFT + "_17_2";
	final static String TB_BSHIFT_17_2_VHDL = TB_BSHIFT_17_2 + ".vhd";
	final static String TB_BSHIFT_16_4 = "TB_" + BSHIFT + "_16_4";
	final static String TB_BSHIFT_16_4_VHDL = TB_BSHIFT_16_4 + ".vhd";
	final static String TB_BSHIFT_32_4 = "TB_" + BSHIFT + "_32_4";
	final static String TB_BSHIFT_32_4_VHDL = TB_BSHIFT_32_4 + ".vhd";

	// tta_x_au functional unit files
	final static String AU = "TTA_X_au";
	final static String AU_VHDL = "tta_x_au.vhd";
	final static String TB_AU = "TB_" + AU;
	final static String TB_AU_VHDL = TB_AU + ".vhd";

	// alt_cusp90_lu functional unit files
	final static String LU = "alt_cusp90_lu";
	/**
	 * Derived from LU, giving "alt_cusp90_lu.vhd".
	 */
	final static String LU_VHDL = LU + ".vhd";
	/**
	 * Not derived from LU. It is assembled from the literal "TTA_X" prefix, giving "TB_TTA_X_lu",
	 * so it keeps that prefix even though LU begins with "alt_cusp90".
	 */
	final static String TB_LU = "TB_" + "TTA_X" + "_lu";
	final static String TB_LU_VHDL = TB_LU + ".vhd";

	// tta_x_combine functional unit files - combine_wire_wire
	final static String COMBINE_WIRE_WIRE = "TTA_X_combine_wire_wire";
	/**
	 * Each of the four combine variants has its own entity and file literals, and only one
	 * testbench name, TB_COMBINE, follows them.
	 */
	final static String COMBINE_WIRE_WIRE_VHDL = "tta_x_combine_wire_wire.vhd";
	// tta_x_combine functional unit files - combine_wire_vec
	final static String COMBINE_WIRE_VEC = "TTA_X_combine_wire_vec";
	final static String COMBINE_WIRE_VEC_VHDL = "tta_x_combine_wire_vec.vhd";
	// tta_x_combine functional unit files - combine_vec_wire
	final static String COMBINE_VEC_WIRE = "TTA_X_combine_vec_wire";
	final static String COMBINE_VEC_WIRE_VHDL = "tta_x_combine_vec_wire.vhd";
	// tta_x_combine functional unit files - combine_vec_vec
	final static String COMBINE_VEC_VEC = "TTA_X_combine_vec_vec";
	final static String COMBINE_VEC_VEC_VHDL = "tta_x_combine_vec_vec.vhd";
	// tta_x_combine functional unit files - testbench
	final static String TB_COMBINE = "TB_" + "TTA_X" + "_combine";
	final static String TB_COMBINE_VHDL = TB_COMBINE + ".vhd";

	// tta_x_rshift functional unit files
	final static String RSHIFT = "TTA_X_rshift";
	final static String RSHIFT_VHDL = "tta_x_rshift.vhd";
	final static String TB_RSHIFT = "TB_" + RSHIFT;
	final static String TB_RSHIFT_VHDL = TB_RSHIFT + ".vhd";

	// tta_x_register functional unit files
	final static String REGISTER = "TTA_X_register";
	final static String REGISTER_VHDL = "tta_x_register.vhd";
	final static String TB_REGISTER = "TB_" + REGISTER;
	final static String TB_REGISTER_VHDL = TB_REGISTER + ".vhd";

	// tta_x_fpmult functional unit files
	final static String ALT_FP_MULT = "alt_cusp90_fp_MULT";
	/**
	 * A literal because the entity name ends in upper-case "MULT" while the file name is lower
	 * case.
	 */
	final static String ALT_FP_MULT_VHDL = "alt_cusp90_fp_mult.vhd";
	final static String TB_ALT_FP_MULT = "TB_ALT_FP_MULT";
	final static String TB_ALT_FP_MULT_VHDL = TB_ALT_FP_MULT + ".vhd";

	// tta_x_fpalu functional unit files
	final static String ALT_FP_AU = "alt_cusp90_fp_AU";
	/**
	 * The same case split as the multiplier group: entity "alt_cusp90_fp_AU", file
	 * "alt_cusp90_fp_au.vhd".
	 */
	final static String ALT_FP_AU_VHDL = "alt_cusp90_fp_au.vhd";
	final static String TB_ALT_FP_AU = "TB_ALT_FP_AU";
	final static String TB_ALT_FP_AU_VHDL = TB_ALT_FP_AU + ".vhd";

	// tta_x_register3 functional unit files
	final static String REGISTER3 = "TTA_X_register3";
	final static String REGISTER3_VHDL = "tta_x_register3.vhd";
	final static String TB_REGISTER3 = "TB_" + REGISTER3;
	final static String TB_REGISTER3_VHDL = TB_REGISTER3 + ".vhd";

	// alt_cusp90_mem functional unit files
	final static String ALT_MEM = "alt_cusp90_mem";
	final static String ALT_MEM_VHDL = "alt_cusp90_mem.vhd";
	final static String TB_ALT_MEM = "TB_ALT_MEM";
	final static String TB_ALT_MEM_VHDL = TB_ALT_MEM + ".vhd";

	// tta_x_smem functional unit files
	final static String SMEM = "TTA_X_smem";
	final static String SMEM_VHDL = "tta_x_smem.vhd";
	/**
	 * Evaluates to "TB_TTA_X_smem", with file name "TB_TTA_X_smem.vhd".
	 */
	final static String TB_SMEM = "TB_" + SMEM;
	final static String TB_SMEM_VHDL = TB_SMEM + ".vhd";

	// tta_x_dmem functional unit files
	final static String DMEM = "TTA_X_dmem";
	final static String DMEM_VHDL = "tta_x_dmem.vhd";
	final static String TB_DMEM = "TB_" + DMEM;
	final static String TB_DMEM_VHDL = TB_DMEM + ".vhd";

	// tta_x_hdmem functional unit files
	final static String HDMEM = "TTA_X_hdmem";
	final static String HDMEM_VHDL = "tta_x_hdmem.vhd";
	/**
	 * Two testbenches cover this unit, told apart by the suffixes _a and _x:
	 * "TB_TTA_X_hdmem_a.vhd" and "TB_TTA_X_hdmem_x.vhd".
	 */
	final static String TB_HDMEM_A = "TB_" + HDMEM + "_a";
	final static String TB_HDMEM_A_VHDL = TB_HDMEM_A + ".vhd";
	final static String TB_HDMEM_X = "TB_" + HDMEM + "_x";
	final static String TB_HDMEM_X_VHDL = TB_HDMEM_X + ".vhd";

	// tta_x_smem_av functional unit files
	final static String SMEM_AV = "TTA_X_smem_av";
	final static String SMEM_AV_VHDL = "tta_x_smem_av.vhd";
	/**
	 * A second variant with its own entity and file; its testbench below derives from SMEM_AV_DB,
	 * giving "TB_TTA_X_smem_av_db".
	 */
	final static String SMEM_AV_DB = "TTA_X_smem_av_db";
	final static String SMEM_AV_DB_VHDL = "tta_x_smem_av_db.vhd";
	final static String TB_SMEM_AV = "TB_" + SMEM_AV;
	final static String TB_SMEM_AV_VHDL = TB_SMEM_AV + ".vhd";
	final static String TB_SMEM_AV_DB = "TB_" + SMEM_AV_DB;
	final static String TB_SMEM_AV_DB_VHDL = TB_SMEM_AV_DB + ".vhd";

	// tta_x_acounter functional unit files
	final static String ACOUNTER = "TTA_X_acounter";
	final static String ACOUNTER_VHDL = "tta_x_acounter.vhd";
	final static String TB_ACOUNTER = "TB_" + ACOUNTER;
	final static String TB_ACOUNTER_VHDL = TB_ACOUNTER + ".vhd";

	// tta_x_mac functional unit files
	final static String MAC = "TTA_X_mac";
	final static String MAC_VHDL = "tta_x_mac.vhd";
	final static String TB_MAC = "TB_" + MAC;
	final static String TB_MAC_VHDL = TB_MAC + ".vhd";

	// tta_x_mult functional unit files
	final static String MULT = "TTA_X_mult";
	final static String MULT_VHDL = "tta_x_mult.vhd";
	final static String TB_MULT = "TB_" + MULT;
	final static String TB_MULT_VHDL = TB_MULT + ".vhd";
	/**
	 * A second multiplier testbench, "TB_TTA_X_mult_x", with file name "TB_TTA_X_mult_x.vhd".
	 */
	final static String TB_MULT_X = "TB_" + MULT + "_x";
	final static String TB_MULT_X_VHDL = TB_MULT_X + ".vhd";

	// tta_x_cmult functional unit files
	final static String CMULT = "TTA_X_cmult";
	final static String CMULT_VHDL = "tta_x_cmult.vhd";
	final static String TB_CMULT = "TB_" + CMULT;
	final static String TB_CMULT_VHDL = TB_CMULT + ".vhd";

	// tta_x_channel functional unit files
	final static String CHANNEL_VHDL = "tta_x_channel.vhd";
	/**
	 * The file constant is declared before the entity constant here, and the order has no effect
	 * because neither initializer refers to the other.
	 */
	final static String CHANNEL = "TTA_X_channel";
	final static String TB_CHANNEL = "TB_" + CHANNEL;
	final static String TB_CHANNEL_VHDL = TB_CHANNEL + ".vhd";

	// tta_x_atlantic_reporter functional unit files
	final static String ATLANTIC_REPORTER_VHDL = "alt_cusp90_atlantic_reporter.vhd";
	final static String ATLANTIC_REPORTER = "alt_cusp90_atlantic_reporter";
	/**
	 * Built from CHANNEL rather than ATLANTIC_REPORTER, giving "TB_TTA_X_channel_reporter", so
	 * editing CHANNEL renames this testbench too.
	 */
	final static String TB_CHANNEL_REPORTER = "TB_" + CHANNEL + "_reporter";
	final static String TB_CHANNEL_REPORTER_VHDL = TB_CHANNEL_REPORTER + ".vhd";

	// tta_x_clock_reset functional unit files
	final static String CLOCK_RESET = "alt_cusp90_clock_reset";
	final static String CLOCK_RESET_VHDL = "alt_cusp90_clock_reset.vhd";
	/**
	 * Uses the literal "TTA_X" instead of CLOCK_RESET, so the testbench is "TB_TTA_X_clock_reset"
	 * while the entity starts with "alt_cusp90".
	 */
	final static String TB_CLOCK_RESET = "TB_" + "TTA_X" + "_clock_reset";
	final static String TB_CLOCK_RESET_VHDL = TB_CLOCK_RESET + ".vhd";

	// tta_x_mux_wire functional unit files
	final static String MUX_WIRE = "alt_cusp90_mux_wire";
	final static String MUX_WIRE_VHDL = "alt_cusp90_mux_wire.vhd";
	/**
	 * In this and the following mux groups, testbench names use the literal "TTA_X" prefix while
	 * entity and file names start with "alt_cusp90", for example "TB_TTA_X_mux_wire.vhd".
	 */
	final static String TB_MUX_WIRE = "TB_" + "TTA_X" + "_mux_wire";
	final static String TB_MUX_WIRE_VHDL = TB_MUX_WIRE + ".vhd";

	// tta_x_mux2_wire functional unit files
	final static String MUX2_WIRE = "alt_cusp90_mux2_wire";
	final static String MUX2_WIRE_VHDL = "alt_cusp90_mux2_wire.vhd";
	final static String TB_MUX2_WIRE = "TB_" + "TTA_X" + "_mux2_wire";
	final static String TB_MUX2_WIRE_VHDL = TB_MUX2_WIRE + ".vhd";

	// tta_x_mux2 functional unit files
	final static String MUX2_VHDL = "alt_cusp90_mux2.vhd";
	final static String TB_MUX2 = "TB_" + "TTA_X" + "_mux2";
	final static String TB_MUX2_VHDL = TB_MUX2 + ".vhd";

	// tta_x_mux3 functional unit files
	final static String MUX3_VHDL = "alt_cusp90_mux3.vhd";
	final static String TB_MUX3 = "TB_" + "TTA_X" + "_mux3";
	final static String TB_MUX3_VHDL = TB_MUX3 + ".vhd";

	// tta_x_mux4 functional unit files
	final static String MUX4_VHDL = "alt_cusp90_mux4.vhd";
	final static String TB_MUX4 = "TB_" + "TTA_X" + "_mux4";
	final static String TB_MUX4_VHDL = TB_MUX4 + ".vhd";

	// tta_x_mux5 functional unit files
	final static String MUX5_VHDL = "alt_cusp90_mux5.vhd";
	final static String TB_MUX5 = "TB_" + "TTA_X" + "_mux5";
	final static String TB_MUX5_VHDL = TB_MUX5 + ".vhd";

	// tta_x_mux_x20 functional unit files
	final static String MUX_X20 = "alt_cusp90_mux_x20";
	/**
	 * The x20, x40 and x80 groups follow one pattern: entity and file share a stem, and the
	 * testbench is "TB_TTA_X_" plus the same suffix.
	 */
	final static String MUX_X20_VHDL = "alt_cusp90_mux_x20.vhd";
	final static String TB_MUX_X20 = "TB_" + "TTA_X" + "_mux_x20";
	final static String TB_MUX_X20_VHDL = TB_MUX_X20 + ".vhd";

	// tta_x_mux_x40 functional unit files
	final static String MUX_X40 = "alt_cusp90_mux_x40";
	final static String MUX_X40_VHDL = "alt_cusp90_mux_x40.vhd";
	final static String TB_MUX_X40 = "TB_" + "TTA_X" + "_mux_x40";
	final static String TB_MUX_X40_VHDL = TB_MUX_X40 + ".vhd";

	// tta_x_mux_x80 functional unit files
	final static String MUX_X80 = "alt_cusp90_mux_x80";
	final static String MUX_X80_VHDL = "alt_cusp90_mux_x80.vhd";
	final static String TB_MUX_X80 = "TB_" + "TTA_X" + "_mux_x80";
	final static String TB_MUX_X80_VHDL = TB_MUX_X80 + ".vhd";

	// tta_x_muxfast8 functional unit files
	final static String MUXFAST8_VHDL = "alt_cusp90_muxfast8.vhd";
	final static String TB_MUXFAST8 = "TB_" + "TTA_X" + "_muxfast8";
	final static String TB_MUXFAST8_VHDL = TB_MUXFAST8 + ".vhd";

	// tta_x_muxfast4 functional unit files
	final static String MUXFAST4_VHDL = "alt_cusp90_muxfast4.vhd";
	final static String TB_MUXFAST4 = "TB_" + "TTA_X" + "_muxfast4";
	final static String TB_MUXFAST4_VHDL = TB_MUXFAST4 + ".vhd";

	// alt_cusp90_select functional unit files
	final static String ALT_CUSP_SELECT = "alt_cusp90_SELECT";
	/**
	 * The entity name ends in upper-case "SELECT" and the file name is lower case, so both are
	 * literals; the testbench name "TB_ALT_CUSP_SELECT" is derived from neither of them.
	 */
	final static String ALT_CUSP_SELECT_VHDL = "alt_cusp90_select.vhd";
	final static String TB_ALT_CUSP_SELECT = "TB_ALT_CUSP_SELECT";
	final static String TB_ALT_CUSP_SELECT_VHDL = TB_ALT_CUSP_SELECT + ".vhd";

	// global testbench files
	// tta_x_fail functional unit files
	final static String TB_FAIL = "TB_" + "TTA_X" + "_fail";
	// tta_x_pass functional unit files
	final static String TB_PASS = "TB_" + "TTA_X" + "_pass";
	// tta_x_fail functional unit files
	final static String TB_FAIL_VHDL = TB_FAIL + ".vhd";
	// tta_x_pass functional unit files
	final static String TB_PASS_VHDL = TB_PASS + ".vhd";
}
