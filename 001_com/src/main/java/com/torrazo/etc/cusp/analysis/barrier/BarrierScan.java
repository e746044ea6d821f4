package com.torrazo.etc.cusp.analysis.barrier;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

/**
 * Scan and convert ALT_BARRIER directives into CDFG Op nodes
 */
public class BarrierScan  extends ErrorCollectedPass {

    public BarrierScan() {
        super("com.torrazo.etc.cusp.analysis");
    }

    /**
     *  Scan a Cdfg converting all the ALT_BARRIER instructions
     */
    public void scan(ICdfg cdfg) {

        resetCounters();

        _FindBarrierVisitor barrierVisitor = new _FindBarrierVisitor();

        barrierVisitor.visitCdfg(cdfg);

        // Nothing is logged when no barrier was converted.
        if ( (barrierVisitor.barrier0 != 0 ) ||  (barrierVisitor.barrier1 != 0) ) {
            log.fine("Converted " + barrierVisitor.barrier0 + " barrier0 and " + barrierVisitor.barrier1 + " directives");
        }
    }


    /**
     * Visitor class used to scan the CDFG for ALT_BARRIER
     */
    private class _FindBarrierVisitor extends DefaultCdfgVisitor {

        public int barrier0 =0;
        public int barrier1 =0;

        /**
         * Visit a Node
         *
         * @param op - The ICdfgOp Node to visit
         */
        public Object visitCdfgOp(ICdfgOp op) {
            // 11 is the function call op type; 5 and 6 are the barrier op types
            if ( op.getType() == 11 ) {
                boolean isBarrier0 = "ALT_BARRIER0".equals(op.getString());
                // The two names exclude each other, so each op is retyped and counted at most
                // once.
                boolean isBarrier1 = !isBarrier0 && "ALT_BARRIER1".equals(op.getString());

                if ( isBarrier0 ) {
                    // Retyping the op in place keeps its edges and position in the statement.
                    op.setType(5);
                    barrier0++;
                }
                if ( isBarrier1 ) {
                    op.setType(6);
                    barrier1++;
                }
            }

            return null;
        }
    }
}
