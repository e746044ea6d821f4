/*
 * Configures a cast block's input and output sides from DSPBuilderType values and exposes its two
 * connection points. For each side it stores the getBwl and getBwr widths, signedness and an HDL
 * type string into module parameters through the inherited setValue.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class CastBlockType extends AbstractBlockType {

	public static final Param<Integer> INBWL = new Param<Integer>("width_inl", Integer.class);
	public static final Param<Integer> INBWR = new Param<Integer>("width_inr", Integer.class);
	public static final Param<Boolean> INSIGNED = new Param<Boolean>("inSigned", Boolean.class);
	public static final Param<Integer> OUTBWL = new Param<Integer>("width_outl", Integer.class);
	public static final Param<Integer> OUTBWR = new Param<Integer>("width_outr", Integer.class);
	public static final Param<Boolean> OUTSIGNED = new Param<Boolean>("outSigned", Boolean.class);
	public static final Param<String> INTYPE = new Param<String>("inType", String.class);
	public static final Param<String> OUTTYPE = new Param<String>("outType", String.class);
	
	/**
	 * Both points are declared non-optional.
	 */
	public static final Point INPUTPOINT = new Point("input", false);
	public static final Point OUTPUTPOINT = new Point("output", false);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_cast";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	/**
	 * Copies the getBwl, getBwr and sign values of the given type into the input parameters; a
	 * module must already be wrapped.
	 */
	public void setInputType(DSPBuilderType type) {
		setValue(INBWL, type.getBwl());
		setValue(INBWR, type.getBwr());
		setValue(INSIGNED, type.isSigned());
		// Only the BIT port type maps to STD_LOGIC; every other port type is written as
		// STD_LOGIC_VECTOR.
		if (type.getType().equals(DSPBuilderType.DSPBuilderPortType.BIT))
				setValue(INTYPE, "STD_LOGIC");
		else
				setValue(INTYPE, "STD_LOGIC_VECTOR");
	}
	
	/**
	 * Mirrors setInputType for the output-side parameters, with the same BIT-to-STD_LOGIC rule.
	 */
	public void setOutputType(DSPBuilderType type) {
		setValue(OUTBWL, type.getBwl());
		setValue(OUTBWR, type.getBwr());
		setValue(OUTSIGNED, type.isSigned());
		if (type.getType().equals(DSPBuilderType.DSPBuilderPortType.BIT))
			setValue(OUTTYPE, "STD_LOGIC");
		else
			setValue(OUTTYPE, "STD_LOGIC_VECTOR");
	}
	
	public IConnectionPoint getInputPoint() {
		return getConnectionPoint(INPUTPOINT);
	}
	
	public IConnectionPoint getOutputPoint() {
		return getConnectionPoint(OUTPUTPOINT);
	}
}
