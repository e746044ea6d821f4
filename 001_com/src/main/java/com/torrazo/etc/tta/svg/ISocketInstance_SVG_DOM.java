package com.torrazo.etc.tta.svg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**********************************************************************************
 * ISocketInstance_SVG_DOM - Methods necessary for an Socket to support SVG 
 * DOM-based generation
 * 
 * 
 */
public interface ISocketInstance_SVG_DOM {
	/**
	 * Builds the socket's element with doc as the owner, returned unattached for the caller to
	 * place.
	 */
	public Element buildElement(Document doc);
}
/**********************************************************************************/
