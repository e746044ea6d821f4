package com.torrazo.etc.tta.vhdl;

/**
 * Holds only names and values shared as strings; it has no state.
 */
public
final class TtaVhdlStrings
{
	/** Name of the reset port.
	  */
	public static final String RESET = "reset";
	/** Name of the clock port.
	  */
	public static final String CLOCK = "clock";
	/** Name of the enable port.
	  */
	public static final String ENABLE = "ena";

	/** Name attribute.
	  */
	public static final String NAME = "NAME";

	/** Parameter is OPTIMIZED, values are ON or OFF.
	  */
	public static final String OPTIMIZED = "OPTIMIZED"; 

	/** This is a dummy parameter is used to compile VHDL that
	   * behaves differently for synthesis and simulation
	  * Parameter is SIMULATION, values are ON or OFF.
	  */
	public static final String SIMULATION = "SIMULATION";

	/** This is a dummy parameter is used to compile VHDL that
	  * changes implementation with target chip architecture
	  * Parameter is FAMILY, values are NONE or STRATIX
	  */
	public static final String FAMILY = "FAMILY";

	/** This is a dummy parameter is used to compile VHDL that
	  * changes vendor specific IP.
	  * Parameter is MANUFACTURER, values are NONE or ALTERA
	  */
	public static final String MANUFACTURER = "MANUFACTURER";

	/** Parameter value for OPTIMIZED */
	public static final String OPTIMIZED_ON = "OPTIMIZED_ON"; 
	/** Parameter value for OPTIMIZED */
	public static final String OPTIMIZED_OFF = "OPTIMIZED_OFF"; 
	/** Parameter value for SIMULATION */
	public static final String SIMULATION_ON = "SIMULATION_ON";
	/**
	 * Parameter value for SIMULATION.
	 */
	public static final String SIMULATION_OFF = "SIMULATION_OFF";
	/** Parameter value for FAMILY */
	public static final String FAMILY_NONE = "FAMILY_NONE";
	/**
	 * Parameter value for FAMILY.
	 */
	public static final String FAMILY_STRATIX = "FAMILY_STRATIX";
	/** Parameter value for MANUFACTURER */
	public static final String MANUFACTURER_NONE = "MANUFACTURER_NONE";
	/**
	 * Parameter value for MANUFACTURER.
	 */
	public static final String MANUFACTURER_ALTERA = "MANUFACTURER_ALTERA";




	/** Suffix used for enable signals.
	  */
	public static final String EN = "_en";
}
