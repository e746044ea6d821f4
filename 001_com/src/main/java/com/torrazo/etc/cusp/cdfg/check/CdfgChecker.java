/*
 * Checks a CDFG for structural consistency and reports each problem through severe() of
 * ErrorCollectedPass. check() resets the counters, runs one _CheckVisitor over the whole graph and
 * then reports the state. _CheckVisitor records ids and names in sets that live for the whole
 * traversal, so duplicates are caught across the graph, and it checks cdfgs, modules, functions,
 * statements, operations and their methods. For each CFG node it first collects the operations
 * visited under that node. It then hands that set to _CheckEdgesVisitor, which walks the node
 * again and flags data edges that cross the node boundary, and finally it checks the node's
 * control edges.
 */
package com.torrazo.etc.cusp.cdfg.check;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Every check reports through severe() and moves on to the next check, so one run can report many
 * problems. visitMethod is the exception: it returns early after some mismatches.
 */
public class CdfgChecker
    extends ErrorCollectedPass
{

    /**
     * Constructor for the CdfgChecker
     */

    public CdfgChecker()
    {
    	super("com.torrazo.etc.cusp.cdfg");
    }


    // ------------------------------------------------------------------
    // ------- Cdfg Interface ---------------------------------------
    // ------------------------------------------------------------------


    /**
     * Check if the structure of the CDFG is legal
     *
     * @param cdfg the CDFG to check
     */
    public void check(ICdfg cdfg) {
    	resetCounters();
        // A new visitor is built on each call, so its id and name sets start empty and duplicates
        // are only detected within the CDFG passed to this call.
        _CheckVisitor visitor = new _CheckVisitor();
        log.fine("Checking CDFG structure for legality");
        // visitCdfg runs the cdfg-level checks and then hands over to the default traversal, which
        // reaches the overridden visit methods below.
        visitor.visitCdfg(cdfg);
        // Runs only after the full traversal, so the reported state covers every error found in
        // this CDFG.
        reportState("CDFG Checker");
    }


// -----------------------------------------------------------------------
// ---------- Internal Classes --------------------------------------
// -----------------------------------------------------------------------

    private class _CheckEdgesVisitor
        extends DefaultCdfgVisitor {

        /**
         * Assigned by _CheckVisitor.visitCfgNode just before each visit and shared with it by
         * reference. It must be set before visitCdfgOp runs, since contains() is called on it
         * without a null check.
         */
        public HashSet _opsInCdfgNode;
        /**
         * Check that the data edges of an operation stay within the current node
         * and are consistent with the operation
         *
         * @param node the operation to check
         */
        public Object visitCdfgOp(ICdfgOp node) {
            // Check that the data edges can exist for the operation
            // ONLY check edges which are real edges
            // Flag errors for edges from the root op to itself
            ICdfgEdge[] inEdges = node.getInEdges();
            // Unlike _CheckVisitor, this visitor tolerates a null edge array and null entries;
            // those are already reported by the other visitor.
            if (inEdges != null) {
                for (int i = 0; i < inEdges.length; i++) {
                    ICdfgEdge inEdge = inEdges[i];
                    if (inEdge != null) {
                        ICdfgOp producer = inEdge.getProducer();
                        // Edges without a producer, such as plain value inputs, skip both checks.
                        // For an edge from the root op of the same statement, only a maximum
                        // iteration distance of 0 is reported; a non-zero distance exempts the
                        // edge.
                        if (producer != null) {
                            // if an edge links to an operation not in the basic block
                            if (!_opsInCdfgNode.contains(producer))
                                severe("Operation " + node.getString() +
                                    " (" + node.getId() + ") has an edge from an operation not in this block (" +
                                    node.getStmt().getNode().getId() + ") " + producer.getString() +
                                    " (" + producer.getId() + ")", node.getLocation());

                            //   if an edge links directly from the root op to itself
                            if (producer.getStmt() == node.getStmt() &&
                                producer.getStmt().getRootOp() == producer &&
                                inEdge.getMaxIterDist() == 0) {
                                // Example: if op A is the root of statement S and op B in S reads
                                // A's result with distance 0, B is reported.
                                severe("Operation " + node.getString() +
                                    " (" + node.getId() + ") has an incoming edge from the root operation of the statement: root must be root " +
                                    producer.getString() + " (" + producer.getId() + ")", node.getLocation());

                            }
                        }
                    }
                }
            }
            // Out-edges are checked only when they have a consumer: the target must match the edge
            // value, the consumer must be in this node, and the types must agree.
            ICdfgEdge outEdges[] = node.getOutEdges();
            if (outEdges != null) {
                for (int i = 0; i < outEdges.length; i++) {
                    ICdfgEdge outEdge = outEdges[i];
                    if (outEdge != null) {
                        ICdfgOp consumer = outEdge.getConsumer();
                        if (consumer != null) {
                            // if an edge is complete but the ops and its target don't match
                            if (node.getTarget() != null && outEdge.getValue() != null &&
                                node.getTarget() != outEdge.getValue())
                                severe("Value on out edge from Op and Op's Target don't match", node.getLocation());

                            //   if an edge links to an operation not in the basic block
                            if (!_opsInCdfgNode.contains(consumer))
                                severe("Operation " + node.getString() +
                                    " (" + node.getId() + ") has an edge leading to an operation not in this block " +
                                    consumer.getString() + " (" + consumer.getId() + ")", node.getLocation());

                            // Compares the sub-type of the op's method type with the SSA variable
                            // type using equals(), not identity.
                            if (node.getMethod() != null &&
                                outEdge.getSSAValue() != null &&
                                !node.getMethod().getType().getSubType().equals(outEdge.getSSAValue().getVarType()))
                                severe("Op's out edge and method do not have the same type (method " +
                                    node.getMethod().getType().getSubType() +
                                    ", edge " + outEdge.getSSAValue().getVarType() + ")", outEdge.getLocation());
                        }
                    }
                }
            }
            // Continues the default traversal after the checks.
            return super.visitCdfgOp(node);
        }
    }

   /*
     * Visitor to check the CDFG. Checks are:
     *
     * Ids: must be not null, must be unique.
     * Names: cdfgs, modules and functions must have unique, non-null names.
     * SymbolTableEntry: Op must have 1, and it must be in the symbol table
     * Types: ops must have types, edges cannot have undefined types
     * Edges: must be registered with both their producer and their consumer
     *        must have a location
     *        must match the arguments of the op's method
     */
    private class _CheckVisitor
        extends DefaultCdfgVisitor {

        /**
         * Each set persists for the visitor's lifetime; HashSet.add returns false for an element
         * already present, and that result is how duplicates are detected.
         */
        private HashSet _cdfgNames;
        private HashSet _cdfgIds;
        private HashSet _moduleNames = new HashSet();
        private HashSet _moduleIds = new HashSet();
        /**
         * Functions and modules use separate sets, so a function and a module may share an id or
         * name without a report.
         */
        private HashSet _funcNames = new HashSet();
        private HashSet _funcIds = new HashSet();
        /**
         * Op, statement and node id sets span every function and module, so ids must be unique
         * across the whole CDFG.
         */
        private HashSet _opIds;
        private HashSet _stmtIds;
        private HashSet _nodeIds;
        /**
         * Reused for every CFG node: cleared at the start of visitCfgNode, filled by visitCdfgOp,
         * then passed by reference to _edgeChecker.
         */
        private HashSet _opsInCdfgNode;
        private _CheckEdgesVisitor _edgeChecker;

        public _CheckVisitor()
        {
            super();
            _cdfgNames = new HashSet();
            _cdfgIds = new HashSet();
            _opIds = new HashSet();
            _stmtIds = new HashSet();
            _nodeIds = new HashSet();
            _opsInCdfgNode = new HashSet();
            // A single edge checker is reused for all nodes; only its op set is swapped in before
            // each node.
            _edgeChecker = new _CheckEdgesVisitor();
        }

         /*
         * Check that the cdfg has a unique id and name
         */
        public Object visitCdfg(ICdfg cdfg) {
            // A null id is reported. Otherwise the id is recorded, and a second cdfg with an equal
            // id is reported.
            if (cdfg.getId() == null) {
                severe("cdfg has null id!", null);
            } else {
                if (!_cdfgIds.add(cdfg.getId()))
                    severe("cdfg has non-unique id!", null);
            }

            // The name is handled the same way: a null name is reported, otherwise a repeat of an
            // earlier name is reported.
            if (cdfg.getName() == null) {
                severe("cdfg has no name!", null);
            } else {
                if (!_cdfgNames.add(cdfg.getName()))
                    severe("cdfg has non-unique id!", null);
            }
            // Continues the default traversal, which reaches the modules, functions, nodes,
            // statements and ops.
            return super.visitCdfg(cdfg);
        }


          /*
         * Check that each function has a unique id and name
         */
        public Object visitCdfgFunc(ICdfgFunc func) {
            // Same pattern as for the cdfg, using the function sets and the function's own
            // location for messages.
            if (func.getId() == null) {
                severe("function has null id!", func.getLocation());
            } else {
                if (!_funcIds.add( func.getId() ) )
                    severe("module has non-unique id!", func.getLocation());
            }

            if (func.getName() == null) {
                severe("function has no name!", func.getLocation());
            } else {
                if (!_funcNames.add( func.getName() ) )
                    severe("function  has non-unique name!", func.getLocation());
            }
            
            // Continues into the function's contents.
            return super.visitCdfgFunc(func);
        }
        
        /*
         * Check that each module has a unique id and name
         */
        public Object visitCdfgModule(ICdfgModule module) {
            // Same pattern using the module sets; modules are checked independently of the
            // functions they contain.
            if (module.getId() == null) {
                severe("module has null id!", module.getLocation());
            } else {
                if (!_moduleIds.add( module.getId() ) )
                    severe("module has non-unique id!", module.getLocation());
            }

            if (module.getName() == null) {
                severe("module has no name!", module.getLocation());
            } else {
                if (!_moduleNames.add( module.getName() ) )
                    severe("module has non-unique name!", module.getLocation());
            }
            
            return super.visitCdfgModule(module);
        }
        
        /*
         * Check each operation for:
		 * Necessary information:
		 *  -id
		 *  -location
		 *  -symbol table function entry
		 *
		 *  -uniqueness of id
		 *  -edges registered at both ends
		 *
		 *  -valid type
		 *
		 */
        public Object visitCdfgOp(ICdfgOp op) {
            // Recorded before any check, so every visited op counts as belonging to the current
            // node even if it fails checks. The edge checker relies on this set.
            _opsInCdfgNode.add(op);
            // Id
            if (op.getId() == null) {
                severe("op has null id!", op.getLocation());
            } else {
                // For example, two ops with equal ids anywhere in the CDFG lead to a report on the
                // second one visited.
                if (!_opIds.add( op.getId() ) )
                    severe("op has non-unique id!", op.getLocation());
            }

            // When the op has no location, the statement's location is used for the message, so
            // op.getStmt() must be non-null here.
            if (op.getLocation() == null)
                severe("op has no location! (" + op.getId() + ":" + op.getString() +  ")", op.getStmt().getLocation());

            // A missing method and a method without a scope are separate reports. The method's
            // argument checks run only when a method is present; ops whose type equals 1 are
            // reported as undefined.
            if (op.getMethod() == null)
                severe("op has no symbol table function entry! (" + op.getId() + ":" + op.getString() +  ")", op.getLocation());
            else
                if (op.getMethod().getScope() == null)
                    severe("method associated with op is not in symbol table (has no scope)! (" + op.getId() + ":" + op.getString() +  ")", op.getLocation());

            // visitMethod runs before the generic edge checks below, so its reports come first for
            // this op.
            if (op.getMethod() != null) visitMethod(op, op.getMethod());

            // Check that the Op has a type
            if (op.getType() == 1)
                severe("op has undefined type (" + op.getId() + ":" + op.getString() + ")", op.getLocation());

            // Here the in-edge array itself must be non-null; null entries are reported and
            // skipped with continue, since the later checks would dereference them.
            ICdfgEdge[] inEdges = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
                if(inEdges[i] == null) {
                    severe("op has null incoming edge ! (" + op.getId() + ":" + op.getString() + ")", op.getLocation());
                    continue;
                }
                ICdfgEdge edge = inEdges[i];
                // An edge whose type equals 5 is reported as being of undefined type.
                if (edge.getType() == 5) {
                    severe("op has null edge of undefined type! (" + op.getId() + ":" + op.getString() + ")", op.getLocation());
                }
                // An in-edge must have a producer or a value; an edge with neither has no source.
                if (edge.getProducer() == null && edge.getValue() == null)
                    severe("op has null edge with no value and no producer! (" + op.getId() + ":" + op.getString() + ")", op.getLocation());
                // The edge must name this op as its consumer; the comparison is by identity.
                if (edge.getConsumer() != op) {
                    severe("op has incoming edge with wrong consumer! (" + op.getId() + ":" + op.getString() + ")", op.getLocation());
                }
                if (edge.getLocation() == null)
                    severe("Edge into operation " + op.getString() + " has no location", op.getLocation());
                // N.B. - if edge requires a producer, check that the oprator has a matching outgoing edges
                if (edge.getProducer() != null) {
                    // Registration check: the same edge object must appear among the producer's
                    // out-edges. For example, if producer P lists [e1, e2] and this op's in-edge
                    // is e3 with producer P, found stays false and e3 is reported.
                    ICdfgEdge[] outEdges = edge.getProducer().getOutEdges();
                    boolean found = false;
                    for (int o = 0; o < outEdges.length; o++) {
                        if (outEdges[o] == edge) {
                            found = true;
                        }
                    }
                    if (!found) {
                        ICdfgOp prod = edge.getProducer();
                        severe("op has incoming edge not registered with producer (" + prod.getId() + ":" + prod.getString() + ") -> (" + op.getId() + ":" + op.getString() +   ")", op.getLocation());
                    }
                }
            }
            // Mirror of the in-edge loop: a null entry is reported and skipped, the producer must
            // be this op, and the consumer must list the same edge object among its in-edges.
            ICdfgEdge[] outEdges = op.getOutEdges();
            for (int i = 0; i < outEdges.length; i++) {
                if(outEdges[i] == null) {
                    severe("op has null outgoing edge ! (" + op.getId() + ":" + op.getString() +   ")", op.getLocation());
                    continue;
                }
                ICdfgEdge edge = outEdges[i];
                if (edge.getType() == 5) {
                    severe("op has null edge of undefined type! (" + op.getId() + ":" + op.getString()  +  ")", op.getLocation());
                }
                if (edge.getProducer() != op)
                    severe("op has outgoing edge with wrong producer! (" + op.getId() + ":" + op.getString() +   ")", op.getLocation());
                if (edge.getLocation() == null)
                    severe("Edge out of operation " + op.getString() + " has no location", op.getLocation());
                // N.B. - if edge requires a consumer, check that the oprator has a matching incoming edges
                if (edge.getConsumer() != null) {
                    // The scan compares by identity, so an equal but distinct edge object does not
                    // count as registered.
                    ICdfgEdge inEdg[] = edge.getConsumer().getInEdges();
                    boolean found = false;
                    for (int o = 0; o < inEdg.length; o++) {
                        if (inEdg[o] == edge) {
                            found = true;
                        }
                    }
                    if (!found) {
                        ICdfgOp cons = edge.getConsumer();
                        severe("op has outgoing edge not registered with consumer (" + op.getId() + ":" + op.getString() + ") -> (" + cons.getId() + ":" + cons.getString() + ")", op.getLocation());
                    }
                }
            }
            return super.visitCdfgOp(op);
        }


		/*
		 * Check that each statement has a unique id, a root operation
		 * and consistent lists of operations
		 */
		public Object visitCdfgStmt(ICdfgStmt stmt) {
			// Statement ids share one set across the whole CDFG, like op ids.
			if (stmt.getId() == null) {
				severe("stmt has null id!", stmt.getLocation());
			} else {
				if (!_stmtIds.add(stmt.getId()))
					severe("stmt has non-unique id!", stmt.getLocation());
			}

            ICdfgOp rootOp = stmt.getRootOp();
            // Both op lists are needed: the unordered set and the ordered sequence must describe
            // the same operations.
            ICdfgOp[] opsInStmt = stmt.getOps();
            ICdfgOp[] opsInOrder = stmt.getOpsInOrder();

            if (opsInStmt == null)
                severe("stmt has null operations(" + stmt.getId() + ')', stmt.getLocation());
            if (opsInOrder == null)
                severe("stmt has null operations (in order)(" + stmt.getId() + ')', stmt.getLocation());

            // Three cases: either array null (already reported), no root (both lists must then be
            // empty), or a root present (set checks).
            if (opsInStmt == null || opsInOrder == null) {
                // Reported above; the remaining checks need both arrays.
            } else if (rootOp == null) {
                // Example: a statement with no root but two ops gives the "contains operations but
                // has no root" report.
                if (opsInStmt.length != 0)
                    severe("stmt contains operations but has no root (" + stmt.getId() + ")", stmt.getLocation());
                if (opsInOrder.length != 0)
                    severe("stmt contains operations in order but has no root (" + stmt.getId() + ")", stmt.getLocation());
            } else {
                if (rootOp == null)
                    severe("stmt has null root (" + stmt.getId() + ')', stmt.getLocation());

                // Turning each array into a HashSet removes repeats: [a, b, a] gives a set of size
                // 2 against a length of 3, so the duplicate is reported.
                HashSet allOps = new HashSet(Arrays.asList(opsInStmt));
                if (allOps.size()!=opsInStmt.length)
                    severe("stmt has duplicate operations " + stmt.getId() + ')', stmt.getLocation());

                HashSet allOrdered = new HashSet(Arrays.asList(opsInOrder));
                if (allOrdered.size()!=opsInOrder.length)
                    severe("stmt has duplicate operations " + stmt.getId() + ')', stmt.getLocation());

                // The root op must be one of the statement's operations.
                if (!allOps.contains(rootOp))
                    severe("stmt has foreign root " + stmt.getId() + ')', stmt.getLocation());
                // Together with the duplicate checks, equal lengths and containsAll mean the
                // ordered list is a permutation of the ops when no report is made.
                if (opsInStmt.length != opsInOrder.length)
                    severe("stmt ops-in-order does not match ops " + stmt.getId() + ')', stmt.getLocation());
                if (!allOps.containsAll(allOrdered))
                    severe("stmt ops-in-order contains foreigners " + stmt.getId() + ')', stmt.getLocation());
            }
			// Continues into the statement's ops, which adds them to _opsInCdfgNode.
			return(super.visitCdfgStmt(stmt));
		}


         /*
         * Check each node within the CDFG for:
         *  -id
         *  -uniqueness of id
         *  -data edges staying within the node
         *  -control edges registered with both ends
         *  -control edges connecting nodes of the same module
         */
        public Object visitCfgNode(ICfgNode node) {
            // Id
            if (node.getId() == null) {
                severe("node has null id!", node.getLocation());
            } else {
                // Node ids are unique across all functions and modules.
                if (!_nodeIds.add( node.getId() ) )
                    severe("node has non-unique id!", node.getLocation());
            }
            // Cleared so that the set holds only operations reached beneath this node.
            _opsInCdfgNode.clear();
            // The default traversal fills the set through visitCdfgOp; its return value is not
            // used, and this method returns null.
            super.visitCfgNode(node);
            // The edge checks run in a second pass over the same node because an edge may point to
            // an op that the first pass reaches later; checking during the first pass would
            // wrongly report such ops as outside the block.
            _edgeChecker._opsInCdfgNode = _opsInCdfgNode;
            _edgeChecker.visitCfgNode(node);

            // The control-edge array and its entries are dereferenced without null checks.
            ICfgEdge[] inEdges = node.getInEdges();
            for (int i=0 ; i< inEdges.length ; i++) {
                // The consumer must be this node, compared by identity.
                if ( inEdges[i].getConsumer() != node )
                    severe("Node " + node.getId() + " has an in-edge with the wrong consumer",  node.getLocation());
                // A null producer, or a null consumer in the out-edge loop, is reported and the
                // edge's remaining checks, which need it, are skipped.
                if ( inEdges[i].getProducer() == null ) {
                    severe("Node " + node.getId() + " has an in-edge with no producer",  node.getLocation());
                    continue;
                }
                // The producer must list this same edge object among its out-edges.
                ICfgEdge[] oe = inEdges[i].getProducer().getOutEdges();
                boolean found = false;
                for (int j=0 ; j<oe.length ; j++) {
                    if (oe[j] == inEdges[i]) {
                        found = true;
                    }
                }
                if(!found) {
                    severe("Node " + node.getId() + " has an in-edge with an unregistered producer",  node.getLocation());
                }
                found = false;
                // Module membership is checked by scanning every CFG node of every function in
                // this node's module. This needs node.getFunc().getModule() to be non-null, and
                // the cost grows with edges times module nodes.
                ICdfgFunc[] funcs = node.getFunc().getModule().getFuncs();
                for (int f=0 ; f<funcs.length ; f++) {
                     ICfgNode nodes[] = funcs[f].getCfgNodes();
                    for (int j=0 ; j<nodes.length ; j++) {
                        if (nodes[j] == inEdges[i].getProducer()) {
                            found = true;
                        }
                    }
                }
                if(!found) {
                    severe("Node " + node.getId() + " has an in-edge with a producer that is not in this module (" + inEdges[i].getProducer().getId() + ")",  node.getLocation());
                }
            }
            // Mirror of the in-edge loop for control out-edges: the producer must be this node,
            // and the consumer must be registered and belong to the same module.
            ICfgEdge[] outEdges = node.getOutEdges();
            for (int i=0 ; i< outEdges.length ; i++) {
                if (outEdges[i].getProducer() != node)
                    severe("Node " + node.getId() + " has an out-edge with the wrong producer",  node.getLocation());
                // A missing consumer is reported and that edge's remaining checks are skipped.
                if ( outEdges[i].getConsumer() == null ) {
                    severe("Node " + node.getId() + " has an in-edge with no consumer",  node.getLocation());
                    continue;
                }
                ICfgEdge[] ie = outEdges[i].getConsumer().getInEdges();
                boolean found = false;
                for (int j=0 ; j<ie.length ; j++) {
                    if (ie[j] == outEdges[i]) {
                        found = true;
                    }
                }
                if(!found) {
                    severe("Node " + node.getId() + " has an out-edge with an unregistered consumer",  node.getLocation());
                }
                found = false;
                ICdfgFunc[] funcs = node.getFunc().getModule().getFuncs();
                for (int f=0 ; f<funcs.length ; f++) {
                     ICfgNode nodes[] = funcs[f].getCfgNodes();
                    for (int j=0 ; j<nodes.length ; j++) {
                        if (nodes[j] == outEdges[i].getConsumer()) {
                            found = true;
                        }
                    }
                }
                if(!found) {
                    severe("Node " + node.getId() + " has an in-edge with a consumer that is not in this module (" + outEdges[i].getConsumer().getId() + ")",  node.getLocation());
                }
            }
            // Returns null after all checks, not the result of the default traversal.
            return null;
        }

        /**
         * Checks the op's method against its type and the op's in-edges. The count checks return
         * early because the index-based argument checks below depend on the counts matching.
         */
        public void visitMethod(ICdfgOp op, SymbolTableFunctionEntry method) {
            if (method.getType() == null) {
                severe("Method has no type", op.getLocation());
                return;
            }
            // The method's argument count must equal its type's argument count.
            if (method.getArgs() != method.getType().getArgs()) {
                severe("Method and method type have different amounts of arguments", op.getLocation());
                return;
            }

            // The FU method is optional; when it is present, its input count must also match.
            FUMethod fum = method.getType().getMethod();
            if (fum != null &&
                fum.getMethodInputs() != method.getArgs()) {
                severe("Method and FUMethod type have different amounts of arguments", op.getLocation());
                return;
            }

            // Ops named REG or ALT_ATTRIB skip the per-edge argument matching; the count checks
            // above still apply to them.
            if (op.getString().equals("REG") ||
                op.getString().equals("ALT_ATTRIB"))
                return;

            // arg counts argument edges in order, so the n-th argument edge is matched against
            // method argument n.
            int arg = 0;
            boolean seenCondition = false;
            ICdfgEdge[] inEdges = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
                int edgeType = inEdges[i].getType();
                switch (edgeType) {
                    // edges carrying method arguments
                    case 0:
                    // Example: for a two-argument method with in-edge types [0, 9, 7], the first
                    // edge is argument 0, the second is the condition and the third is argument 1.
                    // arg ends at 2, so there is no report; a third argument edge would give the
                    // "more arguments" report.
                    case 7: {
                        if (arg >= method.getArgs()) {
                            severe("Op has more arguments than specified in the method (" + op.getString() + ")", op.getLocation());
                            return;
                        }

                        // When the FU method marks this input as an FU variable, the edge must
                        // trace back to a value bound to the op's bound FU.
                        if (fum != null &&
                            fum.getMethodInput(arg).isFuVar() &&
                            !isFuVar(inEdges[i], op.getBoundFU())) {
                            severe("This argument must belong to the same FU as the operation", inEdges[i].getLocation());
                        }

                        // The SSA variable type is compared with the method's argument type at the
                        // current position.
                        if (inEdges[i].getSSAValue() != null &&
                            !inEdges[i].getSSAValue().getVarType().equals(op.getMethod().getType().getArg(arg))) {
                            severe("Edge var's type and method input don't match (edg=" +
                                inEdges[i].getSSAValue().getVarType() + ", mth=" +
                                op.getMethod().getType().getArg(arg) + ", var=" +
                                inEdges[i].getSSAValue().getEntryName() + ", op=" + op.getString() + ")", op.getLocation());
                        }
                        // The producer's method sub-type must equal the consumer's argument type;
                        // this assumes the producer has a method.
                        if (inEdges[i].getProducer() != null &&
                            !inEdges[i].getProducer().getMethod().getType().getSubType().equals(op.getMethod().getType().getArg(arg))) {
                            severe("Producer's method output and consumer's method input don't match (prod=" +
                                inEdges[i].getProducer().getMethod().getType().getSubType() + "(" + inEdges[i].getProducer().getString() + "), cons=" +
                                op.getMethod().getType().getArg(arg) + "(" + op.getString() + "))", op.getLocation());
                        }
                        arg++;
                    }
                    break;

                    // condition edge
                    case 9: {
                        // At most one condition edge is allowed; a second one is reported and ends
                        // the method.
                        if (seenCondition) {
                            severe("More than one condition specified on method (" + op.getString() + ")", op.getLocation());
                            return;
                        }
                        // The condition check uses fum and requires it to support conditionals.
                        if (!fum.supportsConditional()) {
                            severe("Condition specified on unconditional method (" + op.getString() + ")", op.getLocation());
                            return;
                        }
                        seenCondition = true;
                    }
                    break;
                }
            }

            // Missing arguments are found only after all in-edges have been counted.
            if (arg < method.getArgs()) {
                severe("Op has fewer arguments than specified in the method", op.getLocation());
            }
        }
        /**
         * Follows an edge back past operations that leave the contents unchanged, then decides
         * whether the source value is bound to fu. For array reads, the binding of the array
         * operand decides instead.
         */
        boolean isFuVar(ICdfgEdge edg, SymbolTableFUEntry fu)
        {
            // skip back through content-preserving casts and wires
            while (true) {
                // Since && binds tighter than ||, the step back is taken for a cast that does not
                // change contents, or for any op whose name starts with "wire_".
                if (edg.getProducer() != null &&
                    (edg.getProducer().getString().equals("cast") &&
                    !HardwareTyper.doesCastChangeContents(edg.getProducer()) ||
                    edg.getProducer().getString().startsWith("wire_"))) {
                    // Moves to the first in-edge of that cast or wire op. The loop stops when
                    // there is no producer or the producer is not such an op.
                    edg = edg.getProducer().getInEdges()[0];
                } else {
                    break;
                }
            }
            // An array-read producer with no edge value is judged by its array operand, not by the
            // edge itself.
            if (edg.getValue() == null && edg.getProducer() != null && CLANG.isArrayReadOp(edg.getProducer().getString())) {
                ICdfgOp prod = edg.getProducer();
                ICdfgEdge[] prodEdge = prod.getInEdges();
                ICdfgEdge mem = null;
                // When several in-edges have type 7, the last one wins.
                for (int pe = 0; pe < prodEdge.length; pe++) {
                    if (prodEdge[pe].getType() == 7) {
                        mem = prodEdge[pe];
                    }
                }
                // The operand's value must have an array type and be bound to exactly this FU.
                if (mem != null &&
                    mem.getValue() != null &&
                    mem.getValue().getVarType() instanceof SymbolTableArrayTypeEntry) {
                    if (mem.getValue().getBoundFU() != null &&
                        mem.getValue().getBoundFU() == fu) {
                        return true;
                    }
                }
                // An array read that does not match returns false, without falling back to the
                // edge-value check below.
                return false;
            } else if (edg.getValue() != null && edg.getValue().getBoundFU() == fu) {
                return true;
            }
            // Also reached when the edge value is null and the producer is not an array read.
            return false;
        }
    }
}
