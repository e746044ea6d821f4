package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.math.BigInteger;

/**
 * Alters comparisons of the form a >= 0 to a[31].  This is much more efficient
 * under some circumstances.
 *
 */
public class CompareConvert extends ErrorCollectedPass {
   
   /**
    * Converts the given node by looking for comparisons against zero (signed) or a
    * power of two (unsigned) and converting them to a bit range of x or its negation.
    * @param cdfg the CDFG to convert
    */
   public void convert(ICdfg cdfg) {

      log.fine("Starting Compare Conversion");
      
      resetCounters(); // Clears the error counters
      
      ConvertVisitor cv = new ConvertVisitor();
      // The int type is used for the range bounds and the bool type for an inserted negate.
      cv.typeInt = (SymbolTableBasicTypeEntry)cdfg.getSymbolTable().addType(new SymbolTableBasicTypeEntry(new BasicType(3)));
      cv.typeBool = (SymbolTableBasicTypeEntry)cdfg.getSymbolTable().addType(new SymbolTableBasicTypeEntry(new BasicType(0)));
      cv.st = cdfg.getSymbolTable();
      cv.typer = new CdfgTyper(cv.st);
      
      cv.visitCdfg(cdfg);
      
      log.fine("Finished Compare Conversion");
      reportState("Compare Conversion");
   }

   /**
    * Visits ops in order to change them
    */
   class ConvertVisitor extends DefaultCdfgVisitor {
      SymbolTableBasicTypeEntry typeInt, typeBool;
      SymbolTable st;
      CdfgTyper typer;
      /**
       * Visits a single op
       */
      public Object visitCdfgOp(ICdfgOp op) {
         boolean isGTE = op.getString().equals(">=");
         boolean isGT = op.getString().equals(">");
         boolean isLTE = op.getString().equals("<=");
         boolean isLT = op.getString().equals("<");
         if (isGT || isLTE || isLT || isGTE) {
            SymbolTableFUTypeEntry fu = (SymbolTableFUTypeEntry)st.getRootScope().lookupScope("_BUILTIN");
            // Find if it is of the form (var >= 0) or (0 <= var)
            ICdfgEdge inEdge[] = op.getInEdges();
            ICdfgEdge constEdge, valueEdge;
            SymbolTableBasicTypeEntry inType;
            boolean swapEdges;
            // For > and <= the constant is expected as the first operand (c > x, c <= x). For >=
            // and < it is expected as the second (x >= c, x < c). The value's type is taken from
            // the matching argument.
            if (isGT || isLTE) {
               constEdge = inEdge[0];
               valueEdge = inEdge[1];
               inType = (SymbolTableBasicTypeEntry)op.getMethod().getType().getArg(1);
               swapEdges = true;
            } else {
               constEdge = inEdge[1];
               valueEdge = inEdge[0];
               inType = (SymbolTableBasicTypeEntry)op.getMethod().getType().getArg(0);
               swapEdges = false;
            }
            
            BasicType bType = inType.getBasicType();
            // Skip floats
            if (bType.isFloating())
               return null;
            
            // A signed zero gives bitOfCompare -1, since zero is not a power of two.
            boolean isZero = _isZero(constEdge);
            int bitOfCompare = _getValueBitPosition(constEdge, inType);

            // If the value is zero and signed, or the value is a power of two and unsigned
            // and will fit into the bit-range of this variable type,
            // then convert this into a bool.
            if ((isZero && bType.isSigned()) || ((bitOfCompare >= 0) && (!bType.isSigned()))) {
               
               // Depending on the comparison and the constant, the range result has to be negated
               if (((bitOfCompare >= 0 ? 1 : 0) ^ ((isLTE || isGTE) ? 1 : 0)) != 0) {
                  _addNegateAfter(op, typeBool, st, fu);
               }
               
               // Transform the OP
               op.setString("range");
               // The negate added above already took over this op's outputs, so renaming the op to
               // a range keeps the negate downstream of it.
               op.setType(7);
               
               // Add range-start value
               SymbolTableVarEntry bitHi = new SymbolTableVarEntry();
               
               // Add constant hi-bit
               bitHi.setConstant(true);
               bitHi.setValue(new VariantNumber(typeInt.getBasicType()));
               // The high bit is the top bit of the value type, e.g. 31 for a 32-bit type.
               bitHi.getValue().setLong(inType.getBasicType().getBitWidth()-1);
               bitHi.setVarType(typeInt);

               st.add(bitHi);

               // Transform the edge to be the constant
               constEdge.setValue(bitHi);
               constEdge.setConstantValue(bitHi.getValue());
               
               // If we have to swap the edge order, do that
               if (swapEdges) {
                  // Removing and re-adding the constant edge places it after the value edge, so c
                  // > x and c <= x end with the same operand order as the other forms.
                  op.removeInEdge(constEdge);
                  op.addInEdge(constEdge);
                  constEdge.setConsumer(op);
               }
               
               // Cast non-SystemC inputs to a signed/unsigned type that a range can be taken from
               if (!bType.isSystemC()) {
                  BasicType newBType = new BasicType(bType);
                  newBType.setType(bType.isSigned() ? 21 : 22);
                  SymbolTableTypeEntry newType = st.addType(new SymbolTableBasicTypeEntry(newBType));
                  op.getStmt().insertCast(valueEdge, inType, newType, st);
               }

               // Add the low-bit of the range
               SymbolTableVarEntry bitLo = new SymbolTableVarEntry();

               // Add constant low-bit
               bitLo.setConstant(true);
               bitLo.setValue(new VariantNumber(typeInt.getBasicType()));
               int lowBitVal = bitOfCompare;
               // Without a power of two (the signed zero case), the low bit equals the high bit,
               // which selects only the sign bit.
               if (lowBitVal < 0) lowBitVal = inType.getBasicType().getBitWidth()-1;
               bitLo.getValue().setLong(lowBitVal);
               bitLo.setVarType(typeInt);

               st.add(bitLo);
               
               // Add a edge from the variable and into the range as the start of range
               ICdfgEdge lowBitEdge = new CdfgEdge();
               lowBitEdge.setLocation(op.getLocation());
               lowBitEdge.setType(0);
               lowBitEdge.setValue(bitLo);
               lowBitEdge.setConstantValue(bitLo.getValue());
               lowBitEdge.setConsumer(op);
               // The low-bit edge is added last, giving operands value, high bit, low bit.
               op.addInEdge(lowBitEdge);

               // The method is cleared so the typer binds the range op afresh from its new
               // operands.
               op.setMethod(null);
               typer.applyTypeToTree(op.getStmt(), op.getStmt().getRootOp());
            }
         }
         
         return null;
      }
   }

   
   /**
    * Returns true if the edge carries a constant, non-floating zero
    * @param valEdg the edge which is being tested
    */
   private boolean _isZero(ICdfgEdge valEdg) {
      if (valEdg.getValue() == null)
         return false;
      if (!valEdg.getValue().isConstant())
         return false;

      VariantNumber val = valEdg.getValue().getValue();
      if (val.isFloating())
         return false;

      // Only an exact integer zero counts; a floating constant never does.
      return (val.getBigInteger().compareTo(BigInteger.ZERO) == 0);
   }
   
