package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Pass that removes function calls from the CDFG, either by inlining the callee or by wiring call,
 * return and after-call control edges to it. When boundOnly is set, only functions whose first
 * caller has a function unit are inlined and no call edges are made. runPass returns true only if
 * something was inlined.
 */
class FunctionHandler extends ErrorCollectedPass implements ICdfgPass {
	private final boolean boundOnly;
	private SymbolTable symbolTable;
	private	HashMap<ICdfgFunc, LinkedHashSet<ICdfgOp>> callsTo = new LinkedHashMap<ICdfgFunc, LinkedHashSet<ICdfgOp>>();
	private Map<ICdfgFunc, Integer> _callCount = new HashMap<ICdfgFunc, Integer>();
	public  Map<ICdfgFunc, Set<ICdfgFunc>> functionsByOverlay = new HashMap<ICdfgFunc, Set<ICdfgFunc>>();
	private List<ICdfgFunc> sortedFunctions;
	private boolean changed;

	public FunctionHandler(boolean boundFunctions) {
		boundOnly = boundFunctions;
	}

	@Override
	public boolean runPass(ICdfg cdfg) {
		symbolTable = cdfg.getSymbolTable();
		// Call counts are rebuilt from scratch on each run, but callsTo is not cleared before the first visit.
		// Entries from an earlier run stay in it unless inlining removed them.
		_callCount.clear();
		log.fine("Starting Function Call Handling");
		changed = false;
		CallCounter cc = new CallCounter();
		// The first visit fills callsTo, callsFrom and the call counts. Any recursion or missing
		// callee is logged as an error, and in that case no function is inlined or converted.
		cc.checkForRecursion(cdfg);
		if (log.getErrorCount() == 0) {
			sortedFunctions = cc.getSortedFunctions();
			List<ICdfgFunc> functionsToInline = setupFunctionsToInline(boundOnly);
			// now we know which functions to inline, and that everything is sorted
			// so inline everything
			for (ICdfgFunc func : functionsToInline) {
				inlineFunction(func);
				changed = true;
			}
			// bound Functions to FU's are only inlined, so we don't need to do anything else about them
			if (!boundOnly) {
				// regenerate the list of sorted functions as the previous list may be "changed" during inlining
				callsTo.clear();
				cc.checkForRecursion(cdfg);
				sortedFunctions = cc.getSortedFunctions();
				for (ICdfgFunc func : sortedFunctions) {
					convertCallsTo(func);
				}
			}
			// A final walk after conversion refreshes the per-thread call depth and the
			// functionsByOverlay sets for the graph in its new shape.
			cc.checkForRecursion(cdfg);
		}
		log.fine("Finished Function Call Handling");
		return changed;
	}

	private class CallCounter extends DefaultCdfgVisitor {
		private	Map<ICdfgFunc, LinkedHashSet<ICdfgFunc>> callsFrom = new LinkedHashMap<ICdfgFunc, LinkedHashSet<ICdfgFunc>>();

		private int callDepth;
		private Set<ICdfgFunc> threadFuncs;

		/**
		 * The visitor pass and the recursion check both run every time this is called. Each visit
		 * adds to callsFrom without clearing it, so edges from earlier visits stay in the map.
		 */
		void checkForRecursion(ICdfg cdfg) {
			super.visitCdfg(cdfg);
			// check each function in turn for recursion
			for (ICdfgModule module : cdfg.getModules()) {
				for (ICdfgThread thread : module.getThreads()) {
					// Call depth is the longest call chain found from any overlay root of this
					// thread. A root with no calls gives a depth of 1.
					callDepth = 0;
					for (ICdfgFunc rootFunc : thread.getOverlays()) {
						checkFunction(rootFunc);
					}
					thread.setCallDepth(callDepth);
				}
			}
		}

		private void checkFunction(ICdfgFunc rootFunc) {
			Stack<ICdfgFunc> visited = new Stack<ICdfgFunc>();
			threadFuncs = new HashSet<ICdfgFunc>();
			checkForRecursion(visited, rootFunc);
			functionsByOverlay.put(rootFunc, threadFuncs);
		}

