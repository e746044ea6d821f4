package com.torrazo.etc.cusp.language.symboltable;

/**
 * A visitor that does nothing, meant to be overridden only for the entry kinds a subclass needs.
 */
public class DefaultSymbolTableVisitor implements ISymbolTableVisitor {

	/**
	 * Visit a symbol table. This will also perform a type and variable visit of
	 * all scopes in the root, and its children.
	 */
	public Object visitSymbolTable(SymbolTable node) {
		SymbolTableScope rootScope = node.getRootScope();
		// The type entries of the root scope are visited before any variable entries.
		visitSymbolTableTypeScope(rootScope);
		visitSymbolTableVariableScope(rootScope);
		return null;
	}

	/**
	 * Visit only the type entries of the scope.
	 */
	public Object visitSymbolTableTypeScope(SymbolTableScope node) {
		// Only the given scope is visited here, not its children.
		SymbolTableEntry entries[] = node.getEntries();

		for (int i = 0; i < entries.length; i++) {
			SymbolTableEntry entry = entries[i];
			if (entry instanceof SymbolTableTypeEntry) {
				entry.visit(this);
			}
		}
		return null;
	}

	/**
	 * Visit only the non-type entries of a scope. Before touching the scope
	 * itself, all child scopes are visited (depth first scope visiting).
	 */
	public Object visitSymbolTableVariableScope(SymbolTableScope node) {
		// always visit child scopes before visiting the current
		int numChildren = node.getChildScopes();
		// Post-order: the innermost scopes finish before their parents.
		for (int i = 0; i < numChildren; i++) {
			visitSymbolTableVariableScope(node.getChildScope(i));
		}

		// then visit the current node
		SymbolTableEntry[] entries = node.getEntries();
		for (int i = 0; i < entries.length; i++) {
			SymbolTableEntry entry = entries[i];
			// Every entry that is not a type entry is visited here, so the two scope visits
			// together cover each entry once.
			if (!(entry instanceof SymbolTableTypeEntry)) {
				entry.visit(this);
			}
		}
		return null;
	}

	/**
	 * Each handler returns null and does not descend further.
	 */
	public Object visitSymbolTableArrayTypeEntry(SymbolTableArrayTypeEntry node) {
		return null;
	}

	public Object visitSymbolTableBasicTypeEntry(SymbolTableBasicTypeEntry node) {
		return null;
	}

	public Object visitSymbolTableCoDefVarEntry(SymbolTableCoDefVarEntry node) {
		return null;
	}

	public Object visitSymbolTableFUEntry(SymbolTableFUEntry node) {
		return null;
	}

	public Object visitSymbolTableFunctionEntry(SymbolTableFunctionEntry node) {
		return null;
	}

	public Object visitSymbolTableFunctionTypeEntry(
			SymbolTableFunctionTypeEntry node) {
		return null;
	}

	public Object visitSymbolTableFUTypeEntry(SymbolTableFUTypeEntry node) {
		return null;
	}

	public Object visitSymbolTableLabelEntry(SymbolTableLabelEntry node) {
		return null;
	}

	public Object visitSymbolTableSSAEntry(SymbolTableSSAEntry node) {
		return null;
	}

	public Object visitSymbolTableTypedefEntry(SymbolTableTypedefEntry node) {
		return null;
	}

	public Object visitSymbolTableVarEntry(SymbolTableVarEntry node) {
		return null;
	}

}
