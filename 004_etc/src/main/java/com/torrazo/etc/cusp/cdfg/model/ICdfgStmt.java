package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.Map;

/**
 * An ICdfgStmt represents a statement, which has one or more flow graph nodes
 * (statement trees).
 */
public interface ICdfgStmt {

    /**
     * A statement belongs to one CFG node and holds a tree of ops under a single root op.
     */
    String getString();

    Location getLocation();

    void setString(String newString);

    ICfgNode getNode();

    void setNode(ICfgNode node);

    ICdfgOp newOp();

    ICdfgOp newOp(Map<ICdfgAttributed.Kind, String> attrMap);

    void addOp(ICdfgOp op);

    ICdfgOp[] getOps();

    Iterable<ICdfgOp> getOpsIterable();

    int getOpCount();

    /**
     * Ops in evaluation order, as opposed to the order of getOps.
     */
    ICdfgOp[] getOpsInOrder();

    String getId();

    void setId(String id);

    ICdfgOp getRootOp();

    void setRootOp(ICdfgOp expTreeRoot);

    /**
     * The collapse methods fold ops into their users and rewire the edges.
     */
    void collapseOp(ICdfgOp op);

    void collapseSubOps(ICdfgOp op);

    void collapseSubWireOps(ICdfgOp op);

    // Moves the op tree starting at firstOp into the given statement and sets
    // up the edge of the statement appropriately.
    void moveTree(ICdfgOp firstOp, ICdfgStmt stmt);

    /**
     * Copies the tree into stmt, renaming variables through varmap. With enforceNewDfa set, the
     * copy gets new DFA edges.
     */
    ICdfgOp copyTree(ICdfgOp firstOp, ICdfgStmt stmt,
            Map<CdfgVariable, CdfgVariable> varmap, boolean enforceNewDfa);

    public void removeTree(ICdfgOp op);

    /**
     * Splits the edge by putting a wire op in the middle. The hint sets the op kind of the wire.
     */
    void insertWireOp(ICdfgEdge edge, ClangOpKind hint);

    void removeOp(ICdfgOp op);

    ICdfgEdge[] getInEdges();

    Iterable<ICdfgEdge> getInEdgesIterable();

    ICdfgEdge[] getOutEdges();

    Iterable<ICdfgEdge> getOutEdgesIterable();

    /**
     * Returns the op in this statement that writes var.
     */
    ICdfgOp findProducerOf(CdfgVariable var);

    boolean contains(ICdfgOp op);

    /**
     * A fixed delay forced onto the statement's schedule.
     */
    void setForcedDelay(int forcedDelay);

    int getForcedDelay();
}