		@Override
		public Object visitCdfgOp(ICdfgOp op) {
			if (op.getStyle() == ICdfgOpStyle.FUNC_CALL
				&& op.getClangOp() != ClangOpKind.CTOR_CALL) {
					ICdfgFunc from = op.getStmt().getNode().getFunc();
					ICdfgFunc to = op.getMethod().getFunction();
					if (to == null) {
						severe("Function called '" + op.getString() + "' does not have an implementation", op.getLocation());
						return null;
					}
					// record the calls to and from each function
					LinkedHashSet<ICdfgOp> fromSet = callsTo.get(to);
					if (fromSet == null) {
						fromSet = new LinkedHashSet<ICdfgOp>();
						callsTo.put(to, fromSet);
					}
					// Keyed per op, so a caller that calls the same function twice contributes two
					// entries here but only one edge in callsFrom.
					fromSet.add(op);

					LinkedHashSet<ICdfgFunc> toSet = callsFrom.get(from);
					if (toSet == null) {
						toSet = new LinkedHashSet<ICdfgFunc>();
						callsFrom.put(from, toSet);
					}
					toSet.add(to);
					// currently we inline all functions that are only called once
					// if a function is called more than once, we don't inline it unless the user has
					// indicated we should
					Integer cnt = _callCount.get(to);
					if (cnt == null) {
						_callCount.put(to, new Integer(1));
					} else {
						_callCount.put(to, new Integer(cnt.intValue() + 1));
					}
			}
			return null;
		}

		/**
		 * Depth-first walk that uses the stack as the current call path. If a callee is already on
		 * the path, the path from it to the top of the stack is reported as the cycle. For
		 * example, with path main, a, b and a call from b to a, the report is "a -> b -> a". The
		 * cycle is not followed further, so the walk still ends.
		 */
		private void checkForRecursion(Stack<ICdfgFunc> visited, ICdfgFunc func) {
			threadFuncs.add(func);
			visited.push(func);
			if (callDepth < visited.size()) {
				callDepth = visited.size();
			}
			Set<ICdfgFunc> toSet = callsFrom.get(func);
			if (toSet != null) {
				for (ICdfgFunc to : toSet) {
					int index = visited.indexOf(to);
					if (index < 0) {
						// this is a safe function call, continue on
						checkForRecursion(visited, to);
					} else {
						// this is a recursive function call
						Location location = to.getLocation();
						severe("Synthesis of recursive functions is not supported", location);
						StringBuffer sb = new StringBuffer();
						sb.append("  Recursive loop is: ");
						for (int i = index; i < visited.size(); ++i) {
							sb.append(visited.get(i).getName());
							sb.append(" -> ");
						}
						sb.append(to.getName());
						severe(sb.toString(), location);
					}
				}
			}
			visited.pop();
		}

		/**
		 * Post-order over the call graph, so every callee comes before its callers. If a calls b
		 * and b calls c, the order is c, b, a. Functions that are never called, such as roots, are
		 * then dropped.
		 */
		private List<ICdfgFunc> getSortedFunctions() {
			// all the calls are now set up, so generate a list of functions where
			// called ("to") functions always come before their callers ("from")
			Set<ICdfgFunc> visited = new HashSet<ICdfgFunc>();
			Collection<ICdfgFunc> funcs = new LinkedList<ICdfgFunc>();
			for (ICdfgFunc func : callsFrom.keySet()) {
				addFunctionAndLeaves(visited, funcs, func);
			}
			// we have the order all set up for inlining, callers are at the end of the list
			// however we must trim out any functions which are not called
			ArrayList<ICdfgFunc> sortedFuncs = new ArrayList<ICdfgFunc>(funcs.size());
			for (ICdfgFunc func : funcs) {
				if (callsTo.containsKey(func)) sortedFuncs.add(func);
			}
			return sortedFuncs;
		}

