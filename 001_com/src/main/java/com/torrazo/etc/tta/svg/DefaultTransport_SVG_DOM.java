package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.svg.batik.SVGConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**********************************************************************************
 * DefaultTransport_SVG_DOM - Generate a builtin SVG Transport
 * 
 *
 */
public class DefaultTransport_SVG_DOM implements ITransport_SVG_DOM, SVGConstants {
	/**********************************************************************************
	/**********************************************************************************
	// Constructors
	/**********************************************************************************/
	public DefaultTransport_SVG_DOM(ITransport transport) {

	}
	/**********************************************************************************
	/**********************************************************************************
	// ITransport_SVG_DOM Interface Methods
	/**********************************************************************************/
	public Element buildTransport(Document doc, int svgX, int svgY, int svgWidth, int svgHeight, int[][] sources, int[][] sinks) {
		String svgNS = "http://www.w3.org/2000/svg";
		// Open a new SVG Group
		Element transportGroup = doc.createElementNS(svgNS, "g");

		// Get the data baseline
		int y = svgY + svgHeight / 2;

		// Find the length of the bus
		int busLeft = svgX + svgWidth;
		// The ends start inverted, so the first endpoint found sets both. If there are no sources
		// or sinks they stay inverted, unequal, and a reversed bus is drawn.
		int busRight = svgX;

		// The count covers only sources at the point fanIn is read. Sink increments after that
		// point do not affect any width.
		int totalFan = 0;
		// For all of the sources - bring them in
		for (int i = 0; i < sources.length; i++) {
			Element driverPath = doc.createElementNS(svgNS, "path");
			// Count the fan-in
			totalFan++;

			// Update the bus ends if necessary
			busLeft = Math.min(busLeft, sources[i][0]);
			// Only x is used for the bus extent. Each entry must hold at least {x, y}.
			busRight = Math.max(busRight, sources[i][0]);

			// Generate the bus path text
			driverPath.setAttributeNS(null, "d", "M " + (sources[i][0]) + " " + sources[i][1] + " " + "L " + (sources[i][0]) + " " + y);
			// Set the color and width of the bus
			driverPath.setAttributeNS(null, "stroke", "black");
			driverPath.setAttributeNS(null, "fill", "none");
			// Source stubs are always 1 wide, whatever the fan-in.
			driverPath.setAttributeNS(null, "stroke-width", "1");
			// Make sure the groups are drawn in front
			transportGroup.appendChild(driverPath);

			Element driverCircle = doc.createElementNS(svgNS, "circle");
			driverCircle.setAttributeNS(null, "cx", String.valueOf(sources[i][0]));
			driverCircle.setAttributeNS(null, "cy", String.valueOf(y));
			driverCircle.setAttributeNS(null, "r", String.valueOf(3));
			driverCircle.setAttributeNS(null, "stroke", "black");
			driverCircle.setAttributeNS(null, "fill", "black");
			// A filled dot marks a source (driver) tap on the bus.
			driverCircle.setAttributeNS(null, "stroke-width", "2");
			transportGroup.appendChild(driverCircle);
		}
		// The fan-in sets the width of the sink paths and the bus
		int fanIn = totalFan;

		// For all of the sinks - bring them in
		for (int i = 0; i < sinks.length; i++) {
			Element driverPath = doc.createElementNS(svgNS, "path");

			// Count the connection
			totalFan++;

			// Update the bus ends if necessary
			busLeft = Math.min(busLeft, sinks[i][0]);
			busRight = Math.max(busRight, sinks[i][0]);

			// Generate the bus path text
			driverPath.setAttributeNS(null, "d", "M " + (sinks[i][0]) + " " + sinks[i][1] + " " + "L " + (sinks[i][0]) + " " + y);
			// Set the color and width of the bus
			driverPath.setAttributeNS(null, "stroke", "black");
			driverPath.setAttributeNS(null, "fill", "none");
			// Sink stubs are drawn as wide as the number of sources. For example, 3 sources give a
			// stroke width of 3, and 0 sources give an invisible 0-width stroke.
			driverPath.setAttributeNS(null, "stroke-width", String.valueOf(fanIn));
			// Make sure the groups are drawn in front
			transportGroup.appendChild(driverPath);

			Element driverCircle = doc.createElementNS(svgNS, "circle");
			driverCircle.setAttributeNS(null, "cx", String.valueOf(sinks[i][0]));
			driverCircle.setAttributeNS(null, "cy", String.valueOf(y));
			driverCircle.setAttributeNS(null, "r", String.valueOf(3));
			driverCircle.setAttributeNS(null, "stroke", "black");
			driverCircle.setAttributeNS(null, "fill", "none");
			// A hollow circle marks a sink tap, to tell it apart from a source.
			driverCircle.setAttributeNS(null, "stroke-width", "1");
			transportGroup.appendChild(driverCircle);
		}

		// Only create the bus if its wider than one point
		if (busLeft != busRight) {
			Element busPath = doc.createElementNS(svgNS, "path");
			// Generate the bus path text
			busPath.setAttributeNS(null, "d", "M " + busLeft + " " + y + " " + "L " + busRight + " " + y);
			// Set the color and width of the bus
			busPath.setAttributeNS(null, "stroke", "black");
			busPath.setAttributeNS(null, "fill", "none");
			// Same width as the sink stubs, so the bus and its sinks match.
			busPath.setAttributeNS(null, "stroke-width", String.valueOf(fanIn));
			// Make sure the group is drawn in front.
			transportGroup.appendChild(busPath);
		}

		// The element is returned unattached. The caller appends it to the document.
		return transportGroup;

	}
	/**********************************************************************************/
}
/**********************************************************************************/
