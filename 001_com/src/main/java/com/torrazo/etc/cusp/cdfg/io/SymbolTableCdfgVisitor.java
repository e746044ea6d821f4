/*
 * Stores the CDFG's symbol table in st and pushes a scope named after each module and function for
 * the length of its visit, so overriding subclasses see the enclosing function's scope. visitCdfg
 * must be the entry point because it sets st.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

public class SymbolTableCdfgVisitor extends DefaultCdfgVisitor {
	public SymbolTable st;
	
	@Override
	public Object visitCdfg(ICdfg node) {
		st = node.getSymbolTable();
		return super.visitCdfg(node);			
	}
	
	@Override
	public Object visitCdfgModule(ICdfgModule node) {
		st.pushScope(node.getName());
		Object result = super.visitCdfgModule(node);
		st.popScope();
		return result;
	}

	@Override
	public Object visitCdfgFunc(ICdfgFunc node) {
		st.pushScope(node.getName());
		Object result = super.visitCdfgFunc(node);
		st.popScope();
		return result;		
	}
}
