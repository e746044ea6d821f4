package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Gives each loop a separate entering test: edges that reach a loop
 * condition node from its true branch get a copy of that node, and the
 * original condition is negated.
 */
public class LoopReorder extends ErrorCollectedPass implements ICdfgPass {
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Loop Reordering");
        boolean changed = false;
        // Edges are gathered in full before any of them are changed, so the CFG is not mutated
        // while it is being visited.
        List<ICfgEdge> nodes = _findLoopsToReorder(cdfg);
        for (Iterator<ICfgEdge> itr = nodes.iterator(); itr.hasNext(); ) {
            ICfgEdge node = itr.next();

            // create a new node with the test operation
            _reorderLoop(node.getConsumer(), node);
            changed = true;
        }
        log.fine("Finished Loop Reordering");
        return changed;
    }

    private List<ICfgEdge> _findLoopsToReorder(ICdfg cdfg) {
        FindReorderVisitor fOrder = new FindReorderVisitor();
        fOrder.visitCdfg(cdfg);
        return fOrder.found;
    }

    /**
     * Redirect the given incoming edge of the loop condition node to a copy
     * of that node with the same true and false successors, then negate the
     * bit test of the original node and swap its true and false edges.
     */
    private void _reorderLoop(ICfgNode loopCond, ICfgEdge condInEdge) {
        // The loop condition node must have both a true edge and a false edge; a missing edge
        // throws here.
        ICfgNode loopBody = findEdge(loopCond.getOutEdges(), ICfgEdgeKind.CTRLTRUE).getConsumer();
        ICfgNode loopEnd = findEdge(loopCond.getOutEdges(), ICfgEdgeKind.CTRLFALSE).getConsumer();
        // Create a new loop condition node
        ICfgNode loopCond2 = loopCond.getFunc().newCfgNode(loopCond.getLocation());
        loopCond2.setKind(loopCond.getKind());
        // Copy bit test statements
        loopCond2.copyStatementsFrom(loopCond, null, null);
        // Create new bit test outedges
        ICfgEdge falseEdge = new CfgEdge(loopCond2, loopEnd, ICfgEdgeKind.CTRLFALSE);
        loopEnd.addInEdge(falseEdge);
        loopCond2.addOutEdge(falseEdge);
        ICfgEdge trueEdge = new CfgEdge(loopCond2, loopBody, ICfgEdgeKind.CTRLTRUE);
        loopBody.addInEdge(trueEdge);
        loopCond2.addOutEdge(trueEdge);
        // Change the condition edge
        loopCond.removeInEdge(condInEdge);
        condInEdge.setConsumer(loopCond2);
        loopCond2.addInEdge(condInEdge);
        // Negate the input of the bit test and swap the branches
        ICdfgStmt[] stmts = loopCond.getStmts();
        // Assumes the last statement of the node holds the bit test; a mismatch is only logged and
        // the rewrite goes on.
        ICdfgOp bitTestOp = stmts[stmts.length - 1].getRootOp();
        if (bitTestOp.getClangOp() != ClangOpKind.TEST_OP_NAME) {
            log.upset("Expecting Op to be a bit test", bitTestOp.getLocation());
        }
        // The NOT is inserted together with the true/false swap below, so the original node still
        // takes the same branches; only the sense of its stored test is inverted.
        bitTestOp.getStmt().insertWireOp(bitTestOp.getInEdges()[0], ClangOpKind.LNOT);
        ICfgEdge eTrue = findEdge(loopCond.getOutEdges(), ICfgEdgeKind.CTRLTRUE);
        ICfgEdge eFalse = findEdge(loopCond.getOutEdges(), ICfgEdgeKind.CTRLFALSE);
        // The kinds are changed in place; both edges were located before the first change, so the
        // swap cannot find the same edge twice.
        eTrue.setKind(ICfgEdgeKind.CTRLFALSE);
        eFalse.setKind(ICfgEdgeKind.CTRLTRUE);
    }

    class FindReorderVisitor extends DefaultCdfgVisitor {

        LinkedList<ICfgEdge> found = new LinkedList<ICfgEdge>();

        /**
         * For every node with a true branch, records each path edge that comes back into the node
         * through that branch.
         */
        public Object visitCfgNode(ICfgNode node) {
            ICfgEdge eTrue = null;

            ICfgEdge[] outEdges = node.getOutEdges();

            // collect the edges that lead back into this node from its true branch
            eTrue = findEdge(outEdges, ICfgEdgeKind.CTRLTRUE);
            if (eTrue != null) {
                ICfgEdge[] edges = _findEdgesIntoNode(node, eTrue);
                for (int i = 0; i < edges.length; i++) {
                    found.add(edges[i]);
                }
            }
            return null;
        }

    }

    /**
     * Returns the first edge of the given kind, or null when there is none.
     */
    ICfgEdge findEdge(ICfgEdge[] edges, ICfgEdgeKind type) {
        for (int i = 0; i < edges.length; i++) {
            if (edges[i].getKind() == type) {
                return edges[i];
            }
        }
        return null;
    }

    private ICfgEdge[] _findEdgesIntoNode(ICfgNode node, ICfgEdge from) {
        HashSet<ICfgEdge> set = new HashSet<ICfgEdge>();
        _findEdgesIntoNode(node, from,
                new HashSet<ICfgEdge>(),       // visited edges
                set);
        return set.toArray(new ICfgEdge[set.size()]);
    }

    private void _findEdgesIntoNode(ICfgNode node,
                                    ICfgEdge from,
                                    HashSet<ICfgEdge> visited,
                                    HashSet<ICfgEdge> edges) {
        // The visited set prevents endless recursion on cycles that do not pass through the target
        // node.
        if (visited.contains(from)) return;

        visited.add(from);

        // The search stops at the target and does not walk past it, so only the edges that close
        // the loop are collected.
        if (from.getConsumer() == node) {
            edges.add(from);
            return;
        }
        ICfgEdge[] outEdges = from.getConsumer().getOutEdges();
        for (int i = 0; i < outEdges.length; i++) {
            _findEdgesIntoNode(node, outEdges[i], visited, edges);
        }
    }
}
