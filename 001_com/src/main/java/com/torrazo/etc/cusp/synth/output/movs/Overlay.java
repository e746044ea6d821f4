package com.torrazo.etc.cusp.synth.output.movs;

/*
	A named sequence of basic blocks and its instruction count.
*/
public class Overlay {

	public String overlayName;
	/**
	 * Holds the blocks in order, with numInstrs as the overlay's count.
	 */
	public BasicBlock basicBlock[];
	public int numInstrs;
}
