/*
 * Computes which SSA variables are live at the start and end of each CFG node, module by module,
 * and records the result on the CDFG as live-in and live-out edges. runPass first records each
 * node's phi ops and the (predecessor, argument) pairs feeding them. It then strips edges left by
 * earlier runs, collects per-node uses and definitions, and iterates backward liveness to a fixed
 * point. Finally it turns the sets into edges and reports variables still live at the entry of
 * each overlay's root node. The maps infos, phiOps and phiInputs carry state between these steps,
 * so the steps must run in this order.
 */
package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Dataflow analysis based on SSA
 */
public class DataFlowAnalysis extends ErrorCollectedPass implements ICdfgPass {

    /**
     * <p>
     * information about liveness on nodes, used to perform the dataflow
     * analysis.
     * </p>
     */
    private static class NodeInfo {
        /**
         * Incoming data edges whose variable is read before any definition in the node; these make
         * the variable upward-exposed and so live at the node's start.
         */
        private Set<ICdfgEdge> uses = new LinkedHashSet<ICdfgEdge>();
        /**
         * Every target of a non-READ op in the node; a variable in here is not passed through from
         * live-in to live-out.
         */
        private Set<CdfgVariable> defs = new LinkedHashSet<CdfgVariable>();
        /**
         * Live sets only ever grow during the fixed point, because compareAndUpdate adds members
         * and never removes them.
         */
        private Set<CdfgVariable> liveIn = new LinkedHashSet<CdfgVariable>();
        private Set<CdfgVariable> liveOut = new LinkedHashSet<CdfgVariable>();

        public NodeInfo() {
            super();
        }

        public Set<ICdfgEdge> getUses() {
            return uses;
        }

        public Set<CdfgVariable> getDefs() {
            return defs;
        }

        public Set<CdfgVariable> getLiveIn() {
            return liveIn;
        }

        public Set<CdfgVariable> getLiveOut() {
            return liveOut;
        }
    }

    /**
     * Filled per node by analyseNode and read by the liveness, edge-creation and error steps.
     */
    private Map<ICfgNode, NodeInfo> infos;

    /**
     * Phi ops of each node, gathered by analysePhiNode before any other step of a module runs.
     */
    private Map<ICfgNode, Set<ICdfgOp>> phiOps;

    /**
     * For each phi op, the predecessor/argument pairs whose argument was live at that
     * predecessor's end when the phi was inspected.
     */
    private Map<ICdfgOp, Set<PhiInputPair>> phiInputs;

    private static final boolean DBG = false;

    /**
     * Set at the start of every run: SEVERE when the "uninitialised_error" property is true (its
     * default), otherwise WARNING.
     */
    private Level _unitialisedLevel;

    public DataFlowAnalysis() {
        infos = new HashMap<ICfgNode, NodeInfo>();
        phiOps = new HashMap<ICfgNode, Set<ICdfgOp>>();
        phiInputs = new HashMap<ICdfgOp, Set<PhiInputPair>>();
    }

    /*
     * run the data flow analysis
     */
    @Override
    public boolean runPass(ICdfg cdfg) {
        _unitialisedLevel = CuspProperties.getBool(
                DataFlowAnalysis.class, "uninitialised_error", true) ? Level.SEVERE
                : Level.WARNING;
        log.fine("Starting dataflow analysis on SSA");
        for (ICdfgModule module : cdfg.getModules()) {
            for (ICfgNode node : module.getNodesInOrder()) {
                // This must come before the removal below, because inspectPhiOp asks predecessors
                // isLiveAtEnd, which depends on live edges left by a previous run.
                analysePhiNode(node);
            }
            // when running multiple times we dont want to reset everything
            // cause the information on phi nodes need to be conserved.
            _removePreviousDFA(module);
            for (ICfgNode node : module.getNodesInOrder()) {
                analyseNode(node);
            }
            // The loop ends because every set only grows and is bounded by the finite set of
            // variables, so a pass eventually adds nothing.
            int pass = 1;
            boolean changed = false;
            // iterate until the liveness sets no longer change
            do {
                changed = false;
                ICfgNode[] nodes = module.getNodesInOrder();
                log.fine("Dataflow Analysis pass" + pass++);
                // Visits nodes from last to first, so live-in sets updated earlier in the same
                // pass already feed their predecessors' live-out, which usually cuts the number of
                // passes.
                for (int i = nodes.length - 1; i >= 0; i--) {
                    changed |= performLivenessAnalysis(nodes[i]);
                }
            } while (changed == true);
            for (ICfgNode node : module.getNodesInOrder()) {
                createLiveEdges(node);
            }
            for (ICdfgThread thread : module.getThreads()) {
                for (ICdfgFunc func : thread.getOverlays()) {
                    // A variable still live at a root node's entry is read on some path before any
                    // definition, so it is reported at _unitialisedLevel.
                    detectErrors(func.getRootNode());
                }
            }
        }
        log.fine("Finished dataflow analysis on SSA");
        // The pass always reports no change to its caller.
        return false;
    }

