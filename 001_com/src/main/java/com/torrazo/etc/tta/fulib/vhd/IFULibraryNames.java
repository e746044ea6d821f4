/*
 * Collects the string constants that name VHDL design units, their ".vhd" source files, the
 * matching testbench units and files, and a few hex, trace and ".vqm" data files. Most groups
 * follow one pattern: a bare unit name, a file name made by appending ".vhd", a testbench name
 * made by prefixing "TB_", and that testbench's file name. For example, ALT_REG yields
 * "ALT_REG.vhd", "TB_ALT_REG" and "TB_ALT_REG.vhd". No methods are declared, so the interface only
 * carries values. Every initializer is a constant expression, so Java inlines these strings into
 * each class that reads them, and changing a value means recompiling those classes.
 */
package com.torrazo.etc.tta.fulib.vhd;

/**
 * Fields in an interface are implicitly public, static and final, so the explicit modifiers below
 * change nothing, and a class that implements this interface can use the names unqualified.
 */
public interface IFULibraryNames {

    /**
     * The value is a literal that repeats the package name declared above, so renaming the package
     * does not change it.
     */
    public static final String FULIB = "com.torrazo.etc.tta.fulib.vhd"; //$NON-NLS-1$
    /**
     * The unit name and its file name on the next line are two separate literals, so an edit to
     * one has to be repeated in the other.
     */
    public static final String PKG_FULIB = "ALT_CUSP_PACKAGE"; //$NON-NLS-1$
    public static final String PKG_FULIB_VHDL = "ALT_CUSP_PACKAGE.vhd"; //$NON-NLS-1$
    /**
     * Aliases FULIB, so both constants resolve to "com.torrazo.etc.tta.fulib.vhd" and inline as
     * the same string.
     */
    public static final String TB_FULIB = FULIB;
    /**
     * A testbench package file given only as a file name, with no matching bare unit-name
     * constant.
     */
    public static final String PKG_TB_FULIB_VHDL = "PKG_TB_TTA_X.vhd"; //$NON-NLS-1$
    /**
     * Data files end in ".hex", not ".vhd", and the two names differ only in their leading part.
     */
    public static final String BLANK_MEM_HEX = "TTA_X_blank_mem.hex"; //$NON-NLS-1$
    public static final String ALT_BLANK_MEM_HEX = "ALT_blank_mem.hex"; //$NON-NLS-1$

    /**
     * The first of the four-constant groups: unit name, unit file, testbench name and testbench
     * file.
     */
    public static final String ALT_SHIFT = "ALT_SHIFT"; //$NON-NLS-1$
    /**
     * Written as a literal rather than ALT_SHIFT + ".vhd", so it does not follow a rename of
     * ALT_SHIFT.
     */
    public static final String ALT_SHIFT_VHDL = "ALT_SHIFT.vhd"; //$NON-NLS-1$
    public static final String TB_ALT_SHIFT = "TB_" + ALT_SHIFT; //$NON-NLS-1$
    public static final String TB_ALT_SHIFT_VHDL = "TB_" + ALT_SHIFT_VHDL; //$NON-NLS-1$

    public static final String ALT_FIFO = "ALT_FIFO"; //$NON-NLS-1$
    /**
     * As with ALT_SHIFT, the file name is a separate literal, and the testbench file is built by
     * prefixing this file name.
     */
    public static final String ALT_FIFO_VHDL = "ALT_FIFO.vhd"; //$NON-NLS-1$
    public static final String TB_ALT_FIFO = "TB_" + ALT_FIFO; //$NON-NLS-1$
    public static final String TB_ALT_FIFO_VHDL = "TB_" + ALT_FIFO_VHDL; //$NON-NLS-1$

    public static final String ALT_FIFO_PAGED = "ALT_FIFO_PAGED"; //$NON-NLS-1$
    /**
     * Text after $NON-NLS-1$, including the trailing semicolon, lies inside the line comment and
     * has no effect on the compiled value.
     */
    public static final String ALT_FIFO_PAGED_VHDL = "ALT_FIFO_PAGED.vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_FIFO_PAGED = "TB_" + ALT_FIFO_PAGED; //$NON-NLS-1$;
    public static final String TB_ALT_FIFO_PAGED_VHDL = "TB_" + ALT_FIFO_PAGED_VHDL; //$NON-NLS-1$;

