/*
 * Integer codes for the kind of a data-flow edge, as passed to ICdfgEdge.setType and returned by
 * getType.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICdfgEdgeType {
	public static final int TDATA = 0;
	public static final int RAW = 1;
	public static final int WAW = 2;
	public static final int WAR = 3;
	public static final int SEQ = 4;
	public static final int UNDEF = 5;
	public static final int MEM = 7;
	public static final int FU_NUMBER = 8;
	public static final int TCOND = 9;
}
