package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * An operation in a statement's expression tree. Values enter and leave it through ICdfgEdge
 * in-edges and out-edges.
 */
public interface ICdfgOp extends ICdfgAttributed {

	/**
	 * Each operation has a string in it which is descriptive of what it is.
	 */
	public String getString();

	public abstract SymbolTableFunctionEntry getMethod();

	public abstract void setMethod(SymbolTableFunctionEntry s);

	public abstract SymbolTableFUEntry getBoundFU();

	public abstract void setBoundFU(SymbolTableFUEntry s);

	public abstract void setString(String s);

	/**
	 * newOutEdge returns a created edge, while addOutEdge takes an edge that already exists.
	 */
	public abstract ICdfgEdge newOutEdge();

	public abstract void addOutEdge(ICdfgEdge e);

	public abstract ICdfgEdge[] getOutEdges();

	public abstract void addInEdge(ICdfgEdge e);

	public abstract ICdfgEdge[] getInEdges();
	
	/**
	 * Takes the edge being replaced and then its replacement, so argument order matters.
	 */
	public abstract void setInEdge(ICdfgEdge oldEdge, ICdfgEdge newEdge);

	public abstract void setOutEdge(ICdfgEdge oldEdge, ICdfgEdge newEdge);

	public abstract String getId();

	/**
	 * If this operation is to be assigned to a (partial) register, then 
	 * this is the 'name' of that variable.  This name will be used for
	 * input/output port names, etc, so it needs to be synthesizable
	 * as a (Verilog) name.  If no target is set, then null is returned.
	 **/
	public abstract SymbolTableVarEntry getTarget();

	public abstract void setId(String s);

	public abstract void setTarget(SymbolTableVarEntry target);



	public abstract int getType();

	public abstract void setType(int i);

	public abstract void removeInEdge(ICdfgEdge e);

	public abstract void removeOutEdge(ICdfgEdge e);

	public abstract void unsafeRemoveOutEdges();

	public abstract void unsafeRemoveInEdges();

	/**
	 * The SSA target is held apart from getTarget, and an op can have both.
	 */
	public abstract void setSSATarget(SymbolTableSSAEntry e);

	public abstract SymbolTableSSAEntry getSSATarget();

	public abstract Location getLocation();

	public abstract void setLocation(Location location);
	
	/**
	 * Remove all edges leading into and out of this op which
	 * are of type dfa.
	 */
	public void removeDFAEdges();
	
	/**
	 * Get the statement which contains this operation.
	 */
	public ICdfgStmt getStmt();
	
	/**
	 * Set the statement which contains this operation.
	 */
	public void setStmt(ICdfgStmt s);

	/**
	 * Create a new operation which is a copy of this operation.
	 */
	public ICdfgOp copy();

	/**
	 * If this op is the target of a call statement, and the return type
	 * of the call changes, this method will be called to change 
	 * the received value to match. 
	 * @param type the new type that is being received.
	 */
	public void changeReturnType(SymbolTableTypeEntry type);
	/**
	 * index selects the argument whose type changes. changeReturnType handles the received value
	 * instead.
	 */
	public void changeArgType (SymbolTableTypeEntry type, int index);
	
	public void changeFunctionName (String newName);
	
	/**
	 * This is a debug method which will spit the stack trace
	 * and operator data out.
	 */
	public void printCreationStackTrace();

	/**
	 * This method returns true if and only if the whole expression
	 * tree from this point down, including this node, is "pure".
	 * Pure, in this case, is defined as:
	 * LOAD and VALUE nodes are "pure"
	 * method calls with the "pure" attribute are "pure"
	 * everything else is not "pure"
	 * 
	 */
	public boolean isTreePure();
	public boolean isStraightCast(); // a straight cast is a call like "(int)mychar" or "(char)myint", as opposed to one using bitshifting and masking

	/**
	 * Walk up the producing tree from this op, and ensure that EVERY edge
	 * in the producer tree has this attribute.
	 * If it does not, add it.
	 * @param name The name of the attribute
	 * @param value The value to set it to
	 */
	public void applyAttribToTree(String name, String value);
	
	/**
	 * Time steps are counted within the block. Nothing here requires completion to be at or after
	 * issue.
	 */
	public int getIssueTimeStepInBlock();
	public int getCompletionTimeStepInBlock();
	public void setIssueTimeStepInBlock(int timeStep);
	public void setCompletionTimeStepInBlock(int timeStep);
}
