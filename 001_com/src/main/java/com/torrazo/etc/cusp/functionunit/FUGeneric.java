/*
 * Reads one generic parameter's name, default and type from XML attributes, then orders generics
 * by name, then by whether they are strings, then by default text. Missing attributes read as
 * empty strings.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUGeneric implements Comparable
{
   private String _name;
   private String _defValue;
   private boolean _isString;
   
   public FUGeneric (Element child)
   {
      fromXML (child);
   }

   public void fromXML (Element ifaceElem)
   {
      _name     = ifaceElem.getAttribute ("name");     
      _defValue = ifaceElem.getAttribute ("default");

      String type = ifaceElem.getAttribute ("type");
      // The match is exact and case-sensitive, so "String", or a missing type, leaves the flag
      // false.
      _isString = type.equals ("string");
   }

   public String getName           () { return _name;      }
   public String getDefault        () { return _defValue;  }
   public boolean isString         () { return _isString; }
   
   public int compareTo (Object o)
   {
      // Compare order:
      FUGeneric other = (FUGeneric) o;
      
      // name
      int rc = _name.compareTo (other._name);

      // isString
      if (rc == 0)
         rc = (_isString ? 1 : 0) - (other._isString ? 1 : 0);
      
      // value
      if (rc == 0)
         rc = _defValue.compareTo (other._defValue);
      
      return rc;
   }
}
