package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * Converts FU Arrays into individual array elements, and fixes FU/CDFG Ops to match the proper element
 *
 */
public class FUArrayConvert extends ErrorCollectedPass {

   /** A typer to use */
   CdfgTyper typer;

   /**
    * Construct
    */
   public FUArrayConvert() {
      super("com.torrazo.etc.cusp.analysis");
   }
   
   /**
    * Converts FU-Arrays into individual elements
    * @param cdfg cdfg to convert
    */
   public void convert(ICdfg cdfg) {

      log.fine("Starting FU Array Conversion");

      typer = new CdfgTyper(cdfg.getSymbolTable());
      
      /*
       *  Visit all Ops that are bound to FUs and change them appropriately
       *  Note that Array Assigns are a separate op, so change them to simple op-assigns
       */
      OpVisitor opVis = new OpVisitor();
      opVis.st = cdfg.getSymbolTable();
      // Ops are rebound before the array entries are deleted below, because element lookup and
      // creation read the array entry's name, scope, type and FU.
      opVis.visitCdfg(cdfg);
      
      /*
       * Now get rid of all the FUs AND variables that are attached to FU array elements (they are a single element
       * that has the same FU attached). The final state will replace all references to array variable/FU with
       * the specific element.
       */
      SymbolTableVarEntry[] vars = cdfg.getSymbolTable().getRootScope().findAllFUVars(null);
      // Element variables created while visiting stay in the table. Only variables bound to an
      // array FU are removed, since no op refers to them any more.
      for (int i=0; i<vars.length; i++) {
         if (vars[i].getBoundFU() != null && vars[i].getBoundFU().isArray()) {
            vars[i].getScope().remove(vars[i].getEntryName());
         }
      }
      SymbolTableFUEntry[] fus = cdfg.getSymbolTable().getRootScope().findAllFus();
      for (int i=0; i<fus.length; i++) {
         if (fus[i].isArray()) {
            fus[i].getScope().remove(fus[i].getEntryName());
         }
      }
      
      log.fine("Finished FU Array Conversion");
      reportState("FU Array Conversion");
   }

   /**
    * Visits all Ops in order to rebind them from FU arrays to the individual elements
    *
    */
   class OpVisitor extends DefaultCdfgVisitor {
      /** the symbol table to lookup new objects from */
      SymbolTable st;
      
      /**
       * Visit a single op
       */
      public Object visitCdfgOp(ICdfgOp op) {
         _changeFuBoundOp(op);
         _changeFuArrayAccess(op, st);
         return null;
      }
   }
   
