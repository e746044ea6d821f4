/*
 * Removes from each function's loop nest forest every loop that is not infinite yet has no control
 * node; a function without a loop nest is left alone. Both runPass and checkLoopsForCorrectness
 * drive the same visitor over the whole graph, and runPass then returns false.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashSet;
import java.util.Set;

public class LoopCorrector extends ErrorCollectedPass implements ICdfgPass {

    @Override
    public boolean runPass(ICdfg cdfg) {
        CorrectVisitor corrector = new CorrectVisitor();
        corrector.visitCdfg(cdfg);
        return false;
    }

    public void checkLoopsForCorrectness(ICdfg cdfg) {
        CorrectVisitor corrector = new CorrectVisitor();
        corrector.visitCdfg(cdfg);
    }

    class CorrectVisitor extends DefaultCdfgVisitor {
        @Override
        public Object visitCdfgFunc(ICdfgFunc func) {
            AdjacencyList<ICdfgLoop> loopNest = func.getLoopNestForest();
        
            // The loop information was not collected for this function, do nothing
            if (loopNest == null)
                return null;
            
            // Broken loops are gathered first and removed after the scan, so the forest's node
            // collection is not changed while it is being iterated.
            Set<ICdfgLoop> brokenLoops = new HashSet<ICdfgLoop>();
            for (ICdfgLoop loop : loopNest.getNodes()) {
                boolean infinite = loop.isInfiniteLoop();
                // Infinite loops are exempt, so only a finite loop lacking a control node counts
                // as broken.
                if (!infinite && loop.getCtrlNode() == null) {
                    brokenLoops.add(loop);
                }
            }

            for (ICdfgLoop loop : brokenLoops) {
                loopNest.removeNode(loop);
            }

        return null;
        }
    }
}
