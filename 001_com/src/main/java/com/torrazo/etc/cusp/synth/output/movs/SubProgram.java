/*
 * Thread name, PC and decoder, with overlays and instruction count.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class SubProgram {

	public String threadName;

	public String threadPc;

	public String threadDecoder;

	public Overlay overlay[];
	public int numInstrs;
}
