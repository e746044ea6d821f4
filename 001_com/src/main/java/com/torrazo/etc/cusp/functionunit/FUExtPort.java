/*
 * Holds one port described by an XML element's attributes and defines the order that
 * FUInterface.compareTo applies to its port arrays, element by element. The constructor ignores
 * its parent argument and leaves all parsing to fromXML, after which the getters return the stored
 * strings. Empty reset and condition attributes become null, and compareTo treats a null as its
 * own case before it compares any text.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUExtPort implements Comparable
{
   private String  _portName;
   private boolean _isOutput;
   private String  _portWidth;
   private String  _type;
   private String  _resetState;
   private String  _condition;
   
   public FUExtPort (FUInterface parent, Element child)
   {
      fromXML (child);
   }
   
   public void fromXML (Element ifaceElem)
   {      
      // TODO: check that reset is legal
      _portName  = ifaceElem.getAttribute ("name");
      // Only a dir of "out" in any letter case, after trimming, marks an output; "in", an empty
      // value or a missing attribute all give false.
      _isOutput  = ifaceElem.getAttribute ("dir").trim ().equalsIgnoreCase ("out");
      _portWidth = ifaceElem.getAttribute ("width");
      _type      = ifaceElem.getAttribute ("type");
      _resetState= ifaceElem.getAttribute ("reset");
      // getAttribute returns an empty string for a missing attribute, so null here records "no
      // reset given", which compareTo relies on.
      if (_resetState.length () == 0)
         _resetState = null;
      _condition = ifaceElem.getAttribute ("condition");
      if (_condition.length () == 0)
         _condition = null;
   }

   public boolean isOutput       () { return _isOutput;   }
   public String  getName        () { return _portName;   }
   public String  getWidth       () { return _portWidth;  }
   public String  getType        () { return _type;       }
   public String  getResetState  () { return _resetState; }
   public String  getCondition   () { return _condition;  }
   
   /**
    * Fields compare in a fixed order (name, direction, width, reset, condition, type) and the
    * first nonzero result wins. For example, two ports named "clk" that differ only in direction
    * give 0 - 1 = -1 for the input, so the input sorts first. A non-FUExtPort argument fails the
    * cast with ClassCastException.
    */
   public int compareTo (Object o)
   {
      // Compare order:
      FUExtPort other = (FUExtPort) o;
      
      // name
      int rc = _portName.compareTo (other._portName);
      
      // direction
      if (rc == 0)
         rc = (_isOutput ? 1 : 0) - (other._isOutput ? 1 : 0);

      // width
      if (rc == 0)
         rc = _portWidth.compareTo (other._portWidth);

      // reset
      if (rc == 0)
         rc = ((_resetState == null) ? 1 : 0) - ((other._resetState == null) ? 1 : 0);
      // A port with a reset sorts before one without, because null scores 1: null against "0"
      // gives 1 - 0 = 1. Reaching this line with rc 0 means both resets are null or both are set,
      // so text is compared only when both are non-null.
      if ((rc == 0) && (_resetState != null))
         rc = _resetState.compareTo (other._resetState);
      
      // condition
      if (rc == 0)
         rc = ((_condition == null) ? 1 : 0) - ((other._condition == null) ? 1 : 0);
      if ((rc == 0) && (_condition != null))
         rc = _condition.compareTo (other._condition);
      
      // type
      if (rc == 0)
         rc = _type.compareTo (other._type);

      return rc;
   }

}
