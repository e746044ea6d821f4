package com.torrazo.etc.cusp.synth.output.movs;

/*
	A collection of statements that occur during one instruction cycle

*/
public class OpDecl {

	/**
	 * All parts of one op happen in the same instruction cycle.
	 */
	public OpPart opPart[];
}