    /*
     * remove everything that previous data flow analysis added to the CDFG
     */
    public void reset(ICdfg cdfg) {
        log.fine("Removing old dataflow analysis edges");
        _removePreviousDFA(cdfg);
    }

    /**
     * Per-node scratch map from a functional-unit location to the op in this node that last wrote
     * a target there.
     */
    private Map<FULocation, ICdfgOp> liveOutLocation = new HashMap<FULocation, ICdfgOp>();

    /**
     * Per-node scratch map from each variable to its latest defining op in this node; a later
     * write replaces an earlier one.
     */
    private Map<CdfgVariable, ICdfgOp> variableToDefOp = new HashMap<CdfgVariable, ICdfgOp>();

    private void analyseNode(ICfgNode node) {
        NodeInfo info = new NodeInfo();
        infos.put(node, info);
        liveOutLocation.clear();
        variableToDefOp.clear();

        for (ICdfgStmt stmt : node.getStmts()) {
            for (ICdfgOp op : stmt.getOpsInOrder()) {
                inspectOp(op);
            }
        }
        // mark variables as written as live on exit
        for (Map.Entry<CdfgVariable, ICdfgOp> entry : variableToDefOp.entrySet()) {
            CdfgVariable var = entry.getKey();
            ICdfgOp op = entry.getValue();
            for (CdfgVariable target : op.getTargets()) {
                if ((liveOutLocation.get(target.getFULocation()) == op)
                        && (var == target)) {
                    ICdfgEdge edge = new CdfgEdge();
                    edge.setDFA(true);
                    edge.setKind(ICdfgEdgeKind.TDATA);
                    edge.setLocation(op.getLocation());
                    edge.setVariable(target);
                    edge.changeProducer(op);
                    node.addLiveOutEdge(edge);
                }
            }
        }
    }

    /**
     * Reads are handled before this op's own targets are recorded, so an op that reads and writes
     * the same variable sees the earlier definition, not itself.
     */
    private void inspectOp(ICdfgOp op) {
        ICfgNode node = op.getStmt().getNode();
        for (ICdfgEdge inEdge : op.getInEdges()) {
            ICdfgEdgeKind edgeType = inEdge.getKind();
            // Only data and DFA_HELPER edges count as uses, and constant variables are skipped.
            if (edgeType.isDataEdge() || (edgeType == ICdfgEdgeKind.DFA_HELPER)) {
                CdfgVariable value = inEdge.getVariable();
                if ((value != null) && ( (value == null) || !value.isConstant() ) )  {
                    // With no earlier definition in this node, the value must come from outside,
                    // so the edge becomes a use; such an edge is not expected to already have a
                    // producer.
                    if (!infos.get(node).getDefs().contains(value)) {
                        if (inEdge.getProducer() != null) {
                            severe("Non-Live Edge with producer", op.getLocation());
                        }
                        infos.get(node).getUses().add(inEdge);
                    } else {
                        // Otherwise the value was defined earlier in the node, so the edge is
                        // wired to that defining op unless it already has a producer.
                        if (inEdge.getProducer() == null) {
                            inEdge.changeProducer(variableToDefOp.get(value));
                        }
                    }
                }
            }
        }
        // READ-style ops define nothing here, so their targets stay out of defs and the scratch
        // maps.
        if (op.getStyle() != ICdfgOpStyle.READ) {
            for (CdfgVariable target : op.getTargets()) {
                infos.get(node).getDefs().add(target);
                variableToDefOp.put(target, op);
                if (target.getFULocation() != null) {
                    liveOutLocation.put(target.getFULocation(), op);
                }
            }
        }
    }

