package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.Collection;
import java.util.List;

/**
 * An ICdfgFunc represents a function in the flow graph of a thread.
 */
public interface ICdfgFunc {
    /**
     * Flags are switched with setFlag and read with getFlag. Each flag is either on or off.
     */
    public enum Flag {
        INLINE, // Mark this function inline
        SOFT, // Mark this function to be taken over as-is to RTL
        USERFUNCTION
        // Mark this as a user defined function as opposed
        // to an intrinsic method defined in the intrinsic
        // library
    };

    /**
     * A function in the flow graph of one thread, made of CFG nodes reachable from its root node.
     */
    public String getName();

    public SymbolTableFunctionEntry getSymbol();

    /**
     * A second symbol entry kept beside getSymbol. Both are passed to ICdfgModule.newFunc.
     */
    public SymbolTableFunctionEntry getNakedSymbol();

    public Location getLocation();

    public void setName(String name);

    public void setFlag(Flag flag, boolean b);

    public boolean getFlag(Flag flag);

    public ICdfgModule getModule();

    public ICdfgThread getThread();

    public void setThread(ICdfgThread thread);

    /**
     * Get the name of the overlay (if any) that this function should be
     * merged with.
     */
    public String getOverlay();

    public void setOverlay(String name);

    /**
     * Returns a new control flow node for this function. The node is not added
     * to the graph.
     */
    public ICfgNode newCfgNode(Location loc);

    /**
     * The root node is the entry of the function's control flow.
     */
    public void setRootNode(ICfgNode rootNode);

    public ICfgNode getRootNode();

    public Collection<ICfgNode> getNodesAsCollection();

    public ICfgNode[] getCfgNodes();

    /**
     * Removes the node from this function's graph.
     */
    public void removeCfgNode(ICfgNode node);

    public String getId();

    public void setId(String id);

    /**
     * Splits the cfg at a point in the control flow graph and inserts in
     * another cfg.
     */
    public ICfgNode insertFunction(ICdfgFunc newFunc, Location place);

    /**
     * Returns the node where control continues after the call made at callNode.
     */
    public ICfgNode getExitPoint(ICfgNode callNode);

    // Params and return value are represented as variable that can be
    // but don't have to be assigned to in the function

    public void setParams(List<CdfgVariable> params);

    /**
     * Parameters are returned in declaration order as a list.
     */
    public List<CdfgVariable> getParams();

    public void setReturnVar(CdfgVariable rv);

    public CdfgVariable getReturnVar();

    /**
     * Drops the parameter and return variables from the function.
     */
    public void removeParamsAndReturnValue();

    /**
     * Loops are stored as a forest. A parent loop contains its child loops, and a root loop is
     * outermost.
     */
    public AdjacencyList<ICdfgLoop> getLoopNestForest();

    /**
     * Rebuilds the forest. Call it again after the CFG changes, or getLoopNestForest may be out of
     * date.
     */
    public void computeLoopNestForest();

    public void setLoopNestForest(AdjacencyList<ICdfgLoop> loopNestForest);

}
