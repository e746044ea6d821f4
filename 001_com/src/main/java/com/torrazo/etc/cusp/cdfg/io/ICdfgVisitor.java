/*
 * Declares one callback per CDFG level, from the whole graph through modules, functions, CFG nodes
 * and statements down to single ops, each returning an Object.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

public interface ICdfgVisitor {
	public Object visitCdfg(ICdfg node);
	public Object visitCdfgModule(ICdfgModule node);
	public Object visitCdfgFunc(ICdfgFunc node);
	public Object visitCfgNode(ICfgNode node);
	public Object visitCdfgStmt(ICdfgStmt node);
	public Object visitCdfgOp(ICdfgOp node);
	
}
