package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.analysis.controlflow.LoopGenerator;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgStmt;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CfgNode;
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
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.CSYNTH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds scheduler basic blocks, ops and edges from the CDFG; holds only static methods.
 */
public final class SchedulerDriver {

	/**
	 * Create internal scheduling information for the Altera Scheduler from the CDFG graph passed into it. Creates graph
	 * representations with scheduler basic blocks and synthesizer instructions including scheduler ops and edges.
	 * 
	 * @param graph
	 *            the cdfg to process
	 * @return list of internal scheduling information
	 */
	public static List<SchedulerBasicBlock> makeBasicBlocks(ICdfg graph) {

		List<SchedulerBasicBlock> basicBlocks = new ArrayList<SchedulerBasicBlock>();
		Map<ICfgNode, SchedulerBasicBlock> nodeToBlock = new HashMap<ICfgNode, SchedulerBasicBlock>();

		for (ICdfgModule module : graph.getModules()) {
			List<SchedulerBasicBlock> modBasicBlocks = new ArrayList<SchedulerBasicBlock>();

			for (ICdfgThread thread : module.getThreads()) {
				for (ICdfgFunc func : thread.getOverlays()) {

					// only functions with a non-empty CFG get basic blocks
					if (func.getCfgNodes().length > 0) {
						_recursiveCreateBasicBlocks(func.getRootNode(), modBasicBlocks, nodeToBlock, graph);
					}
				}
			}

			for (SchedulerBasicBlock bb : modBasicBlocks) {
				basicBlocks.add(bb);
			}
		}

		return basicBlocks;
	}

