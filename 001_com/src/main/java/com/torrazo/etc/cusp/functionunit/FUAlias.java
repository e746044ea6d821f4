/*
 * Holds the name and type attributes of an alias XML element, along with the FUTemplate that owns
 * it.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUAlias
{
    String _name;
    String _type;
    FUTemplate _template;

    public FUAlias(FUTemplate template, Element child)
    {
        _template = template;
        fromXML(child);
    }

    public String getType() { return _type; }
    public String getName() { return _name; }
    public FUTemplate getTemplate() { return _template; }

    public void fromXML(Element child)
    {
        // getAttribute yields an empty string, not null, when the attribute is absent.
        _name = child.getAttribute("name");
        _type = child.getAttribute("type");
    }
}
