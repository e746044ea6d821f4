package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * A data-flow edge from a producer op to a consumer op. It carries a variable, and it can also
 * carry an SSA entry and a constant value.
 */
public interface ICdfgEdge extends ICdfgAttributed {

	public abstract ICdfgOp getConsumer();

	public abstract ICdfgOp getProducer();
	
	public abstract void setConsumer(ICdfgOp op);

	public abstract void setProducer(ICdfgOp op);

	/**
	 * @return a value from ICdfgEdgeType
	 */
	public abstract int getType();
	
	/**
	 * @param type a value from ICdfgEdgeType
	 */
	public abstract void setType(int type);
	
	public abstract String getId();
	
	public abstract void setId(String id);

	public abstract SymbolTableVarEntry getValue();

	public abstract void setValue(SymbolTableVarEntry v);

	/**
	 * Iteration distances are plain ints, and nothing in this interface bounds them.
	 */
	public abstract int getMaxIterDist();

	public abstract int getMinIniDist();

	public abstract void setMaxIterDist(int i);

	public abstract void setMinIniDist(int i);
	
	/**
	 * For flow analysis purposes, it is useful to know if an
	 * edge loops around into its producer.
	 */
	public boolean isLoopCarried();

	
	/**
	 * The SSA value is held apart from getValue, and an edge can have both.
	 */
	public void setSSAValue(SymbolTableSSAEntry e);

	public SymbolTableSSAEntry getSSAValue();

	public abstract Location getLocation();

	public abstract void setLocation(Location location);

	/**
	 * ICdfgOp.removeDFAEdges strips the edges flagged here from an op.
	 */
	public boolean isDFA();

	public void setDFA(boolean val);

	/**
	 * @return a copy of this edge (this edge is not attached to the graph)
	 */
	public ICdfgEdge copy();

	public VariantNumber getConstantValue();
	public void setConstantValue(VariantNumber valNum);
	
	/**
	 * Walk up the producing tree from this edge, and ensure that EVERY edge
	 * in the producer tree has this attribute.
	 * If it does not, add it.
	 * @param name The name of the attribute
	 * @param value The value to set it to
	 */
	public void applyAttribToTree(String name, String value);
	
	/**
	 * Store time-step of the value produced on this edge in the automaton functional stage this edge is part of.
	 * @param stage the time-step of this value in this automaton's stage
	 */
	public void setStageNumForValue(int stage);
	/**
	 * Retrieve time-step of the value produce on this edge in the automaton functional stage this edge is part of.
	 * @return time step of value in the automaton functional stage this edge is part of.
	 */
	public int getStageNumForValue();
}
