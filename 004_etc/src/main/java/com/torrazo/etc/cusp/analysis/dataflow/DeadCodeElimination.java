package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple pass that removes any operation whose outputs are not
 * read anywhere.
 */
public class DeadCodeElimination extends ErrorCollectedPass implements ICdfgPass {

    /**
     * All ops are marked first and only then removed, so removing an op cannot hide an op that
     * another kept op still needs.
     */
    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Dead Code Elimination");

        log.fine("Finding Dead Code");
        OpChecker opCheck = new OpChecker();
        opCheck.visitCdfg(cdfg);

        boolean changed = false;
        
        log.fine("Removing Dead Code");
        OpRemover opRemove = new OpRemover();
        // The remover shares the checker's sets, and CdfgHelper.removeOp also receives opsToKeep.
        opRemove.opsToKeep = opCheck.usedOps;
        opRemove.liveInList = opCheck.usedLiveIn;
        opRemove.liveOutList = opCheck.usedLiveOut;
        opRemove.visitCdfg(cdfg);
        changed |= opRemove.changed;
        
        log.fine("Finishing Dead Code Elimination");
        
        return changed;
    }

    /**
     * Finds all operations that should be kept in the CDFG.
     */
    class OpChecker extends DefaultCdfgVisitor {
        public Set<ICdfgOp> usedOps = new HashSet<ICdfgOp>();
        public Map<ICfgNode, List<ICdfgEdge>> usedLiveIn = new Hashtable<ICfgNode, List<ICdfgEdge>>();
        public Map<ICfgNode, List<ICdfgEdge>> usedLiveOut = new Hashtable<ICfgNode, List<ICdfgEdge>>();

        @Override
        public Object visitCdfgOp(ICdfgOp node) {
            // An op already marked through another op's inputs needs no second check.
            if (usedOps.contains(node)) {
                return null;
            }
            boolean isIO = false;
            if (node.getBoundFU() != null) {
                isIO |= node.getBoundFU().isIO();
                isIO |= node.getBoundFU().isDebug();
            }
            boolean isNotPure = !node.getMethod().isPure();
            // A non-pure method on an ASSIGN does not keep the op; it survives only if something
            // that is kept reads it.
            if (node.getClangOp() == ClangOpKind.ASSIGN) {
            	//ASSIGN is never treated as impure here
            	isNotPure = false;
            }
            boolean isTargetVolatile = CdfgHelper.writesVolatileVariable(node);
            // Operations with side effects are always kept
            if (isIO || isNotPure || isTargetVolatile) {
                markOpsUsed(node);
            }
            return null;
        }

        // mark all the ops which are required in order to perform this operation
        void markOpsUsed(ICdfgOp op) {
            ICfgNode node = op.getStmt().getNode();
            // The guard stops infinite recursion when producer chains form cycles around loops.
            if (usedOps.contains(op)) {
                return;
            }
            // Mark this operation
            usedOps.add(op);
            for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
                // If we find a producer, mark it and continue
                if (inEdge.getProducer() != null) {
                    markOpsUsed(inEdge.getProducer());
                } else {
                    // We did not find a producer.. We reached a live in now.
                    // Check if this live var is live at start of its node.
                    // if 'yes' then mark all the live outs for this variable are used.
                    if (op.getStmt().getNode().isLiveAtStart(inEdge)) {
                        // Mark this live in edge as being used.
                        addLiveIn(node, inEdge);
                        // Each trace starts with a fresh visited set, so a variable reached again
                        // from another use is walked again.
                        markLiveVarsUsed(node, inEdge.getVariable(), new HashSet<ICfgNode>());
                    }
                }
            }
        }

        // mark all the live out edges of a node, for a variable, as being used
        void markLiveVarsUsed(ICfgNode node, CdfgVariable var, Set<ICfgNode> nodes) {
            // avoid visiting a node twice, make sure they are marked used only once
            if (nodes.contains(node)) {
                return;
            }
            nodes.add(node);

            ICfgEdge[] inEdge = node.getInEdges();
            for (int i = 0; i < inEdge.length; i++) {
                ICfgNode prod = inEdge[i].getProducer();
                ICdfgEdge liveOut = prod.getLiveAtEnd(var);
                // the predecessor may not have the variable live at its end
                if (liveOut != null) {
                    addLiveOut(prod, liveOut);
                    // Mark this operation usage if the variable is being created by one
                    if (liveOut.getProducer() != null) {
                        markOpsUsed(liveOut.getProducer());
                    } else {
                        // it mean that this variable is not being created in this 
                        // node, so add it as live-in edge. We may find if this variable
                        // has been been computed in any of the predecessors
                        addLiveIn(prod, liveOut);
                        markLiveVarsUsed(prod, var, nodes);
                    }
                }
            }
        }

        // add edge to live-in used list. This is required for the OP remover to keep
        // the live-in edge there
        void addLiveIn(ICfgNode node, ICdfgEdge edge) {
            List<ICdfgEdge> list = usedLiveIn.get(node);
            if (list == null) {
                list = new LinkedList<ICdfgEdge>();
                usedLiveIn.put(node, list);
            }
            list.add(edge);
        }

        // add edge to the live-out used list. This is required for the OP remover to
        // keep the live out edge there
        void addLiveOut(ICfgNode node, ICdfgEdge edge) {
            List<ICdfgEdge> list = usedLiveOut.get(node);
            if (list == null) {
                list = new LinkedList<ICdfgEdge>();
                usedLiveOut.put(node, list);
            }
            list.add(edge);
        }
    }

    /**
     * Removes any operations that were not marked in the OpChecker.
     */
    class OpRemover extends DefaultCdfgVisitor {
        public Set<ICdfgOp> opsToKeep;
        public Map<ICfgNode, List<ICdfgEdge>> liveInList, liveOutList;
        public boolean changed = false;

        @Override
        public Object visitCfgNode(ICfgNode node) {
            // Statements are visited first, then any live edge not recorded by OpChecker is
            // removed; a node with no recorded list loses all its live edges.
            super.visitCfgNode(node);
            // here we should remove the live-edg that are not used anymore.

            List<ICdfgEdge> liveInToKeep = liveInList.get(node);
            List<ICdfgEdge> liveOutToKeep = liveOutList.get(node);
            ICdfgEdge[] edges = node.getLiveInEdges();
            for (int i = 0; i < edges.length; i++) {
                if (liveInToKeep == null || !liveInToKeep.contains(edges[i])) {
                    node.removeLiveInEdge(edges[i]);
                }
            }
            edges = node.getLiveOutEdges();
            for (int i = 0; i < edges.length; i++) {
                if (liveOutToKeep == null || !liveOutToKeep.contains(edges[i])) {
                    node.removeLiveOutEdge(edges[i]);
                }
            }
            return null;
        }

        @Override
        public Object visitCdfgStmt(ICdfgStmt stmt) {
            // This iterates over getOps, and the contains check skips ops that an earlier removal
            // in this loop has already taken out of the statement.
            for (ICdfgOp op : stmt.getOps()) {
                if (!opsToKeep.contains(op)) {
                    if (stmt.contains(op)) {
                        // remove the edges from the op itself, this way
                        // we remove the target variables from being live, if they are
                        // we also try to remove the ops from the opsToKeep list.
                        // to avoid side-effects
                        op.removeOutEdges();
                        CdfgHelper.removeOp(op, opsToKeep);
                        changed = true;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Removes any phi operations with no output edges.
     */
    class PhiOpRemover extends DefaultCdfgVisitor {
        public boolean changed = false;

        @Override
        public Object visitCdfgStmt(ICdfgStmt stmt) {
            // Only the root op is checked, and only statements whose root is a PHI with no out
            // edges are removed.
            if (stmt.getRootOp().getStyle() == ICdfgOpStyle.PHI
                    && stmt.getRootOp().getOutEdges().length == 0) {
                stmt.getNode().removeStmt(stmt);
                changed = true;
            }
            return null;
        }
    }
}
