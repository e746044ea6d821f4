/*
 * Holds a resource name and whether it is sequenced, both read from XML.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUResourceTemplate
{
    private String _name;
    private boolean sequenced;

    public FUResourceTemplate(Element child)
    {
        _name = child.getAttribute("name");
        // Any value other than exactly "false", including an absent attribute, marks the resource
        // as sequenced.
        this.sequenced = ! child.getAttribute("sequenced").equals("false"); 
    }

    public String getResourceName()
    {
        return _name;
    }

    public boolean isSequenced() {
        return sequenced;
    }
}