    /*
     * analyse phi nodes and store the phi op's and the pairs in the corresponding
     * maps
     */
    private void analysePhiNode(ICfgNode node) {
        for (ICdfgStmt stmt : node.getStmts()) {
            for (ICdfgOp op : stmt.getOpsIterable()) {
                if (op.getClangOp() == ClangOpKind.PHI) {
                    inspectPhiOp(op);
                }
            }
        }
    }

    /**
     * Records a pair for each phi argument and each CFG predecessor that has the argument live at
     * its end. For phi(x1, x2) in N with predecessors P and Q, where only P ends with x1 live and
     * only Q ends with x2 live, the pairs are (P,x1) and (Q,x2).
     */
    private void inspectPhiOp(ICdfgOp op) {
        
        ICfgNode node = op.getStmt().getNode();
        addPhiOp(node, op);
        for (ICdfgEdge phiInEdge : op.getInEdgesIterable()) {
            for (ICfgEdge edge : node.getInEdgesIterable()) {
                ICfgNode pred = edge.getProducer();
                if (pred.isLiveAtEnd(phiInEdge.getVariable())) {
                    PhiInputPair input = new PhiInputPair(pred, phiInEdge
                            .getVariable());
                    addPhiInput(op, input);
                }
            }
        }
    }

    /**
     * Applies liveOut = union of successors' liveIn, filtered for phi arguments, and liveIn = uses
     * plus (liveOut minus defs). It works on copies and returns true if either stored set grew.
     */
    private boolean performLivenessAnalysis(ICfgNode node) {
        Set<CdfgVariable> nodeLiveIn = infos.get(node).getLiveIn();
        Set<CdfgVariable> nodeLiveOut = infos.get(node).getLiveOut();
        Set<CdfgVariable> tempLiveIn = new LinkedHashSet<CdfgVariable>();
        Set<CdfgVariable> tempLiveOut = new LinkedHashSet<CdfgVariable>();
        tempLiveIn.addAll(nodeLiveIn);
        tempLiveOut.addAll(nodeLiveOut);
        for (ICfgEdge edge : node.getOutEdgesIterable()) {
            for (CdfgVariable var : infos.get(edge.getConsumer()).getLiveIn()) {
                // A variable that feeds a phi in the successor is live-out here only if this node
                // was recorded as its source. With the pairs above, x1 is live-out of P but not of
                // Q.
                ICdfgOp phiOp = isPhiInput(edge.getConsumer(), var);
                if (phiOp != null) {
                    if (isPhiInputPair(phiOp, node, var)) {
                        tempLiveOut.add(var);
                    }
                } else {
                    tempLiveOut.add(var);
                }
            }
        }
        for (ICdfgEdge edge : infos.get(node).getUses()) {
            tempLiveIn.add(edge.getVariable());
        }
        for (CdfgVariable var : tempLiveOut) {
            if (!infos.get(node).getDefs().contains(var)) {
                tempLiveIn.add(var);
            }
        }
        boolean changed = false;
        changed = compareAndUpdate(nodeLiveIn, tempLiveIn);
        changed |= compareAndUpdate(nodeLiveOut, tempLiveOut);
        return changed;
    }

