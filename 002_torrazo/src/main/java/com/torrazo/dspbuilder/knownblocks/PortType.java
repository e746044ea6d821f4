/*
 * Wraps a port block and exposes its direction, export flag, and input and output points. The
 * direction is stored as a string under PORTTYPE and parsed into an IPort.Direction enum.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.librarianinterfaces.IVersion;

public class PortType extends AbstractBlockType {

	public static final Param<Boolean> EXPORT = new Param<Boolean>("EXPORT", Boolean.class);
	/**
	 * The Java constant is named TYPE, but the module parameter name is PORTTYPE.
	 */
	public static final Param<String> TYPE = new Param<String>("PORTTYPE", String.class);
	public static final Param<String> HDLTYPE = new Param<String>("HDLTYPE", String.class);
	public static final Param<Integer> WIDTH = new Param<Integer>("WIDTH", Integer.class);
	
	public static final Point INPUTPOINT = new Point("input", false);
	public static final Point OUTPUTPOINT = new Point("output", false);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_port";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	public IPort.Direction getType () {
		String dirStr = getValue(TYPE);
		// The stored string must equal a Direction constant name exactly, or valueOf throws.
		return IPort.Direction.valueOf(dirStr);
	}
	
	/**
	 * Always returns false for this block type, without consulting the module.
	 */
	public Boolean isVirtual () {
		return false;
	}
	
	public Boolean isExported () {
		// Returns the boxed Boolean exactly as read from the EXPORT parameter.
		return getValue(EXPORT);
	}
	
	public IConnectionPoint getInputPoint() {
		return getConnectionPoint(INPUTPOINT);
	}
	
	public IConnectionPoint getOutputPoint() {
		return getConnectionPoint(OUTPUTPOINT);
	}
}
