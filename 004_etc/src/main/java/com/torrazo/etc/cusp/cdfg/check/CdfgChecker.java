/*
 * Checks a CDFG for structural legality and reports each problem found through severe(), with a
 * source location where one is available. check() records whether the graph is typed and then runs
 * the main visitor. The main visitor checks ids and names for uniqueness, op and statement
 * consistency, argument counts against method and function-unit signatures, the loops of each
 * function, and the in- and out-edges of each CFG node. For each CFG node it first gathers the ops
 * reached by the default traversal. It then passes that same set to a second visitor, which checks
 * that every data edge stays within the block. A small tally class judges whether the kinds of a
 * node's control out-edges form an allowed combination.
 */
package com.torrazo.etc.cusp.cdfg.check;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;
import com.torrazo.etc.util.Pair;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds problems but changes nothing in the graph. Each call to check starts fresh
 * duplicate-detection state, because it builds a new visitor.
 */
public class CdfgChecker extends ErrorCollectedPass
{
    /**
     * Set at the start of every check() call from whether the CDFG state contains TYPED. When
     * true, every op must carry a symbol table function entry.
     */
    private boolean cdfgTyped;
    
    /**
     * Assigns cdfgTyped before the visit starts, because the visitor reads it while it checks ops.
     * The uniqueness sets belong to the new visitor, so ids and names seen in an earlier call do
     * not count as duplicates here.
     */
    public void check(ICdfg cdfg)
    {
        Set<ICdfgState> state = cdfg.getState();
        cdfgTyped = state.contains(ICdfgState.TYPED);
        _CheckVisitor visitor = new _CheckVisitor();
        log.fine("Checking CDFG structure for legality");
        visitor.visitCdfg(cdfg);
    }
    
    /**
     * Second pass over a single CFG node, run only after the main visitor has filled the op set
     * for that node. It flags data edges whose other end lies outside the block.
     */
    private class _CheckEdgesVisitor extends DefaultCdfgVisitor
    {
        /**
         * Assigned by the main visitor's visitCfgNode to the very set it has just filled, not to a
         * copy. It is null until that first assignment, so this visitor must not run before
         * visitCfgNode sets it.
         */
        public Set<ICdfgOp> _opsInCdfgNode;
        public _CheckEdgesVisitor() {
        }
        public Object visitCdfgOp(ICdfgOp node)
        {
            // Unlike the main pass, this pass tolerates null edge arrays and null entries, and
            // skips them.
            ICdfgEdge[] inEdges = node.getInEdges();
            if(inEdges != null) {
                for(int i=0;i<inEdges.length;i++) {
                    ICdfgEdge inEdge = inEdges[i];
                    if(inEdge != null) {
                        ICdfgOp producer = inEdge.getProducer();
                        if(producer != null) {
                            // Membership is by op object, using the set built for this CFG node. A
                            // producer in another block is therefore reported even when its id
                            // looks the same.
                            if(!_opsInCdfgNode.contains(producer)) {
                                severe("Operation " + node.getString() + " (" +node.getId() + ") has an edge from an operation not in this block (" + node.getStmt().getNode().getId() + ") " + producer.getString() + " (" +producer.getId() + ")", node.getLocation());
                            }
                            // A statement's root op must not feed another op of the same statement
                            // within one iteration. An edge from the root with maxIterDist 0 is
                            // reported, while a loop-carried edge with maxIterDist 1 is allowed.
                            if (producer.getStmt() == node.getStmt() && producer.getStmt().getRootOp() == producer && inEdge.getMaxIterDist() == 0) {
                                severe("Operation " + node.getString() + " (" +node.getId() + ") has an incoming edge from the root operation of the statement: root must be root " + producer.getString() + " (" +producer.getId() + ")", node.getLocation());
                            }
                        }
                    }
                }
            }
            
            ICdfgEdge[] outEdges = node.getOutEdges();
            if(outEdges != null) {
                for(int i=0;i<outEdges.length;i++) {
                    ICdfgEdge outEdge = outEdges[i];
                    if(outEdge != null) {
                        ICdfgOp consumer = outEdge.getConsumer();
                        if(consumer != null) {
                            // Applies only when the op has exactly one original target. Each
                            // out-edge that names an original variable must name that same object,
                            // compared by reference.
                            if(node.getOriginalTargets().length==1 && outEdge.getOriginalVariable()!=null && node.getOriginalTargets()[0] != outEdge.getOriginalVariable()) {
                                severe("Value on out edge from Op and Op's Target don't match", node.getLocation());
                            }
                            // Mirrors the producer check above, from the consumer side, so an edge
                            // that leaves the block is reported by its source op.
                            if(!_opsInCdfgNode.contains(consumer)) {
                                severe("Operation " + node.getString() + " (" +node.getId() + ") has an edge leading to an operation not in this block " + consumer.getString() + " (" +consumer.getId() + ")", node.getLocation());
                            }
                            if (cdfgTyped) {
                              if (node.getMethod() != null && outEdge.getSSAVariable() != null) {
                                if (!node.getMethod().getReturnType().equals(outEdge.getSSAVariable().getType())) {
                                }
                              }
                            }
                        }
                    }
                }
            }
            
            // Hands back to the default traversal so that any nested elements are visited as well.
            return super.visitCdfgOp(node);
        }
    }
    /**
     * Main checking pass. Its id and name sets live for a whole check() call, so uniqueness is
     * enforced across the entire graph. For example, two ops with the same id in different
     * functions or modules are reported.
     */
    private class _CheckVisitor extends DefaultCdfgVisitor
    {
        private Set<String> _cdfgNames;
        private Set<String> _cdfgIds;
        private Set<String> _moduleNames;
        private Set<String> _moduleIds;
        private Set<String> _funcNames;
        private Set<String> _funcIds;
        private Set<String> _opIds;
        private Set<String> _stmtIds;
        private Set<String> _nodeIds;
        private Set<ICdfgOp> _opsInCdfgNode;
        private _CheckEdgesVisitor _edgeChecker;
        private Set<Pair<ICfgNode, ICfgNode>> _loopSet;
        
