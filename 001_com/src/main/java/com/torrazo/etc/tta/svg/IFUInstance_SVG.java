package com.torrazo.etc.tta.svg;

import java.io.PrintStream;

/**********************************************************************************
 * IFUInstance_SVG - Methods necessary for an FU to support SVG generation
 * 
 * 
 */
public interface IFUInstance_SVG {
	/**
	 * Width in SVG user units that writeSVG occupies, used by the caller for layout.
	 */
	public int getWidth();

	public int getHeight();

	/**
	 * Writes SVG text with the top-left corner at (x, y), directly to the stream.
	 */
	public void writeSVG(int x, int y, PrintStream out);
}
/**********************************************************************************/
