package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * This is a node in the Control Flow Graph (CFG).
 * Each node is a basic block in the CDFG, comprised of 
 * zero or more statements.
 * Each node also consumes some constant number of inputs and 
 * produces some constant number of outputs.  A constraint on
 * the code is that every execution path through the basic block
 * (and through the graph) must produce the exact same number of
 * outputs, so for example if the block includes an early return 
 * or a function call, it is disallowed.  LiveOut nodes are created
 * to satisfy this.  From a flow-analysis point of view, a LiveOut 
 * opType is a fake load, but generating code will for the most part
 * just ignore it.
 */
public interface ICfgNode extends ICfgNodeAttributes {
	public Location getLocation();
	public void setLocation(Location location);

	/**
	 * Live-in and live-out edges are data edges (ICdfgEdge). The in and out edges below are
	 * control edges (ICfgEdge), and the two sets are kept apart.
	 */
	public ICdfgEdge [] getLiveOutEdges();
	public ICdfgEdge [] getLiveInEdges();
	public void addLiveOutEdge(ICdfgEdge e);
	public void addLiveInEdge(ICdfgEdge e);
	public void addOutEdge(ICfgEdge e);
	public void addInEdge(ICfgEdge e);
	public ICfgEdge [] getOutEdges();
	public ICfgEdge [] getInEdges();

	/**
	 * These values should SPECIFICALLY be the values in 
	 * ICfgNodeType
	 */
	public void setType(int type);
	public int getType();
	public String getTypeString();

	public ICdfgStmt [] getStmts();
	/**
	 * The Before and After forms place the new statement next to an anchor statement in this node.
	 */
	public ICdfgStmt newStmt(Location location);
	public ICdfgStmt newStmtBefore(ICdfgStmt stmt, Location location);
	public ICdfgStmt newStmtAfter(ICdfgStmt stmt, Location location);
	
	public void removeStmt(ICdfgStmt stmt);

	/**
	 * Each query comes in edge, variable and SSA forms. The getLiveAt forms return the matching
	 * edge.
	 */
	public boolean isLiveAtStart(ICdfgEdge e);
	public boolean isLiveAtStart(SymbolTableVarEntry var);
	public boolean isLiveAtStart(SymbolTableSSAEntry var);

	public boolean isLiveAtEnd(ICdfgEdge e);
	public boolean isLiveAtEnd(SymbolTableVarEntry var);
	public boolean isLiveAtEnd(SymbolTableSSAEntry var);

	public ICdfgEdge getLiveAtStart(SymbolTableVarEntry var);
	public ICdfgEdge getLiveAtEnd(SymbolTableVarEntry var);
	public ICdfgEdge getLiveAtStart(SymbolTableSSAEntry var);
	public ICdfgEdge getLiveAtEnd(SymbolTableSSAEntry var);

	public String getId();

	public void setId(String s);

	/**
	 * Removing live edges leaves the control edges of this node in place.
	 */
	public void removeLiveEdges();

	public void removeLiveInEdge(ICdfgEdge e);

	public void removeLiveOutEdge(ICdfgEdge e);

	public void removeInEdge(ICfgEdge e);
	public void removeOutEdge(ICfgEdge e);
	
	/**
	 * The function that owns this node.
	 */
	public ICdfgFunc getFunc();
	
	public void addStmt(ICdfgStmt stmt);
	
	/**
	 * Copy all statements in node n to this node, and make 
	 * n have zero statements
	 * @param n the node
	 *
	 */
	public void moveStatementsFrom(ICfgNode n);
	/**
	 * Copy all statements in node n to this node
	 * Since this is a copy, any live-in or live-out edges
	 * are not copied.
	 * @param n the node
	 *
	 */
	public void copyStatementsFrom(ICfgNode n);

	/**
	 * A node is "pure condition" if:
	 *  - nothing is live at the start
	 *  - there is only a single live out value
	 *  - that value is 1 bit wide (it can be a larger type so long as it is always cast)
	 *  - this value is defined by a boolean function (&&, ||, ==, !=, ! etc)
	 *  - the only values used by that function are loaded values
	 *  - the only functions used are pure functions
	 * (getOutEdge should return this node, or directly after this node)
	 *
	 */
	public boolean isPureCondition();
	
	/**
	 * This will be used by the scheduler to 'push' nodes forwards in time
	 * in attempt to fill up the modulo cycles as much as possible.
	 * When this getModDistance is called, the node will determine the max
	 * number of cycles is can be shunted forward and return that value.
	 * When returned, setModDistance  will be called to initialize this to zero.
	 * The scheduler then shunts nodes forward up to (and including) the max
	 * number of steps, and if needed will code in additional live-ins and live-outs
	 * (edges) to ensure that we preserve the underlying code semantics.  For example,
	 * a node marked "done" can not be deferred forward by 14 cycles, it will only be
	 * deferred forward by 1 cycle.
	 */
	public int getModDistance();
	/**
	 * Following the getModDistance doc, the scheduler calls this with 0 after reading the
	 * distance.
	 */
	public void setModDistance(int i);
	public ICfgNode copy();
	/**
	 * Holds this node's immediate dominator in the CFG.
	 */
	public void setImmedDominator(ICfgNode n);
	public ICfgNode getImmedDominator();
}
