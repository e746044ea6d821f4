/*
 * Represents one operation node of a control data flow graph, holding the called function entry,
 * ordered lists of incoming and outgoing edges, target variables, a bound FU, the owning statement
 * and per-block schedule steps. Edges link ops as producer and consumer, and the remove methods
 * also clear that edge's matching end. The change methods build an altered copy of the function
 * entry, register it with the symbol table and FUs, then swap it in. isTreePure walks producers
 * through in-edges, and applyAttribToTree hands each in-edge the attribute.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.LinkedList;

/**
 * Datastructure representing an operation in the Control Data Flow Graph.
 */
public class CdfgOp extends CdfgAttributed implements ICdfgOp {
	/**
	 * One counter is shared by every instance and gives unique default ids: the first op is
	 * "op_100", the next "op_101", and so on.
	 */
	private static int _cnt = 100;
	private String _text = "Not Initialized";
	private SymbolTableFunctionEntry _method;
	/**
	 * Edges are kept in insertion order, which setInEdge and setOutEdge preserve by replacing at
	 * the same index.
	 */
	private LinkedList _inEdges; // LinkedList<ICdfgEdge>
	private LinkedList _outEdges;
	private String _id;
	private SymbolTableVarEntry _target;
	private int _type = 1;
	private SymbolTableSSAEntry _ssaTarget;
	private Location _location;
	private SymbolTableFUEntry _boundFU;
	private ICdfgStmt _stmt;
	private Throwable _creationStackTrace;
	/**
	 * Both steps stay -1 until a schedule sets them.
	 */
	private int _issueTimeStepInBlock;
	private int _completeTimeStepInBlock;

	public CdfgOp() {
		_id = "op_" + _cnt++;
		_inEdges = new LinkedList();
		_outEdges = new LinkedList();
		_issueTimeStepInBlock = -1;
		_completeTimeStepInBlock = -1;
	}

	public String getString() {
		return _text;
	}

	public void setString(String text) {
		_text = text;
	}

	public SymbolTableFunctionEntry getMethod() {
		return _method;
	}

	public void setMethod(SymbolTableFunctionEntry method) {
		_method = method;
	}

	public ICdfgEdge newOutEdge() {
		CdfgEdge e = new CdfgEdge();
		_outEdges.add(e);
		return e;
	}

	public void addOutEdge(ICdfgEdge edge) {
		_outEdges.add(edge);
	}

	public ICdfgEdge[] getOutEdges() {
		// toArray builds a new array each call, so changing the returned array leaves the op's
		// list as it was.
		return (CdfgEdge[]) _outEdges.toArray(new CdfgEdge[0]);
	}

	public void addInEdge(ICdfgEdge e) {
		_inEdges.add(e);
	}

	public ICdfgEdge[] getInEdges() {
		return (ICdfgEdge[]) _inEdges.toArray(new CdfgEdge[0]);
	}

	public String getId() {
		return _id;
	}

	public void setId(String string) {
		_id = string;
	}

	public SymbolTableVarEntry getTarget() {
		return _target;
	}

