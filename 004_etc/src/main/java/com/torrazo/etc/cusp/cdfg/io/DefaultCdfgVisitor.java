/*
 * Walks a CDFG from top to bottom: modules, then functions, then CFG nodes, then statements, then
 * ops. Within a function, visitLayout visits the nodes depth-first and in pre-order, following
 * true and always edges before all other edges, and visits each node once. visitCdfgOp does
 * nothing by default, so a subclass overrides the levels it cares about. Every visit method
 * returns null.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An implementation of the ICdfgVisitor interface to make it easier for
 * cdfg visitors to find their way around the places they actually care
 * about
 */
public class DefaultCdfgVisitor implements ICdfgVisitor {
	/**
	 * When true, ops are read with getOps(), otherwise with getOpsIterable(); the no-argument
	 * constructor sets it to true.
	 */
	private boolean _modifiable;
	
	public DefaultCdfgVisitor() {
		_modifiable = true;
	}
	
	public DefaultCdfgVisitor(boolean modifiable) {
		_modifiable = modifiable;
	}

	public Object visitCdfg(ICdfg node) {
		for ( ICdfgModule module : node.getModules() ) {
			visitCdfgModule(module);
		}
		
		return null;
	}

	public Object visitCdfgModule(ICdfgModule node) {
		ICdfgFunc[] funcs = node.getFuncs();
		for ( ICdfgFunc func : funcs ) {
			visitCdfgFunc(func);
		}
		
		return null;
	}

	/**
	 * Each node of the function is used as a start point, so nodes that cannot be reached from
	 * earlier nodes are still visited. nodesInFunc keeps the walk inside this function.
	 */
	public Object visitCdfgFunc(ICdfgFunc node) {
		ICfgNode[] nodes = node.getCfgNodes();
		
		Set<ICfgNode> nodesInFunc = new HashSet<ICfgNode>(Arrays.asList(nodes));
		Set<ICfgNode> visited = new HashSet<ICfgNode>();
		
		for ( int i=0; i<nodes.length; ++i ) {
			ICfgNode subNode = nodes[i];
			visitLayout(subNode, visited, nodesInFunc);
		}
		
		return null;
	}
	
	/**
	 * Null consumers and nodes of other functions are ignored. Since visited.add returns false for
	 * a node seen before, cycles stop. For example, if A has a false edge to B and a true edge to
	 * C, the order is A, then C and all of its successors, then B.
	 */
	public void visitLayout(ICfgNode node, Set<ICfgNode> visited, Set<ICfgNode> nodesInFunc) {
		if (node == null) return;
		if (!nodesInFunc.contains(node)) return;
		
		if (!visited.add(node)) return;
		
		visitCfgNode(node);
		
		ICfgEdge[] edges = node.getOutEdges();
		
		for ( int i=0; i<edges.length; ++i ) {
			ICfgEdge candidate = edges[i];
			if ( candidate.getKind() == ICfgEdgeKind.CTRLTRUE ||
					candidate.getKind() == ICfgEdgeKind.ALWAYS )
				visitLayout(candidate.getConsumer(), visited, nodesInFunc);
		}
		
		for ( int i=0; i<edges.length; ++i ) {
			ICfgEdge candidate = edges[i];
			if ( candidate.getKind() != ICfgEdgeKind.CTRLTRUE &&
					candidate.getKind() != ICfgEdgeKind.ALWAYS )
				visitLayout(candidate.getConsumer(), visited, nodesInFunc);
		}
	}
	
	public Object visitCfgNode(ICfgNode node) {
		for ( ICdfgStmt stmt : node.getStmts() )
			visitCdfgStmt(stmt);
		
		return null;
	}

	public Object visitCdfgStmt(ICdfgStmt node) {
		if (_modifiable) {
			for ( ICdfgOp op : node.getOps() )
				visitCdfgOp(op);
		} else {
			for ( ICdfgOp op : node.getOpsIterable() )
				visitCdfgOp(op);
		}
		
		return null;
	}

	/**
	 * Hook for subclasses; the default does nothing.
	 */
	public Object visitCdfgOp(ICdfgOp node) {
		return null;
	}
}