        public _CheckVisitor()
        {
            _cdfgNames = new HashSet<String>();
            _moduleNames = new HashSet<String>();
            _moduleIds = new HashSet<String>();
            _funcNames = new HashSet<String>();
            _funcIds = new HashSet<String>();
            _cdfgIds = new HashSet<String>();
            _opIds = new HashSet<String>();
            _stmtIds = new HashSet<String>();
            _nodeIds = new HashSet<String>();
            _opsInCdfgNode = new HashSet<ICdfgOp>();
            _loopSet = new HashSet<Pair<ICfgNode, ICfgNode>>();
            _edgeChecker = new _CheckEdgesVisitor();
        }
        
        /**
         * A null id or name is reported and never added to its set. A later null therefore gives
         * another null report rather than a duplicate report.
         */
        public Object visitCdfg(ICdfg node) {
            if (node.getId() == null) {
                severe("cdfg has null id!", null);
            } else if (!_cdfgIds.add(node.getId())) {
                severe("cdfg has non-unique id!", null);
            }
            if (node.getName() == null) {
                severe("cdfg has no name!", null);
            } else if (!_cdfgNames.add(node.getName())) {
                severe("cdfg has non-unique name!", null);
            }
            return super.visitCdfg(node);
        }
    
        /**
         * Besides checking id and name, it checks every loop in the function's loop-nest forest
         * against this function's own CFG nodes before the default traversal continues.
         */
        public Object visitCdfgFunc(ICdfgFunc node)
        {
            if (node.getId() == null) {
                severe("function has null id!", node.getLocation());
            } else if (!_funcIds.add(node.getId())) {
                severe("function has non-unique id!", node.getLocation());
            }
            if (node.getName() == null) {
                severe("function has no name!", node.getLocation());
            } else if (!_funcNames.add(node.getName())) {
                severe("function " + node.getName() + " has non-unique name!", node.getLocation());
            }
            AdjacencyList<ICdfgLoop> loopNest = node.getLoopNestForest();
            if(loopNest != null) {
                for(ICdfgLoop loop : loopNest.getNodes() ) {
                    // The node list is rebuilt for each loop, and visitCdfgLoop searches it by
                    // equals, so each membership test is linear in the node count.
                    visitCdfgLoop(loop, Arrays.asList(node.getCfgNodes()));
                }
            }
            return super.visitCdfgFunc(node);
        }
        