    /**
     * Turns the final sets into edges on the node. Each live-in variable reuses its producer-less
     * use edges where they exist. Otherwise it gets a fresh DFA edge, which also serves as the
     * live-out edge when the variable passes through undefined.
     */
    private void createLiveEdges(ICfgNode node) {
        Set<CdfgVariable> liveInVars = infos.get(node).getLiveIn();
        Set<CdfgVariable> liveOutVars = infos.get(node).getLiveOut();
        for (CdfgVariable var : liveInVars) {
            ICdfgEdge liveInEdge = null;
            for (ICdfgEdge useEdge : infos.get(node).getUses()) {
                if ((useEdge.getProducer() == null)
                        && (useEdge.getVariable() == var)) {
                    liveInEdge = useEdge;
                    node.addLiveInEdge(liveInEdge);
                }
            }
            if (liveInEdge == null) {
                liveInEdge = new CdfgEdge();
                liveInEdge.setDFA(true);
                liveInEdge.setKind(ICdfgEdgeKind.TDATA);
                liveInEdge.setLocation(var.getLocation());
                liveInEdge.setVariable(var);
                node.addLiveInEdge(liveInEdge);
                if (liveOutVars.contains(var) && 
                        !infos.get(node).getDefs().contains(var)) {
                    node.addLiveOutEdge(liveInEdge);
                }
            }
        }
        // Live-out variables still lacking an end edge must be passing through, so they must also
        // be live-in; anything else means the value was overwritten inside the node.
        for (CdfgVariable var : liveOutVars) {
            if (node.isLiveAtEnd(var) == false) {
                ICdfgEdge liveOutEdge = new CdfgEdge();
                liveOutEdge = new CdfgEdge();
                liveOutEdge.setDFA(true);
                liveOutEdge.setKind(ICdfgEdgeKind.TDATA);
                liveOutEdge.setLocation(var.getLocation());
                liveOutEdge.setVariable(var);
                node.addLiveOutEdge(liveOutEdge);
                if (liveInVars.contains(var)) {
                    node.addLiveInEdge(liveOutEdge);
                } else {
                    throw new CuspInternalError(
                            "A live-out variable has been clobbered before the end of its node.");
                }
            }
        }
        // Check for variables that are defined in the node, but not in LiveOut.
        // Change the 'producer' to null as we know that the op 
        // does not result of this variable reaches outside of the node.
        // Remove all live-out references to that variable from this node. 
        for (CdfgVariable var : infos.get(node).getDefs()) {
            if (!liveOutVars.contains(var)) {
                ICdfgEdge edge = node.getLiveAtEnd(var);
                while (edge != null) {
                    edge.changeProducer(null);
                    node.removeLiveOutEdge(edge);
                    edge = node.getLiveAtEnd(var);
                }
            }
        }
    }

    /*
     * remove all previous dataflow analysis edges from a CDFG
     */
    private void _removePreviousDFA(ICdfg cdfg) {
        // Runs the module-level removal for every module in the CDFG.
        ICdfgModule[] mod = cdfg.getModules();
        for (int m = 0; m < mod.length; m++) {
            _removePreviousDFA(mod[m]);
        }
    }

    /*
     * remove all previous dataflow analysis edges from one module
     */
    private void _removePreviousDFA(ICdfgModule module) {
        // Goes through every function's CFG nodes, clearing node live edges and then the DFA edges
        // of each op in statement order.
        ICdfgFunc[] func = module.getFuncs();
        for (int f = 0; f < func.length; f++) {
            ICfgNode[] node = func[f].getCfgNodes();
            for (int n = 0; n < node.length; n++) {
                node[n].removeLiveEdges();
                ICdfgStmt[] stmt = node[n].getStmts();
                for (int s = 0; s < stmt.length; s++) {
                    ICdfgOp[] ops = stmt[s].getOpsInOrder();
                    for (int o = 0; o < ops.length; o++) {
                        ops[o].removeDFAEdges();
                    }
                }
            }
        }
    }

    /**
     * Called only with overlay root nodes, where any live-in variable lacks a definition on some
     * path.
     */
    private void detectErrors(ICfgNode startNode) {
        for (CdfgVariable var : infos.get(startNode).getLiveIn()) {
            log(_unitialisedLevel,
                    "Variable "+var.getEntryName()+" is not properly initialised", var.getLocation());
        }
    }