    public static final String ALT_GPIO = "ALT_GPIO"; //$NON-NLS-1$
    public static final String ALT_GPIO_VHDL = "ALT_GPIO.vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_GPIO = "TB_" + ALT_GPIO; //$NON-NLS-1$;
    public static final String TB_ALT_GPIO_VHDL = "TB_" + ALT_GPIO_VHDL; //$NON-NLS-1$;
    /**
     * The name is built from three parts: "TB_" + "ALT_GPIO" + "_COMB" gives "TB_ALT_GPIO_COMB", a
     * second testbench next to TB_ALT_GPIO.
     */
    public static final String TB_ALT_GPIO_COMB = "TB_" + ALT_GPIO + "_COMB"; //$NON-NLS-1$;
    /**
     * Built from ALT_GPIO rather than TB_ALT_GPIO_COMB and yields "TB_ALT_GPIO_COMB.vhd". It
     * matches TB_ALT_GPIO_COMB + ".vhd" only while both spell the "_COMB" suffix the same way.
     */
    public static final String TB_ALT_GPIO_COMB_VHDL = "TB_" + ALT_GPIO + "_COMB.vhd"; //$NON-NLS-1$;

    /**
     * From here on, most file names append ".vhd" to the unit-name constant, so renaming ALT_AU
     * changes all four values of the group together.
     */
    public static final String ALT_AU = "ALT_AU"; //$NON-NLS-1$
    public static final String ALT_AU_VHDL = ALT_AU + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_AU = "TB_" + ALT_AU; //$NON-NLS-1$
    /**
     * Derived from the testbench name, not the file name: "TB_ALT_AU" + ".vhd" gives
     * "TB_ALT_AU.vhd".
     */
    public static final String TB_ALT_AU_VHDL = TB_ALT_AU + ".vhd"; //$NON-NLS-1$

    /**
     * This group declares only a unit and its file. No testbench constants exist for ALT_DEBUG.
     */
    public static final String ALT_DEBUG = "ALT_DEBUG"; //$NON-NLS-1$
    public static final String ALT_DEBUG_VHDL = ALT_DEBUG + ".vhd"; //$NON-NLS-1$

    public static final String ALT_ATLANTIC_SINK = "ALT_ATLANTIC_SINK"; //$NON-NLS-1$
    public static final String ALT_ATLANTIC_SINK_VHDL = ALT_ATLANTIC_SINK + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_ATLANTIC_SINK = "TB_" + ALT_ATLANTIC_SINK; //$NON-NLS-1$
    public static final String TB_ALT_ATLANTIC_SINK_VHDL = TB_ALT_ATLANTIC_SINK + ".vhd";

    /**
     * The paged variant is a separate unit whose name is the non-paged name plus "_PAGED", written
     * out in full rather than derived from ALT_ATLANTIC_SINK.
     */
    public static final String ALT_ATLANTIC_SINK_PAGED = "ALT_ATLANTIC_SINK_PAGED"; //$NON-NLS-1$
    public static final String ALT_ATLANTIC_SINK_PAGED_VHDL = ALT_ATLANTIC_SINK_PAGED + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SINK_PAGED = "TB_" + ALT_ATLANTIC_SINK_PAGED; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SINK_PAGED_VHDL = TB_ALT_ATLANTIC_SINK_PAGED + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_ATLANTIC_SOURCE = "ALT_ATLANTIC_SOURCE"; //$NON-NLS-1$
    public static final String ALT_ATLANTIC_SOURCE_VHDL = ALT_ATLANTIC_SOURCE + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SOURCE = "TB_" + ALT_ATLANTIC_SOURCE; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SOURCE_VHDL = TB_ALT_ATLANTIC_SOURCE + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_ATLANTIC_SOURCE_PAGED = "ALT_ATLANTIC_SOURCE_PAGED"; //$NON-NLS-1$
    public static final String ALT_ATLANTIC_SOURCE_PAGED_VHDL = ALT_ATLANTIC_SOURCE_PAGED + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SOURCE_PAGED = "TB_" + ALT_ATLANTIC_SOURCE_PAGED; //$NON-NLS-1$;
    public static final String TB_ALT_ATLANTIC_SOURCE_PAGED_VHDL = TB_ALT_ATLANTIC_SOURCE_PAGED + ".vhd"; //$NON-NLS-1$;

    /**
     * Like ALT_DEBUG, this unit has no testbench constants.
     */
    public static final String ALT_ATLANTIC_CREDIT_USER = "ALT_ATLANTIC_CREDIT_USER"; //$NON-NLS-1$
    public static final String ALT_ATLANTIC_CREDIT_USER_VHDL = ALT_ATLANTIC_CREDIT_USER + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_AVALON_SINK = "ALT_AVALON_SINK"; //$NON-NLS-1$;
    public static final String ALT_AVALON_SINK_VHDL = ALT_AVALON_SINK + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_SINK = "TB_" + ALT_AVALON_SINK; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_SINK_VHDL = TB_ALT_AVALON_SINK + ".vhd";

