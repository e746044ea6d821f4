/*
 * A variable entry that can also hold a link to an FU entry, set after construction; visitors
 * reach it through visitSymbolTableCoDefVarEntry.
 */
package com.torrazo.etc.cusp.language.symboltable;

public class SymbolTableCoDefVarEntry extends SymbolTableVarEntry {
	private SymbolTableFUEntry _fu;
	
	public SymbolTableFUEntry getCodefinedFu() {return _fu;}
	public void setCodefinedFu(SymbolTableFUEntry fu) {_fu = fu;}

	public SymbolTableCoDefVarEntry() {
		super();
	}
	
	public SymbolTableCoDefVarEntry(String name, SymbolTableTypeEntry type) {
		super(name, type);
	}

	public Object visit(ISymbolTableVisitor visitor) {
		return visitor.visitSymbolTableCoDefVarEntry(this);
	}
} /* end SymbolTableCoDefVarEntry */
