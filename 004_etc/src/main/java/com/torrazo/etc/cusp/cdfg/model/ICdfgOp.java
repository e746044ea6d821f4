package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Map;

/**
 * An ICdfgOp represents a node in a graph. Statements in control flow
 * functions (ICdfgStmt) have one or more ops, which are organized as a tree.
 */
public interface ICdfgOp extends ICdfgValue, ICdfgAttributed {

    /**
     * An op is one tree node of a statement's expression. In-edges feed it operands and out-edges
     * pass its result on.
     */
    String getString();

    ClangOpKind getClangOp();

    void setClangOp(ClangOpKind op);

    void setClangOp(ClangOpKind op, String newString);

    SymbolTableFunctionEntry getMethod();

    void setMethod(SymbolTableFunctionEntry m);

    FunctionUnit getBoundFU();

    void setBoundFU(FunctionUnit fu);

    ICdfgEdge[] getOutEdges();

    Iterable<ICdfgEdge> getOutEdgesIterable();

    int getOutEdgeCount();

    ICdfgEdge[] getInEdges();

    Iterable<ICdfgEdge> getInEdgesIterable();

    int getInEdgeCount();

    /**
     * Returns the nth in-edge of the given kind, counting only edges of that kind.
     */
    ICdfgEdge getInEdge(ICdfgEdgeKind kind, int nth);

    void removeInEdges();

    void removeOutEdges();

    public String getId();

    public void setId(String id);

    /**
     * Deprecated because one op potentially writes multiple variables.
     */
    @Deprecated
    public CdfgVariable getTarget();

    /**
     * One op can write several variables, so use this rather than getTarget.
     */
    public CdfgVariable[] getTargets();

    public void setTarget(CdfgVariable target);

    public void setTargets(CdfgVariable[] targets);

    /**
     * @deprecated Use maintainSsa and getSsaTargets instead.
     */
    @Deprecated
    public CdfgVariable getOriginalTarget();

    /**
     * @deprecated Use maintainSsa and getSsaTargets instead.
     */
    @Deprecated
    public CdfgVariable[] getOriginalTargets();

    public void setOriginalTarget(CdfgVariable origTarget);

    /**
     * @deprecated Use maintainSsa and getSsaTargets instead.
     */
    @Deprecated
    public void setSSATarget(CdfgVariable target);

    /**
     * @deprecated Use maintainSsa and getSsaTargets instead.
     */
    @Deprecated
    public CdfgVariable getSSATarget();

    public CdfgVariable[] getSsaTargets();

    /**
     * Updates the SSA targets that getSsaTargets returns.
     */
    public void maintainSsa();

    /**
     * Style marks the role of an op in the graph, such as wire, phi or barrier.
     */
    public ICdfgOpStyle getStyle();

    @Override
    public Location getLocation();

    public void setLocation(Location location);

    public void removeDFAEdges();

    public ICdfgStmt getStmt();

    public void setStmt(ICdfgStmt stmt);

    /**
     * Copies the op. The variable map renames the targets and edge variables in the copy.
     */
    public ICdfgOp copy(Map<CdfgVariable, CdfgVariable> varmap);

    public void changeReturnType(CdfgType type);

    public void changeArgType(CdfgType type, int nth);

    public void printCreationStackTrace();

    /**
     * Tells whether the whole op tree under this op is pure.
     */
    public boolean isTreePure();

    public boolean isStraightCast();

    public void applyAttribToTree(ICdfgAttributed.Kind kind, String value);

    /**
     * Time steps count from the start of the enclosing block. An op's issue step comes before or
     * equals its completion step.
     */
    int getIssueTimeStepInBlock();

    int getCompletionTimeStepInBlock();

    void setIssueTimeStepInBlock(int t);

    void setCompletionTimeStepInBlock(int t);

    /**
     * Number of time steps from issue to completion. A combinational op completes within its issue
     * step.
     */
    int getScheduleLength();

    boolean isCombinational();

    boolean hasSideEffects();

    // These are for internal use by ICdfgStmt and ICdfgEdge

    void makeRoot();

    /**
     * These change only this op's edge lists. Use ICdfgEdge and ICdfgStmt methods so both ends of
     * an edge stay in step.
     */
    void _addInEdge(ICdfgEdge edge);

    void _addOutEdge(ICdfgEdge edge);

    void _removeInEdge(ICdfgEdge edge);

    void _removeOutEdge(ICdfgEdge edge);

    /**
     * Puts newEdge in the slot of oldEdge, so operand order is kept.
     */
    void _setInEdge(ICdfgEdge oldEdge, ICdfgEdge newEdge);

    void _setOutEdge(ICdfgEdge oldEdge, ICdfgEdge newEdge);
}