    public static final String ALT_AVALON_SOURCE = "ALT_AVALON_SOURCE"; //$NON-NLS-1$;
    public static final String ALT_AVALON_SOURCE_VHDL = ALT_AVALON_SOURCE + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_SOURCE = "TB_" + ALT_AVALON_SOURCE; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_SOURCE_VHDL = TB_ALT_AVALON_SOURCE + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_AVALON_MASTER = "ALT_AVALON_MASTER"; //$NON-NLS-1$;
    public static final String ALT_AVALON_MASTER_VHDL = ALT_AVALON_MASTER + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_MASTER = "TB_" + ALT_AVALON_MASTER; //$NON-NLS-1$;
    public static final String TB_ALT_AVALON_MASTER_VHDL = TB_ALT_AVALON_MASTER + ".vhd";

    /**
     * Names a unit distinct from ALT_AVALON_MASTER. Its strings differ from that group's only by
     * the "_FIFO" part.
     */
    public static final String ALT_AVALON_MASTER_FIFO = "ALT_AVALON_MASTER_FIFO"; //$NON-NLS-1$
    public static final String ALT_AVALON_MASTER_FIFO_VHDL = ALT_AVALON_MASTER_FIFO + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_AVALON_MASTER_FIFO = "TB_" + ALT_AVALON_MASTER_FIFO; //$NON-NLS-1$
    public static final String TB_ALT_AVALON_MASTER_FIFO_VHDL = TB_ALT_AVALON_MASTER_FIFO + ".vhd";

    public static final String ALT_REG = "ALT_REG"; //$NON-NLS-1$;
    public static final String ALT_REG_VHDL = ALT_REG + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_REG = "TB_" + ALT_REG; //$NON-NLS-1$;
    public static final String TB_ALT_REG_VHDL = TB_ALT_REG + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_CMP = "ALT_CMP"; //$NON-NLS-1$;
    public static final String ALT_CMP_VHDL = ALT_CMP + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_CMP = "TB_" + ALT_CMP; //$NON-NLS-1$;
    public static final String TB_ALT_CMP_VHDL = TB_ALT_CMP + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_FP_CMP = "ALT_FP_CMP"; //$NON-NLS-1$
    public static final String ALT_FP_CMP_VHDL = ALT_FP_CMP + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_FP_CMP = "TB_" + ALT_FP_CMP; //$NON-NLS-1$;
    public static final String TB_ALT_FP_CMP_VHDL = TB_ALT_FP_CMP + ".vhd"; //$NON-NLS-1$;

    /**
     * Both file names are literals declared before ALT_PC. Java rejects a simple-name forward
     * reference in a field initializer, so they could not use ALT_PC here anyway.
     */
    public static final String ALT_PC_VHDL = "ALT_PC.vhd"; //$NON-NLS-1$;
    public static final String ALT_LOADABLE_PC_VHDL = "ALT_LOADABLE_PC.vhd"; //$NON-NLS-1$;
    /**
     * Must stay above the TB_ALT_PC_L* constants that concatenate it, because moving it below them
     * would be an illegal forward reference.
     */
    public static final String ALT_PC = "ALT_PC"; //$NON-NLS-1$;
    /**
     * Testbench data files with ".hex" and ".trace" extensions, written as literals beginning
     * "TB_ALT_PC".
     */
    public static final String TB_ALT_PC_HEX = "TB_ALT_PC.hex"; //$NON-NLS-1$;
    public static final String TB_ALT_PC_TRACE = "TB_ALT_PC.trace"; //$NON-NLS-1$;
    /**
     * Each of the four testbenches adds a suffix. For example, "TB_" + "ALT_PC" + "_L3" gives
     * "TB_ALT_PC_L3", whose file is "TB_ALT_PC_L3.vhd". All four share the unit files declared
     * above.
     */
    public static final String TB_ALT_PC_L1 = "TB_" + ALT_PC + "_L1"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L1_VHDL = TB_ALT_PC_L1 + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L2 = "TB_" + ALT_PC + "_L2"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L2_VHDL = TB_ALT_PC_L2 + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L3 = "TB_" + ALT_PC + "_L3"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L3_VHDL = TB_ALT_PC_L3 + ".vhd"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L4 = "TB_" + ALT_PC + "_L4"; //$NON-NLS-1$
    public static final String TB_ALT_PC_L4_VHDL = TB_ALT_PC_L4 + ".vhd"; //$NON-NLS-1$

