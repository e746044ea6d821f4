/*
 * Integer codes for the kind of a control-flow edge, as returned by ICfgEdge.getType.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICfgEdgeType {
	public static final int CTRLTRUE = 0;
	public static final int CTRLFALSE = 1;
	public static final int ALWAYS = 2;
	public static final int CALL = 3;
	public static final int RETURN = 4;
	public static final int AFTERCALL = 5;
	public static final int UNDEF = 6;
}
