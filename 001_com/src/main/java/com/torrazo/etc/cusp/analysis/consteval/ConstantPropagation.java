/*
 * Propagates known constant values through a control/data flow graph and stores them on its
 * dataflow edges. The propagation entry point resets counters, runs an inner visitor over the
 * graph, and then reports the collected state. The visitor repeats each function's traversal until
 * a pass fills no new edge. Within one CFG node it tracks variable values in a running map. Values
 * are carried across nodes through per-node assignment records that predecessor lookups read and
 * extend. Each operation is handled as a plain assignment, an array read, an array write, or a
 * general operation evaluated by ConstEvaluator.
 */
package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class ConstantPropagation extends ErrorCollectedPass
{
   ConstEvaluator constEval = new ConstEvaluator();
   
   public ConstantPropagation()
   {
      super("com.torrazo.etc.cusp.analysis");
   }

   public void propogate(ICdfg cdfg)
   {
      log.fine("Starting Constant Propagation");
      
      resetCounters();
      
      ValueVisitor valVis = new ValueVisitor();
      valVis.visitCdfg(cdfg);
      
      reportState("Constant Propagation");
      log.fine("Finished Constant Propagation");
   }

   class ValueVisitor extends DefaultCdfgVisitor {
      /**
       * Set when an edge receives a constant it did not have before; visitCdfgFunc loops until a
       * whole pass leaves it false.
       */
      boolean changed;
      /**
       * Variable values known at the current point inside the current CFG node; cleared when each
       * node starts.
       */
      private Map _valueMap = new Hashtable();
      /**
       * Per CFG node, a map from variable to the value assigned there. It is never cleared, so
       * entries survive across nodes and across repeated passes.
       */
      private Map _nodeValues = new Hashtable();
      // Variables made unknown earlier in the current CFG node.
      private HashSet _unknownVars = new HashSet();
      
      public Object visitCdfgFunc(ICdfgFunc node)
      {
         // Edges are only filled while their constant is null, so repeating the pass lets values
         // found late (for example, in a loop body) reach edges visited earlier.
         do {
            changed = false;
            super.visitCdfgFunc(node);
         } while (changed);
         return null;
      }
      
      public Object visitCfgNode(ICfgNode node)
      {
         // Values from the previous node must not leak in; values cross node boundaries only
         // through _findVarValue and _nodeValues.
         _valueMap.clear();
         _unknownVars.clear();
         
         // Pre-load live-ins into value map
         ICdfgEdge[] liveIn = node.getLiveInEdges();
         for (int i = 0; i < liveIn.length; i++) {
            VariantNumber val = _findVarValue(node, liveIn[i].getValue());
            // An existing edge constant is kept, and a null lookup result leaves the edge empty.
            if (liveIn[i].getConstantValue() == null)
               liveIn[i].setConstantValue(val);
            if (val != null)
               _valueMap.put(liveIn[i].getValue(), val);
         }
         
         return super.visitCfgNode(node);
      }
      
      public Object visitCdfgStmt(ICdfgStmt node)
      {
         // Ops run in statement order, so a value assigned by an earlier op is in _valueMap for
         // later ops.
         ICdfgOp[] ops = node.getOpsInOrder();
         for (int i = 0; i < ops.length; i++) {
            ICdfgOp op = ops[i];
            visitCdfgOp(op);
         }
         return null;
      }
      
      public Object visitCdfgOp(ICdfgOp op)
      {
         ICdfgEdge[] outEdges = op.getOutEdges();
         ICdfgEdge[] inEdges = op.getInEdges();
         // Each empty in-edge is filled first from a literal constant. It is then filled from the
         // node's running map, which overrides the literal when both exist. Otherwise it is filled
         // from predecessor nodes.
         for (int i = 0; i < inEdges.length; i++) {
            if (inEdges[i].getConstantValue() == null 
              && inEdges[i].getValue() != null)
            {
               if (inEdges[i].getValue().isConstant()
                   && inEdges[i].getValue().getValue() != null) 
               {
                  changed = true;
                  inEdges[i].setConstantValue(inEdges[i].getValue().getValue());
               }
               VariantNumber varValue = (VariantNumber)_valueMap.get(inEdges[i].getValue());
               // Once a variable was given an unknown value in this node, the predecessors' value
               // is stale and must not be used.
               if (varValue == null && !_unknownVars.contains(inEdges[i].getValue()))
                  varValue = _findVarValue(op.getStmt().getNode(), inEdges[i].getValue());
               if (varValue != null) {
                  changed = true;
                  inEdges[i].setConstantValue(varValue);
               }
            }
         }

         VariantNumber val;
         // For an assignment, the first in-edge is the source and a literal wins over its edge
         // constant. The value is recorded for this node so successor nodes can find it; a later
         // assignment in the same node overwrites it.
         if (op.getString().equals("=")) {
            ICdfgEdge edge = op.getInEdges()[0];
            val = edge.getConstantValue();
            if (edge.getValue() != null 
              && edge.getValue().isConstant()) 
            {
               val = edge.getValue().getValue();
               edge.setConstantValue(val);
            }
            if (val != null)
               _addAssignment(op.getStmt().getNode(), op.getTarget(), val);
         } else if (CLANG.isArrayReadOp(op.getString())) {
            // array read op
            val = (VariantNumber)_valueMap.get(inEdges[0].getValue());
            // Unless the array was made unknown earlier in this node, the array variable's own
            // value is the fallback.
            if (val == null && !_unknownVars.contains(inEdges[0].getValue()))
               val = inEdges[0].getValue().getValue();

            int indirection = CLANG.getArrayIndirection(op.getString());
            // Descends one array level per index edge inEdges[1..indirection]. For example, with
            // indirection 2 and indices 1 and 0, the result is val.getArray()[1].getArray()[0]. An
            // unknown or out-of-range index makes the result null for all remaining levels.
            for (int i = 0; i < indirection; i++) {
               if (val != null) {
                  if (inEdges[1 + i].getConstantValue() != null) {
                     int idx = (int)inEdges[1 + i].getConstantValue().longValue();
                     if (idx < 0 || idx >= val.getArray().length) {
                        severe("Array index out of bounds (" + idx + ", 0<=x<=" + (val.getArray().length - 1 ) + " )", inEdges[1 + i].getLocation());
                        val = null;
                     } else
                        val = val.getArray()[idx];
                  } else
                     val = null;
               }
            }
         } else if (CLANG.isArrayWriteOp(op.getString())) {
            // array write op
            int indirection = CLANG.getArrayIndirection(op.getString());
            // In-edge layout is [0] array variable, [1..indirection] indices, and [indirection+1]
            // written data. With unknown data, the array's tracked value is left as it was.
            VariantNumber wData = inEdges[indirection + 1].getConstantValue();
            if (wData != null) {
               val = (VariantNumber)_valueMap.get(inEdges[0].getValue());
               if (val == null && !_unknownVars.contains(inEdges[0].getValue()))
                  val = inEdges[0].getValue().getValue();
               // The write goes to a deep copy, so arrays held in other nodes' records or in the
               // variable's own value are not modified.
               val = _copyArray(val);
               // With no value yet (and none made unknown earlier), a fresh array of the declared
               // shape is built so that single element writes can be tracked.
               if (val == null && !_unknownVars.contains(inEdges[0].getValue())) {
                  SymbolTableTypeEntry valType = inEdges[0].getValue().getVarType();
                  val = _createArray((SymbolTableArrayTypeEntry)valType);
               }
               
               VariantNumber iv = val;
               // Walks to the innermost array using every index except the last one.
               for (int i = 0; i < indirection - 1; i++) {
                  if (iv != null) {
                     if (inEdges[1 + i].getConstantValue() != null)
                        iv = iv.getArray()[(int)inEdges[1 + i].getConstantValue().longValue()];
                     else
                        iv = null;
                  }
               }
               
               // The last index selects the element. An out-of-range index is reported, but the
               // array value is still kept.
               if (inEdges[indirection].getConstantValue() != null 
                 && iv != null) {
                  int idx = (int)inEdges[indirection].getConstantValue().longValue();
                  if (idx < 0 || idx >= iv.getArray().length)
                     severe("Array index out of bounds (" + idx + ", 0<=x<=" + (iv.getArray().length - 1 ) + " )", inEdges[indirection].getLocation());
                  else
                     iv.getArray()[idx] = wData;
               } else
                  val = null;
               
               // An unknown index makes every element unknown, so the array's value is dropped.
               if (val != null) {
                 _valueMap.put(inEdges[0].getValue(), val);
                 _unknownVars.remove(inEdges[0].getValue());
               } else {
                 _valueMap.remove(inEdges[0].getValue());
                 _unknownVars.add(inEdges[0].getValue());
               }
            }
            // The op's own result is the written element, not the array.
            val = wData;
         } else {
            // The value is tried three ways in order: ConstEvaluator on the op; for an immediate
            // functional unit, the first input's constant passed through; and evaluation using the
            // op string of the bound method's type.
            val = constEval.getValueOfOp(op);
            if (val == null && op.getBoundFU() != null
                    && op.getBoundFU().getFU().isImmed()) 
            {
               val = op.getInEdges()[0].getConstantValue();
            } 
            if (val == null && op.getMethod() != null 
                 && op.getMethod().getType() != null
                 && op.getMethod().getType().getMethod() != null)
            {
                String opStr = op.getMethod().getType().getMethod().getOp();
                if (opStr != null && opStr.length() > 0) {
                   val = constEval.getValueOfOp(op, op.getMethod().getType().getMethod().getOp());
                }
            }
         }   
   
         // Out-edge values are overwritten on every pass, but only a first fill counts as a
         // change.
         if (val != null) {
            for (int i = 0; i < outEdges.length; i++)
            {
               if (outEdges[i].getConstantValue() == null) {
                  changed = true;
               }
               outEdges[i].setConstantValue(val);
            }
         }
            
         // Updating the target lets later ops in this node see it. A null value marks the target
         // unknown so predecessor lookups are blocked for it.
         if (op.getTarget() != null) {
            if (val == null) {
               _valueMap.remove(op.getTarget());
               _unknownVars.add(op.getTarget());
            } else {
               _valueMap.put(op.getTarget(), val);
               _unknownVars.remove(op.getTarget());
            }
         }
            
         return null;
      }

      private VariantNumber _findVarValue(ICfgNode node, SymbolTableVarEntry var)
      {
         return _findVarValue(node, var, new HashSet());
      }
      
      /**
       * Returns a value only if every predecessor agrees. For example, predecessors holding 3 and
       * 3 give 3, while 3 and 4 give null. A predecessor without a recorded value is searched
       * recursively, and a node with no in-edges yields null.
       */
      private VariantNumber _findVarValue(ICfgNode node, SymbolTableVarEntry var, HashSet visited)
      {
         ICfgEdge[] inEdges = node.getInEdges();
         VariantNumber value = null;
         for (int i = 0; i < inEdges.length; i++) {
            ICfgNode prod = inEdges[i].getProducer();
            VariantNumber thisVal = _getNodeValue(prod, var);
            if (thisVal == null) {
               // Reaching an already-searched node (a loop) without a recorded value gives up as
               // unknown.
               if (visited.contains(prod))
                  return null;
               visited.add(prod);
               thisVal = _findVarValue(prod, var, visited);
               if (thisVal == null)
                  return null;
               // Caches the found value on the predecessor, so later lookups stop there.
               _addAssignment(prod, var, thisVal);
            }
            
            if (value == null)
               value = thisVal;
            else if (!value.equals(thisVal))
               return null;
         }
         return value;
      }
      
      private void _addAssignment(ICfgNode node, SymbolTableVarEntry var, VariantNumber val)
      {
         Map nodeVars = (Map)_nodeValues .get(node);
         if (nodeVars == null) {
            nodeVars = new Hashtable();
            _nodeValues.put(node, nodeVars);
         }
         nodeVars.put(var, val);
      }
      
      private VariantNumber _getNodeValue(ICfgNode node, SymbolTableVarEntry var)
      {
         Map nodeVars = (Map)_nodeValues .get(node);
         if (nodeVars == null)
            return null;
         return (VariantNumber)nodeVars.get(var);
      }
      
      private VariantNumber _copyArray(VariantNumber v)
      {
         // Non-array values are returned unchanged; arrays are copied level by level.
         if (v == null || !v.isArray())
            return v;
         VariantNumber c = new VariantNumber();
         c.setArray(new VariantNumber[v.getArray().length]);
         for (int i = 0; i < v.getArray().length; i++)
            c.getArray()[i] = _copyArray(v.getArray()[i]);
         return c;
      }
      
      /**
       * Builds an array shaped by the declared type, nested for array subtypes. Leaf elements are
       * created from the basic type, and any other subtype is logged and leaves its elements null.
       */
      private VariantNumber _createArray(SymbolTableArrayTypeEntry typ) 
      {
         VariantNumber v = new VariantNumber();
         v.setArray(new VariantNumber[typ.getCount()]);
         
         if (typ.getSubType() instanceof SymbolTableArrayTypeEntry) {
            VariantNumber arr[] = v.getArray();
            for (int i = 0; i < arr.length; i++) {
               arr[i] = _createArray((SymbolTableArrayTypeEntry)typ.getSubType());
            }
         } else if (typ.getSubType() instanceof SymbolTableBasicTypeEntry) {
            VariantNumber arr[] = v.getArray();
            for (int i = 0; i < arr.length; i++) {
               arr[i] = new VariantNumber(((SymbolTableBasicTypeEntry)typ.getSubType()).getBasicType());
            }
         } else {
            log.upset("Can only create arrays from Basic Types at present", typ.getLocation());
         }
         return v;
      }
   }

}
