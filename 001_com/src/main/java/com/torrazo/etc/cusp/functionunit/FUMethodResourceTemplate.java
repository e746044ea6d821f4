/*
 * Parses one resource element of a method description, keeping its attributes as raw text along
 * with the child mov elements in document order. Length and restart interval stay as text and
 * become numbers only on request, after the given unit substitutes its parameter names. The
 * condition is likewise evaluated per unit with MiniEval, so one template can serve many units,
 * each getting its own values.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.language.symboltable.MiniEval;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUMethodResourceTemplate
{
   private String _name;
   private String _length;
   private String _restartInterval;
   private String _outputSocket;
   private String _condition;
   private String _csim;
   
   private FUMethodMov[] _movs;
   
   public FUMethodResourceTemplate (Element child)
   {
      fromXML (child);
   }


   public String getName () { return _name; }
   public String getOutputSocket () { return _outputSocket; }
   public int getLength (FunctionUnit fu) 
   { 
      // parseInt throws NumberFormatException if the text after substitution is not a plain
      // decimal integer.
      return Integer.parseInt (fu.replaceParameterNames (_length));
   }
   public int getRestartInterval (FunctionUnit fu) 
   { 
      return Integer.parseInt (fu.replaceParameterNames (_restartInterval));
   }
   public FUMethodMov[] getMovs () { return _movs; }
   public String getCSim ()
   {
      // Callers always get a string, empty when no csim value is held.
      if (_csim == null) return "";
      else return _csim;
   }

   public boolean isUsable (FunctionUnit fu)
   {
      // An empty condition means always usable. Otherwise the evaluated result must be exactly
      // "1", so any other output, such as "0" or "true", makes the resource unusable.
      if (_condition.equals ("")) return true;
      else return MiniEval.eval (_condition, fu).equals ("1");
   }

   private void fromXML (Element child)
   {
      _name = child.getAttribute ("name");
      _length = child.getAttribute ("length");
      _restartInterval = child.getAttribute ("restartInterval");
      _outputSocket = child.getAttribute ("outputSocket");
      _condition = child.getAttribute ("condition");
      _csim = child.getAttribute ("csim");

      LinkedList movs = new LinkedList ();
      NodeList fumrParams = child.getChildNodes ();
      for (int i = 0; i < fumrParams.getLength (); i++)
      {
         Node childNode = fumrParams.item (i);
         // Only mov children are read, and other elements and text are ignored; missing source,
         // dest or cond attributes arrive as empty strings.
         if (childNode.getNodeType () == Node.ELEMENT_NODE &&
             ((Element) childNode).getTagName ().equals ("mov"))
         {
            Element el = (Element) childNode;
            movs.add (new FUMethodMov (el.getAttribute ("source"),
                                       el.getAttribute ("dest"),
                                       el.getAttribute ("cond")));
         }
      }
      // With no mov children this gives an empty array, not null.
      _movs = (FUMethodMov[]) movs.toArray 
          (new FUMethodMov [movs.size ()]);
   }
}