    public static final String ALT_EXIT = "ALT_EXIT"; //$NON-NLS-1$;
    public static final String ALT_EXIT_VHDL = ALT_EXIT + ".vhd"; //$NON-NLS-1$;
    /**
     * The suffixes "_pass" and "_fail" are lower case, giving "TB_ALT_EXIT_pass.vhd". The exact
     * case is kept, which matters wherever file lookup is case-sensitive.
     */
    public static final String TB_ALT_EXIT_PASS = "TB_" + ALT_EXIT + "_pass"; //$NON-NLS-1$;
    public static final String TB_ALT_EXIT_PASS_VHDL = TB_ALT_EXIT_PASS + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_EXIT_FAIL = "TB_" + ALT_EXIT + "_fail"; //$NON-NLS-1$;
    public static final String TB_ALT_EXIT_FAIL_VHDL = TB_ALT_EXIT_FAIL + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_MULT = "ALT_MULT"; //$NON-NLS-1$;
    public static final String ALT_MULT_VHDL = ALT_MULT + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_MULT = "TB_" + ALT_MULT; //$NON-NLS-1$;
    public static final String TB_ALT_MULT_VHDL = TB_ALT_MULT + ".vhd"; //$NON-NLS-1$;
    /**
     * Three ".vqm" file names in lower case, given only as literals with no bare unit-name
     * constant.
     */
    public static final String HOPT_MULT_L3_VQM = "hopt_mult_l3.vqm"; //$NON-NLS-1$;
    public static final String HOPT_MULT_L4_VQM = "hopt_mult_l4.vqm"; //$NON-NLS-1$;
    public static final String HOPT_MULT_L5_VQM = "hopt_mult_l5.vqm"; //$NON-NLS-1$;

    /**
     * These constants lack a _VHDL suffix in their names, yet each value ends in ".vhd". The
     * single- and double-precision pairs differ only in "sp" and "dp".
     */
    public static final String ALTFP_ADD_SUB_SP_L7 = "altfp_add_sub_sp_l7.vhd"; //$NON-NLS-1$;
    public static final String ALTFP_ADD_SUB_SP_L8 = "altfp_add_sub_sp_l8.vhd"; //$NON-NLS-1$;
    public static final String ALTFP_ADD_SUB_DP_L7 = "altfp_add_sub_dp_l7.vhd"; //$NON-NLS-1$;
    public static final String ALTFP_ADD_SUB_DP_L8 = "altfp_add_sub_dp_l8.vhd"; //$NON-NLS-1$;

    /**
     * Mixed-case file-name literals with no matching unit-name or testbench constants.
     */
    public static final String ADDSLOAD_VHDL = "TTA_X_AddWithSload.vhd"; //$NON-NLS-1$;
	public static final String ADDSUBCARRY_VHDL = "TTA_X_addsubcarry.vhd"; //$NON-NLS-1$
	
	/**
	 * The "TTA_X_" groups use the same derivation. For example, the testbench file here is "TB_" +
	 * "TTA_X_constant_accumulator" + ".vhd".
	 */
	public static final String CONSTANT_ACCUMULATOR = "TTA_X_constant_accumulator"; //$NON-NLS-1$
	public static final String CONSTANT_ACCUMULATOR_VHDL = CONSTANT_ACCUMULATOR + ".vhd";  //$NON-NLS-1$
    public static final String TB_CONSTANT_ACCUMULATOR = "TB_" + CONSTANT_ACCUMULATOR; //$NON-NLS-1$
    public static final String TB_CONSTANT_ACCUMULATOR_VHDL = TB_CONSTANT_ACCUMULATOR + ".vhd"; //$NON-NLS-1$
	
	public static final String MOD_COUNTER = "TTA_X_mod_counter"; //$NON-NLS-1$
	public static final String MOD_COUNTER_VHDL = MOD_COUNTER + ".vhd";  //$NON-NLS-1$
    public static final String TB_MOD_COUNTER = "TB_" + MOD_COUNTER; //$NON-NLS-1$
    public static final String TB_MOD_COUNTER_VHDL = TB_MOD_COUNTER + ".vhd"; //$NON-NLS-1$
    
	/**
	 * One unit file serves three testbenches that differ only in a numeric suffix.
	 */
	public static final String BSHIFT = "TTA_X_bshift"; //$NON-NLS-1$
	public static final String BSHIFT_VHDL = BSHIFT + ".vhd";  //$NON-NLS-1$
    /**
     * "TB_" + "TTA_X_bshift" + "_17_2" gives "TB_TTA_X_bshift_17_2", and the next line appends
     * ".vhd".
     */
    public static final String TB_BSHIFT_17_2 = "TB_" + BSHIFT + "_17_2"; //$NON-NLS-1$
    public static final String TB_BSHIFT_17_2_VHDL = TB_BSHIFT_17_2 + ".vhd"; //$NON-NLS-1$
    public static final String TB_BSHIFT_16_4 = "TB_" + BSHIFT + "_16_4"; //$NON-NLS-1$
    public static final String TB_BSHIFT_16_4_VHDL = TB_BSHIFT_16_4 + ".vhd"; //$NON-NLS-1$
    public static final String TB_BSHIFT_32_4 = "TB_" + BSHIFT + "_32_4"; //$NON-NLS-1$
    public static final String TB_BSHIFT_32_4_VHDL = TB_BSHIFT_32_4 + ".vhd"; //$NON-NLS-1$
    
