/*
 * Combines real and imaginary inputs into one complex output. The wrapper has two input points,
 * one output point and a width parameter, mirroring Complex2RealImag with the point directions
 * reversed.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class RealImag2Complex extends AbstractBlockType {
	public static final Param<Integer> WIDTH = new Param<Integer>("width", Integer.class);
	
	public static final Point INPUT_REAL = new Point("input_real", false);
	public static final Point INPUT_IMAG = new Point("input_imag", false);
	public static final Point OUTPUT_COMPLEX = new Point("output", false);
	
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_real_imag_to_complex";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}
	
	public IConnectionPoint getOutputPoint() {
		return getConnectionPoint(OUTPUT_COMPLEX);
	}
	
	public IConnectionPoint getInputRealPoint() {
		return getConnectionPoint(INPUT_REAL);
	}
	
	public IConnectionPoint getInputImagPoint() {
		return getConnectionPoint(INPUT_IMAG);
	}
	
	/**
	 * Writes only the type's getWidth under the lowercase name width; sign and the left and right
	 * widths are not stored.
	 */
	public void setType(DSPBuilderType type) {
		setValue(WIDTH, type.getWidth());
	}
}
