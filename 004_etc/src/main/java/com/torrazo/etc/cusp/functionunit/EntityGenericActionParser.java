/*
 * Declares the "action" XML tag as XML_TAG. Its parse ignores the element and always returns null,
 * giving no entity extension.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityParser;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityGenericActionParser implements IEntityParser {
   public final static String XML_TAG = "action";
   
   @Override
   public IEntityExtension parse(Element el) throws SAXParseException {
      return null;
   }

}