	public static final String AU = "TTA_X_au"; //$NON-NLS-1$
	public static final String AU_VHDL = AU + ".vhd";  //$NON-NLS-1$
    public static final String TB_AU = "TB_" + AU; //$NON-NLS-1$;
    public static final String TB_AU_VHDL = TB_AU + ".vhd"; //$NON-NLS-1$

    public static final String LU = "TTA_X_lu"; //$NON-NLS-1$
	public static final String LU_VHDL = LU + ".vhd";  //$NON-NLS-1$
    public static final String TB_LU = "TB_" + LU; //$NON-NLS-1$;
    public static final String TB_LU_VHDL = TB_LU + ".vhd"; //$NON-NLS-1$
	
    /**
     * Four combine units, each with its own name and file, share the single testbench TB_COMBINE
     * declared below.
     */
    public static final String COMBINE_WIRE_WIRE = "TTA_X_combine_wire_wire"; //$NON-NLS-1$;
    public static final String COMBINE_WIRE_WIRE_VHDL = COMBINE_WIRE_WIRE + ".vhd"; //$NON-NLS-1$;
    public static final String COMBINE_WIRE_VEC = "TTA_X_combine_wire_vec"; //$NON-NLS-1$;
    public static final String COMBINE_WIRE_VEC_VHDL = COMBINE_WIRE_VEC + ".vhd"; //$NON-NLS-1$;
    public static final String COMBINE_VEC_WIRE = "TTA_X_combine_vec_wire"; //$NON-NLS-1$;
    public static final String COMBINE_VEC_WIRE_VHDL = COMBINE_VEC_WIRE + ".vhd"; //$NON-NLS-1$;
    public static final String COMBINE_VEC_VEC = "TTA_X_combine_vec_vec"; //$NON-NLS-1$;
    public static final String COMBINE_VEC_VEC_VHDL = COMBINE_VEC_VEC + ".vhd"; //$NON-NLS-1$;
    /**
     * Written as a literal, not derived from any of the four unit names above.
     */
    public static final String TB_COMBINE = "TB_TTA_X_combine"; //$NON-NLS-1$;
    public static final String TB_COMBINE_VHDL = TB_COMBINE + ".vhd"; //$NON-NLS-1$;

    public static final String RSHIFT = "TTA_X_rshift"; //$NON-NLS-1$;
    public static final String RSHIFT_VHDL = RSHIFT + ".vhd"; //$NON-NLS-1$;
    public static final String TB_RSHIFT = "TB_" + RSHIFT; //$NON-NLS-1$;
    public static final String TB_RSHIFT_VHDL = TB_RSHIFT + ".vhd"; //$NON-NLS-1$;
    
    public static final String REGISTER = "TTA_X_register"; //$NON-NLS-1$;
    public static final String REGISTER_VHDL = REGISTER + ".vhd"; //$NON-NLS-1$;
    public static final String TB_REGISTER = "TB_" + REGISTER; //$NON-NLS-1$;
    public static final String TB_REGISTER_VHDL = TB_REGISTER + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_IMMED = "ALT_IMMED"; //$NON-NLS-1$;
    public static final String ALT_IMMED_VHDL = ALT_IMMED + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_IMMED = "TB_" + ALT_IMMED; //$NON-NLS-1$;
    public static final String TB_ALT_IMMED_VHDL = TB_ALT_IMMED + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_FP_MULT = "ALT_FP_MULT"; //$NON-NLS-1$;
    public static final String ALT_FP_MULT_VHDL = ALT_FP_MULT + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_FP_MULT = "TB_" + ALT_FP_MULT; //$NON-NLS-1$;
    public static final String TB_ALT_FP_MULT_VHDL = TB_ALT_FP_MULT + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_FP_AU = "ALT_FP_AU"; //$NON-NLS-1$;
    public static final String ALT_FP_AU_VHDL = ALT_FP_AU + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_FP_AU = "TB_" + ALT_FP_AU; //$NON-NLS-1$;
    public static final String TB_ALT_FP_AU_VHDL = TB_ALT_FP_AU + ".vhd"; //$NON-NLS-1$;

