/*
 * Holds a code block from an XML element, tagged with its section, an optional condition, and code
 * joined from the element's direct text children. Blocks sort by section, then by condition, then
 * by code.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class used to represent the compiled Slink XML in Java.
 */

public class FUSimBlock implements Comparable
{
    private String _section;
    private String _condition;
    private String _code;

    public FUSimBlock(Element child, String section)
    {
        _section = section;
        fromXML(child);
    }

    public void fromXML(Element ifaceElem)
    {
        _condition = ifaceElem.getAttribute("condition");
        // An empty condition becomes null, which compareTo uses to sort unconditioned blocks.
        if (_condition.length() == 0)
            _condition = null;

        NodeList contents = ifaceElem.getChildNodes();
        for ( int i=0 ; i < contents.getLength() ; i++)
        {
            Node node = contents.item(i);
            // Only text directly under the element is appended; nested elements and comments are
            // skipped.
            if (node.getNodeType() == Node.TEXT_NODE)
            {
                String value = node.getNodeValue();

                if (_code == null)
                    _code = value;
                else
                    _code = _code + value;
            }
        }
    }

    public String getSection()
    {
        return _section;
    }

    public String getCondition()
    {
        return _condition;
    }

    public String getCode()
    {
        return _code;
    }

    public int compareTo(Object o)
    {
        FUSimBlock other = (FUSimBlock)o;
        int rc = _section.compareTo(other._section);
        // Within a section, a conditioned block gives 0 - 1 = -1 against an unconditioned one, so
        // conditioned blocks sort first and unconditioned blocks last.
        if (rc == 0)
            rc = (_condition == null ? 1 : 0) - (other._condition == null ? 1 : 0);
        if (rc == 0 && _condition != null)
            rc = _condition.compareTo(other._condition);
        if (rc == 0)
            rc = _code.compareTo(other._code);
        return rc;
    }

}
