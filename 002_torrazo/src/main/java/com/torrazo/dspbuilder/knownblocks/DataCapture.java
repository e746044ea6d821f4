/*
 * Testbench capture block: a DataIOBlock with one input point named input, so its file, width and
 * type parameters come from the shared setDataIO.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class DataCapture extends DataIOBlock {

	public static final Point DATAINPOINT = new Point("input", false);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_testbench_capture";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	public IConnectionPoint getInputPoint() {
		return getConnectionPoint(DATAINPOINT);
	}
}
