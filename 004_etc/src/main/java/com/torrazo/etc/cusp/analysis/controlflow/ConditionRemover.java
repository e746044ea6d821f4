package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.valuenumbering.ValueNumbering;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

/**
 *
 * Class that changes conditionals that will always be true/false into a virtual edge. 
 *
 **/

public class ConditionRemover extends ErrorCollectedPass implements ICdfgPass {
  private boolean condRemChanged;

  /**
   * Run the optimizer.
   *
   * @param cdfg the cdfg to convert.
   */
  @Override
  public boolean runPass(ICdfg cdfg)
  {
    log.fine("Starting Condition Removal");
    condRemChanged = false;

    UnreachableRemover unreach = new UnreachableRemover();
    // Iterate over Conditions since removing a Condition may make future conditions constant
    ConditionChecker condCheck = new ConditionChecker();
    // Folding one test can make later tests constant, so the pass repeats. Each round drops
    // unreachable blocks, and after a change it recomputes constants before checking again.
    do {
      log.fine("Removing Conditions with known outcomes");
      condCheck.changed = false;
      condCheck.visitCdfg(cdfg);
      condRemChanged |= condCheck.changed;
      condRemChanged |= unreach.runPass(cdfg);

      if (condCheck.changed) {
        log.fine("Re-evaluating constants");
        condRemChanged |= (new ValueNumbering.NonSSA()).runPass(cdfg);
      }
    }
    while (condCheck.changed);

    // Runs once after all conditions are folded, because removed edges may have broken loop
    // structure.
    LoopCorrector loopCorr = new LoopCorrector();
    loopCorr.runPass(cdfg);

    log.fine("Finishing Condition Removal");
    return condRemChanged;
  }

  /**
   * Finds basic blocks that end with a test that is constant and transforms them.
   * Note, doesn't delete (just disconnects).
   */
  class ConditionChecker extends DefaultCdfgVisitor
  {
    boolean changed = false;

    @Override
    public Object visitCfgNode(ICfgNode node)
    {
      ICdfgStmt stmts[] = node.getStmts();
      
      if (stmts.length == 0) return null;
      ICdfgStmt condStmt = stmts[stmts.length - 1];
      ICdfgOp condOp = condStmt.getRootOp();
      if (condOp == null) return null;
      ClangOpKind opKind = condOp.getClangOp();
      if (opKind != ClangOpKind.TEST_OP_NAME && opKind != ClangOpKind.SWITCH_TEST_OP) return null;
      // A wrong in-edge count is only logged, and the first in-edge is used anyway.
      if (condOp.getInEdges().length != 1) {
        log.upset("Bit test ops should have one in-edge",condOp.getLocation());
      }
      ICdfgEdge condEdge = condOp.getInEdges()[0];
      
      VariantNumber condValue = condEdge.getConstantValue();
      if (condValue == null) return null;
      //if we have a value we mutated a constant into a bit test, remove the testor
      //and output the right edge
      
      //find the flow edge to keep
      ICfgEdge edge;
      ICfgEdge outEdges[] = node.getOutEdges();
      ICfgEdge keepEdge = null;
      if (opKind == ClangOpKind.TEST_OP_NAME) {
        //easy path. true if the condition is non-zero, else false
        if (outEdges.length != 2)
          log.upset("Expecting two out edges from a Node with a Condition", node.getLocation());
        for (int i = 0; i < outEdges.length; i++) {
          edge = outEdges[i];
          boolean isControlEdgeTrue = edge.getKind() == ICfgEdgeKind.CTRLTRUE;
          // For a plain test, any non-zero constant selects the CTRLTRUE edge. For example, a
          // value of 3 keeps CTRLTRUE and 0 keeps CTRLFALSE.
          boolean isConditionTrue = !condValue.isZero();
          if (isControlEdgeTrue == isConditionTrue) {
            keepEdge = edge;
            break;
          }
        }
      } else {
        //for switch test ops the edge may not have defined values, if not assume that
        //this control edge is the one and delete all other flow control
        
OUT:    for (int i = 0; i < outEdges.length; i++) {
          edge = outEdges[i];
          
          long[] constants = edge.getConstants();
          // A switch edge with no constants is taken as the match only when no case edge matches
          // the value, wherever it is placed among the edges.
          if (constants == null) {
            keepEdge = edge;
            continue;
          }
          long value = condValue.longValue();
          for (long constant : constants) {
            if (constant == value) {
              keepEdge = edge;
              break OUT;
            }
          }
        }
      }
      // edge to keep is now found
      
      //kill the non truth keep branches and remove the testor
      //conversion of kept branch to virtual is after so that
      //the out edges aren't modified while we are looping over
      //them
      keepEdge.setKind(ICfgEdgeKind.ALWAYS);
      // outEdges is a copy taken earlier, so removing edges from the node here is not affected by
      // the iteration.
      for (int i = 0; i < outEdges.length; i++) {
        if (outEdges[i] != keepEdge) {
          edge = outEdges[i];
          edge.getConsumer().removeInEdge(edge);
          node.removeOutEdge(edge);
        }
      }
      
      //remove the test op. Have to remove here, after we have looped over stmts or we'll get an
      //modification error
      CdfgHelper.removeOp(condOp);
      
      //disconnect input to condition since function might not have
      //a return
      condEdge.changeProducer(null);
      changed = true;
      
      return null;
    }
  }

}
