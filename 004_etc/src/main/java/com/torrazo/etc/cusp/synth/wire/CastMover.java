/*
 * Folds cast ops that sit between a register assignment and its source into the assignment, merges
 * such assignments into a source op on the same function unit, and narrows variables live into a
 * basic block when every producer agrees on signedness. runPass builds def-use info from each
 * function's first overlay and sends every op through _moveCastsOp. Only after all ops are done
 * does it call _liveinCastsNode on each CFG node, so the live-in step sees the types left by cast
 * moving. Target renames gathered in replacements are applied once to the whole CDFG by
 * VariableReplacementVisitor.
 */
package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.dataflow.DefUseInfo;
import com.torrazo.etc.cusp.analysis.dataflow.DefUseInfoBuilder;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgMultiType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CastMover extends ErrorCollectedPass implements ICdfgPass {

    @Override
    public boolean runPass(ICdfg cdfg) {

        log.fine("Starting Cast Moving");

        // When true, _moveCastsOp leaves a cast chain in place if the assignment feeds a phi and
        // its return type differs from the source op's; this is the fix offered in the message
        // logged by _liveinCastsNode.
        _fixCastMovingProblems = CuspProperties.getBool(CastMover.class, "fixCastMovingProblems", false);

        DefUseInfoBuilder duudBuilder = new DefUseInfoBuilder();

        changed = false;

        for (ICdfgModule cdfgModule : cdfg.getModules()) {
            for (ICdfgFunc cdfgFunc : cdfgModule.getFuncs()) {
                if (cdfgFunc.getThread().getOverlays().length > 1) {
                    log.upset("Cannot handle case where there are two overlays per thread yet");
                }
                // Only overlay 0 is analysed; the def-use info is kept in a field because
                // isOpFollowedByConditionalOpOnSameOriginalTarget and _findDfaHelperEquivalentEdge
                // read it while the function's ops are being rewritten.
                _defUseInfo = duudBuilder.runPass(cdfgFunc.getThread().getOverlays()[0]);
                ICfgNode[] nodes = cdfgFunc.getCfgNodes();
                for (ICfgNode node : nodes) {
                    for (ICdfgStmt stmt : node.getStmts()) {
                        for (ICdfgOp op : stmt.getOpsInOrder()) {
                            _moveCastsOp(op, stmt);
                        }
                    }
                }
                for (ICfgNode node : nodes) {
                    _liveinCastsNode(node);
                }
            }
        }
        if (replacements.size() > 0) {
            new VariableReplacementVisitor(replacements).visitCdfg(cdfg);
        }
        log.fine("Finished Cast Moving");
        return changed;
    }

    /**
     * Walks backwards from node and collects the live-out edges of var that have a producer op
     * inside a node. An edge with no producer means var passes through unchanged, so the search
     * goes on into each CFG predecessor. Example: predecessors A1, which defines x, and A2, where
     * x passes through and A0 defines it, yield the edges from A1 and A0.
     */
    private void _chaseLiveOut(
            ICfgNode node,
            CdfgVariable var,
            List<ICfgNode> checked,
            List<ICdfgEdge> allEdgesProducingVar) {

        // checked stops endless recursion around loops in the CFG.
        if (checked.contains(node)) {
            return;
        }

        checked.add(node);

        boolean liveAtStart = false;
        for (ICdfgEdge e : node.getLiveOutEdgesAsCollection()) {
            // Variables are compared by identity, not by equals.
            if (e.getVariable() != var) {
                continue;
            }
            if (e.getProducer() == null) {
                liveAtStart = true;
            } else {
                allEdgesProducingVar.add(e);
            }
        }

        if (liveAtStart) {
            for (ICfgEdge prev : node.getInEdgesIterable()) {
               _chaseLiveOut(prev.getProducer(), var, checked, allEdgesProducingVar);
            }
        }
    }

    /**
     * For each variable read by a non-phi op at the start of node, finds every producer on all
     * incoming paths and reduces their types with _getSmallestType. If they cannot be reconciled,
     * the producers are logged and an error is raised; otherwise a narrower type is recorded.
     * Casts back to the old type are then put on each live-in edge, and only afterwards is the
     * variable retyped.
     */
    private void _liveinCastsNode(ICfgNode node) {
        Set<CdfgVariable> vars = new LinkedHashSet<CdfgVariable>();
        Map<CdfgVariable, Location> locs = new LinkedHashMap<CdfgVariable, Location>();
        for (ICdfgEdge liveInEdge : node.getLiveInEdges()) {
            ICdfgOp consumer = liveInEdge.getConsumer();
            if (consumer != null) {
                if (consumer.getStyle() != ICdfgOpStyle.PHI) {
                    vars.add(liveInEdge.getSSAVariable());
                    // A variable seen on several edges keeps its first position in vars, but its
                    // location is overwritten, so messages use the last edge's location.
                    locs.put(liveInEdge.getSSAVariable(), liveInEdge.getLocation());
                }
            }
        }
        Map<CdfgVariable, CdfgType> varToType = new LinkedHashMap<CdfgVariable, CdfgType>();
        for (CdfgVariable var : vars) {
            LinkedList<ICdfgEdge> allEdgesProducingVar = new LinkedList<ICdfgEdge>();
            for (ICfgEdge inEdge : node.getInEdgesIterable()) {
                _chaseLiveOut(inEdge.getProducer(), var, new LinkedList<ICfgNode>(), allEdgesProducingVar);
            }
            boolean aligned = true;
            CdfgType newType = null;
            for (ICdfgEdge edge : allEdgesProducingVar) {
                ICdfgOp producer = edge.getProducer();
                CdfgType producerType = producer.getMethod().getReturnType();
                // A multi-result return type gives no single type, so the type of the variable
                // carried by the edge is used instead.
                if (producerType instanceof CdfgMultiType) {
                    producerType = edge.getVariable().getType();
                }
                if (newType == null) {
                    newType = producerType;
                    continue;
                }
                // Example: int32 and int16 signed producers give int16; a further unsigned
                // producer gives null, which ends the loop with aligned false.
                newType = _getSmallestType(newType, producerType, node.getLocation());
                aligned = newType != null;
                if (!aligned) {
                    break;
                }
            }
            if (!aligned) {
                for (ICdfgEdge edge : allEdgesProducingVar) {
                    ICdfgOp producer = edge.getProducer();
                    CdfgType producerType = producer.getMethod().getReturnType();
                    if (producerType instanceof CdfgMultiType) {
                        producerType = edge.getVariable().getType();
                    }
                    log.info("- Variable " + var.getOriginalVar().getEntryName() + " of type " + producerType.toString() + 
                            " is produced by operation " + producer.getString(), producer.getLocation());
                }
                log.info("I can't decide how to cast the variable before consumption, make sure the type of the variable "
                        + var.getOriginalVar().getEntryName() + " is the same irrespective of the control path take to get to this point",
                        locs.get(var));
                severe("   I can automatically fix this problem if you set #pragma cusp_config fixCastMovingProblems = yes. Please note that my fix may not be optimal.", locs.get(var));
            } else {
                // With aligned still true, newType can only be null when no producing edge was
                // found on any path.
                if (newType == null) {
                    severe("No edges into basic block " + node.getId() + " for variable " + var.getEntryName(), locs.get(var));
                    continue;
                }
                // Only a type that differs from the variable's current one is recorded, so equal
                // types add no casts.
                if (!var.getType().equals(newType)) {
                    varToType.put(var, newType);
                }
            }
        }
        for (ICdfgEdge liveInEdge : node.getLiveInEdges()) {
            ICdfgOp consumer = liveInEdge.getConsumer();
            if (!(liveInEdge.getKind().isDataEdge())) {
                continue;
            }
            if (consumer == null) {
                continue;
            }
            if (consumer.getStyle() == ICdfgOpStyle.PHI) {
                continue;
            }
            CdfgVariable edgeVar = liveInEdge.getVariable();
            CdfgType newType = varToType.get(edgeVar);
            if (newType != null) {
                // The cast goes from the narrowed type to the edge variable's old type, so the
                // consumer keeps seeing the type it had; this must run before the retyping loop
                // below, which would otherwise change edgeVar.getType().
                TypeHelper.makeCast(consumer.getStmt(), liveInEdge, newType, edgeVar.getType());
                changed = true;
            }
        }
        for (CdfgVariable var : vars) {
            CdfgType newType = varToType.get(var);
            if (newType != null) {
                var.setVarType(newType);
            }
        }
    }

    /**
     * Returns the narrower of two basic types of the same signedness, both integer or both
     * fixed-point, taking its kind from a; returns null, after an error for non-basic types, when
     * they cannot be reconciled.
     */
    private CdfgType _getSmallestType(CdfgType a, CdfgType b, Location location) {
        if (a.equals(b)) {
            return a;
        }
        if (!(a instanceof BasicType)) {
            severe("Variable not instance of basic type: " + a.toString(), location);
            return null;
        }
        if (!(b instanceof BasicType)) {
            severe("Variable not instance of basic type: " + b.toString(), location);
            return null;
        }
        BasicType ba = (BasicType) a;
        BasicType bb = (BasicType) b;
        // Exactly one signed operand, such as int16 against uint16, means no common type.
        if (ba.getKind().isSigned() ^ bb.getKind().isSigned()) {
            return null;
        }
        if (ba.getKind().isInteger() && bb.getKind().isInteger()) {
            // Example: int32 and int16 give a kind-of-a type of width 16.
            int bitWidth = ba.getBitWidth() < bb.getBitWidth() ? ba.getBitWidth() : bb.getBitWidth();
            return BasicType.create(ba.getKind(), bitWidth);
        }
        else if (ba.getKind().isFixed() && bb.getKind().isFixed()) {
            int bitWidth = ba.getBitWidth() < bb.getBitWidth() ? ba.getBitWidth() : bb.getBitWidth();
            BasicType bt = BasicType.create(ba.getKind(), bitWidth);
            // Fixed-point types need equal integer widths, so 16 bits with 4 integer bits against
            // 12 bits with 6 integer bits give null.
            if (ba.getIntWidth() != bb.getIntWidth()) {
                // fixed-point types with differing integer widths are not resolved
                return null;
            }
            return bt;
        }
        // Mixed integer and fixed-point, or any other kind, gives null.
        return null;
    }

    /**
     * True when op's target is read through a DFA_HELPER edge, either directly from op or by an op
     * reached from one of op's uses through phis and casts.
     */
    private boolean isOpFollowedByConditionalOpOnSameOriginalTarget(ICdfgOp op) {
        if (op.getTarget() == null) {
            return false;
        }

        for (ICdfgEdge oe : op.getOutEdges()) {
            if (oe.getKind() == ICdfgEdgeKind.DFA_HELPER) {
                return true;
            }
        	for (ICdfgOp use : _defUseInfo.getUses(op)) {
        		// Each use starts with an empty phi set, so a phi reachable from two uses is
        		// searched again from each.
        		Set<ICdfgOp> alreadySeenPhi = new HashSet<ICdfgOp>();
        		if (_findDfaHelperEquivalentEdge(use, alreadySeenPhi, op, null) != null) {
        			return true;
        		}
        	}
        }
        return false;
    }

    /**
     * Follows op through phi ops to their uses and through cast ops to their consumers until it
     * reaches some other op. It then returns that op's in-edge that is a DFA_HELPER edge on def's
     * target, or the edge at an FU-variable parameter carrying def's target. alreadySeenPhi keeps
     * cyclic phi chains from recursing forever.
     */
    private ICdfgEdge _findDfaHelperEquivalentEdge(ICdfgOp op, Set<ICdfgOp> alreadySeenPhi, ICdfgOp def, CdfgVariable vOnEdge) {
    	if (alreadySeenPhi.contains(op)) {
    		return null;
    	}
    	if (op.getStyle() == ICdfgOpStyle.PHI) {
    		alreadySeenPhi.add(op);
    		for (ICdfgOp use : _defUseInfo.getUses(op)) {
    			ICdfgEdge ret = _findDfaHelperEquivalentEdge(use, alreadySeenPhi, def, null);
    			if (ret != null) {
    				return ret;
    			}
    		}
    		return null;
    	}
    	// Casts are recognised by the "cast" prefix of the op's string.
    	if (op.getString().startsWith("cast")) {
    		for (ICdfgEdge e : op.getOutEdges()) {
    			ICdfgEdge ret = _findDfaHelperEquivalentEdge(e.getConsumer(), alreadySeenPhi, def, op.getInEdges()[0].getVariable());
    			if (ret != null) {
    				return ret;
    			}
    		}
    		return null;
    	}
		for (ICdfgEdge e : op.getInEdges()) {
			if (e.getKind() == ICdfgEdgeKind.DFA_HELPER && e.getVariable() == def.getTarget()) {
				return e;
			}
		}
		FUMethod method  = op.getMethod().getMethod();
		// Only the first in-edges, one per method parameter, are examined.
		int inputNum = method.getMethodParams().length;
		for (int i = 0; i < inputNum; i++) {
			CdfgVariable v = (op.getInEdges()[i].getVariable() == null) ? vOnEdge : op.getInEdges()[i].getVariable();
			if (method.getMethodParams()[i].isFuVar() && v == def.getTarget()) {
				return op.getInEdges()[i];
			}
		}
		return null;
    }

    /**
     * True when op's SSA target is live at the end of its node and some phi in a successor node
     * takes that SSA variable as an input.
     */
    private boolean _isFeedingPhiOp(ICdfgOp op) {
        if (!op.getStmt().getNode().isLiveAtEnd(op.getSSATarget())) {
            return false;
        }
        for (ICfgEdge e : op.getStmt().getNode().getOutEdges()) {
            for (ICdfgStmt phi : e.getConsumer().getPhiFunctions()) {
                for (ICdfgEdge de : phi.getRootOp().getInEdges()) {
                    if (de.getSSAVariable() == op.getSSATarget()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles register assignments only. Casts directly above the assignment are removed one at a
     * time while its real source is on the same function unit and is not itself an assignment; the
     * assignment takes over each cast's input type, and the cast is recreated on the assignment's
     * out-edges. Then, if the new producer shares the function unit, the assignment is merged into
     * it.
     */
    private void _moveCastsOp(ICdfgOp op, ICdfgStmt stmt) {
        if (op.getClangOp() != ClangOpKind.ASSIGN) {
            return;
        }
        //We only want to worry about assignments to registers here
        if (op.getTargets()[0].isWire()) {
            return;
        }
        ICdfgEdge[] inEdges = op.getInEdges();
        ICdfgEdge[] outEdges = op.getOutEdges();
        ICdfgOp nextOp = inEdges[0].getProducer();
        ICdfgOp actualOp = nextOp;
        List<ICdfgOp> castOps = new LinkedList<ICdfgOp>();

        // Example: assign ← cast2 ← cast1 ← add gives castOps [cast2, cast1] and actualOp add.
        while (actualOp != null && actualOp.getClangOp().isCast()) {
            castOps.add(actualOp);
            actualOp = actualOp.getInEdges()[0].getProducer();
        }

        boolean castChangesContents = false;
        for (ICdfgOp castOp : castOps) {
            if (HardwareTyper.doesCastChangeContents(castOp)) {
                castChangesContents = true;
                break;
            }
        }

        if (actualOp != null && actualOp.getBoundFU() == op.getBoundFU() && !actualOp.getString().equals("=")) {
            while (nextOp != null && nextOp.getClangOp().isCast()) {

                // A value-changing cast cannot be moved when a DFA helper later reads the
                // assignment's target, since that read would see the uncast value.
                if (castChangesContents && isOpFollowedByConditionalOpOnSameOriginalTarget(op)) {
                    return;
                }

                if (_fixCastMovingProblems && _isFeedingPhiOp(op) && op.getMethod().getReturnType() != actualOp.getMethod().getReturnType()) {
                    return;
                }

                SymbolTableFunctionEntry fte = nextOp.getMethod();

                for (ICdfgEdge outEdge : outEdges) {
                    CdfgVariable var = outEdge.getSSAVariable();
                    if (var != null) {
                        // The assignment's SSA results now hold the cast's input value, so they
                        // take the cast's argument type.
                        var.setVarType(nextOp.getMethod().getArgType(0));
                    }
                    if (outEdge.getKind().isDataEdge() && outEdge.getConsumer() != null) {
                        // DFA_HELPER consumers only get the recreated cast when the value actually
                        // changes.
                        if (castChangesContents || outEdge.getKind() != ICdfgEdgeKind.DFA_HELPER) {
                            ICdfgStmt cStmt = outEdge.getConsumer().getStmt();
                            TypeHelper.makeCast(cStmt, outEdge, fte.getArgType(0), fte.getReturnType());
                        }
                    }
                }

                op.changeArgType(fte.getArgType(0), 0);
                op.changeReturnType(fte.getArgType(0));
                // A producer on the cast's second input is removed with its subtree before the
                // cast is collapsed.
                if (nextOp.getInEdgeCount() >= 2) {
                    ICdfgOp arg1Prod = nextOp.getInEdges()[1].getProducer();
                    if (arg1Prod != null) {
                        stmt.removeTree(arg1Prod);
                    }
                }
                nextOp.getStmt().collapseOp(nextOp);
                changed = true;
                // The loop re-reads the producer of the assignment's first input, which after the
                // collapse is the op that fed the removed cast.
                nextOp = inEdges[0].getProducer();
            }
        }
        nextOp = inEdges[0].getProducer();
        // Merging needs the same function unit; another "=" is left alone.
        if (nextOp != null && nextOp.getBoundFU() == op.getBoundFU() && !nextOp.getString().equals("=")) {
            CdfgVariable[] nextOpTargets = nextOp.getTargets();
            // A target-less producer takes over the assignment's targets; otherwise each
            // assignment target is queued for renaming to the producer's target at the same index.
            if (nextOpTargets.length == 0) {
                nextOp.setTargets(op.getTargets());
            } else {
                CdfgVariable[] opTargets = op.getTargets();
                for (int targetIndex = 0; targetIndex < nextOpTargets.length; targetIndex++) {
                    replacements.put(opTargets[targetIndex],
                            nextOpTargets[targetIndex]);
                }
            }
            for (ICdfgEdge outEdge : op.getOutEdges()) {
                ICdfgOp consumer = outEdge.getConsumer();
                ICdfgStmt nextOpStmt = nextOp.getStmt();
                // The producer becomes a statement root when a consumer is outside its statement
                // or absent, so its result is no longer nested in one tree.
                if (consumer == null || consumer.getStmt() != nextOpStmt) {
                    nextOp.makeRoot();
                }
                outEdge.changeProducer(nextOp);
            }
            for (ICdfgEdge inEdge : op.getInEdges()) {
                // DFA helper inputs move to the producer, but one that already comes from the
                // producer would form a self-loop, so it is removed.
                if (inEdge.getKind() == ICdfgEdgeKind.DFA_HELPER) {
                    if (inEdge.getProducer() == nextOp) {
                        inEdge.remove();
                    } else {
                        inEdge.changeConsumer(nextOp);
                    }
                }
            }
            CdfgHelper.removeOp(op);
            changed = true;
        }
    }

    /**
     * Rebuilt per function in runPass and read during the dependency searches.
     */
    private DefUseInfo _defUseInfo;
    private boolean _fixCastMovingProblems;

    /**
     * Reset at the start of each runPass and returned as its result.
     */
    private boolean changed;

    /**
     * Maps a removed assignment's target to the target of the op that absorbed it; filled by
     * _moveCastsOp and applied at the end of runPass.
     */
    private final Map<CdfgVariable, CdfgVariable> replacements = new HashMap<CdfgVariable, CdfgVariable>();

    /**
     * Renames variables on the live-in and live-out edges of every CFG node and on each op's edges
     * and targets, using the map built by the pass.
     */
    private static final class VariableReplacementVisitor extends DefaultCdfgVisitor {

        private Map<CdfgVariable, CdfgVariable> replacements = null;

        private VariableReplacementVisitor(Map<CdfgVariable, CdfgVariable> theReplacements) {
            replacements = theReplacements;
        }

        @Override
        public Object visitCfgNode(ICfgNode node) {
            for (ICdfgEdge inEdge : node.getLiveInEdgesAsCollection()) {
                processEdge(inEdge);
            }
            for (ICdfgEdge outEdge : node.getLiveOutEdgesAsCollection()) {
                processEdge(outEdge);
            }
            return super.visitCfgNode(node);
        }

        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
                processEdge(inEdge);
            }
            for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
                processEdge(outEdge);
            }
            CdfgVariable[] targets = op.getTargets();
            for (int targetIndex = 0; targetIndex < targets.length; targetIndex++) {
                CdfgVariable replacement = replacements.get(targets[targetIndex]);
                if (replacement != null) {
                    targets[targetIndex] = replacement;
                }
            }
            return null;
        }

        private void processEdge(ICdfgEdge edge) {
            // Edges whose variable has no entry, including edges without a variable, are left
            // unchanged.
            CdfgVariable replacement = replacements.get(edge.getVariable());
            if (replacement != null) {
                edge.setVariable(replacement);
            }
        }
    }
}