	/**
	 * Create a SchedulerBasicBlock from a passed in CfgNode and cdfg
	 * 
	 * @param node
	 *            the CfgNode to create the basic block for
	 * @param cdfg
	 *            the Cdfg to use to help create the basic block
	 * @return a new SchedulerBasicBlock
	 */
	public static SchedulerBasicBlock makeBasicBlock(ICfgNode node, ICdfg cdfg) {

		_log.fine("Converting CfgNode " + node.getId());

		// Live-in edges are taken with phis already expanded to their outputs; this set is used
		// again for live ops and live-out checks.
		Set<ICdfgEdge> tempLiveInEdge = generateOldLiveInEdges(node);

		// The following chunk of code collects all phi's that are live-in
		Map<CdfgVariable, ICdfgOp> liveInVarToPhiOp = new HashMap<CdfgVariable, ICdfgOp>();
		for (ICdfgEdge element : tempLiveInEdge) {
			ICdfgOp producer = element.getProducer();
			if (producer != null) {
				if (producer.getStyle() == ICdfgOpStyle.PHI) {
					liveInVarToPhiOp.put(element.getVariable(), producer);
				}
			}
		}
		// Live-out edges produced by a phi: record the phi and clear the edge's producer.
		for (ICdfgEdge element : node.getLiveOutEdges()) {
			ICdfgOp producer = element.getProducer();
			if (producer != null) {
				if (producer.getStyle() == ICdfgOpStyle.PHI) {
					liveInVarToPhiOp.put(element.getVariable(), producer);
					// Clearing the producer makes the live-out edge look like a pass-through or
					// live-op output, since phi statements get no scheduler op.
					element.changeProducer(null);
				}
			}
		}

		SchedulerBasicBlock bb = new SchedulerBasicBlock(node);

		Map<ICdfgOp, SchedulerOp> cOpToPOp = new HashMap<ICdfgOp, SchedulerOp>();
		Map<ICdfgEdge, SchedulerEdge> cEdgeToPEdge = new HashMap<ICdfgEdge, SchedulerEdge>();

		// create start instruction and start op
		SchedulerInstruction startInst = new SchedulerInstruction(bb, new CdfgStmt(null, node.getLocation()));
		startInst.stmt.setString("START");
		bb.instructions.add(startInst);

		SchedulerOp startOp = new SchedulerOp("StartOp");
		startInst.rootOp = startOp;
		startOp.type = ICdfgOpStyle.START;
		startOp.offset = 0;
		startOp.length = 0;
		startOp.restartInterval = 0;
		startOp.location = node.getLocation();
		startOp.inst = startInst;
		startInst.ops.add(startOp);

		for (ICdfgStmt stmt : node.getStmts()) {
			// if the statement corresponds to a phi operation, then skip it
			if (stmt.getRootOp().getStyle() != ICdfgOpStyle.PHI) {

				SchedulerInstruction pInst = new SchedulerInstruction(bb, stmt);
				pInst.forcedDelay = pInst.stmt.getForcedDelay();
				bb.instructions.add(pInst);

				ICdfgOp[] ops = stmt.getOpsInOrder();
				for (ICdfgOp cOp : ops) {

					SchedulerOp pOp = new SchedulerOp(cOp);
					pInst.ops.add(pOp);
					pOp.inst = pInst;
					cOpToPOp.put(cOp, pOp);
					pOp.location = cOp.getLocation();
					pOp.targets = cOp.getSsaTargets();
					pOp.type = cOp.getStyle();

					// Create legacy funciton unit information from the FunctionUnit class.
					// Setup the string, length, restart count, fu, and method fields.
					if (pOp.string == null) {
						_log.upset("No String for the Operation", pOp.location);
					}
					pOp.length = cOp.getScheduleLength();

					if (cOp.getBoundFU() == null) {
						pOp.restartInterval = 0;
					} else {

						pOp.boundFU = cOp.getBoundFU();

						FUParameter fup = pOp.boundFU.findParameter("ISCLKENPIPELINED");
						if (fup != null) {
							pOp.isClkEnPipelined = fup.getValue() != 0;
						}

						pOp.method = pOp.boundFU.findMethod(pOp.string);
						if (pOp.method == null) {
							_log.upset("No FU Method for Operation " + pOp.string + " in FU " +
									pOp.boundFU.getTypeName(),
									pOp.location);
						}

						// A method with no usable resources leaves the op without resources and
						// keeps a restart interval of 0 from the default.
						FUResource[] fur = pOp.method.findUsableResources();
						if (fur == null || fur.length == 0) {
							// skip available resources
						} else {
							pOp.availableResources = fur;
							pOp.boundResource = null;

							// Restart interval is taken from the first usable resource; all
							// resources are assumed to share it.
							FUMethodResource fuMR = pOp.method.getMethodResource(pOp.availableResources[0]);
							if (pOp.length < 0) {
								_log.upset("Operation length must not be negative", pOp.location);
							}

							pOp.restartInterval = fuMR.getRestartInterval();
							if (pOp.restartInterval < 0) {
								_log.upset("Operation restart interval must not be negative", pOp.location);
							}

							// if the variable this op produces is boundFU'ed then
							// copy that location
							if (pOp.targets.length > 0) {
								pOp.targetLocations = new FULocation[pOp.targets.length];
								for (int k = 0; k < pOp.targets.length; k++) {
									pOp.targetLocations[k] = pOp.targets[k].getFULocation();
								}
							} else if (pOp.boundFU != null) {
								FULocation[] loc = pOp.boundFU.getFULocations();
								if (loc.length == 1) {
									pOp.targetLocations = new FULocation[] {loc[0]};

									// For a registered FU that is neither IO nor memory, create a void wire
									// variable bound to the FU's only location as the op's result.
									if (!pOp.boundFU.isIO() &&
											!pOp.boundFU.isMem() &&
											pOp.length > 0) {
										CdfgVariable var = new CdfgVariable();
										var.setLocation(pOp.location);
										var.setVarType(BasicType.create(BasicType.Kind.VOID));
										var.setBoundFU(pOp.cOp.getBoundFU());
										var.setFULocation(pOp.targetLocations[0]);
										CdfgVariable ssaVar = new CdfgVariable(var);
										ssaVar.setLocation(pOp.location);
										pOp.targets = new CdfgVariable[] {ssaVar};
									}
								}
							}
						}
					}
				} // for each cdfg op

				ICdfgOp rootOp = stmt.getRootOp();
				if (rootOp == null) {
					_log.upset("Statement " + stmt.getId() + " with no Ops in " + node.getId());
				}
				// The root op is looked up after all ops of the statement are mapped.
				pInst.rootOp = cOpToPOp.get(rootOp);
			}
		} // for each statement

		ICdfgEdge[] liveInEdge = tempLiveInEdge.toArray(new ICdfgEdge[0]);

		// Live-in edges become scheduler edges first; their producers are still empty and are
		// later set to live ops.
		for (ICdfgEdge element : liveInEdge) {
			createSchedulerEdge(element, cEdgeToPEdge, cOpToPOp);

			// track liveIn variables
			bb.liveInVar.add(element.getSSAVariable());
		}

		// populate edge references to/from ops
		for (SchedulerInstruction inst : bb.instructions) {
			for (SchedulerOp pOp : inst.ops) {

				ICdfgOp cOp = pOp.cOp;
				if (cOp == null) {
					continue;
				}

				// create the input and output edges for each op.
				ICdfgEdge[] inEdges = cOp.getInEdges();
				ICdfgEdge[] outEdges = cOp.getOutEdges();

				ICdfgEdge[] edges = new ICdfgEdge[inEdges.length + outEdges.length];

				for (int k = 0; k < inEdges.length; k++) {
					edges[k] = inEdges[k];
				}
				for (int k = 0; k < outEdges.length; k++) {
					edges[k + inEdges.length] = outEdges[k];
				}

				// Edges already mapped are skipped, so an edge shared by a producer and consumer
				// in this block is created only once.
				for (int k = 0; k < edges.length; k++) {
					if (!cEdgeToPEdge.containsKey(edges[k])) {
						createSchedulerEdge(edges[k], cEdgeToPEdge, cOpToPOp);
					}
				}
			}
		}
		_addSchedulerEdgesToSchedulerOps(node, cEdgeToPEdge, cOpToPOp);

		liveInEdge = tempLiveInEdge.toArray(new ICdfgEdge[0]);

		// hash table for lookup of list of live-in edges by variable
		Map<CdfgVariable, Set<ICdfgEdge>> liveInVarToLiveInEdge = new HashMap<CdfgVariable, Set<ICdfgEdge>>();
		// list of live-in variables
		List<CdfgVariable> liveInVars = new ArrayList<CdfgVariable>();

		for (ICdfgEdge edge : liveInEdge) {

			// only edges with a consumer or whose variable is live at the end of the node are kept
			if (edge.getConsumer() != null || node.isLiveAtEnd(edge.getSSAVariable())) {
				CdfgVariable ssaValue = edge.getSSAVariable();
				if (liveInVarToLiveInEdge.containsKey(ssaValue)) {
					Set<ICdfgEdge> l = liveInVarToLiveInEdge.get(ssaValue);
					l.add(edge);
				} else {
					Set<ICdfgEdge> l = new HashSet<ICdfgEdge>();
					l.add(edge);
					liveInVarToLiveInEdge.put(ssaValue, l);
					liveInVars.add(ssaValue);
				}
			}
		}

		// create one live op per incoming variable, spanning all incoming live edges associated with that variable
		for (CdfgVariable v : liveInVars) {
			SchedulerOp livePOp = new SchedulerOp("LiveOp" + v.getEntryName());
			startInst.ops.add(livePOp);
			livePOp.inst = startInst;
			Set<ICdfgEdge> e = liveInVarToLiveInEdge.get(v);

			livePOp.type = ICdfgOpStyle.LIVE;
			livePOp.offset = 0;
			livePOp.length = 0;
			livePOp.restartInterval = 0;
			livePOp.location = v.getLocation();

			SchedulerEdge se = new SchedulerEdge();
			se.type = ICdfgEdgeKind.SEQ;
			se.cons = startOp;
			se.prod = livePOp;
			se.location = v.getLocation();
			se.minIniDist = computeMinIniDist(se);
			se.maxIterDist = 0;
			startOp.inEdges.add(se);
			livePOp.outEdges.add(se);

			if (e.isEmpty()) {
				_log.upset("SSA Variable " + v.getEntryName() + " is live into cfg node " + node.getId() +
						" but has no live in edge", node.getLocation());
			}

			for (ICdfgEdge ce : e) {
				if (ce == null) {
					String upsetMsg = "Found a null cdfg edge";
					_log.upset(upsetMsg);
				}
				SchedulerEdge pe = cEdgeToPEdge.get(ce);
				if (pe == null) {
					String upsetMsg = "Found a null scheduler edge for cdfg edge " + ce.getOriginalVariable();
					_log.upset(upsetMsg, ce.getLocation());
				}
				livePOp.outEdges.add(pe);
				// Each edge overwrites the target, so the live op keeps one target, the value on
				// its last edge.
				livePOp.targets = new CdfgVariable[] {pe.value};
				pe.prod = livePOp;
			}
			// set up target locations for the live op and check that each target is bound to a function unit
			livePOp.targetLocations = new FULocation[livePOp.targets.length];
			for (int i = 0; i < livePOp.targets.length; i++) {
				CdfgVariable target = livePOp.targets[i];

				// A live op standing for a phi takes the phi's inputs as in edges with no
				// producer, so those values stay attached to it.
				if (liveInVarToPhiOp.get(target) != null) {
					ICdfgOp phi = liveInVarToPhiOp.get(target);

					for (ICdfgEdge phiIe : phi.getInEdges()) {
						SchedulerEdge ie = new SchedulerEdge(phiIe);
						ie.type = ICdfgEdgeKind.SEQ;
						ie.cons = livePOp;
						ie.prod = null;
						ie.value = phiIe.getVariable();

						if (ie.value == null) {
							ie.location = null;
						} else {
							ie.location = ie.value.getLocation();
						}
						ie.minIniDist = 0;
						ie.maxIterDist = 0;

						livePOp.inEdges.add(ie);
					}
				}

				FunctionUnit boundFu = target.getBoundFU();
				if (boundFu == null && !target.isWire()) {
					_log.upset("live in variable " + target.getEntryName() +
							" is not bound to a function unit on entry to block " + node.getId(), node.getLocation());
				}

				livePOp.targetLocations[i] = target.getFULocation();
			}
		}

		// create end instruction and end op
		SchedulerInstruction endInst = new SchedulerInstruction(bb, new CdfgStmt(null, null));
		endInst.stmt.setString("END");
		bb.instructions.add(endInst);

		SchedulerOp endOp = new SchedulerOp("EndOp");
		endOp.type = ICdfgOpStyle.END;
		endOp.offset = 0;
		endOp.length = 0;
		endOp.restartInterval = 0;
		endOp.inst = endInst;
		endInst.rootOp = endOp;
		endInst.ops.add(endOp);

		ICdfgEdge[] liveOutEdge = node.getLiveOutEdges();

		for (ICdfgEdge element : liveOutEdge) {

			bb.liveOutVar.add(element.getSSAVariable());

			ICdfgOp cprod = element.getProducer();
			ICdfgOp ccons = element.getConsumer();

			// A value passing through with no producer or consumer is fed to END from its live op,
			// when it came in as a live-in edge.
			if (cprod == null && ccons == null) {
				// live out that flows thru without calculation
				SchedulerEdge se = cEdgeToPEdge.get(element);
				if (se == null) {
					_log.upset("Live out edge for " + element.getSSAVariable().getEntryName() +
							" was not live out from any op", element.getLocation());
				}
				se.type = ICdfgEdgeKind.SEQ;
				se.cons = endOp;
				if (_edgeExits(element, liveInEdge)) {
					se.prod = _findLiveOpForEdge(element, startInst);
				}
				se.minIniDist = computeMinIniDist(se);
				se.maxIterDist = 0;
				endOp.inEdges.add(se);
			} else if (cprod == null && ccons != null) {
				SchedulerEdge se = new SchedulerEdge(element);
				SchedulerOp liveOp = _findLiveOpForEdge(element, startInst);
				if (liveOp == null) {
					_log.upset("Can not find live op for variable " + element.getSSAVariable(),
							element.getSSAVariable().getLocation());
				}
				se.prod = liveOp;
				se.cons = endOp;
				se.value = element.getSSAVariable();
				se.type = ICdfgEdgeKind.SEQ;
				se.minIniDist = computeMinIniDist(se);
				se.maxIterDist = 0;
				endOp.inEdges.add(se);
			} else if (cprod != null && ccons == null) {
				SchedulerEdge se = cEdgeToPEdge.get(element);
				se.type = ICdfgEdgeKind.SEQ;
				se.cons = endOp;
				se.prod = cOpToPOp.get(cprod);
				se.minIniDist = computeMinIniDist(se);
				se.maxIterDist = 0;
				endOp.inEdges.add(se);
			} else {
				SchedulerEdge se = new SchedulerEdge(element);
				se.prod = cOpToPOp.get(cprod);
				se.cons = endOp;
				se.value = element.getSSAVariable();
				se.type = ICdfgEdgeKind.SEQ;
				se.minIniDist = computeMinIniDist(se);
				se.maxIterDist = 0;
				endOp.inEdges.add(se);
			}
		}
		// Loop-carried edges are added last, after all ops and in-block edges exist.
		if (createLoopCarried) {
			_setupLoopCarriedEdges(node, cOpToPOp);

		}

		return bb;
	}

