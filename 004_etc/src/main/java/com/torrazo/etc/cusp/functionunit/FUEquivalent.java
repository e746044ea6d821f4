/*
 * Holds an FU expression equivalence read from XML: the name and transform attributes, each an
 * empty string when the attribute is absent.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

/**
 * Declaration of an expression equivalence for an FU
 */
public class FUEquivalent {
    private String _name;
    private String transform;

    public FUEquivalent(Element elem) {
        fromXML(elem);
    }
    
    public void fromXML(Element child) {
        _name = child.getAttribute("name");
        transform = child.getAttribute("transform");
    }
    
    public String getName() {
        return _name;
    }

    public String getTransform() {
        return transform;
    }
}
