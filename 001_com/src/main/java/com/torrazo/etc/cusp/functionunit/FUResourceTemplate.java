/*
 * Holds a resource element's name attribute, which is the empty string when the attribute is
 * absent.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUResourceTemplate {
    private String _name;

	public FUResourceTemplate(Element child) {
		fromXML(child);
	}

	public String getResourceName() {
		return _name;
	}

	public void fromXML(Element child) {
		_name = child.getAttribute("name");
	}  
}
