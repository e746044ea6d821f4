/*
 * Reads and writes the reset type of a clock block and exposes its clock output and clock input
 * points. The reset type is stored as a string parameter and converted through the ResetType enum.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class ClockBlock extends AbstractBlockType {

	public final static Point CLOCKOUTPOINT = new Point("clock_output", false);
	public final static Point CLOCKINPOINT = new Point("clock", false);
	public final static String CLOCK_BUSTYPE = "clock";
	public final static Param<String> RESET = new Param<String>("RESET", String.class);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_clock";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	public IConnectionPoint getClockOutput() {
		return getConnectionPoint(CLOCKOUTPOINT);
	}
	
	public IConnectionPoint getClockInput() {
		return getConnectionPoint(CLOCKINPOINT);
	}
	
	public ISimulinkClockDomain.ResetType getResetType() {
		// valueOf needs the stored string to match an enum constant name exactly. Any other value
		// throws IllegalArgumentException, and a null value throws NullPointerException.
		return ISimulinkClockDomain.ResetType.valueOf(getValue(RESET));
	}
	
	public void setResetType(ISimulinkClockDomain.ResetType resetType) {
		// Writes the enum's toString so that getResetType can parse it back with valueOf.
		setValue(RESET, resetType.toString());
	}
}
