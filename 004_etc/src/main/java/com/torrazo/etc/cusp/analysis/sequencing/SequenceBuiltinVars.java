package com.torrazo.etc.cusp.analysis.sequencing;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

public class SequenceBuiltinVars implements ICdfgPass {

  private CuspLogger _log = CuspLogger.getLogger();

  public SequenceBuiltinVars() {
  }

  @Override
  public boolean runPass(ICdfg cdfg) {
    _log.fine("Starting adding sequencing variables");
    Vistor seqEdgeVistor = new Vistor();
    seqEdgeVistor.visitCdfg(cdfg);
    _log.fine("Finished adding sequencing variables");
    // Always reports false, whatever was changed in the graph.
    return false;
  }

  private class Vistor extends DefaultCdfgVisitor implements ICdfgVisitor {
    private boolean hasBuiltinVarReads;

    @Override
    public Object visitCdfgStmt(ICdfgStmt stmt) {
      // Reset per statement, so the flag reports only reads of FU variables among this statement's
      // ops.
      hasBuiltinVarReads = false;
      for (ICdfgOp op : stmt.getOpsIterable()) {
        visitCdfgOp(op);
      }
      if (hasBuiltinVarReads) {
        // Iterates getOps() rather than the live iterable, because removeOpIfBuiltinVarRead
        // removes ops from this statement while looping.
        for (ICdfgOp op : stmt.getOps()) {
          removeOpIfBuiltinVarRead(op);
        }
        // A statement left with no ops once its reads are removed is dropped from its node.
        if (stmt.getOpCount() == 0) {
          stmt.getNode().removeStmt(stmt);
        }
      }
      return null;
    }

    @Override
    public Object visitCdfgOp(ICdfgOp op) {
      // if 'op' is a method, and that method modifies an FU variable, need to tell that the op targets that variable
      FunctionUnit boundFU = op.getBoundFU();
      if (boundFU == null) return null;
      FUMethod method = boundFU.findMethod(op.getString());
      if (method == null) return null;

      // if the method sets an FU variable, do these things
      String setVars[] = method.getTemplate().getInternalWriteVars();
      if (setVars != null && setVars.length > 0) {
        // vars[i] holds the FU variable found for setVars[i], in the same order.
        CdfgVariable vars[] = new CdfgVariable[setVars.length];
        for (int i=0; i < setVars.length; i++)
          vars[i] = boundFU.findBuiltinVar(setVars[i]);
        op.setTargets(vars);
        for (ICdfgEdge outEdge : op.getOutEdges())
          if (outEdge.getKind().isDataEdge())
            outEdge.setVariable(vars[0]); // data edges carry the first written variable
      }

      // if method reads an FU variable, mark to remove the method later
      String readVar = method.getTemplate().getInternalReadVar();
      if (readVar != null)
        hasBuiltinVarReads = true;

      return null;
    }

    // if method reads an FU variable, detach its output edges from the op, let them carry that variable, and remove the op
    public void removeOpIfBuiltinVarRead(ICdfgOp op) {
      FunctionUnit boundFU = op.getBoundFU();
      if (boundFU == null) return;
      FUMethod method = boundFU.findMethod(op.getString());
      if (method == null) return;

      String readVar = method.getTemplate().getInternalReadVar();
      if (readVar == null) return;

      CdfgVariable var = boundFU.findBuiltinVar(readVar);
      for (ICdfgEdge outEdge : op.getOutEdges()) {
        outEdge.changeProducer(null);
        outEdge.setVariable(var);
      }
      op.getStmt().removeOp(op);
    }

  }

}
