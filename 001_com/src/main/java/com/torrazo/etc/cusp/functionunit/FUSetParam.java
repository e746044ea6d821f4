/*
 * Holds a setparam element's name and value attributes as strings; absent attributes become empty
 * strings, not null.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUSetParam {
	private String _name, _value;

	public FUSetParam(Element child) {
		fromXML(child);
	}

	public void fromXML(Element child) {
		_name = child.getAttribute("name");
		_value = child.getAttribute("value");
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
