/*
 * Wraps the alt_dspbuilder_pll library block: it reads its input_clock parameter as a raw string
 * and exposes its clock input point.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class PllBlock extends AbstractBlockType {

	private static final String CLOCKPARAM = "input_clock";
	public final static Point INPUTCLOCKINPOINT = new Point("clock", false);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_pll";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	public String getInputClockDomain() {
		// Unlike the typed Param accessors, this reads through getValueString with a plain name
		// constant.
		return getModule().getValueString(CLOCKPARAM);
	}
	
	public IConnectionPoint getInputClock() {
		return getConnectionPoint(INPUTCLOCKINPOINT);
	}
}