	/**
	 * This method makes an attempt to reduce the number of clock cycles needed for a given basic block from 2 to 1
	 * 
	 * @param block
	 *            The Basic Block to reduce
	 * @param toHold
	 * @return true if the goto op was changed, false otherwise
	 */
	public static boolean changeConditionalGotoOp(SchedulerBasicBlock block, boolean toHold) {

		// Blocks without a true target use goto and halt, conditional blocks use goto-if and hold;
		// toHold picks which of the pair is the result.
		String strGoto = (block.targetTrue == null) ? CSYNTH.OP_GOTO : CSYNTH.OP_GOTO_IF;
		String strHold = (block.targetTrue == null) ? CSYNTH.OP_HALT : CSYNTH.OP_HOLD;
		String opTo = toHold ? strHold : strGoto;
		String opFrom = !toHold ? strHold : strGoto;

		// The second-to-last instruction is the one before END, which holds the barrier or a plain
		// goto as its root op.
		SchedulerInstruction inst = block.instructions.get(block.instructions.size() - 2);
		if (!inst.rootOp.string.equals(CSYNTH.MODULOBARRIER)) {
			if (!inst.rootOp.string.equals(CSYNTH.OP_GOTO)) {
				_log.upset(
						"Block " + block.blockLabel + " has no barrier instruction at the end (has " + inst.rootOp.string + ")",
						inst.rootOp.location);
			}
		}

		// A plain goto root means the following block is not laid out next, so the block cannot be
		// brought down to one cycle.
		if (inst.rootOp.string.equals(CSYNTH.OP_GOTO)) {
			_log.fine("This BB can't be modulo'd down to 1 clock, " +
					"as the next basic block is not laid out directly after");
			return false;

		}
		// The barrier's first in edge is taken to come from the goto op; its producer is the op
		// whose method is swapped.
		SchedulerEdge gotoEdge = inst.rootOp.inEdges.get(0);
		SchedulerOp gotoOp = gotoEdge.prod;

		if (!gotoOp.string.equals(opFrom)) {
			_log.upset("Block " + block.blockLabel + " doesn't have an Op of type " + opFrom, gotoOp.location);
			return false;
		}
		gotoOp.string = opTo;

		gotoOp.method = gotoOp.method.getParent().findMethod(opTo);

		FUMethodResource fumr = gotoOp.method.getMethodResource(gotoOp.availableResources[0]);
		gotoOp.length = fumr.getLength();
		gotoOp.restartInterval = fumr.getRestartInterval();
		// Same rule as computeMinIniDist for a barrier consumer: the edge distance is one less
		// than the new goto length.
		gotoEdge.minIniDist = gotoOp.length - 1;

		return true;
	}

