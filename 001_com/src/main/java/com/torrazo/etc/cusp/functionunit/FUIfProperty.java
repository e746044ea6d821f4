/*
 * Holds a name/value pair read from an XML property element, optionally guarded by a condition,
 * and defines the order FUInterface uses to compare its property arrays. An empty condition
 * attribute is stored as null. compareTo places a conditional property before an unconditional one
 * of the same name, then compares condition text, then value.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUIfProperty implements Comparable
{
   private String _name;
   private String _value;
   private String _condition;

   public FUIfProperty (FUInterface parent, Element child)
   {
      fromXML (child);
   }

   public void fromXML (Element ifaceElem)
   {
      _name      = ifaceElem.getAttribute ("name");
      _value     = ifaceElem.getAttribute ("value");
     _condition  = ifaceElem.getAttribute ("condition");
     if (_condition.length () == 0)
        _condition = null;
   }

   public String getName      () { return _name;      }
   public String getValue     () { return _value;     }
   public String getCondition () { return _condition; }
   
   public int compareTo (Object o)
   {
      // Compare order:
      FUIfProperty other = (FUIfProperty) o;
      
      // name
      int rc = _name.compareTo (other._name);
      
      // condition
      if (rc == 0)
         rc = ((_condition == null) ? 1 : 0) - ((other._condition == null) ? 1 : 0);
      // Reaching this line with rc 0 means both conditions are null or both are set, so testing
      // one side keeps the text comparison away from null.
      if ((rc == 0) && (_condition != null))
         rc = _condition.compareTo (other._condition);
      
      // value
      if (rc == 0)
         rc = _value.compareTo (other._value);

      return rc;
   }
}
