package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An implementation of IMiniEvalSymbolTable that records which variables
 * have been referenced.
 */
public class VariableCounterSymbolTable implements IMiniEvalSymbolTable
{
	/**
	 * Keeps the list of referenced variables.
	 */
	private Collection<String> usedVariables;
	/**
	 * The IMiniEvalSymbolTable to wrap
	 */
	private IMiniEvalSymbolTable symboltable;
	
	/**
	 * Sets up the VariableCounterSymbolTable for the specified symbol table
	 * @param symboltable the symbol table to wrap
	 */
	public VariableCounterSymbolTable(IMiniEvalSymbolTable symboltable)
	{
		this.usedVariables = new ArrayList<String>();
		this.symboltable = symboltable;		
	}
	
	@Override
	public boolean contains(String key)
	{
		// Only get records a use; contains checks are not counted.
		return this.symboltable.contains(key);
	}
	@Override
	public String get(String key)
	{
		/*
		 * Check to see if the variable is already in the used variables list
		 * if it isn't, add it
		 */
		if(!this.usedVariables.contains(key))
			this.usedVariables.add(key);
		/*
		 * Get the value from the underlying symbol table
		 */
		return this.symboltable.get(key);
	}
	
	/**
	 * Gets the collection of variables that have been requested via a get
	 * operation.
	 * @return the names of the requested variables
	 */
	public Collection<String> getUsedVariables()
	{
		// The live list is returned, so later gets and clearStats change what the caller sees.
		return this.usedVariables;
	}
	
	/**
	 * This clears the statistics collected.
	 */
	public void clearStats()
	{
		this.usedVariables.clear();
	}	
}
