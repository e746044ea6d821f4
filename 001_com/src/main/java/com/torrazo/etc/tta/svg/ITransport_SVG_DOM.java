package com.torrazo.etc.tta.svg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**********************************************************************************
 * ITransport_SVG_DOM - Methods necessary for an Transport to support SVG 
 * DOM-based generation
 * 
 *
 */
public interface ITransport_SVG_DOM {
	/**
	 * Each coordinate entry is {x, y} of a socket pin. Upstream entries are drawers, downstream
	 * entries are receivers, and the bus is drawn at the vertical midpoint of the box.
	 */
	public Element buildTransport(Document doc, int svgX, int svgY, int svgWidth, int svgHeight, int[][] upstreamSocketCoordinates, int[][] downstreamSocketCoordinates);
}
/**********************************************************************************/
