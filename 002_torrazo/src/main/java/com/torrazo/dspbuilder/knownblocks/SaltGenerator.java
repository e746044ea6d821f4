/*
 * Testbench source block: a DataIOBlock with one output point named output, so its file, width and
 * type parameters come from the shared setDataIO.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class SaltGenerator extends DataIOBlock {

	public static final Point DATAOUTPOINT = new Point("output", false);
	
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_testbench_salt";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}
	
	public IConnectionPoint getOutputPoint() {
		return getConnectionPoint(DATAOUTPOINT);
	}
}
