/*
 * Declares a dataflow edge from a producer op to a consumer op. Besides the two ends, it carries a
 * kind, a variable together with its original and SSA forms, iteration distance bounds, a source
 * location, an optional constant value and a stage number. It also inherits string attributes
 * through ICdfgAttributed. Ops keep their edge lists through internal _add, _remove and _set
 * methods meant for ICdfgStmt and ICdfgEdge, so rewiring goes through the edge's change, replace
 * and remove methods and not through the op directly.
 */
package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.Map;

/**
 * An ICdfgEdge represents an edge in a graph.
 */
public interface ICdfgEdge extends ICdfgAttributed {
    public ICdfgOp getConsumer();

    public ICdfgOp getProducer();

    public void changeProducer(ICdfgOp newProducer);

    public void changeConsumer(ICdfgOp newConsumer);

    public void replaceAtProducer(ICdfgEdge thisEdge);

    public void replaceAtConsumer(ICdfgEdge thisEdge);

    public void remove();

    /**
     * The kind decides, through ICdfgEdgeKind.isDataEdge, whether the edge counts as a data edge.
     */
    public ICdfgEdgeKind getKind();

    public void setKind(ICdfgEdgeKind kind);

    public String getId();

    public void setId(String id);

    public CdfgVariable getVariable();

    public void setVariable(CdfgVariable var);

    public CdfgVariable getOriginalVariable();

    public void setOriginalVariable(CdfgVariable origVar);

    public int getMaxIterDist();

    public int getMinIniDist();

    public void setMaxIterDist(int d);

    public void setMinIniDist(int d);

    // edge between statements in the same block means loop-carried relationship
    public boolean isLoopCarried();

    public void setSSAVariable(CdfgVariable ssaVar);

    public CdfgVariable getSSAVariable();

    public Location getLocation();

    public void setLocation(Location loc);

    public boolean isDFA();

    public void setDFA(boolean dfa);

    /**
     * Takes a variable map, as ICdfgOp.copy and ICdfgStmt.copyTree do, so copies of one op tree
     * can share a single mapping.
     */
    public ICdfgEdge copy(Map<CdfgVariable, CdfgVariable> varmap);

    public VariantNumber getConstantValue();

    public void setConstantValue(VariantNumber vn);

    public void applyAttribToTree(Kind kind, String value);

    public void setStageNumForValue(int stageNumForValue);

    int getStageNumForValue();

    public CdfgType getType();

    public ICdfgEdge lookThroughWires();
}
