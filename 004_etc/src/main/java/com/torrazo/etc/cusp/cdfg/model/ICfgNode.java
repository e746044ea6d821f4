/*
 * Declares a control flow node that holds an ordered sequence of statements. It is linked to other
 * nodes by control flow edges and has separate sets of live-in and live-out dataflow edges.
 * Statements can be added at the end, placed before or after a given statement, or removed; they
 * can also be moved from another node, or copied from one using a location and a variable map.
 * Live edges can be looked up by edge or by variable, at either the start or the end of the node.
 * The node also records its owning function, its kind, an immediate dominator, a modulo distance
 * and its phi statements, and it inherits integer attributes from ICfgNodeAttributes.
 */
package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.common.Location;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * ICfgNode represents a node in a control flow graph, which represents the
 * control flow of one function. A node also contains a sequence of ICdfgStmt,
 * which contain the part of the cdfg.
 */
public interface ICfgNode extends ICfgNodeAttributes {
    Location getLocation();

    void setLocation(Location location);

    ICdfgEdge[] getLiveOutEdges();

    ICdfgEdge[] getLiveInEdges();

    Collection<ICdfgEdge> getLiveInEdgesAsCollection();

    Collection<ICdfgEdge> getLiveOutEdgesAsCollection();

    void addLiveOutEdge(ICdfgEdge edge);

    void addLiveInEdge(ICdfgEdge edge);

    void addOutEdge(ICfgEdge edge);

    void addInEdge(ICfgEdge edge);

    ICfgEdge[] getOutEdges();

    Iterable<ICfgEdge> getOutEdgesIterable();

    int getOutEdgeCount();

    ICfgEdge[] getInEdges();

    Iterable<ICfgEdge> getInEdgesIterable();

    int getInEdgeCount();

    void setKind(ICfgNodeKind kind);

    ICfgNodeKind getKind();

    String getTypeString();

    ICdfgStmt[] getStmts();

    Iterable<ICdfgStmt> getStmtsIterable();

    ICdfgStmt newStmt(Location location);

    ICdfgStmt newStmtBefore(ICdfgStmt other, Location location);

    ICdfgStmt newStmtAfter(ICdfgStmt other, Location location);

    void removeStmt(ICdfgStmt stmt);

    /**
     * Liveness can be tested either by a specific edge or by variable; getLiveAtStart and
     * getLiveAtEnd return the matching edge for a variable.
     */
    boolean isLiveAtStart(ICdfgEdge edge);

    boolean isLiveAtStart(CdfgVariable var);

    boolean isLiveAtEnd(ICdfgEdge edge);

    boolean isLiveAtEnd(CdfgVariable var);

    ICdfgEdge getLiveAtStart(CdfgVariable var);

    ICdfgEdge getLiveAtEnd(CdfgVariable var);

    String getId();

    void setId(String id);

    void removeLiveEdges();

    void removeLiveInEdge(ICdfgEdge edge);

    void removeLiveOutEdge(ICdfgEdge edge);

    void removeInEdge(ICfgEdge edge);

    void removeOutEdge(ICfgEdge edge);

    ICdfgFunc getFunc();

    void addStmt(ICdfgStmt st);

    void moveStatementsFrom(ICfgNode fromNode);

    void copyStatementsFrom(ICfgNode fromNode, Location location,
            Map<CdfgVariable, CdfgVariable> varmap);

    boolean isPureCondition();

    public int getModDistance();

    public void setModDistance(int modDist);

    void setImmedDominator(ICfgNode immedDom);

    ICfgNode getImmedDominator();

    Set<ICdfgStmt> getPhiFunctions();
}
