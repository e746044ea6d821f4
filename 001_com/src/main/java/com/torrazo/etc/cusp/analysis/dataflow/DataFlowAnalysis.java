/*
 * Links each variable read in a module's control flow graph to the SSA value of the assignment
 * that reaches it. analyseCdfg first strips edges left by an earlier run. It then runs analyseNode
 * on every node in order; analyseNode scans the node's ops into the shared _livein, _liveout and
 * _liveoutLocation tables and turns them into live-in and live-out edges. A forward fixpoint then
 * carries variables through nodes that every predecessor supplies or some successor needs. A
 * backward fixpoint prunes live-out edges no successor reads, and a last sweep logs reads that
 * lack a reaching write, with all findings reported together at the end.
 */
package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;

/**
Dataflow analysis is required to determine the value set up a control
flow graph edge. Assignment statement operations with common names
can then be resolved with each SSA mirror being connected to the
assignment with the correct flow value available at that point
in the control flow.
*/

public class DataFlowAnalysis extends ErrorCollectedPass {

	public void analyseCdfg(ICdfg cdfg) 
	{
		// Clears counters from any earlier run, so this run reports only its own findings.
		resetCounters();
		
		// Both levels come from properties that default to true. By default a read with no
		// reaching write on any path, or on only some paths, is logged at SEVERE; setting a
		// property to false lowers that case to WARNING.
		_unitialisedLevel = 
			CuspProperties.getBool(DataFlowAnalysis.class, "uninitialised_error", true) ? Level.SEVERE : Level.WARNING;
		_sometimesUnitialisedLevel = 
			CuspProperties.getBool(DataFlowAnalysis.class, 
				"some_paths_uninitialised_error", true) ? Level.SEVERE : Level.WARNING;
				
		log.fine("Removing old dataflow analysis edges");
		// Must come first: the passes below decide what to add by checking which edges are already
		// live, so edges from an earlier run would be taken as current flow.
		_removePreviousDFA(cdfg);
				
		log.fine("Starting dataflow analysis");
		
		ICdfgModule[] mod = cdfg.getModules();

        for (int m = 0; m < mod.length; m++)
        {
	        // The forward fixpoint visits nodes in this order and the backward one in reverse;
	        // repeating each until nothing changes is what makes the result independent of how
	        // quickly a sweep settles.
	        ICfgNode[] nodes = mod[m].getNodesInOrder();
	        	        	        
	        for (int n = 0; n < nodes.length; n++) 
	        {
	            // Local step: each node is handled on its own, since analyseNode clears the shared
	            // tables before filling them.
	            analyseNode(nodes[n]);
	        }
	        
	        boolean changed;
	        int n;

	        n = 1;
	        // Forward fixpoint: repeats whole sweeps until no node gains a live edge in a sweep.
	        do {
	            changed = false;
	            for (int nd = 0; nd < nodes.length; nd++) {
	                changed |= _inDfaForward(nodes[nd]);
	            }
	        } while (changed);

	        n = 1;
	        // Backward fixpoint, run only once forward propagation is stable. Walking in reverse
	        // lets a removal in a later node expose unread edges in earlier nodes within the same
	        // sweep.
	        do {
	            changed = false;
	            for (int nd = nodes.length - 1; nd >= 0; nd--) {
	                changed |= _inDfaBack(nodes[nd]);
	            }
	        } while (changed);
	        
	        
	        // Checked only after both fixpoints, so the counts use each predecessor's final
	        // live-out set.
	        for (int nd = 0; nd < nodes.length; nd++) {
	            _inDfaWarning(nodes[nd]);
	        }

        }
        
        log.fine("Finished dataflow analysis");
        // stop_after_warnings defaults to true, so by default warnings also end processing; errors
        // always do.
        boolean dieOnWarn = CuspProperties.getBool(DataFlowAnalysis.class, "stop_after_warnings", true);
        boolean dieOnError = true;  // always stop on errors
        reportState("dataflow analysis", dieOnError, dieOnWarn);
	}
	
	public DataFlowAnalysis()
	{
		super("com.torrazo.etc.cusp.analysis");
	}

    /**
     * Per-node scratch tables filled by inspectOp and read by analyseNode. _livein holds in-edges
     * that read a variable before any write to it in the node. _liveout holds the latest op
     * writing each target, one entry per target. _liveoutLocation maps an FU location to the last
     * op that wrote it.
     */
    private Vector _livein = new Vector();
    private Vector _liveout = new Vector();
    private HashMap _liveoutLocation = new HashMap();

