package com.torrazo.etc.cusp.language.symboltable;

/**
 * Double dispatch: each entry kind calls the matching visitor method.
 */
public interface ISymbolTableEntry {
	/**
	 * visit this entry with the given visitor.
	 */
	public Object visit(ISymbolTableVisitor visitor);
}
