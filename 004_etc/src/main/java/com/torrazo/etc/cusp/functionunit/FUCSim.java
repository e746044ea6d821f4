/*
 * Reads a csim XML element into a simulation model. The constructor walks the child elements: each
 * "op" passes through opFromXml and createStep into a FUCSimOp holding arrays of stalls, steps and
 * updates. Each "var" becomes a FUCSimVar, and the vars, methods, init, reset and clock blocks
 * become FUSimBlocks in document order. A "delayupdate" element sets a flag. A cycle of "last" is
 * stored as -1, and the getCycle methods resolve it against the op length once that is known.
 * getStep then emits the code of the steps that apply to a given cycle.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUCSim {
   /**
    * C simulation model of a function unit, read from its csim XML description.
    * Each op is described as a sequence of per-cycle steps, stalls and updates,
    * alongside variables and blocks of simulator code.
    */
   
   public class FUCSimVar {
      public String type;
      public String name;
      public String condition;
      
      public FUCSimVar(String condition, String type, String name) {
         // An empty condition, which is what a missing attribute gives, is stored as null, meaning
         // the variable is unconditional.
         if (condition.length() == 0) 
            condition = null;
         this.condition = condition;
         this.type = type;
         this.name = name;
      }
   }
   
   public class FUCSimStep {
      public String code;
      public String condition;
      private int cycle;
      
      public FUCSimStep(String code, String condition, int cycle) {
         this.code = code;
         this.condition = condition;
         this.cycle = cycle;
      }
      
      /**
       * A stored -1 comes from cycle="last" and resolves to the final cycle: length 4 gives 3, and
       * length 0 gives 0 rather than -1.
       */
      public int getCycle(int length) {
         if (cycle == -1) 
            return length == 0 ? 0 : length - 1;
         else 
            return cycle;
      }
   }
   
   public class FUCSimUpdate {
      public String condition;
      public String from;
      public int cycleFrom;
      public String to;
      private int cycleTo;
      
      public FUCSimUpdate(String condition, String from, int cycleFrom, String to, int cycleTo) {
         this.condition = condition;
         this.cycleFrom = cycleFrom;
         this.cycleTo = cycleTo;
         this.from = from;
         this.to = to;
      }
      
      /**
       * cycleTo is -1 when the update had no "on" attribute, so it targets the last cycle: length
       * 5 gives 4.
       */
      public int getCycleTo(int length) {
         if (cycleTo == -1) 
            return length == 0 ? 0 : length - 1;
         else 
            return cycleTo;
      }
   }
   
   public class FUCSimStall {
      public String condition;
      public String expr;
      public int    cycle;
      
      public FUCSimStall(String condition, String expr, int cycle) {
         this.condition = condition;
         this.cycle = cycle;
         this.expr = expr;
      }
      
      /**
       * Stalls are recorded for any step cycle, including "last", so they can hold -1 as well.
       */
      public int getCycle(int length) {
         if (cycle == -1)
            return length == 0 ? 0 : length - 1;
         else
            return cycle;
      }
   }
   
   public class FUCSimOp {
      public String name;
      public FUCSimStall[]  stalls;
      public FUCSimStep[]   steps;
      public FUCSimUpdate[] updates;
      
      public FUCSimOp(String _name) {
         name = _name;
      }
      
      public String getName() {
         return name;
      }
      
      public FUCSimStall[] getStalls() {
         return stalls;
      }
      
      /**
       * A step is emitted when it has no condition, or when CuspMiniEval over nameMap yields
       * something other than "0", and its resolved cycle equals cycle. The condition is evaluated
       * before the cycle test, for every step on every call. The code is appended in array order,
       * one newline after each step.
       */
      public void getStep(StringBuffer sb, int cycle, int length, Map<String, String> nameMap) {
         for (FUCSimStep step : steps) {
            if (step.condition == null || ! CuspMiniEval.eval(step.condition, nameMap).equals("0")) {
               if (step.getCycle(length) == cycle) {
                  sb.append(step.code + "\n");
               }
            }
         }
      }
      
      public FUCSimUpdate[] getUpdates() {
         return updates;
      }
   }
   
   /**
    * Keyed by op name: a later op with the same name replaces the earlier one.
    */
   private Hashtable<String, FUCSimOp> _ops;
   private FUCSimVar[] _vars;
   private FUSimBlock[] _sim;
   private boolean _update;
   
   public FUCSim(Element child) {
      _ops = new Hashtable<String, FUCSimOp>();
      Vector<FUCSimVar> vars = new Vector<FUCSimVar>();
      Vector<FUSimBlock> sims = new Vector<FUSimBlock>();
      NodeList csimParams = child.getChildNodes();
      Element element;
      String childTag;
      Node childNode;
      // Non-element children such as text and comments are skipped, and unrecognised tags are
      // ignored.
      for (int i = 0; i < csimParams.getLength(); i++) {
         childNode = csimParams.item(i);
         if (childNode.getNodeType() != Node.ELEMENT_NODE) {
            continue;
         }
         
         element = (Element) childNode;
         childTag = childNode.getNodeName();
         if (childTag.equals("op")) {
            FUCSimOp op = opFromXml(element);
            _ops.put(op.name, op);
         } else if (childTag.equals("var")) {
            String condition = element.getAttribute("condition");
            String type = element.getAttribute("type");
            String name = element.getAttribute("name");
            vars.add(new FUCSimVar(condition, type, name));
         } else if (childTag.equals("vars")) {
            sims.add(new FUSimBlock(element, "vars"));
         } else if (childTag.equals("methods")) {
            sims.add(new FUSimBlock(element, "methods"));
         } else if (childTag.equals("init")) {
            sims.add(new FUSimBlock(element, "init"));
         } else if (childTag.equals("reset")) {
            sims.add(new FUSimBlock(element, "reset"));
         } else if (childTag.equals("clock")) {
            sims.add(new FUSimBlock(element, "clock"));
         } else if (childTag.equals("delayupdate")) {
            // Only the exact text "true" sets the flag; surrounding whitespace leaves it false.
            _update = element.getTextContent().equals("true");
         }
      }
      
      _vars = vars.toArray(new FUCSimVar[vars.size()]);
      _sim = sims.toArray(new FUSimBlock[sims.size()]);
   }

   private FUCSimOp opFromXml(Element element) {
      FUCSimOp op = new FUCSimOp(element.getAttribute("name"));
      List<FUCSimStall> stalls = new LinkedList<FUCSimStall>();
      List<FUCSimStep> steps = new LinkedList<FUCSimStep>();
      List<FUCSimUpdate> updates = new LinkedList<FUCSim.FUCSimUpdate>();
      
      Element opStep;
      NodeList opSteps = element.getChildNodes();
      // Only "step" children of an op are read; other elements are ignored.
      for (int o = 0; o < opSteps.getLength(); o++) {
         if (opSteps.item(o).getNodeType() != Node.ELEMENT_NODE)
            continue;
         opStep = (Element)opSteps.item(o);
         String opTagName = opStep.getTagName();
         if (opTagName.equals("step")) {
            createStep(stalls, steps, updates, opStep);
         }
      }
      
      op.stalls = stalls.toArray(new FUCSimStall[stalls.size()]);
      op.steps = steps.toArray(new FUCSimStep[steps.size()]);
      op.updates = updates.toArray(new FUCSimUpdate[updates.size()]);
      return op;
   }

   private void createStep(List<FUCSimStall> stalls, List<FUCSimStep> steps,
                           List<FUCSimUpdate> updates, Element opStep) 
   {
      String code = null;
      // Without a cycle attribute the step runs on cycle 0. A value that is neither "last" nor a
      // number makes parseInt throw NumberFormatException.
      int cycle = 0;
      String cycleStr = opStep.getAttribute("cycle");
      if (cycleStr.equals("last")) {
         cycle = -1;
      } else if (cycleStr.length() > 0) {
         cycle = Integer.parseInt(cycleStr);
      }
      String condition = opStep.getAttribute("condition");
      if (condition.length() == 0) 
         condition = null;
      
      NodeList stringContents = opStep.getChildNodes();
      // Only TEXT_NODE children form the code, joined with newlines. Text before and after a
      // nested <stall/> gives "before\nafter", and whitespace-only text counts too.
      for (int i = 0; i < stringContents.getLength(); i++) {
         Node childNode = stringContents.item(i);
         if (childNode.getNodeType() == Node.TEXT_NODE) {
            String text = childNode.getTextContent();
            if (code == null) {
               code = text;
            } else {
               code += "\n" + text;
            }
         } else if (childNode.getNodeType() == Node.ELEMENT_NODE) {
            Element child = (Element) childNode;
            String childTag = child.getNodeName();
            if (childTag.equals("stall")) {
               stalls.add(new FUCSimStall(condition,
                                          child.getAttribute("expr"),
                                          cycle));
            }
            // Updates are kept only for steps with an explicit non-negative cycle, so "last" steps
            // add none. A missing "on" leaves the target at -1, the last cycle.
            if (childTag.equals("update") && cycle >= 0) {
               int toCycle = -1;
               String on = child.getAttribute("on");
               if (on != null && on.length() > 0) {
                  toCycle = Integer.parseInt(on);
               }
               updates.add(new FUCSimUpdate(condition,
                                            child.getAttribute("from"),
                                            cycle,
                                            child.getAttribute("sock"),
                                            toCycle));
            }
         }
      }
      // A step with no text adds no FUCSimStep, but its stalls and updates are still recorded.
      if (code != null) {
         steps.add(new FUCSimStep(code, condition, cycle));
      }
   }
   
   public FUCSimOp[] getModels() {
      // The order follows Hashtable iteration, not document order.
      return _ops.values().toArray(new FUCSimOp[_ops.size()]);
   }
   
   public FUCSimOp getModel(String name) {
      return _ops.get(name);
   }
   
   public FUCSimVar[] getSimVars() {
      return _vars;
   }
   
   public FUSimBlock[] getSimBlocks() {
      return _sim;
   }
   
   public boolean getUpdate() {
      return _update;
   }
}
