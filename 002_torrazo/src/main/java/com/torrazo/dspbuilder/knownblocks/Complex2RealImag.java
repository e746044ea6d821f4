/*
 * Splits a complex signal into real and imaginary parts. The wrapper has one complex input point,
 * two output points and a single width parameter. setType copies only the total width of a
 * DSPBuilderType; sign and the left and right widths are not written.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class Complex2RealImag extends AbstractBlockType {

	public static final Param<Integer> WIDTH = new Param<Integer>("width", Integer.class);
	
	public static final Point OUTPUTPOINT_REAL = new Point("output_real", false);
	public static final Point OUTPUTPOINT_IMAG = new Point("output_imag", false);
	public static final Point INPUT_COMPLEX = new Point("input", false);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_complex_to_real_imag";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}
	
	public IConnectionPoint getInputPoint() {
		return getConnectionPoint(INPUT_COMPLEX);
	}
	
	public IConnectionPoint getOutputRealPoint() {
		return getConnectionPoint(OUTPUTPOINT_REAL);
	}
	
	public IConnectionPoint getOutputImagPoint() {
		return getConnectionPoint(OUTPUTPOINT_IMAG);
	}
	
	/**
	 * Only getWidth is stored, under the lowercase name width, which differs from the uppercase
	 * WIDTH used by DataIOBlock and PortType.
	 */
	public void setType(DSPBuilderType type) {
		setValue(WIDTH, type.getWidth());
	}
}
