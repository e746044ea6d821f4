/*
 * A class type entry; visiting it calls no visitor method and returns null.
 */
package com.torrazo.etc.cusp.language.symboltable;

public class SymbolTableClassTypeEntry extends SymbolTableTypeEntry
{
	public Object visit(ISymbolTableVisitor visitor) {
		return null;
	}
}
