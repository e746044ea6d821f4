/*
 * Declares the "unused" XML tag as XML_TAG. Its parse ignores the element and always returns null,
 * giving no entity extension.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityParser;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityGenericUnusedParser implements IEntityParser {
   public final static String XML_TAG = "unused";
   
   @Override
   public IEntityExtension parse(Element el) throws SAXParseException {
      return null;
   }

}
