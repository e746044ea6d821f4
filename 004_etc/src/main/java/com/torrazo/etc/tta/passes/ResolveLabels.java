/*
 * Replaces label names used as set values with instruction addresses, numbering the ops of each
 * overlay from zero.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;

import java.util.HashMap;
import java.util.Map;

public class ResolveLabels implements IMachinePass {

  public void runPass(TtaModule module) {
    ResolveVisitor rv = new ResolveVisitor();
    rv.visitModule(module);
  }

  private static class ResolveVisitor extends MovVisitor {
    Map<String, Integer> labels = new HashMap<String, Integer>();
    Integer pc;
    boolean firstPass;

    @Override
    public void visitOverlay(TtaOverlay overlay) {

      // For each overlay, the first walk counts ops and records each basic block's label at the
      // current count, and the second rewrites sets, so forward references resolve; a block after
      // three ops gets 3.
      labels.clear();
      pc = 0;
      firstPass = true;
      super.visitOverlay(overlay);
      firstPass = false;
      super.visitOverlay(overlay);

    }

    @Override
    public void visitBasicBlock(TtaBasicBlock basicBlock) {

      if (firstPass) {
        labels.put(basicBlock.getLabel(), pc);
      }

      super.visitBasicBlock(basicBlock);
    }

    @Override
    public void visitOpDecl(OpDecl opDecl) {
      // On the first walk ops are only counted and their parts are not visited.
      if (firstPass) {
        pc++;
      } else {
        super.visitOpDecl(opDecl);
      }
    }

    @Override
    public void visitSet(OpPartSet set) {

      String value = set.getValue();
      // A matching value becomes the decimal address, and the label name is kept as the set's
      // comment.
      if (labels.containsKey(value)) {
        int intValue = labels.get(value);
        set.setValue(Integer.toString(intValue));
        set.setComment(value);
      }

    }

  }
}