		private void addFunctionAndLeaves(Set<ICdfgFunc> visited, Collection<ICdfgFunc> funcs, ICdfgFunc func) {
			// The visited set keeps a function shared by several callers at its first, deepest
			// position, and stops the walk from looping on cycles.
			if (visited.contains(func)) return;
			visited.add(func);
			Set<ICdfgFunc> toSet = callsFrom.get(func);
			if (toSet != null) {
				for (ICdfgFunc to : toSet) {
					addFunctionAndLeaves(visited, funcs, to);
				}
			}
			// now add this function after all leaves under it
			funcs.add(func);
		}
	}

	/**
	 * The result keeps the callee-first order. Each function is therefore inlined before its
	 * callers, so its calls are already expanded when its body is copied into them.
	 */
	List<ICdfgFunc> setupFunctionsToInline(boolean boundOnly) {
		// work out all the functions that need to be inlined, keeping the nesting order
		List<ICdfgFunc> functionsToInline = new ArrayList<ICdfgFunc>(sortedFunctions.size());
		if (boundOnly) {
			for (ICdfgFunc func : sortedFunctions) {
				// Every function in sortedFunctions has an entry in callsTo, so the set is
				// non-empty. Only the first call's function unit is checked.
				ICdfgOp firstCallFrom = callsTo.get(func).iterator().next();
				SymbolTableFunctionEntry method = firstCallFrom.getMethod();
				if (method != null && method.getFU() != null) functionsToInline.add(func);
			}
		} else {
			// by default, all functions are inlined, unless the user requests otherwise
			boolean inlineEverything = !CuspProperties.getBool(AnalFlow.class, "allowFunctionCall", false);
			for (ICdfgFunc func : sortedFunctions) {
				// Functions flagged INLINE are always inlined. Others are inlined only when they
				// are called exactly once, unless allowFunctionCall is false, in which case
				// everything is inlined.
				if (!func.getFlag(ICdfgFunc.Flag.INLINE) && !inlineEverything) {
					// By default don't inline a function if it is called more than once
					Integer callCount = _callCount.get(func);
					if (callCount == null) {
						log.upset("Number of function calls returned 0, but one has just been found", func.getLocation());
					}
					if (callCount.intValue() == 1) {
						functionsToInline.add(func);
					}
				} else {
					functionsToInline.add(func);
				}
			}
		}
		return functionsToInline;
	}

	/** Convert all the parameters and returns of a function call
	 * This writes the value passed into the function into the parameter and
	 * reads the return value from the function.
	 * @param op the call operation
	 * @param params the parameters of the called function
	 * @param returnVal the variable receiving the return value, or null
	 */

	private void convertParameters(ICdfgOp op, List<CdfgVariable> params, CdfgVariable returnVal)
	{
		ICdfgStmt stmt = op.getStmt();
		Location location = op.getLocation();
		ICdfgFunc func = op.getMethod().getFunction();

		Iterator<CdfgVariable> paramIt = params.iterator();
		for (ICdfgEdge inEdge : op.getInEdges()) {
			if (inEdge.getKind() == ICdfgEdgeKind.TDATA) {
				// The edge is detached first and, if it has a parameter, reattached to a new
				// assignment. Inputs whose parameter is null are dropped from the call.
				inEdge.changeConsumer(null);
				if (!paramIt.hasNext()) {
					log.upset("Too many input edges for call to  " + func.getName(), location);
				}
				CdfgVariable param = paramIt.next();
				if (param != null) {
					// assign the declaration to a variable
					ICdfgOp assignOp = stmt.newOp(inEdge.getAttribs());
					assignOp.setLocation(location);
					assignOp.setClangOp(ClangOpKind.ASSIGN);
					assignOp.setOriginalTarget(param);
					inEdge.changeConsumer(assignOp);
					// Create a symbol table function entry as a CDFGOP must have a CDFGFUNC
					// Created the symbol table entry for assign operations to determine if any temporary variables are constants
					symbolTable.getBuiltinFu().updateMethod(assignOp, new CdfgType[]{param.getType()});
					assignOp.makeRoot();
				}
			}
		}
		if (paramIt.hasNext()) {
			log.upset("Some parameters to " + func.getName() + " were not set up before call", location);
		}
		// fix up the return value
		ICdfgEdge[] outEdges = op.getOutEdges();
		if (returnVal != null && outEdges.length > 0) {
			if (outEdges.length > 1) log.upset("Expected exactly one output edge from function call");
			ICdfgEdge outEdge = outEdges[0];
			// After this the call op has no consumers, so it is made a root and kept by its
			// statement.
			outEdge.changeProducer(null);
			outEdge.setOriginalVariable(returnVal);
			op.makeRoot();
		}
		// we need to connect the naked function to the call operation
		// this allows us to inline the call
		// fix up the call info to use the naked function
		op.setClangOp(ClangOpKind.FUNC_CALL,op.getString() + "[naked]");
		op.setMethod(func.getNakedSymbol());
	}