    /**
     * Adds members of newSet to oldSet in place and returns true if any were added. Members
     * missing from newSet are only logged, never removed, which keeps the fixed-point loop
     * monotone.
     */
    private boolean compareAndUpdate(Set<CdfgVariable> oldSet,
            Set<CdfgVariable> newSet) {
        boolean changed = false;
        for (CdfgVariable var : newSet) {
            if (!oldSet.contains(var)) {
                oldSet.add(var);
                changed = true;
            }
        }
        for (CdfgVariable var : oldSet) {
            if (!newSet.contains(var)) {
                log.upset("Newly computed set does not contain the variable "
                        + var + "present in the old set", var.getLocation());
            }
        }
        return changed;
    }

    /**
     * Creates the node's set on first use, so nodes without phi ops have no entry and isPhiInput
     * returns null for them.
     */
    private void addPhiOp(ICfgNode node, ICdfgOp op) {
        Set<ICdfgOp> ops = phiOps.get(node);
        if (ops == null) {
            ops = new HashSet<ICdfgOp>();
            phiOps.put(node, ops);
        }
        ops.add(op);
    }

    /**
     * Creates the op's pair set on first use; a phi with no recorded pairs has no entry, and
     * isPhiInputPair then returns false.
     */
    private void addPhiInput(ICdfgOp op, PhiInputPair pair) {
        Set<PhiInputPair> inpArgs = phiInputs.get(op);
        if (inpArgs == null) {
            inpArgs = new HashSet<PhiInputPair>();
            phiInputs.put(op, inpArgs);
        }
        inpArgs.add(pair);
    }

    /*
     * returns the phi op if the node contains a phi op that has the given
     * variable as an input. If not returns null.
     */
    private ICdfgOp isPhiInput(ICfgNode node, CdfgVariable variable) {
        // Returns the first phi op in the node that has an in-edge carrying exactly this variable
        // object, compared by identity.
        Set<ICdfgOp> ops = phiOps.get(node);
        if (ops == null) {
            return null;
        }
        for (ICdfgOp phiOp : ops) {
            for (ICdfgEdge edge : phiOp.getInEdgesIterable()) {
                if ((edge.getVariable() != null) && (edge.getVariable() == variable)) {
                    return phiOp;
                }
            }
        }
        return null;
    }

    private boolean isPhiInputPair(ICdfgOp phiOp, ICfgNode pred,
            CdfgVariable var) {
        // Scans the pairs linearly, matching node and argument by identity.
        Set<PhiInputPair> inps = phiInputs.get(phiOp);
        if (inps == null) {
            return false;
        }
        for (PhiInputPair pair : inps) {
            if ((pair.getNode() == pred) && (pair.getArgument() == var)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has no equals or hashCode of its own, so the HashSet in phiInputs keeps pairs by identity
     * and matching is done field by field in isPhiInputPair.
     */
    private static class PhiInputPair {
        ICfgNode node;
        CdfgVariable arg;

        public PhiInputPair(ICfgNode predNode, CdfgVariable argument) {
            node = predNode;
            arg = argument;
        }

        public ICfgNode getNode() {
            return node;
        }

        public CdfgVariable getArgument() {
            return arg;
        }
    }

    /**
     * method to dump information about live variables that at the beginning and
     * the end of a node or an information list.
     *
     * @param node
     * @param info
     * @param label
     */
    private void _dumpLiveInfo(ICfgNode node, Set<CdfgVariable> info, String label) {
        // Builds a list such as "[ a, b, ]" with a trailing separator and logs it at info level.
        StringBuffer buf = new StringBuffer("[ ");
        for (CdfgVariable var : info) {
            buf.append( var.getEntryName() + ", ");
        }
        log.info("Node (" + node.getId() + ") : " + label + buf.toString() + "]");
    }

    /**
     * method to dump information about live variables that at the beginning and
     * the end of a node. The method will dump information for both the liveIn as
     * well as the liveOut variables.
     *
     * @param node
     * @param pInfo
     *                the liveIn information
     * @param nInfo
     *                the liveOut information
     * @param label
     */
    private void dumpLiveInfo(ICfgNode node, Set<CdfgVariable> pInfo, Set<CdfgVariable> nInfo, String label) {
        // Both sets are logged under the same label, live-in first and then live-out.
        _dumpLiveInfo(node, pInfo, label);
        _dumpLiveInfo(node, nInfo, label);
    }

}