        /**
         * Module ids and names are checked the same way as those of the CDFG and of functions.
         */
        public Object visitCdfgModule(ICdfgModule node)
        {
            if (node.getId() == null) {
                severe("module has null id!", node.getLocation());
            } else if (!_moduleIds.add(node.getId())) {
                severe("module has non-unique id!", node.getLocation());
            }
            if (node.getName() == null) {
                severe("module has no name!", node.getLocation());
            } else if (!_moduleNames.add(node.getName())) {
                severe("module has non-unique name!", node.getLocation());
            }
            return super.visitCdfgModule(node);
        }
        /**
         * Adds the op to the current block's set before any other check. This way every op reached
         * under the CFG node is present when the edge checker runs, whatever order the ops are
         * visited in.
         */
        public Object visitCdfgOp(ICdfgOp node)
        {
            _opsInCdfgNode.add(node);
            if (node.getId() == null) {
                severe("op has null id!", node.getLocation());
            } else if (!_opIds.add(node.getId())) {
                severe("op has non-unique id!", node.getLocation());
            }
            
            // For a typed CDFG a missing method entry is an error. For an untyped one the method
            // checks are simply skipped.
            if (cdfgTyped && node.getMethod() == null) {
                severe("op has no symbol table function entry! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
            }
            
            if(node.getMethod() != null ) {
                // Runs the argument and condition checks of visitMethod against this op's
                // in-edges.
                visitMethod(node, node.getMethod());
            }
            if(node.getBoundFU() != null) {
                if(node.getMethod() != null) {
                    // An op bound to a function unit must use a method of that same unit, compared
                    // by reference. CTOR_CALL ops are exempt from this rule.
                    if(node.getMethod().getFU() != node.getBoundFU() && node.getClangOp() != ClangOpKind.CTOR_CALL) {
                        severe("op is bound to fu but its method is attached to a different fu", node.getLocation());
                    }
                }
            }

            // Every op must have a style other than UNDEF.
            if (node.getStyle() == ICdfgOpStyle.UNDEF) {
                severe("op has undefined type (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
            }
            // Both edge arrays are iterated directly here, so getInEdges and getOutEdges must
            // return non-null arrays, although individual entries may be null.
            ICdfgEdge[] inEdges = node.getInEdges();
            for (int i=0; i<inEdges.length; i++) {
                if(inEdges[i]==null) {
                    severe("op has null incoming edge ! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                } else {
                    ICdfgEdge edge = inEdges[i];
                    // PHI ops may have edges whose kind is UNDEF. Every other style needs a
                    // defined kind.
                    if (edge.getKind() == ICdfgEdgeKind.UNDEF && node.getStyle() != ICdfgOpStyle.PHI) {
                        severe("op has null edge of undefined type! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                    }
                    // An in-edge must have at least one source: a producing op, an original
                    // variable, or a constant value.
                    if (edge.getProducer() == null && edge.getOriginalVariable() == null && edge.getConstantValue() == null) {
                        severe("op has null edge with no value and no producer! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                    }
                    if (edge.getConsumer() != node) {
                        severe("op has incoming edge with wrong consumer! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                    }
                    if(edge.getLocation() == null) {
                    }
                    // Edges are linked in both directions. The same edge object must appear in the
                    // producer's out-edge array, and a copy with equal contents would not match.
                    if(edge.getProducer() != null) {
                        ICdfgEdge[] outEdges = edge.getProducer().getOutEdges();
                        boolean found = false;
                        for(int o=0;o<outEdges.length;o++) {
                            if(outEdges[o]==edge) {
                                found = true;
                            }
                        }
                        if(!found) {
                            ICdfgOp prod = edge.getProducer();
                            severe("op has incoming edge not registered with producer (" + prod.getId() + ":" + prod.getString() + ") -> (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                        }
                    }
                }
            }
            
            ICdfgEdge[] outEdges = node.getOutEdges();
            for (int i=0; i<outEdges.length; i++) {
                if(outEdges[i]==null) {
                    severe("op has null outgoing edge ! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                } else {
                    ICdfgEdge edge = outEdges[i];
                    if (edge.getKind() == ICdfgEdgeKind.UNDEF && node.getStyle() != ICdfgOpStyle.PHI) {
                        severe("op has edge of undefined type! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                    }
                    // The outgoing edge must name this op as its producer, the mirror of the
                    // consumer check on in-edges.
                    if (edge.getProducer() != node) {
                        severe("op has outgoing edge with wrong producer! (" + node.getId() + ":" + node.getString() + ")", node.getLocation());
                    }
                    // A PHI out-edge that has neither a location nor a consumer ends its checks
                    // here.
                    if(edge.getLocation() == null) {
                        if(node.getStyle() == ICdfgOpStyle.PHI) {
                            if(edge.getConsumer() == null) {
                                continue;
                            }
                        }
                    }
                    // Mirror of the producer-registration check: the consumer's in-edge array must
                    // hold this exact edge object.
                    if (edge.getConsumer() != null) {
                        ICdfgEdge[] inEdg = edge.getConsumer().getInEdges();
                        boolean found = false;
                        for(int o=0;o<inEdg.length;o++) {
                            if(inEdg[o]==edge) {
                                found = true;
                            }
                        }
                        if(!found) {
                            ICdfgOp cons = edge.getConsumer();
                            severe("op has outgoing edge not registered with consumer (" + node.getId() + ":" + node.getString() + ") -> (" + cons.getId() + ":" + cons.getString() + ")", node.getLocation());
                        }
                    }
                }
            }
            
            return super.visitCdfgOp(node);
        }
        
        /**
         * Checks the statement id, then that the unordered op array and the ordered op array agree
         * and that they hold the root.
         */
        public Object visitCdfgStmt(ICdfgStmt node)
        {
            if (node.getId() == null) {
                severe("stmt has null id!", node.getLocation());
            } else if (!_stmtIds.add(node.getId())) {
                severe("stmt has non-unique id!", node.getLocation());
            }
            
            ICdfgOp rootOp = node.getRootOp();
            ICdfgOp[] opsInStmt = node.getOps();
            ICdfgOp[] opsInOrder = node.getOpsInOrder();
            if (opsInStmt == null) {
                severe("stmt has null operations(" + node.getId() + ')', node.getLocation());
            }
            if (opsInOrder == null) {
                severe("stmt has null operations (in order)(" + node.getId() + ')', node.getLocation());
            }
            
            // If either array is null it has already been reported, and the checks below would
            // dereference it.
            if (opsInStmt == null || opsInOrder == null) {
                // Reported above; the remaining checks need both arrays.
            } else if (rootOp == null) {
                // No ops; must not have any or there's a problem
                if (opsInStmt.length != 0) severe("stmt contains operations but has no root (" + node.getId() + ")", node.getLocation());
                // A statement with no root must be empty in both arrays. Otherwise each non-empty
                // array is reported separately.
                if (opsInOrder.length != 0) severe("stmt contains operations in order but has no root (" + node.getId() + ")", node.getLocation());
            } else {
                if (rootOp == null) {
                    severe("stmt has null root (" + node.getId() + ')', node.getLocation());
                }
                
                // Check duplicate operations
                Set<ICdfgOp> allOps = new HashSet<ICdfgOp>(Arrays.asList(opsInStmt));
                // Duplicates show up as a set smaller than its array. For example, ops [a, b, a]
                // give a set of 2 against a length of 3.
                if (allOps.size() != opsInStmt.length) {
                    severe("stmt has duplicate operations " + node.getId() + ')', node.getLocation());
                }
                Set<ICdfgOp> allOrdered = new HashSet<ICdfgOp>(Arrays.asList(opsInOrder));
                if (allOrdered.size() != opsInOrder.length) {
                    severe("stmt has duplicate operations " + node.getId() + ')', node.getLocation());
                }
                // Contains the root op
                if (!allOps.contains(rootOp)) {
                    // The root must be one of the statement's own ops, compared by object.
                    severe("stmt has foreign root " + node.getId() + ')', node.getLocation());
                }
                
                // Make sure opsInOrder has the same elements
                if (opsInStmt.length != opsInOrder.length) {
                    // Equal lengths, the containment check below and the duplicate checks together
                    // force both arrays to hold exactly the same ops. For example, [a, b] against
                    // [b, a] passes, while [a, b] against [a, c] fails containment.
                    severe("stmt ops-in-order does not match ops " + node.getId() + ')', node.getLocation());
                }
                if (!allOps.containsAll(allOrdered)) {
                    severe("stmt ops-in-order contains foreigners " + node.getId() + ')', node.getLocation());
                }
            }
            
            return super.visitCdfgStmt(node);
        }
        
        /**
         * The order of steps matters here: clear the op set, let the default traversal fill it
         * through visitCdfgOp, and only then run the edge checker on that set. After that it
         * checks the CFG edges on both sides, and it returns null instead of the result of the
         * default traversal.
         */
        public Object visitCfgNode(ICfgNode node)
        {
            if (node.getId() == null) {
                severe("node has null id!", node.getLocation());
            } else if (!_nodeIds.add(node.getId())) {
                severe("node has non-unique id!", node.getLocation());
            }
            
            // Clearing prevents the ops of the previously visited block from counting as members
            // of this one.
            _opsInCdfgNode.clear();
            super.visitCfgNode(node);
            // The edge checker gets the same set object, so it sees exactly the ops gathered just
            // above.
            _edgeChecker._opsInCdfgNode=_opsInCdfgNode;
            _edgeChecker.visitCfgNode(node);
            
            // Make sure all edges attached are attached to us
            ICfgEdge[] inEdges = node.getInEdges();
            for (int i=0; i<inEdges.length; i++) {
                // The CFG in-edge arrays and their entries are dereferenced without null checks,
                // so they must be non-null.
                if (inEdges[i].getConsumer() != node) {
                    severe("Node " + node.getId() + " has an in-edge with the wrong consumer", node.getLocation());
                }
                if (inEdges[i].getProducer() == null) {
                    severe("Node " + node.getId() + " has an in-edge with no producer", node.getLocation());
                    // The checks that follow dereference the producer, so an edge without one is
                    // skipped after being reported.
                    continue;
                }
                // Check that our edge is registered on the other side
                {
                    ICfgEdge []oe = inEdges[i].getProducer().getOutEdges();
                    boolean found = false;
                    for (int j=0; j<oe.length; j++) {
                        if (oe[j] == inEdges[i]) {
                            found = true;
                        }
                    }
                    if (!found) {
                        severe("Node " + node.getId() + " has an in-edge with an unregistered producer", node.getLocation());
                    }
                }
                // Check that the producer is in the same module as the consumer
                {
                    boolean found = false;
                    // Module membership is decided by identity, by scanning every CFG node of
                    // every function in this node's module. This costs time in proportion to the
                    // module's size for each edge, and requires getFunc() and getModule() to be
                    // non-null.
                    ICdfgFunc[] funcs = node.getFunc().getModule().getFuncs();
                    for (int f=0; f<funcs.length; f++) {
                        ICfgNode[] nodes = funcs[f].getCfgNodes();
                        for (int j=0; j<nodes.length; j++) {
                            if (nodes[j] == inEdges[i].getProducer()) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        severe("Node " + node.getId() + " has an in-edge with a producer that " +
                                "is not in this module (" + inEdges[i].getProducer().getId() + ")", node.getLocation());
                    }
                }
            }
            
            // Tallies the kinds of the out-edges that have a consumer. Once all edges are seen,
            // isValid decides whether the combination is allowed.
            OutEdgeSet outEdgeSet = new OutEdgeSet();
            
            // Tracks the switch case constants seen so far and whether the default edge has
            // appeared, across this node's CTRLSWITCH edges.
            Set<Long> switchConstants = new HashSet<Long>();
            boolean seenDefault = false;
            ICfgEdge[] outEdges = node.getOutEdges();
            for (ICfgEdge outEdge : outEdges) {
                if (outEdge.getProducer() != node) {
                    severe("Node " + node.getId() + " has an out-edge with the wrong producer", node.getLocation());
                }
                if (outEdge.getConsumer() == null) {
                    severe("Node " + node.getId() + " has an out-edge with no consumer", node.getLocation());
                } else {
                    // Check that our edge is registered on the other side
                    {
                        boolean found = false;
                        for (ICfgEdge ie : outEdge.getConsumer().getInEdges()) {
                            if (ie == outEdge) {
                                found = true;
                            }
                        }
                        if (!found) {
                            severe("Node " + node.getId() + " has an out-edge with an unregistered consumer", node.getLocation());
                        }
                    }
                    // Check that the consumer is in the same module as the producer
                    {
                        boolean found = false;
                        for (ICdfgFunc func : node.getFunc().getModule().getFuncs()) {
                            for (ICfgNode funcNode : func.getCfgNodes()) {
                                if (funcNode == outEdge.getConsumer()) {
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            severe("Node " + node.getId() + " has an out-edge with a consumer that " +
                                    "is not in this module (" + outEdge.getConsumer().getId() + ")", node.getLocation());
                        }
                    }
                    // Edges without a consumer have already been reported and are left out of the
                    // tally.
                    outEdgeSet.addEdge(outEdge.getKind());
                    // A CTRLSWITCH edge with null constants is the default and must come last, and
                    // each constant may appear on only one edge. For example, edges {1,2} then {2}
                    // report constant 2, and a default followed by {3} reports an edge after the
                    // default.
                    if (outEdge.getKind() == ICfgEdgeKind.CTRLSWITCH) {
                        if (seenDefault) {
                            severe("Node " + node.getId() + " has a CTRLSWITCH out-edge after the default", node.getLocation());
                        } else {
                            if (outEdge.getConstants() == null) {
                                seenDefault = true;
                            } else {
                                for (long constant : outEdge.getConstants()) {
                                    if (switchConstants.contains(constant)) {
                                        severe("Node " + node.getId() + " has more than one edge with the constant " + constant, node.getLocation());
                                    } else {
                                        switchConstants.add(constant);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Typical failures are a lone CTRLTRUE edge without its CTRLFALSE partner, or an
            // ALWAYS edge mixed with another kind.
            if (!outEdgeSet.isValid()) {
                severe("Node " + node.getId() + " has an invalid set of out-edges", 
                       node.getLocation());
            }
            
            return null;
        }
        
        /**
         * Checks an op's in-edges against its method entry. It checks the argument count, the
         * function-unit parameter constraints and the use of a condition. It returns after the
         * first count or condition error, so later problems of the same op go unreported.
         */
        public void visitMethod(ICdfgOp op, SymbolTableFunctionEntry method) {
            if(method == null) {
                severe("Method has no type", op.getLocation());
                return;
            }
            // When the entry has no FU method, the template argument count check and the
            // per-parameter checks are skipped, and only the entry's own argument count is used.
            FUMethod fum = method.getMethod();
            // If FUMethod==null; then this is probably a memory method or something
            if(fum != null && !fum.getTemplate().isValidNumberOfArguments(method.getArgs())) {
                // Wrong # of args
                severe("Method and FUMethod type have different amounts of arguments", op.getLocation());
                // Returning here skips the per-edge checks, which would compare against a
                // signature already known to disagree.
                return;
            }
            
            // Scalar register-file read ops skip argument checking
            if (CSYNTH.isScalarRFReadOp(op.getString()))
                return;
            
            {
                // arg counts the data and memory edges consumed so far. It indexes the method's
                // argument types and is compared with getArgs() at the end.
                int arg = 0;
                boolean seenCondition = false;
                ICdfgEdge[] inEdges = op.getInEdges();
                FUMethodParam[] params = null;
                int paramNumber = 0; // FUMethodParam index
                int varArgCount = 0; // In-edges left over for a vararg parameter
                if(fum != null) {
                    params = fum.getMethodParams();
                    // Number of in-edges that can bind to a trailing vararg parameter. For
                    // example, 5 in-edges and 3 parameters give 5 - 3 + 1 = 3. The count uses all
                    // in-edges, including condition edges.
                    varArgCount = inEdges.length - params.length + 1;
                }
                for(int i=0;i<inEdges.length;i++) {
                    ICdfgEdgeKind edgeType = inEdges[i].getKind();
                    // Only MEM and TDATA edges count as arguments. TCOND is handled as the
                    // condition, and other edge kinds are ignored.
                    if(edgeType == ICdfgEdgeKind.MEM || edgeType == ICdfgEdgeKind.TDATA) {
                        // Checked before any indexing by arg, so the extra argument is reported
                        // instead of being matched against a type that does not exist.
                        if(arg >= method.getArgs()) {
                            // More args than we thought
                            severe("Op has more arguments than specified in the method (" + op.getString() + ")", op.getLocation());
                            return;
                        }
                        
                        // Parameters marked as FU variables must be fed by a value or array bound
                        // to the op's own function unit, as isFuVar decides.
                        if(params != null && params[paramNumber].isFuVar()) {
                            if(!isFuVar(inEdges[i], op.getBoundFU())) {
                                severe("This argument must belong to the same FU as the operation", inEdges[i].getLocation());
                            }
                        }
                        
                        if (inEdges[i].getSSAVariable() != null) {
                          if (!inEdges[i].getSSAVariable().getType().equals(op.getMethod().getArgType(arg))) {
                          }
                        }
                        
                        ICdfgOp producer = inEdges[i].getProducer();
                        if (producer != null && producer.getMethod() != null) {
                            producer.getMethod().getReturnType();
                            op.getMethod().getArgType(arg);
                        }

                        arg++;
                        // Trace with parameters [p0, p1, p2 vararg] and varArgCount 3. Edges 0 and
                        // 1 advance paramNumber to 2. Edges 2, 3 and 4 each decrement varArgCount
                        // and leave paramNumber at 2.
                        if(params != null) {
                            if(varArgCount >= 1 && params[paramNumber].isVarArg()) {
                                varArgCount--;
                                // Keep paramNumber equal to have all varargs match against the last parameter
                            } else {
                                paramNumber++;
                            }
                        }
                    } else if(edgeType == ICdfgEdgeKind.TCOND) {
                        // At most one TCOND edge is allowed. When the method has an FU method,
                        // that method must also support being conditional.
                        if(seenCondition) {
                            severe("More than one condition specified on method (" + op.getString() + ")", op.getLocation());
                            return;
                        } else if(op.getMethod().getMethod()!=null && !op.getMethod().getMethod().supportsConditional()) {
                            severe("Condition specified on unconditional method (" + op.getString() + ")", op.getLocation());
                            return;
                        }
                        seenCondition = true;
                    }
                }
                // Reported after the loop, since only then is the full argument count known.
                if(arg < method.getArgs()) {
                    severe("Op " + op + " has fewer arguments than specified in the method", op.getLocation());
                }
            }
        }

        /**
         * Called from visitCdfgFunc for each loop in the loop-nest forest. It checks loop
         * identity, the back-edge and that the loop's nodes belong to the function.
         */
        public void visitCdfgLoop(ICdfgLoop loop, List<ICfgNode> nodeList)
        {
            // We have a loop, so make sure header is fine
            ICfgNode header = loop.getHeaderNode();
            ICfgNode ctrl = loop.getCtrlNode();
            // A loop without a ctrl node is keyed as (header, header), so it clashes with another
            // ctrl-less loop on the same header. Matching relies on the equals and hashCode of
            // Pair.
            Pair<ICfgNode, ICfgNode> headerCtrlPair = ctrl != null ? new Pair<ICfgNode, ICfgNode>(header, ctrl) : new Pair<ICfgNode, ICfgNode>(header, header);
            // _loopSet lasts for the whole check() call, so loops are compared across every
            // function visited.
            if (_loopSet.contains(headerCtrlPair)) {
                severe("More than one loop with the same header and ctrl node", header.getLocation());
            } else {
                _loopSet.add(headerCtrlPair);
            }
            
            // Make sure that the ctrl node is a predecessor of the header node; if the exit condition
            // is always false, then we might have a simple loop with no condition
            if (ctrl != null) {
                // The header must be among the consumers of the ctrl node's out-edges, compared by
                // identity.
                boolean foundEdge = false;
                for (ICfgEdge edge : ctrl.getOutEdges()) {
                    if (header == edge.getConsumer()) {
                        foundEdge = true;
                    }
                }
                if (!foundEdge) {
                    severe("No back-edge found from ctrl node to header node", header.getLocation());
                }
            }
            
            // Check all the nodes are in the CFG
            for (ICfgNode loopNode : loop.getLoopNodes()) {
                // Uses the node list built by the caller from the function's CFG nodes. Errors are
                // located at the header, not at the missing node.
                if (!nodeList.contains(loopNode)) {
                    severe("Loop node " + loopNode.getId() + " is not present in the Cdfg", header.getLocation());
                }
            }            
        }
        
        /**
         * Walks back from the edge through casts that keep contents unchanged, and through wire
         * ops, always following in-edge 0. It then decides ownership from the edge's original
         * variable or, failing that, from an ARRAY_READ whose MEM input names an array bound to
         * the unit.
         */
        boolean isFuVar(ICdfgEdge edg, FunctionUnit fu) { // Check that the producer is bound to the given fu
            // Moves up through native casts and readWires
            ICdfgOp producer = edg.getProducer();
            while(producer != null) {
                if(  (producer.getClangOp().isCast() && !(HardwareTyper.doesCastChangeContents(producer))) || producer.getClangOp().isWireOp()) {
                    // Only the first in-edge is followed, so the casts and wire ops passed through
                    // must carry their source value there.
                    edg = producer.getInEdges()[0];
                    producer = edg.getProducer();
                } else {
                    break;
                }
            }
            // With no original variable, the value can only count as belonging to the unit through
            // an array read from an FU-bound array.
            if(edg.getOriginalVariable()==null) {
                // Check for FURAM arrays
                if(producer==null || producer.getClangOp() != ClangOpKind.ARRAY_READ) {
                    return false; /* Producer is not an array read */
                }
                ICdfgOp prod = edg.getProducer();
                ICdfgEdge[] prodEdge = prod.getInEdges();
                ICdfgEdge mem = null;
                // If several MEM in-edges exist, the last one in the array is used.
                for(int pe=0;pe<prodEdge.length;pe++) {
                    if(prodEdge[pe].getKind() == ICdfgEdgeKind.MEM) {
                        mem = prodEdge[pe];
                    }
                }
                if(mem==null || mem.getOriginalVariable()==null) {
                    return false; /* Producer has no mem edge or no one points to it */
                }
                // Arrays with no bound function unit are rejected, as are variables whose type is
                // not an array.
                if(!(mem.getOriginalVariable().getType() instanceof CdfgArrayType) || mem.getOriginalVariable().getBoundFU()==null) {
                    return false; /* Producer does not point to an Array or the Array is a normal memory */
                }
                /* The array must belong to the same FU */
                if(mem.getOriginalVariable().getBoundFU() != fu) {
                    return false;
                }
            } else {
                // Compared by reference, so a null fu matches a variable with no bound unit, and
                // such a case returns true.
                FunctionUnit prodFU = edg.getOriginalVariable().getBoundFU();
                if(prodFU != fu) {
                    return false;
                }
            }
            return true;
        }
    }
    
    /**
     * Counts control out-edges by kind for a single CFG node. One instance is built for each call
     * of visitCfgNode.
     */
    private static class OutEdgeSet {
        /**
         * Maps each edge kind seen to the number of edges of that kind. Kinds never added are
         * absent, not zero.
         */
        Map<ICfgEdgeKind, Integer> used = new EnumMap<ICfgEdgeKind, Integer>(ICfgEdgeKind.class);
        
        /**
         * Starts a kind at 1 the first time it is seen and increments it after that.
         */
        void addEdge(ICfgEdgeKind kind) {
            if (used.containsKey(kind)) {
                used.put(kind, used.get(kind)+1);
            } else {
                used.put(kind, 1);
            }
        }
        
        /**
         * Allowed combinations are: no edges; exactly one ALWAYS edge; exactly one CTRLTRUE with
         * one CTRLFALSE; any number of CTRLSWITCH edges; one CALL with one AFTERCALL; or exactly
         * one RETURN edge. For example, {CTRLTRUE:1, CTRLFALSE:1} passes, while {CTRLTRUE:2} and
         * {ALWAYS:1, RETURN:1} fail.
         */
        public boolean isValid() {
            // A node with no counted out-edges passes this check.
            if (used.size() == 0) {
                return true;
            }
            
            if (used.size() == 1 && used.containsKey(ICfgEdgeKind.ALWAYS) && used.get(ICfgEdgeKind.ALWAYS)==1) {
                return true;
            }
            
            if (used.size() == 2 && used.containsKey(ICfgEdgeKind.CTRLFALSE) && used.get(ICfgEdgeKind.CTRLFALSE)==1 &&
                    used.containsKey(ICfgEdgeKind.CTRLTRUE) && used.get(ICfgEdgeKind.CTRLTRUE)==1) {
                return true;
            }
            
            // The number of switch edges is not limited here. Duplicate constants and the position
            // of the default are checked in visitCfgNode.
            if (used.size() == 1 && used.containsKey(ICfgEdgeKind.CTRLSWITCH)) {
                return true;
            }
            
            if (used.size() == 2 && used.containsKey(ICfgEdgeKind.CALL) && used.get(ICfgEdgeKind.CALL)==1 &&
                    used.containsKey(ICfgEdgeKind.AFTERCALL) && used.get(ICfgEdgeKind.AFTERCALL)==1) {
                return true;
            }
            
            if (used.size() == 1 && used.containsKey(ICfgEdgeKind.RETURN) && used.get(ICfgEdgeKind.RETURN)==1) {
                return true;
            }
            
            return false;
        }
    }
}