	/**
	 * Fold candidates are found before the parameters and return value are removed, while they are
	 * still on the function. Each call site gets its own return variable, so the result of one
	 * inlining cannot alias another.
	 */
	private void inlineFunction(ICdfgFunc func) {
		Collection<CdfgVariable> varsToFold = (Collection<CdfgVariable>) new FoldVisitor().visitCdfgFunc(func);
		List<CdfgVariable> params = func.getParams();
		if (params == null) params = Collections.emptyList();
		CdfgVariable returnVal = func.getReturnVar();
		func.removeParamsAndReturnValue();
		for (ICdfgOp op : callsTo.get(func)) {
			CdfgVariable newReturnVal = returnVal == null ? null : new CdfgVariable(returnVal.getType());
			// pass all the parameters and return values into the core function
			convertParameters(op, params, newReturnVal);
			_inlineFunctionCall(func, op, returnVal, newReturnVal, varsToFold);
		}
		// fix up the current list of functions & calls to
		sortedFunctions.remove(func);
		callsTo.remove(func);
		// remove the function from the module
		func.getModule().removeFunc(func);
	}

	public class FoldVisitor extends DefaultCdfgVisitor {
		private	Map<CdfgVariable, Set<ICdfgOp>> refMap = new HashMap<CdfgVariable, Set<ICdfgOp>>();
		private List<CdfgVariable> params;
		private CdfgVariable returnVar;

		/**
		 * Returns the variables whose copy assignment can be removed after inlining. A parameter
		 * qualifies if it is used by exactly one op, in the first statement of the root node. The
		 * return variable qualifies if its only use is the root op of the last statement, and that
		 * op writes it.
		 */
		@Override
		public Object visitCdfgFunc(ICdfgFunc func)
		{
			params = func.getParams();
			returnVar = func.getReturnVar();
			if (params == null && returnVar == null) return Collections.emptyList();
			super.visitCdfgFunc(func);
			List<CdfgVariable> foldable = new ArrayList<CdfgVariable>();
			if (params != null) {
				ICdfgStmt firstStmt = null;
				ICdfgStmt[] firstStmts = func.getRootNode().getStmts();
				if (firstStmts != null && firstStmts.length > 0)firstStmt = firstStmts[0];
				for (CdfgVariable var : params) {
					Set<ICdfgOp> refs = refMap.get(var);
					// if this variable is only referenced once and the first statement, allow it to be folded
					if (refs != null && refs.size() == 1
						&& refs.iterator().next().getStmt() == firstStmt)
					{
						foldable.add(var);
					}
				}
			}
			if (returnVar != null) {
				Set<ICdfgOp> refs = refMap.get(returnVar);
				// if this variable is referenced exactly once
				if (refs != null && refs.size() == 1) {
					// we can only allow the reference in the last statement
					// traverse the control flow graph to find the last statement executed
					ICdfgStmt lastStmt = findLastStatement(func.getExitPoint(func.getRootNode()));
					if (lastStmt != null) {
						ICdfgOp lastOp = lastStmt.getRootOp();
						if (refs.iterator().next() == lastOp && lastOp.getTarget() == returnVar) {
							foldable.add(returnVar);
						}
					}
				}
			}
			return foldable;
		}

		@Override
		public Object visitCdfgOp(ICdfgOp op) {
			if (op.getTarget() != null) {
				addReference(op.getTarget(), op);
			}
			for (ICdfgEdge edge : op.getInEdgesIterable()) {
				if (edge.getVariable() != null) {
					addReference(edge.getVariable(), op);
				}
			}
			return super.visitCdfgOp(op);
		}

