/*
 * Holds the string constants for the generator's option keys, each paired with a default value,
 * and the tables that translate device family names. DEFAULTS lists key and default pairs for the
 * options, and the three family tables line up by index so a user's answer can be turned into a
 * tool spelling and a generics constant.
 */
package com.torrazo.etc.tta;

public class CTTA {

  // ---------------------------------------------
  // Default values
  // ---------------------------------------------
  public static final String DEFAULT_MAIN     = "main";
  /**
   * Name of the overlay used when none is given.
   */
  public static final String DEFAULT_OVERLAY  = "default";
  // Package name
  public static final String TTA_PKG     = "com.torrazo.etc.tta";
  
  /**
   * Each option key below is followed by a constant with the same name plus _DEF that holds its
   * default value.
   */
  public static final String OPTIMIZED        = "optimized";
  /**
   * Default text for the OPTIMIZED generic that the decoder encoders write.
   */
  public static final String OPTIMIZED_DEF    = "OPTIMIZED_ON";
  public static final String SIMULATION       = "simulation";
  /**
   * Default text for the SIMULATION generic of generated decoders.
   */
  public static final String SIMULATION_DEF   = "SIMULATION_OFF";
  public static final String MANUFACTURER      = "manufacturer";
  /**
   * Default text for the MANUFACTURER generic of generated decoders.
   */
  public static final String MANUFACTURER_DEF  = "MANUFACTURER_ALTERA";
  public static final String FAMILY            = "family";
  /**
   * Default family answer; it matches the first spelling of the second row of FAMILY_NAME_USER.
   */
  public static final String FAMILY_DEF        = "Stratix II";
  public static final String FMAX_MHZ          = "fmax_mhz";
  /**
   * Default target frequency, kept as a string like all the other defaults.
   */
  public static final String FMAX_MHZ_DEF      = "350";
  public static final String DEVICE            = "device";
  public static final String DEVICE_DEF        = "AUTO";
  
  // Device filter
  public static final String UNUSED                      = "UNUSED";
  public static final String DEVICE_FILTER_SPEED_GRADE   = "device_filter_speed_grade";
  /**
   * The speed-grade filter defaults to the UNUSED marker rather than to a grade.
   */
  public static final String DEVICE_FILTER_SPEED_GRADE_DEF   = UNUSED;
  
  /**
   * The on and off values used by the yes/no flag options below.
   */
  public static final String YES                       = "yes";
  public static final String NO                        = "no";
  
  // flags
  public static final String CREATE_SVG                  = "createSVG";
  public static final String CREATE_SVG_DEF              = YES;
  public static final String CREATE_TTA_CSIM             = "createTtaCSim";
  public static final String CREATE_TTA_CSIM_DEF         = YES;
  public static final String CREATE_XILINX               = "createUcfNpl";
  public static final String CREATE_XILINX_DEF           = YES;
  public static final String CREATE_MODELSIM             = "createModelsimDo";
  public static final String CREATE_MODELSIM_DEF         = YES;
  /**
   * Flow mode key; its two allowed values follow, and compile is the default.
   */
  public static final String QUARTUS_FLOW_MODE           = "quartusFlow";
  public static final String QUARTUS_FLOW_COMPILE        = "compile";
  public static final String QUARTUS_FLOW_VQM            = "vqm";
  public static final String QUARTUS_FLOW_MODE_DEF       = QUARTUS_FLOW_COMPILE;


  public static final String DO_STUCK_AT_COMPRESSION_ONLY           = "doStuckAtCompressionOnly";
  /**
   * Compression restricted to stuck-at bits is off unless asked for.
   */
  public static final String DO_STUCK_AT_COMPRESSION_ONLY_DEF       = NO;

  /**
   * Each row is a key and its default; an option without a row here has no default from this
   * table.
   */
  public static final String[][] DEFAULTS =
    {
      {FAMILY,                    FAMILY_DEF},
      {FMAX_MHZ,                  FMAX_MHZ_DEF},
      {DEVICE,                    DEVICE_DEF},
      {DEVICE_FILTER_SPEED_GRADE, DEVICE_FILTER_SPEED_GRADE_DEF},     
      {OPTIMIZED,                 OPTIMIZED_DEF},
      {SIMULATION,                SIMULATION_DEF},
      {MANUFACTURER,               MANUFACTURER_DEF},
      {CREATE_SVG,                CREATE_SVG_DEF},
      {CREATE_XILINX,             CREATE_XILINX_DEF},
      {CREATE_TTA_CSIM,           CREATE_TTA_CSIM_DEF},
      {CREATE_MODELSIM,           CREATE_MODELSIM_DEF},
      {QUARTUS_FLOW_MODE,         QUARTUS_FLOW_MODE_DEF},
      {DO_STUCK_AT_COMPRESSION_ONLY,            DO_STUCK_AT_COMPRESSION_ONLY_DEF} 
    };  
  
  // Answers from user/Internal mapping for FAMILY name, the first is the
  // specific value, the others are synonyms.
  public static final String[][] FAMILY_NAME_USER =
    {
      {"Stratix"},
      {"Stratix II", "\\\"Stratix II\\\"", "StratixII"},
      {"Cyclone"},
      {"Cyclone II", "\\\"Cyclone II\\\"", "CycloneII"}
    };
  
  // Family Name Quartus values, there is a mapping between FAMILY_NAME_USER
  // and FAMILY_NAME_QUARTUS, FAMILY_NAME_TTA
  public static final String[] FAMILY_NAME_QUARTUS =
    {
    "stratix",
    "\"stratix II\"",
    "cyclone",
    "\"cyclone II\"",
    };
  // There is a mapping between FAMILY_NAME_USER and FAMILY_NAME_TTA
  public static final String[] FAMILY_NAME_TTA =
    {
    "FAMILY_STRATIX",
    "FAMILY_STRATIXII",
    "FAMILY_CYCLONE",
    "FAMILY_CYCLONEII",
    };
}
