package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.common.DSPBuilderType;

/**
 * DataIO is a parameterisation object for DataCapture and Salt generator objects.
 * Its principal role is to parameterise the input or output pin name and its associated clock
 * name.<br>
 * DSPBUilder data arrives at the pins as a sparse stream (inverse duty cycle with respect to a clock)
 * and this is the format of the input and output components.
 */
public abstract class DataIO {
	private String name;
	private String clockdomain;
	private String xfile;
	private int width;
	private DSPBuilderType type;
	
	/**
	 * The name must match a DUT connection point name, and clockdomain must match a ClockSource
	 * name, for TestBench to wire it.
	 */
	public DataIO(String name, String clockdomain, String xfile, int width, DSPBuilderType type) {
		super();
		this.name = name;
		this.clockdomain = clockdomain;
		this.xfile = xfile;
		this.width = width;
		this.type = type;
	}

	public String getClockdomain() {
		return clockdomain;
	}

	public String getName() {
		return name;
	}

	public String getXfile() {
		return xfile;
	}

	public void setClockdomain(String clockdomain) {
		this.clockdomain = clockdomain;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setXfile(String xfile) {
		this.xfile = xfile;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public DSPBuilderType getType() {
		return type;
	}

	public void setType(DSPBuilderType type) {
		this.type = type;
	}


}
