/*
 * Parser for the "cusp-generator" element tag. Its parse accepts the element but always returns
 * null, so no entity extension is produced.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.genericentity.generators.IGeneratorParser;
import com.torrazo.etc.genericentity.xml.IEntityExtension;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityCuspGeneratorParser implements IGeneratorParser 
{
   
   @Override
   public String getElementTag() 
   {
      return "cusp-generator";
   }

   @Override
   public IEntityExtension parse(Element el) throws SAXParseException 
   {
      return null;
   }

}