    /**
     * A separate unit from REGISTER. Every string in this group differs from the REGISTER group
     * only by the "3" after "register".
     */
    public static final String REGISTER3 = "TTA_X_register3"; //$NON-NLS-1$;
    public static final String REGISTER3_VHDL = REGISTER3 + ".vhd"; //$NON-NLS-1$;
    public static final String TB_REGISTER3 = "TB_" + REGISTER3; //$NON-NLS-1$;
    public static final String TB_REGISTER3_VHDL = TB_REGISTER3 + ".vhd"; //$NON-NLS-1$;

    public static final String ALT_MEM = "ALT_MEM"; //$NON-NLS-1$;
    public static final String ALT_MEM_VHDL = ALT_MEM + ".vhd"; //$NON-NLS-1$;
    public static final String TB_ALT_MEM = "TB_" + ALT_MEM; //$NON-NLS-1$;
    public static final String TB_ALT_MEM_VHDL = TB_ALT_MEM + ".vhd"; //$NON-NLS-1$;
    
    public static final String SMEM = "TTA_X_smem"; //$NON-NLS-1$;
    public static final String SMEM_VHDL = SMEM + ".vhd"; //$NON-NLS-1$;
    public static final String TB_SMEM = "TB_" + SMEM; //$NON-NLS-1$;
    public static final String TB_SMEM_VHDL = TB_SMEM + ".vhd"; //$NON-NLS-1$;
	
    public static final String DMEM = "TTA_X_dmem"; //$NON-NLS-1$;
    public static final String DMEM_VHDL = DMEM + ".vhd"; //$NON-NLS-1$;
    public static final String TB_DMEM = "TB_" + DMEM; //$NON-NLS-1$;
    public static final String TB_DMEM_VHDL = TB_DMEM + ".vhd"; //$NON-NLS-1$;
	
    /**
     * Two testbenches share this unit. Their lower-case suffixes give "TB_TTA_X_hdmem_a" and
     * "TB_TTA_X_hdmem_x".
     */
    public static final String HDMEM = "TTA_X_hdmem"; //$NON-NLS-1$;
	public static final String HDMEM_VHDL = HDMEM + ".vhd"; //$NON-NLS-1$;
	public static final String TB_HDMEM_A = "TB_" + HDMEM + "_a"; //$NON-NLS-1$;
	public static final String TB_HDMEM_A_VHDL = TB_HDMEM_A + ".vhd"; //$NON-NLS-1$;
	public static final String TB_HDMEM_X = "TB_" + HDMEM + "_x"; //$NON-NLS-1$;
	public static final String TB_HDMEM_X_VHDL = TB_HDMEM_X + ".vhd"; //$NON-NLS-1$;
	
	/**
	 * A plain variant and a "_db" variant, each with its own unit file and testbench.
	 */
	public static final String SMEM_AV = "TTA_X_smem_av"; //$NON-NLS-1$
	public static final String SMEM_AV_VHDL = SMEM_AV + ".vhd"; //$NON-NLS-1$
	public static final String SMEM_AV_DB = "TTA_X_smem_av_db"; //$NON-NLS-1$
	public static final String SMEM_AV_DB_VHDL = SMEM_AV_DB + ".vhd"; //$NON-NLS-1$
	/**
	 * The testbench names are literals equal to "TB_" + SMEM_AV and "TB_" + SMEM_AV_DB, but they
	 * are not derived, so a rename of the unit names leaves them unchanged.
	 */
	public static final String TB_SMEM_AV = "TB_TTA_X_smem_av"; //$NON-NLS-1$
	public static final String TB_SMEM_AV_VHDL = TB_SMEM_AV + ".vhd"; //$NON-NLS-1$
	public static final String TB_SMEM_AV_DB = "TB_TTA_X_smem_av_db"; //$NON-NLS-1$
	public static final String TB_SMEM_AV_DB_VHDL = TB_SMEM_AV_DB + ".vhd"; //$NON-NLS-1$
	
	public static final String ACOUNTER = "TTA_X_acounter"; //$NON-NLS-1$
	public static final String ACOUNTER_VHDL = ACOUNTER + ".vhd"; //$NON-NLS-1$
	public static final String TB_ACOUNTER = "TB_" + ACOUNTER; //$NON-NLS-1$
	public static final String TB_ACOUNTER_VHDL = TB_ACOUNTER + ".vhd"; //$NON-NLS-1$
	