   /**
    * Looks for array variable ops and reroutes them to a specific fu/variable based on incoming edges
    * @param op the op to potentially reroute
    * @param st the symbol table used to lookup new objects from
    */
   private void _changeFuArrayAccess(ICdfgOp op, SymbolTable st) {
      /*
       *  Look for '[' ops and reroute them to the proper sub-array
       *  Note that '=[ ... ]' ops will become assignments to simple arrays
       */
      boolean isArray = CLANG.isArrayReadOp(op.getString());
      boolean isArrayAssign = CLANG.isArrayWriteOp(op.getString());
      if (isArray || isArrayAssign) {
         
         // Get the var-edge from the array and the edges
         ICdfgEdge memEdge = null;
         ICdfgEdge[] inEdges = op.getInEdges();
         for (int i=0; i<inEdges.length; i++) {
            // Type 7 edges carry the array variable. If several are present, the last one is used.
            if (inEdges[i].getType() == 7)
               memEdge = inEdges[i];
         }
         if (memEdge == null) {
            log.upset("Expecting array access op to have a MEMEDGE (" + 
                      op.getString() + ")", op.getLocation());
         }

         // Get the variable, and ensure that it's bound to an array
         SymbolTableVarEntry arrayVar = memEdge.getValue();
         boolean isArrayVar = arrayVar.getBoundFU() != null && arrayVar.getBoundFU().isArray();
         boolean isWire = arrayVar.isWire();

         // Process!
         if (isArrayVar || isWire) {
            // Determine the level of indirection from the op string
            int indirection = CLANG.getArrayIndirection(op.getString());

            // Check for a store op
            if (isArrayAssign) {
               // Array index position is counted from the end of the in edges
               ICdfgEdge indexEdge = inEdges[inEdges.length-(indirection+1)];
               
               // If we don't know anything about the index, just quit out (can't optimize T_T)
               if (indexEdge.getConstantValue() == null) {
                  severe("An array bound to an FU Array exists, but its index could not be calculated", op.getLocation());
                  return;
               }

               // The constant is truncated to int and becomes the element suffix, e.g. index 3 of
               // buf maps to buf_3.
               int index = (int)indexEdge.getConstantValue().longValue();

               // Get the new variable that this should be rebound to
               SymbolTableVarEntry newVar = _findArrayVariable(arrayVar, index);
               if (newVar == null)
                  return; // The message is already set

               // Fix up references to the array index
               if (indexEdge.getProducer() != null)
                  indexEdge.getProducer().removeOutEdge(indexEdge);
               op.removeInEdge(indexEdge);

               // At the last level the op writes the element directly, so the memory edge is
               // dropped. Deeper levels instead reroute the edge to the element, which is itself
               // an array.
               if (indirection <= 1)
                  op.removeInEdge(memEdge);
               else
                  memEdge.setValue(newVar);

               // If this is no longer indirected, then change this into a simple assignment
               // back into the variable, otherwise, this needs to bind to the next array down
               if (indirection <= 1) {
                  op.setString("=");
                  op.setBoundFU(newVar.getBoundFU());
                  op.setTarget(newVar);

                  // Swap any of the output edges to the new variable
                  ICdfgEdge[] outEdge = op.getOutEdges();
                  for (int i=0; i<outEdge.length; i++)
                     outEdge[i].setValue(newVar);
               } else {
                  String opStr = op.getString();
                  // Dropping the first character yields the op string for the next level down. The
                  // op is then retyped against the element's FU.
                  op.setString(opStr.substring(1, opStr.length()));
                  op.setBoundFU(newVar.getBoundFU());
               }

               op.setMethod(null);
               typer.applyTypeToTree(op.getStmt(), op);
            }

            // Regular indirect op
            if (isArray) {
               // Array index position is counted from the end of the in edges
               ICdfgEdge indexEdge = inEdges[inEdges.length-indirection];

               // If we don't know anything about the index, just quit out (can't optimize T_T)
               if (indexEdge.getConstantValue() == null) {
                  severe("An array bound to an FU Array exists, but its index could not be calculated", op.getLocation());
                  return;
               }

               int index = (int)indexEdge.getConstantValue().longValue();

               // Get the new variable that this should be rebound to
               SymbolTableVarEntry newVar = _findArrayVariable(arrayVar, index);
               if (newVar == null)
                  return; // The message is already set

               // Fix up references to the array index
               if (indexEdge.getProducer() != null)
                  indexEdge.getProducer().removeOutEdge(indexEdge);
               op.removeInEdge(indexEdge);

               // If this is the final indirection, then just make it a simple operator
               // Otherwise, this needs to bind to the next array down
               if (indirection <= 1) {
                  // Swap any of the output edges to the new variable
                  ICdfgEdge[] outEdge = op.getOutEdges();
                  // A final-level read disappears entirely: its consumers read the element
                  // variable directly.
                  for (int i=0; i<outEdge.length; i++) {
                     outEdge[i].setValue(newVar);
                     op.removeOutEdge(outEdge[i]);
                  }
                  // Bleh, remove this op
                  op.getStmt().removeOp(op);
               } else {
                  // Reroute the input to the new var
                  memEdge.setValue(newVar);
                  // Change the name of this op by dropping its first char
                  String opStr = op.getString();
                  op.setString(opStr.substring(1, opStr.length()));
                  op.setBoundFU(newVar.getBoundFU());
                  
                  op.setMethod(null);
                  typer.applyTypeToTree(op.getStmt(), op);
               }
            }
         }
      }
      
   }

