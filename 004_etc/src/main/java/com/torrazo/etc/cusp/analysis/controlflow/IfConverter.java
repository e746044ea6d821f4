/*
 * Turns one-armed if statements in the control-flow graph into predicated execution. The shape it
 * looks for is a node ending in a bit test, with one TRUE edge to a body node and one FALSE edge
 * to a join node, where the body flows unconditionally into that join. The body's operations are
 * moved into the test node, and each one is gated by a TCOND edge from the test's condition.
 * runPass repeats convertToCondOps over every module, thread and overlay until a sweep converts
 * nothing. visitNode matches the shape with verifyEdges, vets the body with canConvert, rewires
 * data and control edges, then deletes the body node and records it in _removedNodes. Data-flow
 * analysis is run before converting and reset afterwards.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.dataflow.DataFlowAnalysis;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashSet;
import java.util.Set;

public class IfConverter extends ErrorCollectedPass implements ICdfgPass {
    public static final boolean DBG = false;
    private final boolean _doCopyConditionOpTree = false;
    /**
     * Re-read from the dieOnIfConvertFailure property at the start of every convertToCondOps
     * sweep, so this initial false is replaced before canConvert consults it.
     */
    private boolean _dieOnIfConvertFailure       = false;
    private String _dieOnIfConvertFailureMsg = new String(
                    "Stopping compilation because if statement can not be converted to conditional execution");
    /**
     * Location of the bit-test op of the if currently being visited; it is set in visitNode before
     * canConvert, so failure and success records name the if rather than the offending op.
     */
    private Location _ifStmtLocation;
    /**
     * When true, runPass runs data-flow analysis before converting and resets it afterwards, and
     * visitNode adds DFA helper edges only to assignments whose outputs are live out of the body;
     * when false, every converted assignment gets one.
     */
    private boolean _runDataFlowAnalysis                    = true;
    /**
     * Body nodes already deleted by visitNode, which convertToCondOps skips; the set is never
     * cleared, so it grows across sweeps and across runPass calls on the same instance.
     */
    private Set<ICfgNode> _removedNodes                     = new HashSet<ICfgNode>();
    private boolean _convertUntilCdfgReachesSteadyStage = false;
    /**
     * Set when any visitNode call in the current sweep converts an if; runPass keeps sweeping
     * while it is true.
     */
    private boolean _again;
    /**
     * Loop nest forest of the overlay being swept, used to detach a deleted body node from every
     * loop that lists it; may be null.
     */
    private AdjacencyList<ICdfgLoop> _loopNestForest;
    /**
     * OR of every sweep's _again, returned by runPass to report whether the graph changed.
     */
    private boolean changed;

    @Override
    public boolean runPass(final ICdfg cdfg) {
        log.fine("Starting If Conversion");

        // This analysis uses DFA and may introduce OnDemand variables, whose
        // uses are only known once DFA is performed
        // Load DFA information if we have not already done so
        if (_runDataFlowAnalysis) {
            // Builds the data-flow information read later, such as the body node's live-out edges
            // used when deciding on DFA helper edges.
            DataFlowAnalysis dfa = new DataFlowAnalysis();
            dfa.runPass(cdfg);
        }

        changed = false;
        // Example: if the first sweep converts two ifs and the second converts none, _again ends
        // false after two sweeps while changed stays true.
        do {
            _again = false;
            convertToCondOps(cdfg);
            changed |= _again;
        }
        while (_again);

        //the graph has changed a lot so we have to reset the dfa
        if (_runDataFlowAnalysis) {
            DataFlowAnalysis dfa = new DataFlowAnalysis();
            dfa.reset(cdfg);
        }
        log.fine("Finished If Conversion");
        return changed;
    }

    public void convertToCondOps(final ICdfg cdfg) {
        // Read per sweep, so each canConvert rejection either only logs and records the failure or
        // stops compilation through log.die.
        _dieOnIfConvertFailure = CuspProperties.getBool(AnalFlow.class, "dieOnIfConvertFailure",
                        false);

        for (final ICdfgModule module : cdfg.getModules()) {
            for (final ICdfgThread thread : module.getThreads()) {
                // This algorithm does not care about the hardware threads. All
                // nodes are visited regardless of
                // which hardware thread they belong.
                for (final ICdfgFunc overlay : thread.getOverlays()) {
                    // Kept in a field because visitNode, called below, needs it to remove deleted
                    // body nodes from loops.
                    _loopNestForest = overlay.getLoopNestForest();
                    for (final ICfgNode node : overlay.getCfgNodes()) {

                        // Skip the node if we have already removed it in a
                        // prior iteration
                        if (_removedNodes.contains(node)) {
                            continue;
                        }
                        // A single conversion is enough to mark the sweep as productive, which
                        // makes runPass sweep again.
                        _again |= visitNode(cdfg, overlay, node);
                    }
                }
            }
        }

        if (_convertUntilCdfgReachesSteadyStage) {
            if (_again == true) {
                return;
            }
        }

        return;
    }

    private boolean visitNode(final ICdfg cdfg, final ICdfgFunc func, final ICfgNode ifCond) {
        // The candidate IF node must have exactly one CTRLTRUE and one CTRLFALSE out edge and
        // nothing else; verifyEdges puts the TRUE edge first, so the TRUE target is the body and
        // the FALSE target is the join node.
        ICfgEdge[] edges = verifyEdges(ifCond, 1, 1, 0);
        if (edges == null) {
            return false;
        }
        ICfgNode ifBody = edges[0].getConsumer();
        ICfgNode ifAfter = edges[1].getConsumer();

        // Check if the BODY node has exactly one ALWAYS edge terminating in
        // ifAfter node
        edges = verifyEdges(ifBody, 0, 0, 1);
        if (edges == null) {
            return false;
        }
        if (edges[0].getConsumer() != ifAfter) {
            return false;
        }

        // Recorded before canConvert so its failure records point at this if; _getBitTestStmt
        // reports a severe error if the IF node has no bit-test statement.
        _ifStmtLocation = _getBitTestStmt(ifCond.getStmts()).getRootOp().getLocation();

        // One op that cannot be predicated vetoes the whole if and leaves the graph untouched; the
        // statement count itself is not used further.
        int stmtCount = canConvert(ifBody);
        if (stmtCount < 0) {
            return false;
        }

        //
        // Important Assumption: At this point both the IF and BODY node has at
        // most a single bit TEST bit op in them, in the
        // same statement. We have verified that IF and BODY are connected to
        // each other and to the AFTER nodes in a very
        // specific way.
        //

        ICdfgStmt[] stmts = ifBody.getStmts();
        ICdfgStmt bitTestStmt = _getBitTestStmt(ifCond.getStmts());
        // The single TDATA input of the bit-test op carries the condition; its producer is the
        // root of the condition expression tree, and when it has no producer the edge's original
        // variable is used instead.
        final ICdfgEdge ifCondInEdge = bitTestStmt.getRootOp().getInEdge(ICdfgEdgeKind.TDATA, 0);

        // find out how many ops are there inside the if statement. if it is something
        // more than one, we will copy the op-tree
        int opsToConvertCnt = 0;
        // Counts the ops that will need a TCOND edge, leaving out ignorable ops and those whose
        // method declares the condition immaterial; a body with three such ops gives 3, so the
        // condition tree is built once into a shared statement rather than copied three times.
        for (final ICdfgStmt stmt : stmts) {
            for (final ICdfgOp op : stmt.getOps()) {
                if (!_canIgnoreOp(op)) {
                    FUMethod fum = _findConditionalMethod(op);
                    if (fum == null || !fum.isConditionImmaterial()) {
                        opsToConvertCnt++;
                    }
                }
            }
        }

        if (ifCondInEdge.getProducer() != null && !ifCondInEdge.getProducer().isTreePure()
                        && opsToConvertCnt > 1) {
        }
        ICdfgStmt condStmt = null;
        if (opsToConvertCnt > 1 && ifCondInEdge.getProducer() != null) {
            final Location loc = ifCondInEdge.getProducer() != null
                            ? ifCondInEdge.getProducer().getLocation()
                            : ifCondInEdge.getOriginalVariable().getLocation();
            condStmt = ifCond.newStmt(loc);
            final FunctionUnit builtinFU = ifCond.getFunc().getModule().getCdfg().getSymbolTable().getBuiltinFu();
            //create a dummy assign op for the rootOp of the statement
            final ICdfgOp newOp = condStmt.newOp();
            newOp.setClangOp(ClangOpKind.ASSIGN);
            condStmt.setRootOp(newOp);
            final String targetName = "cond" + loc.line;
            final CdfgVariable target = new CdfgVariable(targetName, BasicType.create(BasicType.Kind.BOOL));
            newOp.setOriginalTarget(target);
            // Binds the new ASSIGN op to the builtin function unit's method for a single BOOL
            // operand.
            builtinFU.updateMethod(newOp, new CdfgType[] { target.getType() });
            //now connect the root of the copied condition tree to the new op
            final ICdfgOp rootOfCopiedOps = bitTestStmt.copyTree(ifCondInEdge.getProducer(), condStmt, null, true);
            newOp.setLocation(rootOfCopiedOps.getLocation());
            // A TDATA edge from the copied tree's root into the ASSIGN op makes the condition
            // value the assignment's input.
            final ICdfgEdge edg = new CdfgEdge();
            edg.changeConsumer(newOp);
            edg.changeProducer(rootOfCopiedOps);
            edg.setKind(ICdfgEdgeKind.TDATA);
            edg.setLocation(rootOfCopiedOps.getLocation());
        }
        // Start copying the operations from BODY node into IF node
        for (final ICdfgStmt stmt : stmts) {
            for (final ICdfgOp op : stmt.getOps()) {
                if (_canIgnoreOp(op)) {
                    continue;
                }
                // The copy replaces op in its statement; moving every in and out edge onto it
                // keeps producers and consumers outside the body connected to the new op.
                final ICdfgOp condOp = op.copy(null);

                // Copy the input edges. Important to do this before we copy the
                // output edges
                for (final ICdfgEdge inEdge : op.getInEdges()) {
                    inEdge.changeConsumer(condOp);
                }
                // Copy the output edges
                for (final ICdfgEdge outEdge : op.getOutEdges()) {
                    outEdge.changeProducer(condOp);
                }

                // Ops whose method declares the condition immaterial are not gated; every other op
                // gets a TCOND input carrying the if condition.
                FUMethod fum = _findConditionalMethod(op);
                if (fum == null || fum.isConditionImmaterial() == false) {
                    ICdfgEdge edg = new CdfgEdge();
                    edg.changeConsumer(condOp);
                    edg.setKind(ICdfgEdgeKind.TCOND);
                    edg.setLocation(condOp.getLocation());
                    // The gating edge's producer is the shared condition statement's root when one
                    // was built; otherwise it is a fresh copy of the condition tree placed in this
                    // op's own statement.
                    if (ifCondInEdge.getProducer() != null) {
                        ICdfgOp rootOfCopiedOps;
                        if (opsToConvertCnt > 1) {
                            rootOfCopiedOps = condStmt.getRootOp();
                        }
                        else {
                            rootOfCopiedOps = bitTestStmt.copyTree(ifCondInEdge.getProducer(), stmt, null, true);
                        }
                        edg.changeProducer(rootOfCopiedOps);
                        edg.setVariable(rootOfCopiedOps.getTarget());
                    }
                    else if (ifCondInEdge.getOriginalVariable() != null) {
                        edg.setOriginalVariable(ifCondInEdge.getOriginalVariable());
                    }
                    else {
                        // With neither a producer nor an original variable, the TCOND edge is left
                        // without a source and a severe error is reported.
                        severe("Dangling if converted edge", ifCondInEdge.getLocation());
                    }
                }

                // For ASSIGN operations, add a DFA helper edge where needed
                if (condOp.getClangOp() == ClangOpKind.ASSIGN) {
                    // Without DFA every converted assignment gets the helper edge; with DFA, only
                    // assignments with an output edge in the body node's live-out set need it.
                    boolean doAddDfaHelperEdge = !_runDataFlowAnalysis;
                    if (_runDataFlowAnalysis) {
                        // Check if we still need this DFA helper edge
                        for (ICdfgEdge oe : condOp.getOutEdges()) {
                            if (ifBody.getLiveOutEdgesAsCollection().contains(oe)) {
                                doAddDfaHelperEdge = true;
                            }
                        }
                    }
                    if (doAddDfaHelperEdge) {
                        // The helper edge gives the conditional write an extra input carrying its
                        // own target variable, with no producer and zero iteration distances.
                        final ICdfgEdge dfaHelperEdge = new CdfgEdge();
                        dfaHelperEdge.setKind(ICdfgEdgeKind.DFA_HELPER);
                        dfaHelperEdge.setVariable(condOp.getOriginalTarget());
                        dfaHelperEdge.setLocation(new Location());
                        dfaHelperEdge.changeConsumer(condOp);
                        dfaHelperEdge.setMaxIterDist(0);
                        dfaHelperEdge.setMinIniDist(0);
                    }
                }
                // Add condOp to the statement
                stmt.addOp(condOp);
                if (stmt.getRootOp() == op) {
                    stmt.setRootOp(condOp);
                }
                stmt.removeOp(op);
            }
        }

        // Unhook the edges from the bit test statements
        for (final ICdfgEdge e : bitTestStmt.getInEdgesIterable()) {
            // Clearing the producers of the bit-test statement's incoming edges detaches it from
            // the ops feeding it before the statement is removed; the gated ops read copies of the
            // condition instead.
            e.changeProducer(null);
        }
        // Delete the bit test statements from the node
        ifCond.removeStmt(bitTestStmt);
        // Move the statements to the IF node
        ifCond.moveStatementsFrom(ifBody);

        // Remove out edges from body node and to after node (i.e. remove
        // incoming edge to after node)
        ICfgEdge[] outEdges = ifBody.getOutEdges();
        // Drops the body's single ALWAYS edge from the join node's in edges; the body node itself
        // is deleted further down.
        for (int i = 0; i < outEdges.length; i++) {
            outEdges[i].getConsumer().removeInEdge(outEdges[i]);
        }

        // Convert edges of IF condition to ALWAYS
        // Make TRUE edges to AFTER nodes
        // Remove all false edges
        outEdges = ifCond.getOutEdges();
        // Example: TRUE to body and FALSE to join become a single ALWAYS edge from the IF node to
        // the join, and the former FALSE edge is removed at both ends.
        for (int i = 0; i < outEdges.length; i++) {
            final ICfgEdge edge = outEdges[i];
            if (edge.getKind() == ICfgEdgeKind.CTRLTRUE) {
                edge.setKind(ICfgEdgeKind.ALWAYS);
                edge.setConsumer(ifAfter);
                ifAfter.addInEdge(edge);
            }
            else {
                ifCond.removeOutEdge(edge);
                edge.getConsumer().removeInEdge(edge);
            }
        }

        // Update loop forest if necessary
        if (_loopNestForest != null) {
            // The body node may be listed in several nested loops, and each loop that contains it
            // drops it.
            for (final ICdfgLoop loop : _loopNestForest.getNodes()) {
                if (loop.containsNode(ifBody)) {
                    loop.removeLoopBodyNode(ifBody);
                }
            }
        }
        // Delete the BODY node
        func.removeCfgNode(ifBody);
        // Remembered so that later iterations in convertToCondOps skip the deleted node.
        _removedNodes.add(ifBody);

        // For statistics
        IfConversionInfo.instance().recordSuccess(_ifStmtLocation.line, _ifStmtLocation.column);
        return true;
    }

    /**
     * Sorts a node's out edges by kind into one array sized to the expected counts, with true
     * edges first, then false, then always. It returns null as soon as a kind exceeds its count or
     * an edge of any other kind appears, and at the end if any kind falls short. Example:
     * expecting (1, 1, 0) with out edges [FALSE e1, TRUE e2] yields [e2, e1], while a third edge
     * of any kind yields null.
     */
    private ICfgEdge[] verifyEdges(final ICfgNode node, final int expectTrueEdges,
                    final int expectFalseEdges, final int expectAlwaysEdges) {
        final ICfgEdge[] outEdges = node.getOutEdges();
        int numTrueEdges = 0;
        int numFalseEdges = 0;
        int numAlwaysEdges = 0;
        final ICfgEdge[] edges = new ICfgEdge[expectTrueEdges + expectFalseEdges
                        + expectAlwaysEdges];
        for (int outIdx = 0; outIdx < outEdges.length; outIdx++) {
            switch (outEdges[outIdx].getKind()) {
                case CTRLTRUE:
                    if (numTrueEdges >= expectTrueEdges) {
                        return null;
                    }
                    edges[numTrueEdges++] = outEdges[outIdx];
                    break;
                case CTRLFALSE:
                    if (numFalseEdges >= expectFalseEdges) {
                        return null;
                    }
                    edges[expectTrueEdges + numFalseEdges++] = outEdges[outIdx];
                    break;
                case ALWAYS:
                    if (numAlwaysEdges >= expectAlwaysEdges) {
                        return null;
                    }
                    edges[expectTrueEdges + expectFalseEdges + numAlwaysEdges++] = outEdges[outIdx];
                    break;
                default: // Some other kind of edge. Just return null
                    return null;
            }
        }
        if ((numTrueEdges < expectTrueEdges) || (numFalseEdges < expectFalseEdges)
                        || (numAlwaysEdges < expectAlwaysEdges)) {
            return null;
        }

        return edges;
    }

    /**
     * An op needs no predication when its method declares the condition immaterial, or when its
     * bound function unit has a LATENCY parameter equal to 0; visitNode leaves such ops as they
     * are, and they move into the IF node with their statement.
     */
    private boolean _canIgnoreOp(final ICdfgOp op) {
        FUMethod fum = _findConditionalMethod(op);
        if (fum != null && fum.isConditionImmaterial()) {
            return true;
        }
        if (op.getBoundFU() != null) {
            final FUParameter fup = op.getBoundFU().findParameter("LATENCY");
            if (fup != null && fup.getValue() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the first input of each cast back from the edge's producer and returns the cast
     * nearest the start of the chain. Example: a feeding (int) feeding (short) feeding the edge
     * returns the (int) cast, whose first input carries a; a producer that is not a cast, or no
     * producer at all, returns null.
     */
    private ICdfgOp findFirstCastOpInChain(final ICdfgEdge edge) {
        if (edge.getProducer() == null) {
            return null;
        }
        if (edge.getProducer().getClangOp().isCast()) {
            final ICdfgOp op = findFirstCastOpInChain(edge.getProducer().getInEdges()[0]);
            if (op != null) {
                return op;
            }
            return edge.getProducer();
        }
        return null;
    }

    /**
     * Returns -1 if any op in the body prevents predication, otherwise the number of statements in
     * the body (0 for an empty body). Rejections for wire writes, wire reads and methods without
     * predicated execution are logged and recorded as failures, and stop compilation when
     * _dieOnIfConvertFailure is set.
     */
    private int canConvert(final ICfgNode ifBody) {
        // check if all ops can be converted...;
        final ICdfgStmt[] stmts = ifBody.getStmts();
        int stmtCount = 0;
        for (final ICdfgStmt stmt : stmts) {
            stmtCount++;
            for (final ICdfgOp op : stmt.getOps()) {
                final String str = op.getString();
                CdfgVariable wireVar = null;

                // Do not if convert if some operation writes to a wire variable
                for (final CdfgVariable target : op.getTargets()) {
                    if (target.isWire()) {
                        wireVar = target;
                    }
                }
                if (wireVar != null) {
                    final String msg = "Could not if convert because operation " + str + " " +
                                    op.getLocation().getLineAndColumn() +
                                    " is producing an ALT_WIRE variable " + wireVar.getEntryName();
                    log.fine(msg, op.getLocation());
                    IfConversionInfo.instance().recordFailure(_ifStmtLocation.line,
                                    _ifStmtLocation.column, msg);
                    if (_dieOnIfConvertFailure) {
                        log.die(_dieOnIfConvertFailureMsg);
                    }
                    return -1;
                }

                // Skip operations that can be ignored
                if (_canIgnoreOp(op)) {
                    continue;
                }

                final FunctionUnit fu = op.getBoundFU();
                // Register-file scalar writes are rejected with log messages only, without a
                // failure record.
                if (op.getClangOp() == ClangOpKind.ASSIGN && fu != null && fu.isMem()) {
                    log.fine("Scalar register file write " + op.getLocation().getLineAndColumn() +
                                    " cannot be converted to conditional writes at present");
                    log.fine("   Try using a single element array instead");
                    if (_dieOnIfConvertFailure) {
                        log.die(_dieOnIfConvertFailureMsg);
                    }
                    return -1;
                }

                final ICdfgEdge[] inEdge = op.getInEdges();
                for (int i = 0; i < inEdge.length; i++) {
                    // Has a condition edge. Can not convert
                    if (inEdge[i].getKind() == ICdfgEdgeKind.TCOND) {
                        return -1;
                    }
                    // A wire read through a chain of casts is detected through the first input of
                    // the cast nearest the start of that chain.
                    final ICdfgOp firstCastOp = findFirstCastOpInChain(inEdge[i]);
                    if (firstCastOp != null && firstCastOp.getInEdges()[0].getVariable() != null &&
                                    firstCastOp.getInEdges()[0].getVariable().isWire()) {
                        final String msg = "Could not if convert because operation " + str + " " +
                                        op.getLocation().getLineAndColumn() +
                                        " is reading an ALT_WIRE variable " +
                                        firstCastOp.getInEdges()[0].getVariable().getEntryName();
                        log.fine(msg, op.getLocation());
                        IfConversionInfo.instance().recordFailure(_ifStmtLocation.line,
                                        _ifStmtLocation.column, msg);
                        if (_dieOnIfConvertFailure) {
                            log.die(_dieOnIfConvertFailureMsg);
                        }
                        return -1;
                    }
                }

                final FUMethod method = _findConditionalMethod(op);
                // A null method is rejected without any log message or failure record.
                if (method == null || !method.supportsConditional()) {
                    if (method != null) {
                        final String msg = "Could not if convert because operation " +
                                        method.getMethodName() + " " +
                                        op.getLocation().getLineAndColumn() +
                                        " does not support predicated execution";
                        log.fine(msg, op.getLocation());
                        IfConversionInfo.instance().recordFailure(_ifStmtLocation.line,
                                        _ifStmtLocation.column, msg);
                        if (_dieOnIfConvertFailure) {
                            log.die(_dieOnIfConvertFailureMsg);
                        }
                    }
                    return -1;
                }
            }
        }
        return stmtCount;
    }

    /**
     * Returns the first statement whose root op is the bit test. A bit test with other than one
     * input is reported as severe but still returned; when there is none, a severe error is
     * reported and null is returned.
     */
    private ICdfgStmt _getBitTestStmt(final ICdfgStmt[] stmts) {
        int inEdgeCount;
        for (final ICdfgStmt stmt : stmts) {
            final ICdfgOp rootOp = stmt.getRootOp();
            if (rootOp.getClangOp() == ClangOpKind.TEST_OP_NAME) {
                inEdgeCount = rootOp.getInEdges().length;
                if (inEdgeCount != 1) {
                    severe(
                                    "BIT TEST operation should have a single incoming edge, but has " +
                                                    inEdgeCount + " edges", stmt.getLocation());
                }
                return stmt;
            }
        }
        severe("Can not find bit test operation", stmts[0].getNode().getLocation());
        return null;
    }

    /**
     * Looks first at the op's own method and returns it if it supports predication or ignores the
     * condition. Otherwise, with a bound function unit it returns that unit's method named by the
     * op's string, whether or not that one qualifies; without a bound unit it returns the first
     * method unchanged. Callers therefore still test supportsConditional and
     * isConditionImmaterial.
     */
    private FUMethod _findConditionalMethod(final ICdfgOp op) {
        FUMethod method = op.getMethod().getMethod();
        if (method != null && (method.supportsConditional() || method.isConditionImmaterial())) {
            return method;
        }
        if (op.getBoundFU() == null) {
            return method;
        }
        method = op.getBoundFU().findMethod(op.getString());
        if (method != null && (method.supportsConditional() || method.isConditionImmaterial())) {
            return method;
        }
        return method;
    }

}
