/*
 * Describes one method parameter, either named directly with both flags false or read from an XML
 * element. Each flag is true only when its attribute is exactly "true"; "TRUE" or a missing
 * attribute gives false.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUMethodParam
{
   private String _paramName;
   private boolean _fuVar;
   private boolean _altEval;
   
   public FUMethodParam (String name)
   {
      _paramName = name;
      _fuVar = false;
      _altEval = false;
   }
   
   public FUMethodParam (Element child)
   {
      fromXML (child);
   }

   public void fromXML (Element child)
   {
      _paramName = child.getAttribute ("paramname");
      _fuVar = child.getAttribute ("isFuVar").equals ("true");
      _altEval = child.getAttribute ("isAltEval").equals ("true");
   }

   public String getParamName () { return _paramName; }
   public boolean isFuVar () { return _fuVar; }
   public boolean isAltEval () { return _altEval; }
}