	public static final String WIRE = "TTA_X_wire"; //$NON-NLS-1$
	public static final String WIRE_VHDL = WIRE + ".vhd"; //$NON-NLS-1$
	public static final String TB_WIRE = "TB_" + WIRE; //$NON-NLS-1$
	public static final String TB_WIRE_VHDL = TB_WIRE + ".vhd"; //$NON-NLS-1$
	
	public static final String MAC = "TTA_X_mac"; //$NON-NLS-1$
	public static final String MAC_VHDL = MAC + ".vhd"; //$NON-NLS-1$
	public static final String TB_MAC = "TB_" + MAC; //$NON-NLS-1$
	public static final String TB_MAC_VHDL =   TB_MAC + ".vhd"; //$NON-NLS-1$
	
	public static final String MULT = "TTA_X_mult"; //$NON-NLS-1$
	public static final String MULT_VHDL = MULT + ".vhd"; //$NON-NLS-1$
	public static final String TB_MULT = "TB_" + MULT; //$NON-NLS-1$
	public static final String TB_MULT_VHDL = TB_MULT + ".vhd"; //$NON-NLS-1$
	/**
	 * A second testbench for the same unit. "TB_" + "TTA_X_mult" + "_x" gives "TB_TTA_X_mult_x".
	 */
	public static final String TB_MULT_X = "TB_" + MULT + "_x"; //$NON-NLS-1$
	public static final String TB_MULT_X_VHDL = TB_MULT_X + ".vhd"; //$NON-NLS-1$
	
	public static final String CMULT = "TTA_X_cmult"; //$NON-NLS-1$
	public static final String CMULT_VHDL = CMULT + ".vhd"; //$NON-NLS-1$
	public static final String TB_CMULT = "TB_" + CMULT; //$NON-NLS-1$
	public static final String TB_CMULT_VHDL = TB_CMULT + ".vhd"; //$NON-NLS-1$
	
	/**
	 * The file name is a literal declared before CHANNEL, so it cannot refer to CHANNEL without an
	 * illegal forward reference. A rename of CHANNEL must update it by hand.
	 */
	public static final String CHANNEL_VHDL = "TTA_X_channel.vhd"; //$NON-NLS-1$
	public static final String CHANNEL = "TTA_X_channel"; //$NON-NLS-1$
	public static final String TB_CHANNEL = "TB_" + CHANNEL; //$NON-NLS-1$
	public static final String TB_CHANNEL_VHDL = TB_CHANNEL + ".vhd"; //$NON-NLS-1$
	
	/**
	 * Same layout as the channel group: a literal file name first, then the unit name from which
	 * the testbench constants are derived.
	 */
	public static final String CHANNEL_REPORTER_VHDL = "TTA_X_channel_reporter.vhd"; //$NON-NLS-1$
	public static final String CHANNEL_REPORTER = "TTA_X_channel_reporter"; //$NON-NLS-1$
	public static final String TB_CHANNEL_REPORTER = "TB_" + CHANNEL_REPORTER; //$NON-NLS-1$
	public static final String TB_CHANNEL_REPORTER_VHDL = TB_CHANNEL_REPORTER + ".vhd"; //$NON-NLS-1$
	
	public static final String CLOCK_RESET = "TTA_X_clock_reset"; //$NON-NLS-1$;
    public static final String CLOCK_RESET_VHDL = CLOCK_RESET + ".vhd"; //$NON-NLS-1$;
    public static final String TB_CLOCK_RESET = "TB_" + CLOCK_RESET; //$NON-NLS-1$;
    public static final String TB_CLOCK_RESET_VHDL = TB_CLOCK_RESET + ".vhd"; //$NON-NLS-1$;
	
	/**
	 * The mux groups declare no bare unit-name constant, only a file-name literal and a testbench
	 * name literal. Only the testbench file name is derived.
	 */
	public static final String MUX_WIRE_VHDL = "TTA_X_mux_wire.vhd"; //$NON-NLS-1$
	public static final String TB_MUX_WIRE = "TB_TTA_X_mux_wire"; //$NON-NLS-1$
	public static final String TB_MUX_WIRE_VHDL = TB_MUX_WIRE+ ".vhd"; //$NON-NLS-1$
	
	public static final String MUX2_WIRE_VHDL = "TTA_X_mux2_wire.vhd"; //$NON-NLS-1$
	public static final String TB_MUX2_WIRE = "TB_TTA_X_mux2_wire"; //$NON-NLS-1$
	public static final String TB_MUX2_WIRE_VHDL = TB_MUX2_WIRE+ ".vhd"; //$NON-NLS-1$
	
	public static final String MUX2_VHDL = "TTA_X_mux2.vhd"; //$NON-NLS-1$
	public static final String TB_MUX2 = "TB_TTA_X_mux2"; //$NON-NLS-1$
	public static final String TB_MUX2_VHDL = TB_MUX2+ ".vhd"; //$NON-NLS-1$
	
