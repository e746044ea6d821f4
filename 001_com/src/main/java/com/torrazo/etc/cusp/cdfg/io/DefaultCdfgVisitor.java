/*
 * Walks a CDFG top-down: modules, then functions, then each function's CFG nodes in depth-first
 * layout order, then statements, then ops. Each visit method only descends and returns null.
 * Subclasses override the levels they need and call super to keep the walk going. visitCdfgOp is
 * the leaf and does nothing.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DefaultCdfgVisitor implements ICdfgVisitor {

	public Object visitCdfg(ICdfg node) {
		ICdfgModule modules[] = node.getModules();
		for (int i = 0; i < modules.length; i++) {
			visitCdfgModule(modules[i]);
		}
		return null;
	}

	public Object visitCdfgModule(ICdfgModule node) {
		ICdfgFunc funcs[] = node.getFuncs();
		for (int i = 0; i < funcs.length; i++) {
			ICdfgFunc func = funcs[i];
			visitCdfgFunc(func);
		}
		return null;
	}

	public Object visitCdfgFunc(ICdfgFunc node) {
		ICfgNode nodes[] = node.getCfgNodes();
		// nodesInFunc keeps the walk inside this function even where edges lead elsewhere, and
		// visited makes sure each node is handled once; starting from every node also reaches
		// nodes that no edge leads to.
		Set<ICfgNode> nodesInFunc = new HashSet<>(Arrays.asList(nodes));
		Set<ICfgNode> visited = new HashSet<>();
		for (int i = 0; i < nodes.length; i++) {
			ICfgNode subNode = nodes[i];
			visitLayout(subNode, visited, nodesInFunc);
		}
		return null;
	}

	public void visitLayout(ICfgNode node, Set<ICfgNode> visited, Set<ICfgNode> nodesInFunc) {
		if (node == null) {
			return;
		}
		if (!nodesInFunc.contains(node)) {
			return;
		}
		if (!visited.add(node)) {
			return;
		}
		visitCfgNode(node);
		// Consumers of out-edges of type 0 or 2 are followed before all others, so those
		// successors, and everything reachable from them, are visited first.
		ICfgEdge edges[] = node.getOutEdges();
		for (int i = 0; i < edges.length; i++) {
			ICfgEdge candidate = edges[i];
			if (candidate.getType() == 0
					|| candidate.getType() == 2)
				visitLayout(candidate.getConsumer(), visited, nodesInFunc);
		}
		for (int i = 0; i < edges.length; i++) {
			ICfgEdge candidate = edges[i];
			if (candidate.getType() != 0
					&& candidate.getType() != 2)
				visitLayout(candidate.getConsumer(), visited, nodesInFunc);
		}
	}

	public Object visitCfgNode(ICfgNode node) {
		ICdfgStmt stmts[] = node.getStmts();
		for (int i = 0; i < stmts.length; i++) {
			ICdfgStmt stmt = stmts[i];
			visitCdfgStmt(stmt);
		}
		return null;
	}

	public Object visitCdfgStmt(ICdfgStmt node) {
		ICdfgOp ops[] = node.getOps();
		for (int i = 0; i < ops.length; i++) {
			ICdfgOp op = ops[i];
			visitCdfgOp(op);
		}
		return null;
	}

	public Object visitCdfgOp(ICdfgOp node) {
		return null;
	}
}
