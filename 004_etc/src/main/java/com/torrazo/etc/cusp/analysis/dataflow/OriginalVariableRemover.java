/*
 * Walks the CDFG and detaches the original variable from each op target that is a non-constant,
 * non-volatile SSA variable and has one; runPass always returns false.
 */
package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

/**
 *
 * This class removes original variables from the SSA targets of the cdfg.
 *
 */
public class OriginalVariableRemover extends ErrorCollectedPass implements
    ICdfgPass {

  /*
   * (non-Javadoc)
   *
   * @see com.torrazo.etc.cusp.analysis.ICdfgPass.runPass(com.torrazo.etc.cusp.cdfg.model.ICdfg)
   */
  @Override
  public boolean runPass(ICdfg cdfg) {

    Visitor cdfgVisitor = new Visitor();

    // Traversal is left to the default visitor, and only visitCdfgOp is overridden.
    cdfgVisitor.visitCdfg(cdfg);

    return false;
  }

  private class Visitor extends DefaultCdfgVisitor {

    @Override
    public Object visitCdfgOp(ICdfgOp cdfgOp) {

      for (CdfgVariable target : cdfgOp.getTargets()) {

        // Constant, volatile and non-SSA targets keep whatever original variable they hold.
        if (target.isConstant() || target.isVolatile() || !target.isSSAVar()) {
          continue;
        }

        // The null check means targets that were never given an original variable are left alone.
        if (target.getOriginalVar() != null) {
          target.removeOriginalVariable();
        }
      }

      return null;
    }
  }
}
