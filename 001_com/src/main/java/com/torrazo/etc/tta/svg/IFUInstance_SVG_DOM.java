package com.torrazo.etc.tta.svg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**********************************************************************************
 * IFUInstance_SVG_DOM - Methods necessary for an FU to support SVG 
 * DOM-based generation
 * 
 * 
 */
public interface IFUInstance_SVG_DOM {
	/**
	 * Builds the FU's element using doc as the owner. The caller attaches it.
	 */
	public Element buildElement(Document doc);
}
/**********************************************************************************/
