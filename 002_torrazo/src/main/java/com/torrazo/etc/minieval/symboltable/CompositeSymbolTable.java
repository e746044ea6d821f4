package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A symbol table implementation that merges multiple symbol tables or other
 * similar objects.  Queries are searched for, in-order, on all the provided
 * args.
 */
public class CompositeSymbolTable implements IMiniEvalSymbolTable
{
	/**
	 * The list of symbol tables
	 */
	private List<IMiniEvalSymbolTable> tables;

	/**
	 * Creates an empty composite symbol table
	 */
	public CompositeSymbolTable()
	{
		this.tables = new ArrayList<IMiniEvalSymbolTable>();
	}

	/**
	 * This method adds a symbol table to the list of symbol tables
	 *
	 * @param table
	 * 			The IMiniEvalSymbolTable to add to the composite table
	 */
	public void add(IMiniEvalSymbolTable table)
	{
		this.tables.add(table);
	}
	
	/**
	 * True if any added table holds the key.
	 */
	@Override
	public boolean contains(String key)
	{
		for (IMiniEvalSymbolTable symboltable : this.tables) {
			if (symboltable.contains(key))
				return true;
		}
		return false;
	}

	@Override
	public String get(String key)
	{
		for (IMiniEvalSymbolTable symboltable : this.tables) {
			// The first table holding the key wins, so tables added earlier shadow later ones for
			// the same key.
			if (symboltable.contains(key))
				return symboltable.get(key);
		}
		// Null only when no table holds the key.
		return null;
	}

}
