package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * InputGenerator represents a data stimulus source which uses a DSPBuilder VHDL component 
 * to scale sparse binary data read from a text file to a continuous binary data stream 
 * which is the DUT's specified input data clock rate.<br>
 * The InputGenerator is a parameterised Salt Generator component.
 */
public class InputGenerator extends DataIO{	
	/**
	 * Feeds a DUT input; TestBench names its module "salt_" plus the pin name.
	 */
	public InputGenerator(String name, String clockdomain, String xfile, int width, DSPBuilderType type) {
		super(name, clockdomain, xfile, width, type);
	}
}