	/**
	 * Create scheduler basic blocks
	 * 
	 * @param node
	 *            cfg node
	 * @param basicBlocks
	 *            list of basic blocks
	 * @param nodeToBlock
	 *            map of node to basic blocks
	 * @param cdfg
	 *            the cdfg used to create the basic blocks
	 * @return SchedulerBasicBlock the new basic block
	 */
	private static SchedulerBasicBlock _recursiveCreateBasicBlocks(ICfgNode node, List<SchedulerBasicBlock> basicBlocks,
			Map<ICfgNode, SchedulerBasicBlock> nodeToBlock, ICdfg cdfg) {
		FunctionUnit builtinFU = cdfg.getSymbolTable().getBuiltinFu();

		// A node that already has a block returns it, which keeps each node to a single block.
		Object o = nodeToBlock.get(node);
		if (o != null) {
			return (SchedulerBasicBlock) o;
		}

		// find edges out Defaults to goto
		ClangOpKind gotoType = ClangOpKind.OP_GOTO;

		ICfgEdge edgTrue = null;
		ICfgEdge edgAlways = null;
		List<ICfgEdge> edgSwitch = null;

		for (ICfgEdge outEdge : node.getOutEdges()) {
			switch (outEdge.getKind()) {
				case ALWAYS:
					edgAlways = outEdge;
					break;
				case CTRLTRUE:
					edgTrue = outEdge;
					break;
				case CTRLFALSE:
					edgAlways = outEdge;
					break;
				case CALL:
					edgTrue = outEdge;
					gotoType = ClangOpKind.OP_CALL;
					break;
				case AFTERCALL:
					edgAlways = outEdge;
					break;
				case RETURN:
					edgAlways = null;
					gotoType = ClangOpKind.OP_RETURN;
					break;
				case CTRLSWITCH:
					if (edgSwitch == null) {
						edgSwitch = new ArrayList<ICfgEdge>();
					}
					edgSwitch.add(outEdge);
					gotoType = null;
					break;
				default:
					break;
			}
		}

		// if the target block has not been created yet it is laid out next, so no goto is required
		boolean createGoto = true;

		// A switch leaves gotoType null, so no unconditional goto is added; the indirect branch
		// comes from the switch test.
		if (gotoType == null) {
			createGoto = false;
		}
		// A plain goto is left out when its target has no block yet, because that target is built
		// right after this block and follows it.
		if (gotoType == ClangOpKind.OP_GOTO) {
			if (edgAlways != null) {
				if (nodeToBlock.get(edgAlways.getConsumer()) == null) {
					createGoto = false;
				}
			}
		}
		// A self loop always needs an explicit goto, because the block itself can never follow
		// itself.
		if (edgAlways != null && edgAlways.getConsumer() == node) {
			createGoto = true;
		}

		ICdfgLoop loop = LoopGenerator.findTightMostLoop(node);

		// For a loop with the mod-target attribute, the goto moves into a new node between this
		// block and its target, so this block keeps one cycle and the new node gets its own goto
		// when it is visited.
		if (createGoto && edgTrue != null && loop != null &&
				loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) == 1) {
			ICfgNode gotoNode = new CfgNode(node.getFunc(), node.getLocation());

			ICfgNode oldCons = edgAlways.getConsumer();

			// redirect the original goto edge to our goto node and link the goto node to the old target
			edgAlways.setConsumer(gotoNode);

			ICfgEdge edgAlwaysFromGotoNode = new CfgEdge(ICfgEdgeKind.ALWAYS);
			edgAlwaysFromGotoNode.setConsumer(oldCons);
			edgAlwaysFromGotoNode.setProducer(gotoNode);
			// The original edge now ends at the new node, so the old target loses it as an in edge
			// and gains the edge from the new node.
			oldCons.removeInEdge(edgAlways);
			gotoNode.addInEdge(edgAlways);

			gotoNode.addOutEdge(edgAlwaysFromGotoNode);
			oldCons.addInEdge(edgAlwaysFromGotoNode);

			// Every value live out of the producer passes through the new node untouched: each
			// copy has no producer or consumer and is live both in and out.
			for (ICdfgEdge outEdge : edgAlways.getProducer().getLiveOutEdges()) {
				ICdfgEdge flowThruEdge = outEdge.copy(null);
				flowThruEdge.changeConsumer(null);
				flowThruEdge.changeProducer(null);
				gotoNode.addLiveInEdge(flowThruEdge);
				gotoNode.addLiveOutEdge(flowThruEdge);
			}

			createGoto = false;
		}

