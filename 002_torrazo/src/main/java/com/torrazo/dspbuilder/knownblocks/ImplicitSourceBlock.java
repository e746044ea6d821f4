/*
 * Base for blocks that have only an output point, named output, and a null version, so subclasses
 * supply just the library name.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public abstract class ImplicitSourceBlock extends AbstractBlockType {

	public static final Point OUTPUTPOINT = new Point("output", false);
	
	@Override
	public IVersion getVersion() {
		return null;
	}

	public IConnectionPoint getOutputPoint() {
		return getConnectionPoint(OUTPUTPOINT);
	}
}
