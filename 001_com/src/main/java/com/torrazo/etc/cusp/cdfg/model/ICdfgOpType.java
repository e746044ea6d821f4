/*
 * Integer codes for the kind of an operation, held by ICdfgOp.getType. ICdfgOp's isTreePure
 * comment counts LOAD and VALUE nodes as pure.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICdfgOpType {
	
	public final static int LOAD = 0;
	public final static int UNDEF = 1;
	public final static int START = 2;
	public final static int LIVE = 3;
	public final static int END = 4;
	public final static int BARRIER0 = 5;
	public final static int BARRIER1 = 6;
	public final static int WIRE = 7;
	public final static int VALUE = 8;
	public final static int READ = 9;
	public static final int MODULOBARRIER = 10;
	public static final int FUNC_CALL = 11;
	
}
