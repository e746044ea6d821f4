/*
 * Builds an interface description from an XML element. Its attributes become string fields, and
 * each child element is sent by tag to a property, a port or a simulation block; blocks also
 * receive the tag name as their kind. The children are collected during one scan and then frozen
 * into arrays in document order. compareTo orders interfaces by their string attributes, then by
 * each array (length first, then pairwise), using the element classes' own compareTo. Unknown tags
 * are logged as severe and skipped, not rejected.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUInterface implements Comparable
{
   private String         _ifaceName;
   private String         _condition;
   private String         _ifaceBusType;  
   private String         _ifaceDir;      
   private String         _clock;         
   private String         _reset;         
   private String         _scType;        

   private FUIfProperty[] _properties;
   private FUExtPort   [] _ports;
   /**
    * Holds the blocks from class, ctor, vars, reset and clock children, mixed together in document
    * order, each tagged with its kind.
    */
   private FUSimBlock  [] _sim;      

   public FUInterface (Element child)
   {
      fromXML (child);
   }
   
   public String          getName       () { return _ifaceName;   }
   public String          getBusType    () { return _ifaceBusType;}
   public String          getDirection  () { return _ifaceDir;    }
   public String          getCondition  () { return _condition;   }
   public FUIfProperty [] getProperties () { return _properties;  }
   public FUExtPort    [] getPorts      () { return _ports;       }
   public String          getClock      () { return _clock;       }
   public String          getReset      () { return _reset;       }
   public String          getScType     () { return _scType;      }
   public FUSimBlock   [] getSimBlocks  () { return _sim;         }

   /**
    * Attributes absent from the element come back as empty strings, which compareTo then compares
    * as ordinary text.
    */
   public void fromXML (Element ifaceElem)
   {
      // TODO: check the values pass DTD:
      _ifaceName        = ifaceElem.getAttribute ("name");
      // Unlike port and property conditions, an absent interface condition stays an empty string
      // rather than becoming null.
      _condition        = ifaceElem.getAttribute ("condition");
      _ifaceBusType     = ifaceElem.getAttribute ("bustype");
      _ifaceDir         = ifaceElem.getAttribute ("dir");
      _clock            = ifaceElem.getAttribute ("clock");      // clock toplevel port name
      _reset            = ifaceElem.getAttribute ("reset");      // reset toplevel port name
      _scType           = ifaceElem.getAttribute ("sctype");
      
      Vector<FUIfProperty> properties = new Vector<FUIfProperty> ();
      Vector<FUExtPort   > ports      = new Vector<FUExtPort > ();
      Vector<FUSimBlock  > sims       = new Vector<FUSimBlock > (); 

      NodeList fuChildren = ifaceElem.getChildNodes ();
      // Only element nodes are handled; text and comment nodes between tags are passed over.
      for (int i = 0; i < fuChildren.getLength (); i++)
      {
         Node childNode = fuChildren.item (i);
         if (childNode.getNodeType () == Node.ELEMENT_NODE)
         {
            Element child = (Element) childNode;
            String childTag = child.getTagName ();
            if (childTag.equals ("property"))
               properties.add (new FUIfProperty (this, child));
            else if (childTag.equals ("port"))
               ports.add (new FUExtPort (this, child));
            else if (childTag.equals ("class"))
               sims.add (new FUSimBlock (this, child, "class"));
            else if (childTag.equals ("ctor"))
               sims.add (new FUSimBlock (this, child, "ctor"));
            else if (childTag.equals ("vars"))
               sims.add (new FUSimBlock (this, child, "vars"));
            else if (childTag.equals ("reset"))
               sims.add (new FUSimBlock (this, child, "reset"));
            else if (childTag.equals ("clock"))
               sims.add (new FUSimBlock (this, child, "clock"));
            else
            {
               // Logging instead of throwing lets parsing continue, so an interface with a
               // mistyped child tag still loads, with that child dropped.
               CuspLogger _log = CuspLogger.getLogger ("com.torrazo.etc.cusp.parse");
               _log.severe ("Unexpected XML tag \"" + childTag + "\"");
            }
         }
      }
      
      // Sizing the target array exactly makes toArray fill it in place. With no children of a
      // kind, the array is empty rather than null, so the length reads in compareTo work on
      // interfaces with no children.
      _properties = properties.toArray (new FUIfProperty[properties.size ()]);
      _ports      = ports.     toArray (new FUExtPort   [ports.size      ()]);
      _sim        = sims.      toArray (new FUSimBlock  [sims.size       ()]);
   }
   
   /**
    * The order is name, condition, bus type, direction, clock, reset and sctype, then properties,
    * ports and sim blocks. Arrays compare by length before contents: two properties against three
    * gives 2 - 3 = -1 without looking at any property.
    */
   public int compareTo (Object o)
   {
      // Compare order:
      FUInterface other = (FUInterface) o;
      
      // name
      int rc = _ifaceName.compareTo (other._ifaceName);

      // condition
      if (rc == 0)
         rc = _condition.compareTo (other._condition);
      
      // bus type
      if (rc == 0)
         rc = _ifaceBusType.compareTo (other._ifaceBusType);

      // dir
      if (rc == 0)
         rc = _ifaceDir.compareTo (other._ifaceDir);

      // clock
      if (rc == 0)
         rc = _clock.compareTo (other._clock);

      // reset
      if (rc == 0)
         rc = _reset.compareTo (other._reset);

      // sctype
      if (rc == 0)
         rc = _scType.compareTo (other._scType);

      // properties
      if (rc == 0)
         rc = _properties.length - other._properties.length;
      // The loop runs only while rc is 0, which also means the lengths matched, so indexing the
      // other array stays in range. Elements pair up by position, so the same items in a different
      // order compare as unequal.
      for (int i = 0; i < _properties.length && rc == 0; i++)
         rc = _properties[i].compareTo (other._properties[i]);

      // ports
      if (rc == 0)
         rc = _ports.length - other._ports.length;
      for (int i = 0; i < _ports.length && rc == 0; i++)
         rc = _ports[i].compareTo (other._ports[i]);

      // sim blocks
      if (rc == 0)
         rc = _sim.length - other._sim.length;
      for (int i = 0; i < _sim.length && rc == 0; i++)
         rc = _sim[i].compareTo (other._sim[i]);
      
      return rc;
   }

}