		// generate goto when a fall through will not take us to the target block
		addControlFlow(node, builtinFU, createGoto, gotoType, null);

		SchedulerBasicBlock bb = makeBasicBlock(node, cdfg);
		// Labels count blocks already made for the module, e.g. the fourth block is block_3.
		bb.blockLabel = "block_" + basicBlocks.size();
		bb.node = node;
		bb.loop = loop;
		FunctionUnit pc = node.getFunc().getThread().getPc();
		bb.pcLatency = pc.findParameter("LATENCY").getValue();
		basicBlocks.add(bb);
		// The block is recorded before its successors are visited, so back edges and self loops
		// return the existing block instead of recursing forever.
		nodeToBlock.put(node, bb);

		// get target blocks
		if (edgAlways != null) {
			bb.targetAlways = _recursiveCreateBasicBlocks(edgAlways.getConsumer(), basicBlocks, nodeToBlock, cdfg);
		}
		if (edgTrue != null) {
			bb.targetTrue = _recursiveCreateBasicBlocks(edgTrue.getConsumer(), basicBlocks, nodeToBlock, cdfg);
		}
		if (edgSwitch != null) {
			Map<Integer, SchedulerBasicBlock> indirect = new HashMap<Integer, SchedulerBasicBlock>();
			bb.targetIndirect = indirect;
			for (ICfgEdge edge : edgSwitch) {
				SchedulerBasicBlock target = _recursiveCreateBasicBlocks(edge.getConsumer(), basicBlocks, nodeToBlock, cdfg);
				for (long constant : edge.getConstants()) {
					// Switch case constants are narrowed to int keys; several constants may map to
					// the same target block.
					indirect.put((int) constant, target);
				}
			}
		}
		return bb;
	}

	/**
	 * Creates within the current CfgNode a control flow structure.
	 * Add a barrier operation so that scheduling doesn't see unordered states in phi operations.
	 * 
	 * @param node
	 *            CfgNode to add the barrier to
	 * @param builtinFU
	 *            the FunctionUnit encoding information about the builtin methods.
	 * @param generateGoto
	 *            true if an unconditional goto op is to be generated
	 * @param gotoOpType
	 *            kind of the unconditional goto op.
	 * @param condGotoKind
	 *            branch kind if there is a true/false or switch branch; derived from the out edges when null.
	 */
	public static void addControlFlow(ICfgNode node, FunctionUnit builtinFU, boolean generateGoto,
			ClangOpKind gotoOpType, ClangOpKind condGotoKind) {

		if (condGotoKind == null) {
			for (ICfgEdge outEdge : node.getOutEdges()) {
				switch (outEdge.getKind()) {
					case CTRLTRUE:
						condGotoKind = ClangOpKind.OP_GOTO_IF;
						break;
					case CTRLSWITCH:
						condGotoKind = ClangOpKind.OP_GOTO_INDIRECT;
						break;
					default:
						break;
				}
			}
		}
		ICdfgStmt gotoStatement = null;
		ICdfgOp gotoIfOp = null;
		ICdfgOp gotoOp = null;

		// get the PC from the thread the node belongs to.
		FunctionUnit pc = node.getFunc().getThread().getPc();

		// turn the last statement's test op into the conditional goto
		ICdfgStmt[] stmts = node.getStmts();
		if (condGotoKind != null) {
			if (stmts.length == 0) {
				_log.upset("true/false control edges but block has no statements");
			}

			// The conditional goto reuses the last statement, whose root op must be the test op;
			// an empty node is reported but would then fail on the index.
			gotoStatement = stmts[stmts.length - 1];
			gotoIfOp = gotoStatement.getRootOp();

			ClangOpKind gotoIfOpKind = gotoIfOp.getClangOp();
			if (gotoIfOpKind != ClangOpKind.TEST_OP_NAME && gotoIfOpKind != ClangOpKind.SWITCH_TEST_OP) {
				_log.upset("Last statement in block isn't a bit test or switch test");
			}

			// keep the argument types of the test op's method for the conditional goto method
			CdfgType[] argTypes = gotoIfOp.getMethod().getArgTypes();
			gotoIfOp.setClangOp(condGotoKind);
			gotoIfOp.setBoundFU(pc);
			pc.updateMethod(gotoIfOp, argTypes);
		}
		// generate goto when a fall through will not take us to the target block
		if (generateGoto) {

			Location gotoLoc;
			if (stmts == null || stmts.length == 0) {
				gotoLoc = node.getLocation();
			} else {
				gotoLoc = stmts[stmts.length - 1].getLocation();
			}
			if (gotoStatement == null) {
				gotoStatement = node.newStmt(gotoLoc);
			}
			gotoOp = gotoStatement.newOp();
			gotoOp.setClangOp(gotoOpType);
			gotoOp.setBoundFU(pc);
			gotoOp.setLocation(gotoLoc);
			pc.updateMethod(gotoOp, new CdfgType[0]);
		}

		// add a barrier op so that scheduling doesn't see unordered states in phi operations
		// Add a barrier only if there is a goto.
		if (gotoOp != null || gotoIfOp != null) {
			ICdfgOp barrierOp = gotoStatement.newOp();
			barrierOp.setLocation(node.getLocation());
			barrierOp.setClangOp(ClangOpKind.MODULOBARRIER);
			builtinFU.updateMethod(barrierOp, new CdfgType[0]);
			gotoStatement.setRootOp(barrierOp);

			// order the goto, the gotoIf and the barrier with sequencing edges
			if (gotoOp != null) {
				// With only a plain goto, the goto feeds the barrier.
				if (gotoIfOp == null) {
					new CdfgEdge(gotoOp, barrierOp, ICdfgEdgeKind.SEQ);
				} else {
					// add a minimum distance constraint between the barrier op and the unconditional goto
					ICdfgEdge edg = new CdfgEdge(barrierOp, gotoOp, ICdfgEdgeKind.SEQ);
					edg.setMinIniDist(1);
					// the unconditional goto becomes the statement root
					gotoStatement.setRootOp(gotoOp);
				}
			}
			// The conditional goto always feeds the barrier.
			if (gotoIfOp != null) {
				new CdfgEdge(gotoIfOp, barrierOp, ICdfgEdgeKind.SEQ);
			}
		}
	}

	/**
	 * The old scheduler needs some strange logic. The live-in edges from a phi need to be added to the block.
	 * 
	 * @param ctrlNode
	 *            the Node to gather live in edges for
	 * @return Set<ICdfgEdge> the set of live in edges
	 */
	public static Set<ICdfgEdge> generateOldLiveInEdges(ICfgNode ctrlNode) {
		// Insertion order is kept, so live ops and edges come out in the same order on every run.
		Set<ICdfgEdge> tempLiveInEdge = new LinkedHashSet<ICdfgEdge>();

		for (ICdfgEdge edge : ctrlNode.getLiveInEdges()) {
			// A live-in edge that feeds a phi is replaced by the phi's out edges, so the block
			// sees the merged value and not each incoming version.
			if (edge.getConsumer() != null && edge.getConsumer().getClangOp() == ClangOpKind.PHI) {
				// Chunk for every 'out edge' the Phi node has
				for (ICdfgEdge outEdge : edge.getConsumer().getOutEdges()) {
					tempLiveInEdge.add(outEdge);
				}
			} else {
				tempLiveInEdge.add(edge);
			}
		}
		return tempLiveInEdge;
	}

	private static void _setupLoopCarriedEdges(ICfgNode node, Map<ICdfgOp, SchedulerOp> cOpToPOp) {
		// only loop bodies and nodes that loop back to themselves get loop-carried edges
		if (node.getKind() != ICfgNodeKind.FORBODY && node.getKind() != ICfgNodeKind.WHILEBODY &&
				node.getKind() != ICfgNodeKind.DOWHILEBODY) {

			boolean loopCarry = false;
			for (ICfgEdge nodeEdge : node.getOutEdgesIterable()) {
				if (nodeEdge.getConsumer() == node) {
					loopCarry = true;
					break;
				}
			}
			if (!loopCarry) {
				return;
			}
		}

		for (ICdfgEdge inEdge : SchedulerDriver.generateOldLiveInEdges(node)) {
			// A value that is live in and also defined at the end links its end producer to its
			// start consumer with an iteration distance of 1.
			if (node.isLiveAtEnd(inEdge.getOriginalVariable())) {

				ICdfgOp producer = node.getLiveAtEnd(inEdge.getOriginalVariable()).getProducer();
				ICdfgOp consumer = inEdge.getConsumer();

				if (producer != null && consumer != null) {
					SchedulerEdge edg = new SchedulerEdge(inEdge);
					edg.prod = cOpToPOp.get(producer);
					edg.cons = cOpToPOp.get(consumer);
					edg.location = edg.prod.location;
					edg.value = inEdge.getSSAVariable();
					edg.maxIterDist = 1;
					edg.minIniDist = computeMinIniDist(edg);
					edg.type = inEdge.getKind();

					edg.prod.outEdges.add(edg);
					edg.cons.inEdges.add(edg);
				}
			}
		}
	}

	/**
	 * Compute the minimum initiation distance for a given scheduler edge
	 * 
	 * @param e
	 *            the scheduler edge for which to compute the minimum distance of its items
	 * @return int the value to store into the scheduler edge
	 */
	public static int computeMinIniDist(SchedulerEdge e) {
		SchedulerOp prod = e.prod;
		SchedulerOp cons = e.cons;

		// An edge with no producer or no consumer carries no timing constraint, so its distance is
		// 0.
		if (prod == null) {
			e.minIniDist = 0;
			return 0;
		}

		if (cons == null) {
			e.minIniDist = 0;
			return 0;
		}

		// a barrier consumer may start one cycle before the producer finishes
		if (cons.type == ICdfgOpStyle.BARRIER0 || cons.type == ICdfgOpStyle.BARRIER1 ||
				cons.type == ICdfgOpStyle.MODULOBARRIER) {
			if (cons.length != 0) {
				_log.upset("BARRIER operations must have a length of zero", e.location);
			}
			if (prod.length == 0) {
				e.minIniDist = 0;
				return 0;
			} else {
				// A barrier consumer may start one cycle before a non-zero-length producer
				// finishes, e.g. a producer of length 3 gives a distance of 2; a zero-length
				// producer gives 0 rather than -1.
				return e.minIniDist = prod.length - 1;
			}
		}
		// Any other consumer waits the full producer length, e.g. a producer of length 3 gives 3.
		return e.minIniDist = prod.length;
	}

	private static boolean _edgeExits(ICdfgEdge edge, ICdfgEdge[] list) {
		for (ICdfgEdge element : list) {
			if (element == edge) {
				return true;
			}
		}
		return false;
	}

	private static SchedulerOp _findLiveOpForEdge(ICdfgEdge edge, SchedulerInstruction start) {

		if (edge.getSSAVariable() == null) {
			_log.upset("Can't find an SSA value for the edge.", edge.getLocation());
		}

		for (SchedulerOp op : start.ops) {
			for (CdfgVariable target : op.targets) {

				if (edge.getSSAVariable() == target) {

					return op;
				}
			}
		}
		_log.upset("Can't find live op for edge", edge.getLocation());
		return null;
	}

	/**
	 * Create a scheduler edge
	 * 
	 * @param ce
	 *            the cdfg edge used to create the scheduler edge
	 * @param cEdgeToPEdge
	 *            add the scheduler edge to this map
	 * @param cOpToPOp
	 *            get the consumer scheduler op and producer scheduler op from this map
	 */
	private static void createSchedulerEdge(ICdfgEdge ce, Map<ICdfgEdge, SchedulerEdge> cEdgeToPEdge,
			Map<ICdfgOp, SchedulerOp> cOpToPOp) {
		if (!cEdgeToPEdge.containsKey(ce)) {
			SchedulerEdge e = new SchedulerEdge(ce);
			if (ce.getVariable() != null && !ce.getVariable().isSSAVar()) {
				_log.upset("The variable on the edge is not in SSA form", ce.getLocation());
			}
			e.value = ce.getSSAVariable();
			e.constantValue = ce.getConstantValue();
			e.type = ce.getKind();
			e.cons = null;
			e.prod = null;
			e.location = ce.getLocation();
			if (ce.getConsumer() != null) {
				e.cons = cOpToPOp.get(ce.getConsumer());
			}
			if (ce.getProducer() != null) {
				e.prod = cOpToPOp.get(ce.getProducer());
			}
			// A value of -1 means unset: the iteration distance becomes 0 and the initiation
			// distance is computed from the ops.
			e.maxIterDist = ce.getMaxIterDist() == -1 ? 0 : ce.getMaxIterDist();
			e.minIniDist = ce.getMinIniDist() == -1 ? SchedulerDriver.computeMinIniDist(e) : ce.getMinIniDist();
			// A data edge in the same iteration with no value takes its producer's single target,
			// unless the producer is a scalar register file read.
			if (e.maxIterDist == 0 && e.isDataStyle()) {
				if (e.value == null) {
					if (e.prod.targets.length > 0 && !CSYNTH.isScalarRFReadOp(e.prod.string)) {
						if (e.prod.targets.length == 1) {
							e.value = e.prod.targets[0];
						} else {
							_log.fine("Data flow edges must have a value");
						}
					}
				}
			}

			cEdgeToPEdge.put(ce, e);
		}
	}

	/**
	 * Add a scheduler edge to a scheduler op
	 * 
	 * @param ctrlNode
	 *            CfgNode to get ops from
	 * @param cEdgeToPEdge
	 *            map from cdfg edge to scheduler edge; get the scheduler edge from here
	 * @param cOpToPOp
	 *            map from cdfg op to scheduler op; get the scheduler op from here
	 */
	private static void _addSchedulerEdgesToSchedulerOps(ICfgNode ctrlNode, Map<ICdfgEdge, SchedulerEdge> cEdgeToPEdge,
			Map<ICdfgOp, SchedulerOp> cOpToPOp) {
		for (ICdfgStmt stmt : ctrlNode.getStmts()) {
			if (stmt.getRootOp().getStyle() != ICdfgOpStyle.PHI) {
				for (ICdfgOp cOp : stmt.getOps()) {
					SchedulerOp sOp = cOpToPOp.get(cOp);
					if (sOp == null) {
						_log.upset("No scheduler op exists for cdfg op " + cOp.getString(), cOp.getLocation());
					}
					for (ICdfgEdge inEdge : cOp.getInEdges()) {
						SchedulerEdge sEdge = cEdgeToPEdge.get(inEdge);
						if (sEdge == null) {
							_log.upset("No scheduler edge exists for cdfg edge " + inEdge.toString(), inEdge.getLocation());
						}
						if (!sOp.inEdges.contains(sEdge)) {
							sOp.inEdges.add(sEdge);
						}
					}
					for (ICdfgEdge outEdge : cOp.getOutEdges()) {
						SchedulerEdge sEdge = cEdgeToPEdge.get(outEdge);
						if (sEdge == null) {
							_log.upset("No scheduler edge exists for cdfg edge " + outEdge.toString(), outEdge.getLocation());
						}
						if (!sOp.outEdges.contains(sEdge)) {
							sOp.outEdges.add(sEdge);
						}
					}
				}
			}
		}
	}
	
	private static boolean createLoopCarried = true;

	private static CuspLogger _log = CuspLogger.getLogger();

	private SchedulerDriver() {
		//prevent instantiation
	}
}
