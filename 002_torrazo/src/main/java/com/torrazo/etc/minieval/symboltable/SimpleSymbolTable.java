package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.Map;

/**
 * A simple symbol table that wraps a map of String,String elements
 */
public class SimpleSymbolTable implements IMiniEvalSymbolTable
{
	
	/**
	 * The map that is getting wrapped
	 */
	Map<String,String> symbols;
	
	/**
	 * The constructor that take the map to wrap
	 * @param symbols the map that is getting wrapped
	 */
	public SimpleSymbolTable(Map<String,String> symbols)
	{
		// A null map is allowed; the table then behaves as empty.
		this.symbols = symbols;	
	}

	/**
	 * Checks to see if the specifed symbol is contained in the map.
	 */
	@Override
	public boolean contains(String key)
	{
		// With a null map no key is present.
		if(symbols != null)
			return symbols.containsKey(key);
		return false;
	}

	/**
	 * Gets the symbol value for the specified symbol name if it exists, null
	 * otherwise.
	 */
	@Override
	public String get(String key)
	{
		if(symbols != null)
			return symbols.get(key);
		return null;
	}

}
