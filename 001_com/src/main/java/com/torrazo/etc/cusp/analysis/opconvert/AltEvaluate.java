package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * Replaces ops and edges marked as ALT_EVALUATE with constant variables
 * holding their evaluated values.
 *
 */
public class AltEvaluate extends ErrorCollectedPass {
   
   /// Debugging flag
   private static final boolean DBG = false;

   /**
    * Ctor
    */
   public AltEvaluate() {
      super("com.torrazo.etc.cusp.analysis");
   }

   /**
    * Applies substitution to all blocks in the CDFG.
    * @param cdfg The cdfg to apply the substitution to.
    */
   public void evaluate(ICdfg cdfg) {
      log.fine("Starting ALT_EVALUATE conversion");
      
      EvaluateVisitor ev = new EvaluateVisitor();
      ev.visitCdfg(cdfg);
      
      log.fine("Finished ALT_EVALUATE conversion");
      reportState("ALT_EVALUATE conversion");
   }

   
   class EvaluateVisitor extends DefaultCdfgVisitor {
      /**
       * Visits each op of the statement in order
       * @param stmt The statement to visit
       */
      public Object visitCdfgStmt(ICdfgStmt stmt) {
         // evaluateOp removes ops from the statement, so the ops are taken as an array before the
         // loop.
         ICdfgOp[] ops = stmt.getOpsInOrder();
         for (int i = 0; i < ops.length; i++) {
            visitCdfgOp(ops[i]);
         }
         return null;
      }


      /**
       * Evaluates a single op, or its marked input edges, to constants, if possible.
       * @param op the operator to check
       */
      public Object visitCdfgOp(ICdfgOp op) {
         // A marked op is replaced as a whole. Only unmarked ops have their data input edges (type
         // 0) checked one by one for the edge-level mark.
         if ("YES".equals(op.getAttrib("ATTR_EVALUATE"))) {
            return evaluateOp(op);
         } else {
            ICdfgEdge inEdges[] = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
               if (inEdges[i].getType() == 0 &&
                   "YES".equals(inEdges[i].getAttrib("ATTR_EVALUATE"))) {
                  evaluateEdge(inEdges[i]);
               }
            }
         }
         
         return null;
      }

      
      /**
       * If all of the output edges of the op are constant, this replaces each output
       * with a constant variable and removes the op
       * @param op The op to evaluate
       */
      private Object evaluateOp(ICdfgOp op) {
         boolean evaluatable = true;

         // Check to make sure the op is "pure"
         if (!op.getMethod().getType().isPure()) {
            AltEvaluate.this.severe("Op has been marked as ALT_EVALUATE, but it is not pure!", op.getLocation());
            return null;
         }
         
         ICdfgEdge outEdges[] = op.getOutEdges();

         // Check all of the output edges to see if they're all constant or not
         // if they're not Expound the error, and can the evaluation
         for (int i = 0; i < outEdges.length; i++) {
            if (outEdges[i].getType() == 0 && 
                                   outEdges[i].getConstantValue() == null) {
               AltEvaluate.this.severe("Op had ALT_EVALUATE set, but could not be evaluated ("
                           + op.getString() + ")", op.getLocation());
               evaluatable = false;
            }
         }

         // Check if cancelled
         if (!evaluatable) return null;

         // Remove all in/out edges and replace the output with a variable having the same value
         ICdfgEdge inEdges[] = op.getInEdges();
         
         // Each input edge is unlinked from both ends and dropped from the block's live-in set, so
         // nothing still refers to the operands of the removed op.
         for (int i = 0; i < inEdges.length; i++) {
            op.removeInEdge(inEdges[i]);
            inEdges[i].setConsumer(null);
            if (inEdges[i].getProducer() != null)
               inEdges[i].getProducer().removeOutEdge(inEdges[i]);
            if (op.getStmt().getNode().isLiveAtStart(inEdges[i])) {
               op.getStmt().getNode().removeLiveInEdge(inEdges[i]);
            }
         }
         for (int i = 0; i < outEdges.length; i++) {
            outEdges[i].setProducer(null);
            op.removeOutEdge(outEdges[i]);

            // Ignore control edges when replacing the output
            if (outEdges[i].getType() == 0) {
               // An output that is live at the end of the block is only reported; the replacement
               // still goes ahead.
               if (op.getStmt().getNode().isLiveAtEnd(outEdges[i])) {
                  log.upset("This Op made a variable live at the end of the basic block (" +
                             outEdges[i].getValue().getString() + ")", op.getLocation());
               }
               
               SymbolTableVarEntry var = new SymbolTableVarEntry();
               var.setConstant(true);

               var.setValue(outEdges[i].getConstantValue());
               SymbolTableScope scope = op.getStmt().getNode().getFunc().getScope();

               // The type is registered in the parent of the function scope, while the variable
               // itself goes into the function scope.
               SymbolTableTypeEntry typ = var.getValue().getSymbolTableType();
               var.setVarType(scope.getParent().addType(typ));

               scope.add(var);
               // The edge keeps its consumer but now carries the constant variable instead of the
               // removed op's result.
               outEdges[i].setValue(var);
            }

            // Edges of types 1 to 3 are also detached from their consumer. Data edges keep theirs,
            // since they now carry the constant onward.
            if (outEdges[i].getType() == 1
                 || outEdges[i].getType() == 2
                 || outEdges[i].getType() == 3)
            {
               outEdges[i].getConsumer().removeInEdge(outEdges[i]);
               outEdges[i].setConsumer(null);
            }
         }

         // The op is removed only after all of its edges have been detached.
         op.getStmt().removeOp(op);
         
         return null;
      }
      
      
      /**
       * This will evaluate the given edges and possibly make the constant available to it's successors.
       * @param edge the edge to evaluate
       */
      private void evaluateEdge(ICdfgEdge edge) {
         if (edge.getConstantValue() == null) {
            String extra = "";
            if (edge.getValue() != null)
               extra = " (" + edge.getValue().getString() + ")";
            // When both names exist, the SSA value's name replaces the plain value's name in the
            // message.
            if (edge.getSSAValue() != null)
               extra = " (" + edge.getSSAValue().getString() + ")";

            AltEvaluate.this.severe("Edge had ALT_EVALUATE set, but could not be evaluated" + extra, edge.getLocation());
         } else {
            SymbolTableVarEntry var = new SymbolTableVarEntry();
            var.setConstant(true);

            var.setValue(edge.getConstantValue());
            SymbolTableScope scope = edge.getConsumer().getStmt().getNode().getFunc().getScope();
            // Unlike evaluateOp, the type is built as a basic type from the value's own type.
            var.setVarType(scope.getParent().addType(new SymbolTableBasicTypeEntry(var.getValue().getType())));

            scope.add(var);

            edge.setValue(var);
            
            // Cutting the producer makes the edge a pure constant source; its consumer is kept.
            if (edge.getProducer() != null) {
               edge.getProducer().removeOutEdge(edge);
               edge.setProducer(null);
            }
            if (edge.getConsumer().getStmt().getNode().isLiveAtStart(edge)) {
               edge.getConsumer().getStmt().getNode().removeLiveInEdge(edge);
            }
         }
      }
   }
}
