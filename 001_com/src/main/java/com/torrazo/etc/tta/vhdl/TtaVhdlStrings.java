package com.torrazo.etc.tta.vhdl;

/**
 * name String constants used for outputting the TTA.
 */
public final class TtaVhdlStrings
{
  /**
   * name Identifier of the common reset signal
   */
  public static final String RESET = "reset";

  /**
   * name Identifier of the common clock signal
   */
  public static final String CLOCK = "clock";

  /**
   * name Identifier of the common enable signal
   */
  public static final String ENABLE = "ena";

  /**
   * name The name of the generic used for the instance name
   */
  public static final String NAME = "NAME";

  /**
   * name The name of the generic used for optimization technology
   */
  public static final String OPTIMIZED = "OPTIMIZED";
  
  /**
   * name The name of the generic used to signal simulation description technology
   */
  public static final String SIMULATION = "SIMULATION";

  /**
   * name The name of the generic used for the family
   */
  public static final String FAMILY = "FAMILY";

  /**
   * name The name of the generic used for the manufacturer
   */
  public static final String MANUFACTURER = "MANUFACTURER";

  /**
   * name VHDL macro
   */
  public static final String OPTIMIZED_ON = "OPTIMIZED_ON";
  /**
   * Paired values assigned to the OPTIMIZED and SIMULATION generics.
   */
  public static final String OPTIMIZED_OFF= "OPTIMIZED_OFF";
  public static final String SIMULATION_ON = "SIMULATION_ON";
  public static final String SIMULATION_OFF= "SIMULATION_OFF";
  /**
   * Values for the FAMILY and MANUFACTURER generics; the NONE entries select no specific target.
   */
  public static final String FAMILY_NONE = "FAMILY_NONE";
  public static final String FAMILY_STRATIX = "FAMILY_STRATIX";
  public static final String MANUFACTURER_NONE = "MANUFACTURER_NONE";
  public static final String MANUFACTURER_ALTERA = "MANUFACTURER_ALTERA";
  public static final String MANUFACTURER_XILINX = "MANUFACTURER_XILINX";

  /**
   * name Enable signal postfix
   */
  public static final String EN = "_en";

}