	public void setTarget(SymbolTableVarEntry var) {
		_target = var;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	/**
	 * Only the first matching entry is removed, but the edge's consumer is set to null even if it
	 * was not in the list.
	 */
	public void removeInEdge(ICdfgEdge inEdge) {
		_inEdges.remove(inEdge);
		inEdge.setConsumer(null);
	}

	public void removeOutEdge(ICdfgEdge outEdge) {
		_outEdges.remove(outEdge);
		outEdge.setProducer(null);
	}

	/**
	 * Swaps the edge in the same slot so operand order is kept; nothing happens if fromEdge is
	 * absent, and toEdge's consumer is not changed here.
	 */
	public void setInEdge(ICdfgEdge fromEdge, ICdfgEdge toEdge) {
		int n = _inEdges.indexOf(fromEdge);
		if (n >= 0)
			_inEdges.set(n, toEdge);
	}

	public void setOutEdge(ICdfgEdge fromEdge, ICdfgEdge toEdge) {
		int n = _outEdges.indexOf(fromEdge);
		if (n >= 0)
			_outEdges.set(n, toEdge);
	}

	/**
	 * Unlike removeInEdge, this leaves the removed edges' consumer and producer ends untouched.
	 */
	public void unsafeRemoveInEdges() {
		_inEdges.clear();
	}

	public void unsafeRemoveOutEdges() {
		_outEdges.clear();
	}

	public void setSSATarget(SymbolTableSSAEntry ssa) {
		_ssaTarget = ssa;
	}

	public SymbolTableSSAEntry getSSATarget() {
		return _ssaTarget;
	}

	public Location getLocation() {
		return _location;
	}

	public void setLocation(Location l) {
		_location = l;
	}

	public SymbolTableFUEntry getBoundFU() {
		return _boundFU;
	}

	public void setBoundFU(SymbolTableFUEntry fu) {
		_boundFU = fu;
	}

	/**
	 * The index advances only when nothing was removed, because removal shifts later items down;
	 * for [dfa, dfa, data] it removes at 0 twice, keeps data, then stops at 1.
	 */
	public void removeDFAEdges() {
		int i = 0;
		while (i < _inEdges.size()) {
			if (((ICdfgEdge) _inEdges.get(i)).isDFA()) {
				_inEdges.remove(i);
				continue;
			}
			++i;
		}
		i = 0;
		while (i < _outEdges.size()) {
			if (((ICdfgEdge) _outEdges.get(i)).isDFA()) {
				_outEdges.remove(i);
				continue;
			}
			++i;
		}
	}

	public ICdfgStmt getStmt() {
		return _stmt;
	}

	public void setStmt(ICdfgStmt s) {
		_stmt = s;
	}

	/**
	 * The copy gets a fresh id, no edges and unset schedule steps; the other fields refer to the
	 * same entries as this op.
	 */
	public ICdfgOp copy() {
		ICdfgOp op = new CdfgOp();
		op.setBoundFU(this.getBoundFU());
		op.setLocation(this.getLocation());
		op.setMethod(this.getMethod());
		op.setSSATarget(this.getSSATarget());
		op.setStmt(this.getStmt());
		op.setString(this.getString());
		op.setTarget(this.getTarget());
		op.setType(this.getType());
		op.copyAttribs(this.getAttribs());
		return op;
	}

	/**
	 * Change the return type of this op.
	 *
	 * name and everything else remains the same.
	 *
	 * @param returnType
	 */
	public void changeReturnType(SymbolTableTypeEntry returnType) {
		// The function entry and its type are both cloned before the return type is changed, so
		// the edit is made on copies.
		SymbolTableFunctionEntry func = (SymbolTableFunctionEntry) getMethod().clone();
		func.setType((SymbolTableFunctionTypeEntry) func.getType().clone());
		func.getType().setSubType(returnType);
		// The type returned by the module's symbol table replaces the cloned type on the new
		// entry.
		func.setType((SymbolTableFunctionTypeEntry) this.getStmt().getNode().getFunc()
				.getModule().getCdfg().getSymbolTable().addType(func.getType()));
		// When an FU is bound, the entry is also added to that FU's type, and the entry it returns
		// is used from here on.
		if (getBoundFU() != null) {
			func = getBoundFU().getFuType().addMethod(func);
		}
		func = func.getType().getFU().addMethod(func);
		this.setMethod(func);
	}

	/**
	 * Change the type of one of the arguments, given by arg; 0 is the first argument.
	 *
	 * @param argType
	 * @param arg
	 */
	public void changeArgType(SymbolTableTypeEntry argType, int arg) {
		// arg counts from 0, so changing the first parameter passes 0.
		SymbolTableFunctionEntry func = (SymbolTableFunctionEntry) getMethod().clone();
		func.setType((SymbolTableFunctionTypeEntry) func.getType().clone());
		func.getType().setArg(arg, argType);
		func.setType((SymbolTableFunctionTypeEntry) this.getStmt().getNode().getFunc()
				.getModule().getCdfg().getSymbolTable().addType(func.getType()));
		if (getBoundFU() != null) {
			func = getBoundFU().getFuType().addMethod(func);
		}
		func = func.getType().getFU().addMethod(func);
		this.setMethod(func);
	}

	/**
	 * Only the name changes; unlike the other change methods the type is not re-registered and no
	 * bound FU is updated.
	 */
	public void changeFunctionName(String name) {
		SymbolTableFunctionEntry func = (SymbolTableFunctionEntry) getMethod().clone();
		func.setFunctionName(name);
		func = func.getType().getFU().addMethod(func);
		this.setMethod(func);
	}

	public void printCreationStackTrace() {
		System.err.println("Creation Stack Trace for CdfgOp " + getId());
		if (_creationStackTrace == null) {
			System.err.println("No stack trace Available");
		} else {
			_creationStackTrace.printStackTrace();
		}
	}

	/**
	 * Pure only if this op's function type is pure and every producer reached through in-edges is
	 * also tree pure; edges with no producer are skipped.
	 */
	public boolean isTreePure() {
		if (!getMethod().getType().isPure()) {
			return false;
		}

		ICdfgEdge[] inEdges = this.getInEdges();
		for (int i = 0; i < inEdges.length; ++i) {
			if (inEdges[i].getProducer() == null) {
				continue;
			}
			if (!inEdges[i].getProducer().isTreePure()) {
				return false;
			}
		}

		return true;
	}

	/**
	 *  Return true if this is a cast that casts to itself. Example
	 *  int ->SetInt-> int ->CAST[int]-> int.
	 * */
	public boolean isStraightCast() {
		// Any op whose string is not "cast" is rejected; otherwise the return type is compared
		// with the first argument type.
		if (!getString().equals("cast")) {
			return false;
		}
		SymbolTableFunctionTypeEntry meth = getMethod().getType();
		return meth.getSubType().equals(meth.getArg(0));
	}

	public void applyAttribToTree(String key, String value) {
		// The attribute is set on this op first, then each in-edge is given the same key and
		// value.
		setAttrib(key, value);
		ICdfgEdge[] inEdges = this.getInEdges();
		for (int i = 0; i < inEdges.length; ++i) {
			inEdges[i].applyAttribToTree(key, value);
		}
	}

	/**
	 * Returns -1 until setCompletionTimeStepInBlock is called.
	 */
	public int getCompletionTimeStepInBlock() {
		return _completeTimeStepInBlock;
	}

	public int getIssueTimeStepInBlock() {
		return _issueTimeStepInBlock;
	}

	public void setCompletionTimeStepInBlock(int step) {
		_completeTimeStepInBlock = step;
	}

	public void setIssueTimeStepInBlock(int step) {
		_issueTimeStepInBlock = step;
	}
}
