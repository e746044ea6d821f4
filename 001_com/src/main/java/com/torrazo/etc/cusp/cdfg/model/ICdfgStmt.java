package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Hashtable;
import java.util.Map;

/**
 * A statement inside a CFG node, holding a tree of ops under one root op.
 */
public interface ICdfgStmt {

	/**
	 * Get a representative string for this statement
	 */
	public abstract String getString();
	public Location getLocation();
	
	public abstract void setString(String s);

	public abstract ICfgNode getNode();

	public abstract void setNode(ICfgNode n);

	public abstract ICdfgOp newOp();
	public abstract ICdfgOp newOp(Map hint);

	public abstract void addOp(ICdfgOp op);

	public abstract ICdfgOp [] getOps();
	/**
	 * Two accessors exist so that code relying on op order can use getOpsInOrder instead of
	 * getOps.
	 */
	public abstract ICdfgOp [] getOpsInOrder();

	public abstract String getId();

	/**
	 * An id string for this statement.
	 * This could be used by a downstream tool to specifically identify the
	 * statement in an unambiguous way.
	 * @param s
	 */
	public abstract void setId(String s);

	public abstract ICdfgOp getRootOp();

	public abstract void setRootOp(ICdfgOp rootOp);

	public abstract void collapseOp(ICdfgOp op);

	public abstract void collapseSubOps(ICdfgOp op);

	public abstract void collapseSubWireOps(ICdfgOp op);

	public abstract void insertCast(ICdfgEdge edge, SymbolTableTypeEntry from, SymbolTableTypeEntry to, SymbolTable symbolTable);

	/**
	 * moveTree returns nothing, while copyTree returns the root of the new tree in targetStmt.
	 */
	public abstract void moveTree(ICdfgOp root, ICdfgStmt targetStmt);

	public abstract ICdfgOp copyTree(ICdfgOp root, ICdfgStmt targetStmt);
	/**
	 * This overload also takes a Hashtable for the copy to use.
	 */
	public abstract ICdfgOp copyTree(ICdfgOp root, ICdfgStmt targetStmt, Hashtable map);

	public abstract void removeTree(ICdfgOp op);

	/**
	 * arg is a string and is passed through unchanged to the inserted wire op.
	 */
	public abstract void insertWireOp(ICdfgEdge e, String arg);

	public abstract void removeOp(ICdfgOp op);
	
	/**
	 * Get all in-edges for this statement
	 */
	public ICdfgEdge [] getInEdges();
	/**
	 * Get all out-edges for this statement
	 */
	public ICdfgEdge [] getOutEdges();
	
	/**
	 * Find a LOAD operation in this statement whose value is var.
	 * This returns the first LOAD that is found.
	 * @param var the variable to seek.
	 * @return the LOAD of that variable, or null if no LOAD of that variable is found.
	 */
	public ICdfgOp findProducerOf(SymbolTableVarEntry var);
	
	public abstract boolean contains(ICdfgOp op);
	/**
	   * Holds the number of cycles that a statement has been
	   * forcibly delayed by.
	   * @param forcedDelay
	   */
	public abstract void setForcedDelay(int forcedDelay);
	public abstract int getForcedDelay();
}
