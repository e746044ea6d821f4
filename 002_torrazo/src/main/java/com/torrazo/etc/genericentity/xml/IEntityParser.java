package com.torrazo.etc.genericentity.xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Reads one kind of element of an XML entity description into an entity extension.
 */
public interface IEntityParser
{
    /**
     * @return the extension described by el, or null when the element adds nothing
     * @throws SAXParseException when el is malformed
     */
    public IEntityExtension parse(Element el) throws SAXParseException;
}