		private void addReference(CdfgVariable var, ICdfgOp op) {
			Set<ICdfgOp> refs = refMap.get(var);
			if (refs == null) {
				refs = new HashSet<ICdfgOp>();
				refMap.put(var, refs);
			}
			refs.add(op);
		}
	}

	private void _inlineFunctionCall(ICdfgFunc func, ICdfgOp op, CdfgVariable oldReturnVal, CdfgVariable newReturnVal, Collection<CdfgVariable> varsToFold) {
		log.fine("Inlining " + op.getString(), op.getLocation());
		// _splitNode uses the call's statement as the split point. Ops placed in it before the
		// call would be lost along with the statement.
		if (op != op.getStmt().getRootOp()) {
			severe("Function Call Ops must be the first Operation in a Statement", op.getLocation());
		}

		// Look up the bound FU of the call so that it can be set on the operations of the inlined function
		FunctionUnit newBoundFu = op.getBoundFU();
		List<ICdfgEdge> fuNumbers = null;
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			if (inEdge.getKind() == ICdfgEdgeKind.FU_NUMBER) {
				if (fuNumbers == null) fuNumbers = new LinkedList<ICdfgEdge>();
				fuNumbers.add(inEdge);
			}
		}

		// create the beginning of the new function
		ICdfgFunc fromFunc = op.getStmt().getNode().getFunc();
		// Inlining a function into itself would split the same graph it copies from, so this is
		// rejected.
		if (func == fromFunc) {
			severe("Recursion of inlined functions isn't supported", op.getLocation());
			return;
		}
		// we need to split beforeFunc and afterFunc
		// the statement with this op, and all those before this one are "beforeFunc the function"
		// all statements after this one in the CfgNode and all the OutEdges of this node should move into afterFunc
		ICfgNode beforeFunc = op.getStmt().getNode();
		// Library, non-user functions get no source location on the new nodes.
		Location location = func.getFlag(ICdfgFunc.Flag.USERFUNCTION) ? op.getLocation() : null;
		ICfgNode afterFunc = beforeFunc.getFunc().newCfgNode(location);
		afterFunc.setKind(beforeFunc.getKind());
		_splitNode(beforeFunc, afterFunc, op);
		// now the beforeFunc node holds the before part, and the afterFunc node holds the after part

		ICfgNode funcStart = beforeFunc.getFunc().insertFunction(func, location);
		// Update the newly inlined function which will belong and should be bound to the same Function Unit as the code which called it
		// Now start traversing the graph
		if (newBoundFu != null) {
			Set<ICfgNode> visited = new HashSet<ICfgNode>();
			updateBoundFu(visited, funcStart, newBoundFu, fuNumbers);
			// Remove the FU Number edges as they should only be left on the call operation
			// We don't want them set on all the operations within the inlined function
			if (fuNumbers != null) {
				for (ICdfgEdge fuNumber : fuNumbers) {
					fuNumber.remove();
				}
			}
		}

