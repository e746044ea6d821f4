/*
 * Builds an SVG DOM fragment for one socket: a nested svg element holding a translucent rounded
 * rectangle that fills it and a text label with the socket's name. buildElement takes its sizes
 * and styles from protected hook methods that subclasses can override. The width hook calls the
 * text-size hook, so overriding the text size also changes the width. The element id joins the
 * owning FU's name and the socket's name with a dot.
 */
package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.svg.batik.SVGConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**********************************************************************************
 * DefaultSocket_SVG_DOM - Generate a builtin SVG Socket
 * 
 * 
 */
public class DefaultSocket_SVG_DOM implements ISocketInstance_SVG_DOM, SVGConstants {
	/**********************************************************************************
	/**********************************************************************************
	// SVG Generation Constants 
	/**********************************************************************************/
	public static final int BASE_SOCKET_HEIGHT = 25;
	public static final int BASE_SOCKET_WIDTH = 40;
	public static final int BASE_SOCKET_CORNER = 5;

	public static final int BASE_SOCKET_TEXT_PADDING = 10;
	public static final int BASE_SOCKET_TEXT_SIZE = 10;
	/**
	 * Treats the average glyph width as half the font size when the label width is estimated.
	 */
	public static final double BASE_SOCKET_TEXT_RATIO = 0.5;

	/**********************************************************************************
	/**********************************************************************************
	// SVG Styles
	/**********************************************************************************/
	public static final String BASE_SOCKET_STYLE = "fill: blue;fill-opacity: 0.4";
	public static final String BASE_SOCKET_TEXT_STYLE = "";
	/**********************************************************************************
	/**********************************************************************************
	// Data Elements
	/**********************************************************************************/
	ISocketInstance _socket;

	/**********************************************************************************
	/**********************************************************************************
	// Constructors
	/**********************************************************************************/
	public DefaultSocket_SVG_DOM(ISocketInstance socket) {
		_socket = socket;
	}
	/**********************************************************************************
	/**********************************************************************************
	// Local Methods - Overridable
	/**********************************************************************************/
	protected int getSocketTextSize(ISocketInstance socket) {
		return BASE_SOCKET_TEXT_SIZE;
	}

	protected int getSocketHeight(ISocketInstance socket) {
		return BASE_SOCKET_HEIGHT;
	}

	protected int getSocketWidth(ISocketInstance socket) {
		// The name is padded on both sides and the cast truncates the result. For example,
		// "ALU_IN" gives 10 + 0.5*6*10 + 10 = 50.
		int ret = (int) (BASE_SOCKET_TEXT_PADDING + BASE_SOCKET_TEXT_RATIO * socket.getName().length() * getSocketTextSize(socket) + BASE_SOCKET_TEXT_PADDING);
		// Names of four characters or fewer come to at most 40, so they all get this minimum
		// width. For example, "A" gives 25 and is raised to 40.
		if (ret < BASE_SOCKET_WIDTH) ret = BASE_SOCKET_WIDTH;
		return ret;
	}

	protected String getSocketStyle(ISocketInstance socket) {
		return BASE_SOCKET_STYLE;
	}

	protected String getSocketTextStyle(ISocketInstance socket) {
		// With the defaults this yields "font-size: 10 ;" because the base text style is empty.
		return "font-size: " + getSocketTextSize(socket) + " ;" + BASE_SOCKET_TEXT_STYLE;
	}

	/**********************************************************************************
	/**********************************************************************************
	// ISocketInstance_SVG_DOM Interface Methods
	/**********************************************************************************/
	public Element buildElement(Document doc) {
		String svgNS = "http://www.w3.org/2000/svg";

		// A nested svg sets up its own viewport at the origin, so the caller places it, and the
		// percentage sizes of the rectangle resolve against this width and height.
		Element socketGroup = doc.createElementNS(svgNS, "svg");
		socketGroup.setAttributeNS(null, "x", "0");
		socketGroup.setAttributeNS(null, "y", "0");
		socketGroup.setAttributeNS(null, "width", String.valueOf(getSocketWidth(_socket)));
		socketGroup.setAttributeNS(null, "height", String.valueOf(getSocketHeight(_socket)));
		// getFU() must return an FU here, or building the id fails.
		socketGroup.setAttributeNS(null, "id", _socket.getFU().getName() + "." + _socket.getName());

		Element socketReact = doc.createElementNS(svgNS, "rect");
		socketReact.setAttributeNS(null, "x", "0");
		socketReact.setAttributeNS(null, "y", "0");
		// Percentages make the rectangle follow whatever width and height the hooks computed
		// above.
		socketReact.setAttributeNS(null, "width", "100%");
		socketReact.setAttributeNS(null, "height", "100%");
		socketReact.setAttributeNS(null, "rx", String.valueOf(BASE_SOCKET_CORNER));
		socketReact.setAttributeNS(null, "ry", String.valueOf(BASE_SOCKET_CORNER));
		socketReact.setAttributeNS(null, "style", getSocketStyle(_socket));

		// The rectangle is appended before the text so the label is painted on top of it.
		socketGroup.appendChild(socketReact);

		Element socketText = doc.createElementNS(svgNS, "text");
		socketText.appendChild(doc.createTextNode(_socket.getName()));
		socketText.setAttributeNS(null, "x", String.valueOf(BASE_SOCKET_TEXT_PADDING));
		// Putting the baseline one font size below the top keeps the glyphs inside the box. With
		// the defaults that is y = 10 in a 25-high socket.
		socketText.setAttributeNS(null, "y", String.valueOf(getSocketTextSize(_socket)));
		socketText.setAttributeNS(null, "style", getSocketTextStyle(_socket));

		socketGroup.appendChild(socketText);

		return socketGroup;
	}
	/**********************************************************************************/
}
/**********************************************************************************/
