package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * OutputCapture represents the capture of a DUT output signal.<br>
 * The OutputCapture is a parameterised DataCapture component. 
 */
public class OutputCapture extends DataIO{
	/**
	 * Captures a DUT output; TestBench names its module "capture_" plus the pin name.
	 */
	public OutputCapture(String name, String clockdomain, String xfile, int width, DSPBuilderType type) {
		super(name, clockdomain, xfile, width, type);
	}
	
}