		// connect the before part to the beginning of the function
		// and the end of the function to the after part
		ICfgNode funcEnd = null;
		// If insertFunction gives no start node, the function is empty. The before part then links
		// straight to the after part and no return value is copied.
		if (funcStart == null) {
			funcStart = afterFunc;
		} else {
			// note that we'll have to create the edges back into the
			// function once we know the tail end of function
			funcEnd = funcStart.getFunc().getExitPoint(funcStart);
			if (newReturnVal != null) {
				// map the new return variable from the old one in control & data flow
				ICdfgStmt assignStmt = funcEnd.newStmt(op.getLocation());
				ICdfgOp assignOp = assignStmt.newOp();
				assignOp.setLocation(op.getLocation());
				assignOp.setClangOp(ClangOpKind.ASSIGN);
				assignOp.setOriginalTarget(newReturnVal);
				symbolTable.getBuiltinFu().updateMethod(assignOp, new CdfgType[]{newReturnVal.getType()});
				// Reads the callee's original return variable, which the inlined body writes, and
				// copies it into the per-call variable in the exit node.
				new CdfgEdge(oldReturnVal, assignOp, assignOp.getLocation());
				// allow the assignment of the new return variable to be folded
				varsToFold.add(newReturnVal);
			}
		}
		ICfgEdge edgStart = new CfgEdge(beforeFunc, funcStart, ICfgEdgeKind.ALWAYS);
		beforeFunc.addOutEdge(edgStart);
		funcStart.addInEdge(edgStart);
		if (funcEnd != null) {
			ICfgEdge edgEnd = new CfgEdge(funcEnd, afterFunc, ICfgEdgeKind.ALWAYS);
			funcEnd.addOutEdge(edgEnd);
			afterFunc.addInEdge(edgEnd);
		}
		// we fold out any last simple assignments
		// first look for a statement that writes to the variable just before the function
		while (foldAssign(varsToFold, beforeFunc,funcStart)) {}
		if (funcEnd != null) {
			// then look for a statement that writes to the variable at the end of the function
			while (foldAssign(varsToFold, funcEnd,afterFunc)) {}
		}
	}

	/**
	 * Sends the caller's function unit, and copies of its FU number edges, to every op that was
	 * already bound anywhere in the inlined graph. The visited set ends the walk on loops.
	 */
	private void updateBoundFu(Set<ICfgNode> visited, ICfgNode node, FunctionUnit newBoundFu, List<ICdfgEdge> fuNumbers) {
		// Update the newly inlined function which will belong and should be bound to the same Function Unit as the code which called it
		// Now start traversing the graph
		if (node == null || visited.contains(node)) return;

		visited.add(node);
		// Add/update the new Bound FU
		for (ICdfgStmt stmt : node.getStmts()) {
			List<ICdfgOp> opsToMove = new LinkedList<ICdfgOp>();
			for (ICdfgOp op : stmt.getOpsIterable()) {
				FunctionUnit oldBoundFu = op.getBoundFU();
				if (oldBoundFu != null) {
					op.setBoundFU(newBoundFu);
					// copy all the FU Numbers onto all the bound operations
					if (fuNumbers != null) {
						for (ICdfgEdge fuNumber : fuNumbers) {
							ICdfgEdge edge = fuNumber.copy(null);
							edge.setKind(ICdfgEdgeKind.FU_NUMBER);
							edge.changeConsumer(op);
							ICdfgOp producer = edge.getProducer();
							// if FU numbers are copied to operations in other statements
							// copy the entire predecessor tree into the current statement
							if (producer != null && producer.getStmt() != stmt) {
								opsToMove.add(producer);
							}
						}
					}
				}
			}
			for (ICdfgOp op : opsToMove) {
				op.getStmt().moveTree(op, stmt);
			}
		}
		// Now call recursively on all the child nodes
		for (ICfgEdge edge : node.getOutEdgesIterable()) {
			updateBoundFu(visited, edge.getConsumer(), newBoundFu, fuNumbers);
		}
	}

	/**
	 * Removes "var = x" as the last statement of beforeNode by routing x straight into the first
	 * later use of var in afterNode. The search stops at a statement whose root writes var.
	 * Returns true only if a fold was done.
	 */
	private boolean foldAssign(Collection<CdfgVariable> varsToFold, ICfgNode beforeNode, ICfgNode afterNode)
	{
		if (varsToFold.isEmpty()) return false;
		ICdfgStmt beforeStmt = findLastStatement(beforeNode);
		if (beforeStmt == null) return false;
		ICdfgOp beforeOp = beforeStmt.getRootOp();
		if (beforeOp.getClangOp() != ClangOpKind.ASSIGN) return false;
		CdfgVariable var = beforeOp.getTarget();
		if (!(varsToFold.contains(var))) return false;
		ICdfgEdge defEdge = null;
		for (ICdfgEdge edge : beforeOp.getInEdgesIterable()) {
			switch (edge.getKind()) {
			case TDATA: defEdge = edge; break;
			}
		}
		if (defEdge == null) return false;
		// now search the ops in the after node to find the use of the variable,
		// stopping at a statement that writes to it
		ICdfgEdge useEdge = null;
		ICdfgStmt[] afterStmts = afterNode.getStmts();
		ICdfgStmt afterStmt = null;
		statementLoop: for (ICdfgStmt anAfterStmt : afterStmts) {
			for (ICdfgOp funcOp : anAfterStmt.getOpsIterable()) {
				for (ICdfgEdge edge : funcOp.getInEdgesIterable()) {
					if (edge.getVariable() == var) {
						useEdge = edge;
						afterStmt = anAfterStmt;
						break statementLoop;
					}
				}
			}
			// A write to var before any read means the assigned value is dead here, so there is
			// nothing to fold into.
			for (CdfgVariable rootTarget : anAfterStmt.getRootOp().getTargets()) {
				if (rootTarget == var) break statementLoop;
			}
		}
		if (useEdge == null) return false;
		useEdge.setVariable(defEdge.getVariable());
		useEdge.setConstantValue(defEdge.getConstantValue());
		// check if there is a producer and fix it up
		// make the target of the producer edge the same as the actual producer
		if (defEdge.getProducer() != null) {
			// move the producer tree into the statement that uses the value
			ICdfgOp producer = defEdge.getProducer();
			beforeStmt.moveTree(producer, afterStmt);
			useEdge.changeProducer(producer);
		}
		defEdge.changeConsumer(null);
		defEdge.changeProducer(null);
		beforeStmt.removeOp(beforeOp);
		beforeStmt.getNode().removeStmt(beforeStmt);
		return true;
	}

	/**
	 * Walks back through empty nodes, but only while each has exactly one predecessor, so that
	 * "last" is well defined. Returns null on a merge point or when no statement is found.
	 */
	public ICdfgStmt findLastStatement(ICfgNode lastNode) {
		while (lastNode != null && lastNode.getStmts().length == 0) {
			if (lastNode.getInEdgeCount() != 1) return null;
			ICfgEdge lastEdge = lastNode.getInEdgesIterable().iterator().next();
			lastNode = lastEdge.getProducer();
		}
		if (lastNode == null) return null;
		ICdfgStmt[] lastStmts = lastNode.getStmts();
		if (lastStmts == null || lastStmts.length == 0) return null;
		return lastStmts[lastStmts.length - 1];
	}

	private void convertCallsTo(ICdfgFunc func) {
		List<CdfgVariable> params = func.getParams();
		if (params == null) params = Collections.emptyList();
		CdfgVariable returnVal = func.getReturnVar();
		func.removeParamsAndReturnValue();
		for (ICdfgOp op : callsTo.get(func)) {
			// pass all the parameters and return values into the core function
			convertParameters(op, params, returnVal);
			_createFunctionCall(func, op);
		}
	}

	/**
	 * Gives the callee the thread and overlay of its first caller. A later caller from a different
	 * thread or overlay is an error, so a called function serves exactly one of each.
	 */
	private void _createFunctionCall(ICdfgFunc func, ICdfgOp op) {
		log.fine("Creating Function call for " + op.getString(), op.getLocation());
		ICfgNode funcBegin = func.getRootNode();
		ICfgNode funcEnd = null;
		if (func.getThread() != null && func.getThread() != op.getStmt().getNode().getFunc().getThread()) {
			severe("The same function cannot be called from more than one thread", op.getLocation());
			return;
		} else {
			func.setThread(op.getStmt().getNode().getFunc().getThread());
		}
		if (func.getOverlay() != null && func.getOverlay() != op.getStmt().getNode().getFunc().getOverlay()) {
			severe("The same function cannot be called from more than one overlay", op.getLocation());
			return;
		} else {
			func.setOverlay(op.getStmt().getNode().getFunc().getOverlay());
		}

		if (funcBegin != null) {
			// find the exit point of the called function to return from
			funcEnd = funcBegin.getFunc().getExitPoint(funcBegin);
		}
		// we need to split beforeFunc and afterFunc
		// the statement with this op, and all those before this one are "beforeFunc" the function
		// all statements after this one in the CfgNode and all the OutEdges of this node should move into afterFunc
		ICfgNode beforeFunc = op.getStmt().getNode();
		ICfgNode afterFunc = beforeFunc.getFunc().newCfgNode(null);
		afterFunc.setKind(beforeFunc.getKind());
		_splitNode(beforeFunc, afterFunc, op);
		// now the beforeFunc node holds the before part, and the afterFunc node holds the after part

		// first connect the before part to the after part
		ICfgEdge callReturn = new CfgEdge(beforeFunc, afterFunc, funcBegin != null ? ICfgEdgeKind.AFTERCALL : ICfgEdgeKind.ALWAYS);
		beforeFunc.addOutEdge(callReturn);
		afterFunc.addInEdge(callReturn);
		// now connect the call edges to the function
		if (funcBegin != null) {
			ICfgEdge callEdge = new CfgEdge(beforeFunc, funcBegin, ICfgEdgeKind.CALL);
			beforeFunc.addOutEdge(callEdge);
			funcBegin.addInEdge(callEdge);
			// use the return edge to return from the function
			ICfgEdge returnEdge = new CfgEdge(funcEnd, afterFunc, ICfgEdgeKind.RETURN);
			funcEnd.addOutEdge(returnEdge);
			afterFunc.addInEdge(returnEdge);
		}
	}

	/**
	 * Moves every statement after the call's statement into afterFunc, in order, and drops the
	 * call statement itself. The node's out edges then move to afterFunc, so control leaves only
	 * through the edges added afterwards.
	 */
	private void _splitNode(ICfgNode beforeFunc, ICfgNode afterFunc, ICdfgOp op) {
		boolean moveNow = false;
		boolean firstStmt = true;
		for (ICdfgStmt stmt : beforeFunc.getStmts()) {
			if (stmt == op.getStmt()) {
				moveNow = true;
				// remove the statement holding the call
				beforeFunc.removeStmt(op.getStmt());
			} else if (moveNow) {
				if (firstStmt) {
					afterFunc.setLocation(stmt.getRootOp().getLocation());
					firstStmt = false;
				}
				ICdfgStmt newStmt = afterFunc.newStmt(stmt.getLocation());
				stmt.moveTree(stmt.getRootOp(), newStmt);
				// moveTree moves only the tree under the root, so ops left behind mean the
				// statement had a second root.
				if (stmt.getOpCount() != 0) {
					throw new CuspInternalError("Old statement should have been empty after moving the root; it must have had several roots.");
				}
				newStmt.setForcedDelay(stmt.getForcedDelay());
				beforeFunc.removeStmt(stmt);
			}
		}
		// move all out edges from beforeFunc to afterFunc
		for (ICfgEdge outEdge : beforeFunc.getOutEdges()) {
			beforeFunc.removeOutEdge(outEdge);
			afterFunc.addOutEdge(outEdge);
			outEdge.setProducer(afterFunc);
		}
	}

	/**
	 * Adds the after node and all inlined nodes to every loop that contains the call node, keeping
	 * loop membership correct after the split.
	 */
	private void _mergeLoopNestForests(ICfgNode beforeFunc, ICfgNode afterFunc, ICdfgFunc inlinedFunc) {
		// collect the node after the call and the nodes of the inlined function
		List<ICfgNode> nodeList = new LinkedList<ICfgNode>();
		nodeList.add(afterFunc);
		for (ICfgNode node : inlinedFunc.getCfgNodes()) {
			nodeList.add(node);
		}
		// all the enclosing loops should have this list added to them
		Set<ICdfgLoop> enclLoops = _findAllEnclosingLoops(beforeFunc, beforeFunc.getFunc().getLoopNestForest());
		for (ICdfgLoop loop : enclLoops) {
			loop.getLoopNodes().addAll(nodeList);
		}
	}

	private Set<ICdfgLoop> _findAllEnclosingLoops(ICfgNode node, AdjacencyList<ICdfgLoop> loopNestForest) {
		Set<ICdfgLoop> enclLoops = new HashSet<ICdfgLoop>();
		if (loopNestForest == null) return enclLoops;
		for (ICdfgLoop loop : loopNestForest.getNodes()) {
			if (loop.containsNode(node)) {
				enclLoops.add(loop);
			}
		}
		return enclLoops;
	}
}