   /**
    * Finds whether the edge carries a constant power of two within the int width of the type
    * @param valEdg the edge which is being tested
    * @param type the variable type to test the bit-width
    * @return -1 for "not a power of two", otherwise the actual bit number that the power of two is at
    */
   private int _getValueBitPosition(ICdfgEdge valEdg, SymbolTableTypeEntry type) {
      if (valEdg.getValue() == null)
         return -1;
      if (!valEdg.getValue().isConstant())
         return -1;
      VariantNumber val = valEdg.getValue().getValue();
      if (val.isFloating())
         return -1;

      // If the type is not known, or it's not a basic-type, then return -1
      if (type == null || !(type instanceof SymbolTableBasicTypeEntry))
         return -1;
      BasicType bt = ((SymbolTableBasicTypeEntry)type).getBasicType();

      // Walk each of the bits of the int width
      int intWidth = bt.getIntWidth();
      // Only powers below the int width are found. For a 32-bit int, 2^31 gives 31, while 2^32 or
      // 3 gives -1.
      for (int i = 0; i < intWidth; i++) {
         // This will see if this int is a the power of two ranging from 0 to intWidth
         if (val.getBigInteger().compareTo(BigInteger.ONE.shiftLeft(i)) == 0)
            return i;
      }
      return -1;
   }
   
   /**
    * This will add a negate after the given op, which swaps the input/output edges of the op
    * and then adds a edge between it and the new op.  Effectively, the negate gets placed
    * between the producer op and it's consumers
    * @param prodOp the producing op
    * @param type the type of data to expect
    * @param st the symbol table to add entries to
    * @param fu the FU to bind the Op to
    */
   private void _addNegateAfter(ICdfgOp prodOp, SymbolTableBasicTypeEntry type,
         SymbolTable st, SymbolTableFUTypeEntry fu) {
      // Create the negate op
      ICdfgOp negOp = prodOp.getStmt().newOp();
      negOp.setLocation(prodOp.getLocation());
      negOp.setString("!");
      negOp.setType(7);
      SymbolTableFunctionTypeEntry fte = new SymbolTableFunctionTypeEntry();
      fte.addArg(type);
      fte.setSubType(type);
      fte.setPure(true);
      fte = (SymbolTableFunctionTypeEntry)st.addType(fte);
      SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(fte, "!");
      fe.addArg("d");
      fe = fu.addMethod(fe);
      negOp.setMethod(fe);

      // Move all of the output edges of this op to the new negate op
      ICdfgEdge outEdge[] = prodOp.getOutEdges();
      // Every consumer of the compare now reads the negate instead. The single new edge below is
      // the compare's only output.
      for (int i=0; i<outEdge.length; i++) {
         prodOp.removeOutEdge(outEdge[i]);
         negOp.addOutEdge(outEdge[i]);
         outEdge[i].setProducer(negOp);
      }

      // Add a edge between the prod and the negate op, set the consumer to the negate op
      ICdfgEdge negEdge = new CdfgEdge();
      negEdge.setType(0);
      negEdge.setLocation(prodOp.getLocation());
      negEdge.setProducer(prodOp);
      prodOp.addOutEdge(negEdge);
      negEdge.setConsumer(negOp);
      negOp.addInEdge(negEdge);
   }
   
   /**
    * Construct
    */
   public CompareConvert() {
      super("com.torrazo.etc.cusp.analysis");
   }
}
