/*
 * Defines one visit method for the symbol table, two for scopes and one per entry class, each
 * returning Object. DefaultSymbolTableVisitor implements it: visitSymbolTable runs the type pass
 * on the root scope and then the variable pass. The variable pass recurses into child scopes
 * before handling the scope's own entries. Entries are reached through their own visit method.
 */
package com.torrazo.etc.cusp.language.symboltable;

public interface ISymbolTableVisitor {
	public Object visitSymbolTable(SymbolTable node);

	public Object visitSymbolTableVariableScope(SymbolTableScope node);

	public Object visitSymbolTableTypeScope(SymbolTableScope node);

	public Object visitSymbolTableArrayTypeEntry(SymbolTableArrayTypeEntry node);

	public Object visitSymbolTableBasicTypeEntry(SymbolTableBasicTypeEntry node);

	public Object visitSymbolTableFunctionTypeEntry(
			SymbolTableFunctionTypeEntry node);

	public Object visitSymbolTableFUTypeEntry(SymbolTableFUTypeEntry node);

	public Object visitSymbolTableCoDefVarEntry(SymbolTableCoDefVarEntry node);

	public Object visitSymbolTableFUEntry(SymbolTableFUEntry node);

	public Object visitSymbolTableLabelEntry(SymbolTableLabelEntry node);

	public Object visitSymbolTableSSAEntry(SymbolTableSSAEntry node);

	public Object visitSymbolTableTypedefEntry(SymbolTableTypedefEntry node);

	public Object visitSymbolTableVarEntry(SymbolTableVarEntry node);

	public Object visitSymbolTableFunctionEntry(
            SymbolTableFunctionEntry node);
}
