package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.controlflow.DominatorBuilder;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Lower SSA into non-SSA by inserting copy statements in appropriate places of
 * the control flow.
 * <br>
 * Optionally removes phiOps from the IR.
 */
public class SSADestructor extends ErrorCollectedPass implements ICdfgPass {
	private static final boolean DBG = false;

	// dominator tree
	private Hashtable<ICfgNode, Set<ICfgNode>> domTree;
	// Stack of the current versions for each program variable
	private Map<CdfgVariable, LinkedList<CdfgVariable>> varStack = new HashMap<CdfgVariable, LinkedList<CdfgVariable>>();
	/**
	 * When this is true, phi statements are removed and real copies are placed at the end of
	 * predecessor blocks.
	 */
	private boolean removePhiOps = false;
	// Flag to indicate whether the cdfg was changed
	private boolean changed;

	public SSADestructor() {
	}

	public SSADestructor(boolean replacePhiOps) {
		this.removePhiOps = replacePhiOps;
	}

	@Override
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Out-Of-SSA Pass");

		// compute the dominators for every CFG node
		DominatorBuilder domBuilder = new DominatorBuilder();
		// Immediate dominators have to be computed before buildDominatorTree reads
		// getImmedDominator.
		domBuilder.runPass(cdfg);

		// changed is shared between copy insertion and variable resetting, so runPass returns true
		// if either one modified the IR.
		changed = false;
		for (ICdfgModule mod : cdfg.getModules()) {
			for (ICdfgThread thread : mod.getThreads()) {
				for (ICdfgFunc func : thread.getOverlays()) {
					// build the dominator tree
					buildDominatorTree(func.getRootNode(), new HashSet<ICfgNode>());
					// insert the copy statements
					insertCopyStmts(func.getRootNode());
					//Remove the phi-ops stmts once every block has placed its copies
					if (removePhiOps) {
						for (ICfgNode node : func.getCfgNodes())
							removePhiOpStmts(node);
					}
				}
			}
		}

		/* Reset the SSA state of the original variables in the IR */
		if (removePhiOps) {
			for (ICdfgModule mod : cdfg.getModules()) {
				for (ICdfgThread thread : mod.getThreads()) {
					// A single set per thread means a variable shared by several overlays is reset
					// only once.
					Set<CdfgVariable> removedVars = new HashSet<CdfgVariable>();
					for (ICdfgFunc func : thread.getOverlays()) {
						removeOriginalVars(func, removedVars);
					}
				}
			}
		}

		DataFlowAnalysis dfa = new DataFlowAnalysis();
		dfa.runPass(cdfg);

