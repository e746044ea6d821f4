/*
 * Declares a loop in a control flow graph. It exposes the loop's header and control nodes, its
 * body nodes, its index variables, its nesting depth and its iteration count. Further methods edit
 * the body, replace the header or control node, and reset, copy or read loop attributes.
 */
package com.torrazo.etc.cusp.cdfg.model;

import java.util.Collection;

/**
 * An ICdfgLoop represents a loop in a control flow graph, which can be nested
 * loop.
 */
public interface ICdfgLoop {

    public String getId();

    public int getDepth();

    public void setDepth(int nestLevel);

    public ICfgNode getHeaderNode();

    public ICfgNode getCtrlNode();

    public Collection<ICfgNode> getLoopNodes();

    public Collection<ICdfgLoopVariable> getLoopIndexVariables();

    public int getLoopIterationCount();

    public boolean isInfiniteLoop();

    public boolean containsLoop(ICdfgLoop innerLoop);

    public boolean containsNode(ICfgNode node);

    public void addLoopBodyNode(ICfgNode node);

    public void addIndexVariable(ICdfgLoopVariable indexVariable);

    public void removeAllIndexVariables();

    public void removeLoopBodyNode(ICfgNode node);

    public void replaceLoopCtrlNode(ICfgNode newCtrlNode);

    public void replaceLoopHeaderNode(ICfgNode newHeaderNode);

    public void resetAttributes();

    public void copyAttributes(ICfgNode node);

    /**
     * Attribute keys come from ICfgNodeAttributes and the results are ints.
     */
    public int getAttribute(ICfgNodeAttributes.Kind minIterKind);

}
