package com.torrazo.etc.tta.svg;

import java.io.PrintStream;

/**********************************************************************************
 * IMachine_SVG - interface for a Machine that supports SVG API
 * 
 * 
 */
public interface IMachine_SVG {
	/**
	 * Writes a complete SVG rendering of the machine as text to output.
	 */
	public void writeSVG(PrintStream output);
}
/**********************************************************************************/