		log.fine("Finished Out-Of-SSA Pass");
		return changed;
	}

	/*************************************************************************/
	/*                 PRIVATE METHODS                                       */
	/*************************************************************************/

	private void insertCopyStmts(ICfgNode node) {
		// This records which variables this node pushed, so exactly those stacks are popped after
		// the subtree is finished.
		Set<CdfgVariable> pushed = new LinkedHashSet<CdfgVariable>();
		// replace all variable uses with version on top of the appropriate stack
		replaceUses(node);

		scheduleCopies(node, pushed);
		// recursively call the method for all the children in the dominator tree
		Set<ICfgNode> children = domTree.get(node);
		if (children != null) {
			for (ICfgNode child : children)
				insertCopyStmts(child);
		}
		// clean up the stack
		for (CdfgVariable var : pushed)
			varStack.get(var).removeLast();
		pushed.clear();
	}

	/** Schedule the copies */
	private void scheduleCopies(ICfgNode node, Set<CdfgVariable> pushed) {
		// Collect the copy pairs from the phi-ops in the successors
		Set<Pair<CdfgVariable, CdfgVariable>> copySet = new HashSet<Pair<CdfgVariable, CdfgVariable>>();
		Set<Pair<CdfgVariable, CdfgVariable>> workSet = new HashSet<Pair<CdfgVariable, CdfgVariable>>();
		Set<CdfgVariable> phiInput = new HashSet<CdfgVariable>();
		Map<CdfgVariable, ICdfgOp> phiOutput = new HashMap<CdfgVariable, ICdfgOp>();
		Map<CdfgVariable, CdfgVariable> varMap = new HashMap<CdfgVariable, CdfgVariable>();
		for (ICfgEdge outEdge : node.getOutEdgesIterable()) {
			ICfgNode succ = outEdge.getConsumer();
			// collect all the variables that are to be copied and their destinations
			for (ICdfgStmt stmt : succ.getStmts()) {
				for (ICdfgOp op : stmt.getOpsIterable()) {
					// if the operator is a phi-op, then check if the input edge is
					// a variable live at the end of the current bb
					if (op.getClangOp() == ClangOpKind.PHI) {
						// Only phi inputs live at the end of this block come from this
						// predecessor. A self copy (x = x) is skipped.
						for (ICdfgEdge inArgEdge : op.getInEdgesIterable()) {
							if (node.isLiveAtEnd(inArgEdge.getVariable())
									&& inArgEdge.getVariable() != op.getTargets()[0]) {
								Pair<CdfgVariable, CdfgVariable> srcDst = new Pair<CdfgVariable, CdfgVariable>(
										inArgEdge.getVariable(), op.getTargets()[0]);
								copySet.add(srcDst);
								phiInput.add(inArgEdge.getVariable());
								phiOutput.put(op.getTargets()[0], op);
								varMap.put(srcDst.getFirst(), srcDst.getFirst());
								varMap.put(srcDst.getSecond(), srcDst.getSecond());
							}
						}
					}
				}
			}
		}

		// Move pairs whose destination is not used as a phi input to the work set
		Iterator<Pair<CdfgVariable, CdfgVariable>> iter = copySet.iterator();
		// A destination that no phi reads as input can be written straight away without losing a
		// value.
		while (iter.hasNext()) {
			Pair<CdfgVariable, CdfgVariable> srcDst = iter.next();
			if (!phiInput.contains(srcDst.getSecond())) {
				workSet.add(srcDst);
				iter.remove();
			}
		}

		// Phase 1: Schedule the pairs in the work set
		// Phase 2: Break a remaining cycle in the copy set using a temporary
		// Both phases are performed in the same loop
		while (!workSet.isEmpty() || !copySet.isEmpty()) {
			// Phase 1
			while (!workSet.isEmpty()) {
				// remove the pair from workSet and also remove all pairs from copySet
				// whose destination is the current source
				Iterator<Pair<CdfgVariable, CdfgVariable>> iter1 = workSet.iterator();
				// Pairs in workSet have a destination that no pending copy still reads, so
				// emitting this copy overwrites nothing another copy still needs.
				Pair<CdfgVariable, CdfgVariable> srcDst = iter1.next();
				CdfgVariable dst = srcDst.getSecond();
				CdfgVariable src = srcDst.getFirst();
				//if destination of the copy is live at end of the current node, 
				//we create a new copy stmt and update the stack for that variable
				if (node.isLiveAtEnd(dst)) {
					// copy
					CdfgVariable temp = new CdfgVariable(new CdfgVariable(dst.getType()));
					ICfgNode dstNode = phiOutput.get(dst).getStmt().getNode();
					insertStmt(dst, temp, getLastPhiStmt(dstNode));
					pushOnStack(temp, dst, pushed);
				}

				// insert the copy at the end of the current basic block
				if (removePhiOps) {
					ICdfgStmt[] stmts = node.getStmts();
					// varMap tracks where each source's value currently lives. After a temporary
					// was taken in phase 2, the copy reads from the temporary, not from the
					// overwritten variable.
					insertStmt(varMap.get(src), dst, stmts[stmts.length - 1]);
					varMap.put(src, dst);
				}

				// Once src has been read, copies that write src no longer conflict and can be
				// handled. movePairsFromCopyToWork moves them from copySet to workSet, so only a
				// pair still left in copySet is reached through phase 2.
				movePairsFromCopyToWork(src, copySet, workSet);
				workSet.remove(srcDst);
			}
			// Phase 2
			if (!copySet.isEmpty()) {
				Iterator<Pair<CdfgVariable, CdfgVariable>> iter1 = copySet.iterator();
				Pair<CdfgVariable, CdfgVariable> srcDst = iter1.next();
				CdfgVariable dst = srcDst.getSecond();
				CdfgVariable temp = new CdfgVariable(dst.getType());
				ICdfgStmt[] stmts = node.getStmts();
				insertStmt(dst, temp, stmts[stmts.length - 1]);
				varMap.put(dst, temp);
				workSet.add(srcDst);
				copySet.remove(srcDst);
			}
		}
	}

	private ICdfgStmt insertStmt(CdfgVariable src, CdfgVariable dst, ICdfgStmt stmt) {
		// getLastPhiStmt returns null for a node with no statements or no phi, and in that case
		// the copy is silently not inserted.
		if (stmt == null)
			return null;

		ICfgNode node = stmt.getNode();
		ICdfgStmt copyStmt = null;
		// A test operation has to stay the last statement of the block, so a copy placed there
		// goes before it. Any other statement gets the copy after it.
		if (stmt.getRootOp().getClangOp() == ClangOpKind.TEST_OP_NAME)
			copyStmt = node.newStmtBefore(stmt, stmt.getLocation());
		else
			copyStmt = node.newStmtAfter(stmt, stmt.getLocation());

		CdfgHelper.createAssignOp(copyStmt, dst, src, stmt.getLocation());
		changed = true;
		// The return value is always null, and callers ignore it.
		return null;
	}

	/**
	 * Build the dominator tree from the immediate dominators.
	 * 
	 * @param node
	 *          The node to start from
	 * @param seenAlready
	 *          Hashset containing nodes that has been visited already, used to
	 *          break the recursion.
	 */
	private void buildDominatorTree(ICfgNode node, Set<ICfgNode> seenAlready) {
		// initialize the dominator tree
		if (domTree == null)
			domTree = new Hashtable<ICfgNode, Set<ICfgNode>>();

		// The CFG can contain loops, so each node is visited only once.
		if (seenAlready.contains(node))
			return;

		// mark the node as visited
		seenAlready.add(node);

		ICfgNode parent = node.getImmedDominator();
		Set<ICfgNode> children;

		// Remove and re-put keep one child set per parent, so a parent reached from several
		// successors gathers all its children.
		if (domTree.containsKey(parent)) {
			children = domTree.get(parent);
			domTree.remove(parent);
		} else
			children = new HashSet<ICfgNode>();

		children.add(node);
		// A node that is its own immediate dominator (the root) is not recorded as its own child,
		// which keeps insertCopyStmts from recursing forever.
		if (parent != node)
			domTree.put(parent, children);

		// recurse through all the successors
		ICfgEdge[] outEdges = node.getOutEdges();
		for (int i = 0; i < outEdges.length; i++) {
			if (outEdges[i].getConsumer() == null)
				log.upset("Conumer of the control edge is null");
			buildDominatorTree(outEdges[i].getConsumer(), seenAlready);
		}
	}

	private void replaceUses(ICfgNode node) {
		// for all statements in the current node
		for (ICdfgStmt stmt : node.getStmts()) {
			// for all operators in the current statement
			for (ICdfgOp op : stmt.getOpsIterable()) {
				// for all input edges to the current operator
				for (ICdfgEdge edge : op.getInEdgesIterable()) {
					// if a stack for this variable exists, replace the use with
					// its current version
					if (edge.getVariable() != null) {
						if (varStack.containsKey(edge.getVariable())) {
							LinkedList<CdfgVariable> stack = varStack.get(edge.getVariable());
							// if the last variable in the stack does not equal the current
							// variable then there is a current version of the variable, replace it
							if (stack.getLast() != edge.getVariable())
								edge.setVariable(stack.getLast());
						}
						// if the variable is not in the map, initialize its stack
						else {
							LinkedList<CdfgVariable> stack = new LinkedList<CdfgVariable>();
							stack.add(edge.getVariable());
							varStack.put(edge.getVariable(), stack);
						}
					}
				}
			}
		}
	}

	private void movePairsFromCopyToWork(CdfgVariable var,
			Set<Pair<CdfgVariable, CdfgVariable>> copySet,
			Set<Pair<CdfgVariable, CdfgVariable>> workSet) {
		for (Pair<CdfgVariable, CdfgVariable> srcDst : (Pair<CdfgVariable, CdfgVariable>[]) copySet
				.toArray(new Pair[copySet.size()]))
			if (var == srcDst.getSecond()) {
				copySet.remove(srcDst);
				workSet.add(srcDst);
			}
	}

	private ICdfgStmt getLastPhiStmt(ICfgNode node) {
		ICdfgStmt[] stmts = node.getStmts();
		ICdfgStmt phiStmt = null;
		if (stmts.length == 0) {
			log.upset("Node " + node.getId() + " is an empty node", node.getLocation());
			return null;
		}
		for (int i = 0; i < stmts.length; i++) {
			ICdfgOp rootOp = stmts[i].getRootOp();
			if (rootOp != null && rootOp.getClangOp() == ClangOpKind.PHI)
				phiStmt = stmts[i];
		}
		if (phiStmt == null) {
			log.upset("Node " + node.getId() + " does not have any phiOp statement",
					node.getLocation());
		}
		return phiStmt;
	}

	private void pushOnStack(CdfgVariable tmp, CdfgVariable dst, Set<CdfgVariable> pushed) {
		if (!varStack.containsKey(dst))
			varStack.put(dst, new LinkedList<CdfgVariable>());
		varStack.get(dst).addLast(tmp);
		pushed.add(dst);
	}

	private void removePhiOpStmts(ICfgNode node) {
		for (ICdfgStmt stmt : node.getStmts()) {
			ICdfgOp rootOp = stmt.getRootOp();
			if (rootOp != null && rootOp.getClangOp() == ClangOpKind.PHI) {
				// The phi is detached from its inputs, and its out edges lose their producer and
				// are marked for dataflow to recompute. The DataFlowAnalysis run at the end of
				// runPass then rebuilds the dataflow.
				rootOp.removeInEdges();
				for (ICdfgEdge edge : rootOp.getOutEdges()) {
					edge.changeProducer(null);
					edge.setDFA(false);
				}
				node.removeStmt(stmt);
			}
		}
	}

	/** Resets the SSA state of all non-constant, non-volatile variables used or
	 * defined in the function.
	 */
	private void removeOriginalVars(ICdfgFunc func, Set<CdfgVariable> removedVars) {
		for (ICfgNode node : func.getCfgNodes()) {
			for (ICdfgStmt stmt : node.getStmts()) {
				for (ICdfgOp op : stmt.getOpsIterable())
					removeOriginalVars(op, removedVars);
			}

		}
	}

	private void removeOriginalVars(ICdfgOp op, Set<CdfgVariable> removedVars) {
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			CdfgVariable var = inEdge.getVariable();
			// Constants and volatiles keep their SSA state. Every other variable is turned back
			// into a plain variable, and its write count and number go back to zero.
			if (var != null && !var.isConstant() && !var.isVolatile() && !removedVars.contains(var)) {
				removedVars.add(var);
				var.setSSAVar(false);
				var.resetWrites();
				var.setNumber(0);
				changed = true;
			}
		}

		CdfgVariable[] oldTargets = op.getTargets();
		// The targets are copied element by element into a fresh array and reassigned, so the op
		// holds a new array with the same variables.
		CdfgVariable[] newTargets = new CdfgVariable[oldTargets.length];

		for (int i = 0; i < oldTargets.length; i++) {
			CdfgVariable target = oldTargets[i];
			if (target != null && !target.isConstant() && !target.isVolatile() && !removedVars.contains(target)) {
				removedVars.add(target);
				target.setSSAVar(false);
				target.resetWrites();
				target.setNumber(0);
				changed = true;
			}
			newTargets[i] = oldTargets[i];
		}
		op.setTargets(newTargets);

	}

}