   /**
    * Replace bindings to FU arrays with references to the actual FUs
    * @param op the op to handle
    */
   private void _changeFuBoundOp(ICdfgOp op) {
      if (op.getBoundFU() != null && op.getBoundFU().isArray()) {
         // Get the index and remove the FU number edge, then rebind to the element FU
         ICdfgEdge[] inEdges = op.getInEdges();

         ICdfgEdge numEdge = null;
         for (int i = 0; i < inEdges.length; i++) {
            // The FU number is carried on a type 8 edge. If several are present, the last one is
            // used.
            if (inEdges[i].getType() == 8)
               numEdge = inEdges[i];
         }
         if (numEdge == null) {
            severe("An Op exists that is bound to an FU array, but it contains no FU_NUMBER edge", op.getLocation());
            return;
         }

         // The edge is removed before the constant check, so it is gone even when the index cannot
         // be calculated.
         op.removeInEdge(numEdge);
         
         if (numEdge.getConstantValue() == null) {
            severe("Op bound to an FU Array exists, but its index could not be calculated", numEdge.getLocation());
            return;
         }
         int fuNumber = (int)numEdge.getConstantValue().longValue();

         // Get the new FU that this should be rebound to
         SymbolTableFUEntry newFU = _findArrayFU(op.getBoundFU(), fuNumber);
         if (newFU == null)
            return; // The message is already set

         // Rebind the op and its target to the element FU
         op.setBoundFU(newFU);
         if (op.getTarget() != null)
            op.getTarget().setFULocation(newFU.getFU().getFULocations()[0]);
      }
   }

   /**
    * Creates a new variable in the array's scope for the given index, throwing an error
    * if it is unable to create it for some reason.
    * @param array the array to get the size/type of
    * @param index which element to get
    * @return The SymbolTableVarEntry for the array element (may be null if some part of this failed)
    */
   private SymbolTableVarEntry _findArrayVariable(SymbolTableVarEntry array, int index) {
      // Lookup the new variable name by appending _'num'
      String varName = array.getEntryName() + "_" + index;
      SymbolTableScope scope = array.getScope();
      // Elements are named <array>_<index>. An existing entry with that name is reused, so
      // repeated accesses to one index share a single variable.
      SymbolTableEntry newVarx = scope.lookupScope(varName);
      if (newVarx != null && !(newVarx instanceof SymbolTableVarEntry)) {
         severe("There is already an ID called " + varName + ", but it is not a Variable!", newVarx.getLocation());
         return null;
      }

      SymbolTableVarEntry newVar = (SymbolTableVarEntry)newVarx;
      if (newVar == null) {
         // The element of this array does not yet exist, create it and return it
         newVar = new SymbolTableVarEntry(varName,
               ((SymbolTableArrayTypeEntry)array.getVarType()).getSubType());
         // Wire elements are never bound to an FU.
         if (array.isWire()) {
            newVar.setWire(true);
            newVar.setBoundFU(null);
         } else {
            // If this is going to be a FU, then get the FU-Element for this index
            // and use it.
            SymbolTableFUEntry newFU = _findArrayFU(array.getBoundFU(), index);
            if (newFU == null)
               return null;
            newVar.setBoundFU(newFU);
         }
         scope.add(newVar);
      }
      return newVar;
   }

   /**
    * Fetches a new element of the given FU array
    * @param array the full array that the element belongs to
    * @param index which element to get
    * @return The new Element from the array (may be null if some part of this failed)
    */
   private SymbolTableFUEntry _findArrayFU(SymbolTableFUEntry array, int index) {
      // Lookup the new variable name by appending _'num'
      String fuName = array.getEntryName() + "_" + index;
      SymbolTableScope scope = array.getScope();
      SymbolTableEntry newFUx = scope.lookupScope(fuName);
      if (newFUx != null && !(newFUx instanceof SymbolTableFUEntry)) {
         severe("There is already an ID called " + fuName + ", but it is not an FU!", newFUx.getLocation());
         return null;
      }
      
      SymbolTableFUEntry newFU = (SymbolTableFUEntry)newFUx;
      if (newFU == null) {
         // The element of this array does not yet exist, create it and return it
         FunctionUnit newFunctionUnit = array.getFU().makeCopy();
         SymbolTableFUTypeEntry newFUT = new SymbolTableFUTypeEntry(newFunctionUnit);
         newFUT = (SymbolTableFUTypeEntry)array.getScope().getParent().addType(newFUT);
         newFU = new SymbolTableFUEntry(newFunctionUnit, newFUT);
         newFU.setEntryName(fuName);
         scope.add(newFU);
      }
      return newFU;
   }
}