    /**
     * Severities for reads that are never set and for reads set on only some paths; both are
     * chosen at the start of analyseCdfg.
     */
    private Level _unitialisedLevel;
    private Level _sometimesUnitialisedLevel;
    
    /**
     * Linear search by identity of the target entry; returns the index into _liveout or -1.
     * inspectOp replaces an existing target instead of appending it, so at most one entry matches.
     */
    private int findLiveOutVar(SymbolTableVarEntry target) {
        for (int i = 0; i < _liveout.size(); i++) {
            CdfgOp o = (CdfgOp) _liveout.get(i);
            if (o.getTarget() == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first live-in edge reading target, by identity, or -1; later reads of the same
     * variable reuse that edge's SSA value.
     */
    private int findLiveInVar(SymbolTableVarEntry target) {
        for (int i = 0; i < _livein.size(); i++) {
            ICdfgEdge o = (ICdfgEdge) _livein.get(i);
            if (o.getValue() == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles one op in statement order. Its reads are resolved against writes seen earlier in the
     * node before its own write is recorded, so in x = x + 1 the read gets the previous value of
     * x.
     */
    private void inspectOp(ICdfgOp op) {
        ICdfgEdge[] edge = op.getInEdges();
        for (int i = 0; i < edge.length; i++) {
            // Only in-edges of type 0 or 9 are resolved here; in-edges of other types are left
            // untouched.
            int edgeType = edge[i].getType();
            // Handle data or side effect edges
            if (edgeType == 0 || edgeType == 9) {
                // check if we should be creating an output edge or not
                SymbolTableVarEntry value = edge[i].getValue();
                // A constant is handled as if the edge carried no variable, so it never becomes
                // live-in and gets no SSA value.
                if (value != null && value.isConstant()) {  // skip constants
                	value = null;
                }
                
                if (value != null) {  // if there's an assigned variable
                    // n is the index of the op that last wrote this variable earlier in the node,
                    // or -1 when the read comes before any write.
                    int n = findLiveOutVar(value);
                    if (n == -1) {
                    	// nothing already output for this define
                        if (edge[i].getProducer() != null) {
                            // A read with no earlier write in the node is not expected to have a
                            // producer. If it has one, a severe error is logged and the edge is
                            // still treated as live-in.
                            severe("Non-Live Edge with producer", edge[i].getLocation());
                        }
                        SymbolTableSSAEntry ssa = null;
                        // The first such read of a variable gets a fresh SSA entry, and later
                        // reads before any write share it. Example: two reads of y at the top of a
                        // node become two live-in edges with one SSA entry.
                        int m = findLiveInVar(value);
                        
                        if (m == -1) {
                            ssa = new SymbolTableSSAEntry(value);
                            ssa.setLocation(edge[i].getLocation());
                        } else {
                            ssa = ((ICdfgEdge) _livein.get(m)).getSSAValue();
                        }
                        
                        edge[i].setSSAValue(ssa);
                        _livein.add(edge[i]);
                    } else {
                        // The variable is held in an FU location. If the last write to that
                        // location came from an op targeting a different variable, the stored
                        // value was overwritten before this read, and that is logged as severe at
                        // the writer's location.
                        if (value.getFULocation() != null) {
                            Object o = _liveoutLocation
                                    .get(value.getFULocation());
                            if (o != null
                                    && ((ICdfgOp) o).getTarget() != value) {
                                severe("Variable "
                                        + value.getEntryName()
                                        + " corrupted before read by a write to location "
                                        + value.getFULocation().getId(),
                                        ((ICdfgOp) o).getLocation());
                            }
                        }
                        // An edge that already has a producer keeps it; only an unconnected read
                        // is wired to the latest writer, on both the edge and the op.
                        if (edge[i].getProducer() == null) {
                            ICdfgOp prod_op = (ICdfgOp) _liveout.get(n);
                            edge[i].setProducer(prod_op);
                            prod_op.addOutEdge(edge[i]);
                        }
                        // Either way, the read takes the SSA value that its producer defines.
                        edge[i].setSSAValue(edge[i].getProducer()
                                .getSSATarget());
                    }
                }
            }
        }
        // Every write gets a new SSA entry, so successive assignments in one node get distinct SSA
        // values.
        SymbolTableVarEntry target = op.getTarget();
        if (target != null) {
            op.setSSATarget(new SymbolTableSSAEntry(target));
            op.getSSATarget().setLocation(op.getLocation());
            int n = findLiveOutVar(target);
            // Replace the existing SSA variable with this most recent
            // assignment
            if (n >= 0) {
                // Only the latest writer is kept for each target. Example: x = 1; x = 2 leaves
                // only the second op in _liveout.
                _liveout.set(n, op);
            } else { // Create a new Assignment
                _liveout.add(op);
            }
        }
        // Records the last writer of each FU location. inspectOp uses it for the overwrite check,
        // and analyseNode uses it to decide which writers still own their location.
        if (op.getTarget() != null && op.getTarget().getFULocation() != null) {
            _liveoutLocation.put(op.getTarget().getFULocation(), op);
        }
    }

    /**
     * Builds one node's live-in and live-out edges from its own statements; flow between nodes is
     * added later by the fixpoints.
     */
    private void analyseNode(ICfgNode N) {
        _livein.clear();
        _liveout.clear();
        _liveoutLocation.clear();

        ICdfgStmt[] stmt = N.getStmts();
        for (int s = 0; s < stmt.length; s++) {
            ICdfgOp[] ops = stmt[s].getOpsInOrder();

            for (int o = 0; o < ops.length; o++) {
                inspectOp(ops[o]);
            }
        }

        // A live-out edge is made only when the op is still the last writer of its location. A
        // target with no FU location always gets its live-out edge.
        for (int i = 0; i < _liveout.size(); i++) {
            CdfgOp op = (CdfgOp) _liveout.get(i);
            if (op.getTarget().getFULocation() == null
                    || _liveoutLocation.get(op.getTarget().getFULocation()) == op) {
                // A live-out edge has a producer and no consumer and carries the writer's SSA
                // value out of the node.
                ICdfgEdge edg = new CdfgEdge();
                edg.setDFA(true);
                edg.setProducer(op);
                edg.setType(0);
                edg.setValue(op.getTarget());
                edg.setSSAValue(op.getSSATarget());
                edg.setLocation(op.getLocation());
                op.addOutEdge(edg);
                N.addLiveOutEdge(edg);
            }
        }

        // Every read that comes before a write becomes a live-in edge. If the node does not end
        // with the variable live, an extra edge is also added as both live-in and live-out, so the
        // incoming value passes through to successors.
        for (int i = 0; i < _livein.size(); i++) {
            ICdfgEdge edg = (CdfgEdge) _livein.get(i);
            N.addLiveInEdge(edg);
            if (!N.isLiveAtEnd(edg.getValue())) {
                // The copy has neither producer nor consumer, which _isEdgeFlowThrough tests for,
                // and it shares the read's SSA value.
                ICdfgEdge nedg = new CdfgEdge();
                nedg.setSSAValue(edg.getSSAValue());
                nedg.setValue(edg.getValue());
                nedg.setLocation(edg.getLocation());
                N.addLiveInEdge(nedg);
                N.addLiveOutEdge(nedg);
            }
        }
    }

    /**
     * One forward step for a node; returns true if any live edge was added, so analyseCdfg runs
     * another sweep.
     */
    private boolean _inDfaForward(ICfgNode node) {
        boolean changed = false;

        // liveintab counts, for each variable, how many incoming CFG edges bring it through the
        // live-out edges of their source node.
        Hashtable liveintab = new Hashtable();
        ICfgEdge[] inEdge = node.getInEdges();
        for (int i = 0; i < inEdge.length; i++) {
            ICdfgEdge[] lvout = inEdge[i].getProducer().getLiveOutEdges();
            for (int j = 0; j < lvout.length; j++) {
                // Skip flow-through edges arriving over in-edges of type 4
                if (inEdge[i].getType() == 4
                        && _isEdgeFlowThrough(lvout[j])) {
                    continue;
                }
                // Example: with three in-edges, a variable live out of all three predecessors
                // reaches 3, and one live out of only two reaches 2.
                Object o = liveintab.get(lvout[j].getValue());
                if (o == null)
                    liveintab.put(lvout[j].getValue(), new Integer(1));
                else
                    liveintab.put(lvout[j].getValue(), new Integer(
                            ((Integer) o).intValue() + 1));
            }
        }

        // liveouttab lists, without duplicates, each variable that some successor reads on entry.
        // Over type 3 out-edges, a successor's pass-through edges are not counted.
        LinkedList liveouttab = new LinkedList();
        ICfgEdge[] outEdge = node.getOutEdges();
        for (int i = 0; i < outEdge.length; i++) {
            ICdfgEdge[] lvin = outEdge[i].getConsumer().getLiveInEdges();
            for (int j = 0; j < lvin.length; j++) {
                // Skip Method call edges
                if (outEdge[i].getType() == 3
                        && _isEdgeFlowThrough(lvin[j])) {
                    continue;
                }
                if (!liveouttab.contains(lvin[j].getValue())) {
                    liveouttab.add(lvin[j].getValue());
                }
            }
        }

        Enumeration enumr = liveintab.keys();
        while (enumr.hasMoreElements()) {
            SymbolTableVarEntry var = (SymbolTableVarEntry) enumr.nextElement();
            Integer writes = (Integer) liveintab.get(var);

            // Only a variable brought in on every in-edge is passed through, and only if the node
            // does not already have it live at end. Example: a count of 2 with 3 in-edges is
            // skipped. An existing live-in edge is reused as the pass-through; otherwise a new one
            // with a fresh SSA entry merges the incoming values.
            if (writes.intValue() == inEdge.length) {
                ICdfgEdge edg = null;
                if (node.isLiveAtStart(var))
                    edg = node.getLiveAtStart(var);
                if (!node.isLiveAtEnd(var)) {
                    if (edg == null) {
                        edg = new CdfgEdge();
                        edg.setDFA(true);
                        edg.setType(0);
                        edg.setLocation(var.getLocation());
                        edg.setValue(var);

                        SymbolTableSSAEntry ssa = new SymbolTableSSAEntry(var);

                        edg.setSSAValue(ssa);
                        node.addLiveInEdge(edg);

                        changed = true;
                    }
                    node.addLiveOutEdge(edg);

                    changed = true;
                }
            }
        }

        // Each variable a successor needs but this node lacks at end is made live-out. The node's
        // live-in edge is reused if there is one; otherwise a new live-in edge is created, so
        // demand spreads back through nodes that neither read nor write the variable.
        Iterator itr = liveouttab.iterator();
        while (itr.hasNext()) {
            SymbolTableVarEntry var = (SymbolTableVarEntry) itr.next();
            if (node.getLiveAtEnd(var) == null) {
                ICdfgEdge edg = null;
                if (!node.isLiveAtStart(var)) {
                    edg = new CdfgEdge();
                    edg.setDFA(true);
                    edg.setType(0);
                    edg.setLocation(var.getLocation());
                    edg.setValue(var);

                    SymbolTableSSAEntry ssa = new SymbolTableSSAEntry(var);
                    edg.setSSAValue(ssa);
                    node.addLiveInEdge(edg);
                    changed = true;
                } else {
                    edg = node.getLiveAtStart(var);
                }
                node.addLiveOutEdge(edg);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * True for the pass-through edges made by analyseNode and the forward step, since those have
     * neither producer nor consumer.
     */
    private boolean _isEdgeFlowThrough(ICdfgEdge e) {
        return (e.getProducer() == null && e.getConsumer() == null);
    }

    /**
     * One backward step: removes live-out edges for variables that no successor reads on entry;
     * returns true if anything was removed.
     */
    private boolean _inDfaBack(ICfgNode node) {
        boolean changed = false;

        Hashtable liveouttab = new Hashtable();
        ICfgEdge[] outEdge = node.getOutEdges();
        for (int i = 0; i < outEdge.length; i++) {
            // Skip out-edges of type 5
            if (outEdge[i].getType() == 5) {
                continue;
            }
            ICdfgEdge[] lvin = outEdge[i].getConsumer().getLiveInEdges();
            for (int j = 0; j < lvin.length; j++) {
                Object o = liveouttab.get(lvin[j].getValue());
                if (o == null)
                    liveouttab.put(lvin[j].getValue(), new Integer(1));
                else
                    liveouttab.put(lvin[j].getValue(), new Integer(
                            ((Integer) o).intValue() + 1));
            }
        }

        ICdfgEdge[] liveOut = node.getLiveOutEdges();
        for (int l = 0; l < liveOut.length; l++) {
            Object o = liveouttab.get(liveOut[l].getValue());
            if (o == null) {
                // A write's live-out edge is also removed from its producing op; an edge that has
                // a consumer stays on its producer.
                if (liveOut[l].getProducer() != null
                        && liveOut[l].getConsumer() == null) {
                    liveOut[l].getProducer().removeOutEdge(liveOut[l]);
                }

                node.removeLiveOutEdge(liveOut[l]);

                if (node.isLiveAtStart(liveOut[l])) {
                    node.removeLiveInEdge(liveOut[l]);
                }
                // If the variable's live-in edge has no consumer here, nothing in this node reads
                // it either, so it goes too; a later sweep can then drop it from predecessors.
                ICdfgEdge edg = node.getLiveAtStart(liveOut[l].getValue());

                if (edg != null && edg.getConsumer() == null) {
                    node.removeLiveInEdge(edg);
                }

                changed = true;
            }
        }
        return changed;
    }

    /**
     * Logs reads that predecessors do not fully supply, comparing each live-in edge with what the
     * in-edges bring.
     */
    private void _inDfaWarning(ICfgNode node) {
        // Make sure that all read are initialised.
        Hashtable liveintab = new Hashtable();
        ICfgEdge[] inEdge = node.getInEdges();

        // usefulEdges leaves out type 4 in-edges, but live-outs are still counted across all
        // in-edges. Example: three in-edges, one of type 4, give usefulEdges 2, so a variable
        // brought on two of them passes.
        int usefulEdges = 0;
        for (int i = 0; i < inEdge.length; i++) {
            if (inEdge[i].getType() != 4)
                usefulEdges++;

            ICdfgEdge[] lvout = inEdge[i].getProducer().getLiveOutEdges();
            for (int j = 0; j < lvout.length; j++) {
                Object o = liveintab.get(lvout[j].getValue());
                if (o == null)
                    liveintab.put(lvout[j].getValue(), new Integer(1));
                else
                    liveintab.put(lvout[j].getValue(), new Integer(
                            ((Integer) o).intValue() + 1));
            }
        }

        ICdfgEdge[] node_livein = node.getLiveInEdges();

        for (int i = 0; i < node_livein.length; i++) {
            SymbolTableVarEntry var = node_livein[i].getValue();
            Object o = liveintab.get(var);
            // No predecessor supplies the variable, which includes every live-in of a node with no
            // in-edges. If the edge has no location, the consumer's location is used.
            if (o == null) {
                Location loc = node_livein[i].getLocation();
                if (loc == null)
                    if (node_livein[i].getConsumer() != null)
                        loc = node_livein[i].getConsumer().getLocation();
                log(_unitialisedLevel, "Variable " + var.getEntryName()
                        + " is used but never set in " + node.getId(), loc);
            } else if (((Integer) o).intValue() >= usefulEdges) {
                // all is fine
            } else if (_isNodeAnEntryPointOfFunctionCall(node)) {
                // entry points of function calls are not reported
            } else {
                // Brought on fewer paths than usefulEdges, and the node has at least one in-edge
                // that is not type 3.
                log(_sometimesUnitialisedLevel,
                        "Variable "
                                + var.getEntryName()
                                + " is used but may possibly not be set (in-edges:"
                                + usefulEdges + " (" + inEdge.length
                                + "), in-edge-sets:" + o + ") in "
                                + node.getId(), node_livein[i].getLocation());
            }
        }
    }

    /**
     * True when every in-edge has type 3. A node with no in-edges also returns true, but such a
     * node never gets here because none of its variables has a count.
     */
    private boolean _isNodeAnEntryPointOfFunctionCall(ICfgNode node) {
        ICfgEdge[] inEdges = node.getInEdges();
        for (int i = 0; i < inEdges.length; i++) {
            if (inEdges[i].getType() != 3) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the results of an earlier run: live edges on every CFG node and DFA edges on every
     * op, for every function in every module.
     */
    private void _removePreviousDFA(ICdfg cdfg) {
        ICdfgModule[] mod = cdfg.getModules();
        for (int m = 0; m < mod.length; m++)
        {
	        ICdfgFunc[] func = mod[m].getFuncs();
	        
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
    }
}
