package com.torrazo.etc.tta.svg;

import org.w3c.dom.Document;

/**********************************************************************************
 * IMachine_SVG_DOM - interface for a Machine that supports SVG DOM API
 * 
 *
 */
public interface IMachine_SVG_DOM {
	/**
	 * Returns the SVG DOM document that represents the machine.
	 */
	public Document getDocument();
}
/**********************************************************************************/