	public static final String MUX3_VHDL = "TTA_X_mux3.vhd"; //$NON-NLS-1$
	public static final String TB_MUX3 = "TB_TTA_X_mux3"; //$NON-NLS-1$
	public static final String TB_MUX3_VHDL = TB_MUX3+ ".vhd"; //$NON-NLS-1$

	public static final String MUX4_VHDL = "TTA_X_mux4.vhd"; //$NON-NLS-1$
	public static final String TB_MUX4 = "TB_TTA_X_mux4"; //$NON-NLS-1$
	public static final String TB_MUX4_VHDL = TB_MUX4+ ".vhd"; //$NON-NLS-1$

	public static final String MUX5_VHDL = "TTA_X_mux5.vhd"; //$NON-NLS-1$
	public static final String TB_MUX5 = "TB_TTA_X_mux5"; //$NON-NLS-1$
	public static final String TB_MUX5_VHDL = TB_MUX5+ ".vhd"; //$NON-NLS-1$
	
	/**
	 * Three mux variants whose names differ only in the "x20", "x40" and "x80" parts, each with
	 * its own testbench.
	 */
	public static final String MUX_X20_VHDL = "TTA_X_mux_x20.vhd"; //$NON-NLS-1$
	public static final String TB_MUX_X20 = "TB_TTA_X_mux_x20"; //$NON-NLS-1$
	public static final String TB_MUX_X20_VHDL = TB_MUX_X20+ ".vhd"; //$NON-NLS-1$
	
	public static final String MUX_X40_VHDL = "TTA_X_mux_x40.vhd"; //$NON-NLS-1$
	public static final String TB_MUX_X40 = "TB_TTA_X_mux_x40"; //$NON-NLS-1$
	public static final String TB_MUX_X40_VHDL = TB_MUX_X40+ ".vhd"; //$NON-NLS-1$
	
	public static final String MUX_X80_VHDL = "TTA_X_mux_x80.vhd"; //$NON-NLS-1$
	public static final String TB_MUX_X80 = "TB_TTA_X_mux_x80"; //$NON-NLS-1$
	public static final String TB_MUX_X80_VHDL = TB_MUX_X80+ ".vhd"; //$NON-NLS-1$

	/**
	 * Two further mux variants, each paired with its own testbench.
	 */
	public static final String MUXFAST8_VHDL = "TTA_X_muxfast8.vhd"; //$NON-NLS-1$
	public static final String TB_MUXFAST8 = "TB_TTA_X_muxfast8"; //$NON-NLS-1$
	public static final String TB_MUXFAST8_VHDL = TB_MUXFAST8 + ".vhd"; //$NON-NLS-1$

	public static final String MUXFAST4_VHDL = "TTA_X_muxfast4.vhd"; //$NON-NLS-1$
	public static final String TB_MUXFAST4 = "TB_TTA_X_muxfast4"; //$NON-NLS-1$
	public static final String TB_MUXFAST4_VHDL = TB_MUXFAST4 + ".vhd"; //$NON-NLS-1$
	
	/**
	 * The constant and select groups return to the full four-constant derivation from a bare unit
	 * name.
	 */
	public static final String CONSTANT = "TTA_X_constant"; //$NON-NLS-1$
	public static final String CONSTANT_VHDL = CONSTANT + ".vhd"; //$NON-NLS-1$
	public static final String TB_CONSTANT = "TB_" + CONSTANT; //$NON-NLS-1$
	public static final String TB_CONSTANT_VHDL = TB_CONSTANT + ".vhd"; //$NON-NLS-1$
	
	public static final String SELECT = "TTA_X_select"; //$NON-NLS-1$
	public static final String SELECT_VHDL = SELECT + ".vhd"; //$NON-NLS-1$
	public static final String TB_SELECT = "TB_" + SELECT; //$NON-NLS-1$
	public static final String TB_SELECT_VHDL = TB_SELECT + ".vhd"; //$NON-NLS-1$
	
	/**
	 * Pass and fail testbenches have no corresponding unit constants. Their file names are derived
	 * only after both testbench names are declared.
	 */
	public static final String TB_FAIL = "TB_TTA_X_fail"; //$NON-NLS-1$
	public static final String TB_PASS = "TB_TTA_X_pass"; //$NON-NLS-1$
	public static final String TB_FAIL_VHDL = TB_FAIL + ".vhd"; //$NON-NLS-1$
	public static final String TB_PASS_VHDL = TB_PASS + ".vhd"; //$NON-NLS-1$
	
}
