package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.Collection;

/**
 * Compiler pass that replaces the index test of counted loops with a fresh signed counter, which
 * starts at the iteration count minus one, is decremented in the control node and is tested
 * against zero.
 */
public class LoopIndexReversal extends ErrorCollectedPass implements ICdfgPass {
    private static final boolean DBG = false; // DEBUG

    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Loop Index Reversal");
        // Dominators must be current because the initializing assignment is placed in the
        // immediate dominator of each loop header.
        DominatorBuilder domBuilder = new DominatorBuilder();
        domBuilder.runPass(cdfg);
        // Reset on every run so that the return value reflects only this run.
        changed = false;
        for (ICdfgModule module : cdfg.getModules()) {
            for (ICdfgThread threads : module.getThreads()) {
                for (ICdfgFunc func : threads.getOverlays()) {
                    AdjacencyList<ICdfgLoop> loopNestForest = func.getLoopNestForest();
                    if (loopNestForest != null) {
                        _reverse(loopNestForest);
                    }
                }
            }
        }
        log.fine("Finished Loop  Index Reversal");
        return changed;
    }

    private void _reverse(AdjacencyList<ICdfgLoop> loopNestForest) {
        for (ICdfgLoop loop : loopNestForest.getNodes()) {
            loop.getHeaderNode();
            // Only loops carrying a nonzero reverse attribute are considered; a zero value skips
            // the loop.
            if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_REVERSE) == ICfgNodeAttributes.ATTR_LOOP_REVERSE_OFF) continue;
            if (!_isWorthReversing(loop)) continue;
            _reverseLoop(loop);
            changed = true;
        }
    }

    /**
     * Reverses the loop index.
     * <p/>
     * Loop index after reversal:
     * <ul>
     * <li> a new signed index variable is allocated that starts with the
     * iteration count minus one; its initializing assignment is placed in
     * the immediate dominator of the loop header node
     * <li> a statement in the loop control node decrements the new index
     * <li> the loop control condition is simply the new index >= 0
     * </ul>
     */
    private void _reverseLoop(ICdfgLoop loop) {
        ICfgNode header = loop.getHeaderNode();
        // Example: a count of 10 makes the new index run from 9 down to 0, which is ten passes of
        // the ">= 0" test.
        int minIter = loop.getLoopIterationCount();
        CdfgVariable revIndxVar = _createReverseIndexVariable(header.getImmedDominator(), minIter - 1);
        _insertDecrementStatement(loop.getCtrlNode(), revIndxVar);
        ICdfgOp condOp = _changeLoopControlCondition(loop.getCtrlNode(), revIndxVar);
        // Old index variables are dropped because the control test no longer reads them; the new
        // variable becomes the only index.
        loop.removeAllIndexVariables();
        ICdfgLoopVariable indxVar = new CdfgLoopVariable(revIndxVar);
        indxVar.setStartValue(VariantNumber.fromLong(minIter - 1));
        indxVar.setEndValue(VariantNumber.fromLong(0));
        indxVar.setStepValue(VariantNumber.fromLong(-1));
        indxVar.setCompareOperator(condOp);
        loop.addIndexVariable(indxVar);
        loop.getLoopIterationCount();
    }

    /**
     * Insert statement and operation that initializes a reverse index
     * variable into the given node.
     */
    private CdfgVariable _createReverseIndexVariable(ICfgNode node, int initValue) {
        // Assumes the dominator holds at least one statement; an empty node would throw here.
        ICdfgStmt firstStmt = node.getStmts()[0];
        Location loc = firstStmt.getRootOp().getLocation();

        ICdfgStmt initStmt;
        // Insert assignment before the loop test, otherwise after the first
        // statement
        if (firstStmt.getRootOp().getClangOp() == ClangOpKind.TEST_OP_NAME) {
            initStmt = node.newStmtBefore(firstStmt, loc);
        } else {
            initStmt = node.newStmtAfter(firstStmt, loc);
        }
        VariantNumber initNum = VariantNumber.fromLong(initValue);
        // One bit is added to the width of the start value so that the sign bit fits and the
        // counter can go to -1, which ends the loop. Example: a start of 9 needs 4 bits, so the
        // type is a 5-bit signed integer.
        CdfgVariable indxVar = new CdfgVariable(BasicType.create(BasicType.Kind.SINT, initNum.getBitWidth() + 1));
        indxVar.setBoundFU(null);
        ICdfgOp asgnOp = _createAssignOp(initStmt, indxVar, null, initNum, loc);
        if (asgnOp == null) {
            severe("Unable to create an assignment statement of the variable:"
                    + indxVar.getEntryName(), loc);
        }
        return indxVar;
    }

    /**
     * Insert an operation that decrements the reverse loop index variable into
     * the loop control node
     */
    private ICdfgStmt _insertDecrementStatement(ICfgNode node, CdfgVariable indxVar) {
        // The control node may be empty; in that case a fresh statement is created and the node's
        // own location is used.
        ICdfgStmt[] stmts = node.getStmts();
        ICdfgStmt firstStmt = (stmts.length > 0) ? stmts[0] : null;
        Location loc = (stmts.length > 0) ? firstStmt.getRootOp().getLocation() : node.getLocation();
        ICdfgStmt decStmt;
        if (firstStmt == null) {
            decStmt = node.newStmt(node.getLocation());
        } else {
            // Insert assignment before the loop test
            if (firstStmt.getRootOp().getClangOp() == ClangOpKind.TEST_OP_NAME) {
                decStmt = node.newStmtBefore(firstStmt, loc);
            } else {
                decStmt = node.newStmtAfter(firstStmt, loc);
            }
        }

        // The first operand has no producer op and names the index variable; the second operand is
        // the constant 1.
        ICdfgOp decOp = _createBinaryOp(decStmt, ClangOpKind.SUB,
                null, indxVar, null, 1, loc);
        if (decOp == null) {
            severe("Unable to create a decrement statement for the variable:"
                    + indxVar.getEntryName(), loc);
        }
        ICdfgOp asgnOp = _createAssignOp(decStmt, indxVar, decOp, null, loc);
        if (asgnOp == null) {
            severe("Unable to create an assignment statement of the variable:"
                    + indxVar.getEntryName(), loc);
        }
        return decStmt;
    }

    /**
     * Update condition that tests loop iteration count so that now
     * the condition is the temporary reverse index variable being >= 0
     */
    private ICdfgOp _changeLoopControlCondition(ICfgNode node, CdfgVariable indxVar) {
        // The bit test keeps its single incoming edge; only its producer is replaced with the new
        // comparison.
        ICdfgStmt bitTestStmt = _getBitTestStmt(node.getStmts());
        ICdfgOp bitTestOp = bitTestStmt.getRootOp();
        Location loc = bitTestOp.getLocation();
        // Every existing operand is detached before the comparison is wired in, so the old
        // condition expression no longer feeds the test.
        for (ICdfgEdge edge : bitTestOp.getInEdges()) {
            CdfgHelper.removeOperand(edge);
        }
        ICdfgOp condOp = _createBinaryOp(bitTestStmt, ClangOpKind.GTE,
                null, indxVar, null, 0, loc);
        // Reconnect condition result with BIT TEST operation
        ICdfgEdge edge = new CdfgEdge();
        edge.changeConsumer(bitTestOp);
        edge.changeProducer(condOp);
        edge.setKind(ICdfgEdgeKind.TDATA);
        // The edge carries an op result, not a variable read, so no original variable is set.
        edge.setOriginalVariable(null);
        edge.setLocation(loc);
        return condOp;
    }

    /**
     * Create an assign operation connected to a stmt.
     *
     * @return assignOp
     */
    private ICdfgOp _createAssignOp(ICdfgStmt stmt,
                                    CdfgVariable lhs,
                                    ICdfgOp rhsArg,
                                    VariantNumber rhsNumber,
                                    Location loc) { // To report debug info

        ClangOpKind clangOp = ClangOpKind.ASSIGN;
        if (stmt == null) {
            return null;
        }
        FunctionUnit builtinFU = stmt.getNode().getFunc().getModule().getCdfg().getSymbolTable().getBuiltinFu();
        // Create assignment operation with expression as rhs
        ICdfgOp asgnOp = stmt.newOp();
        asgnOp.setClangOp(clangOp);
        asgnOp.setLocation(loc);
        asgnOp.setOriginalTarget(lhs);
        // Connect from expression to asgnOp
        ICdfgEdge edge = new CdfgEdge();
        // Exactly one of rhsArg and rhsNumber is expected; a null producer with a constant value
        // means that a literal is assigned.
        edge.changeProducer(rhsArg);
        edge.changeConsumer(asgnOp);
        edge.setKind(ICdfgEdgeKind.TDATA);
        edge.setLocation(asgnOp.getLocation());
        edge.setConstantValue(rhsNumber);
        // A cast is needed only when the right side is an op result whose return type may differ
        // from the type of the left-hand variable.
        if (rhsArg != null && rhsArg.getMethod() != null) {
            // There should be a cast between the two operations
            TypeHelper.makeCast(stmt, edge, rhsArg.getMethod().getReturnType(), lhs.getType());
        }
        // Resolves the builtin assignment method against the type of the left-hand variable.
        builtinFU.updateMethod(asgnOp, new CdfgType[]{lhs.getType()});
        // The assignment becomes the statement root, so it must be created last, after its
        // operands are connected.
        stmt.setRootOp(asgnOp);
        return asgnOp;
    }

    /**
     * Create a binary operation connected to a stmt.
     *
     * @return binaryOp
     */
    private ICdfgOp _createBinaryOp(ICdfgStmt stmt,
                                    ClangOpKind clangOp,
                                    ICdfgOp firstArg,
                                    CdfgVariable origVar,
                                    ICdfgOp secondArg,
                                    int secondValue,
                                    Location loc) { // To report debug info

        if (stmt == null) {
            return null;
        }
        FunctionUnit builtinFU = stmt.getNode().getFunc().getModule().getCdfg().getSymbolTable().getBuiltinFu();
        // Create binary operation
        ICdfgOp binaryOp = stmt.newOp();
        binaryOp.setClangOp(clangOp);
        binaryOp.setLocation(loc);
        // Connect first operand
        ICdfgEdge edgeArg1 = new CdfgEdge();
        edgeArg1.changeProducer(firstArg);
        edgeArg1.changeConsumer(binaryOp);
        edgeArg1.setOriginalVariable(origVar);
        edgeArg1.setKind(ICdfgEdgeKind.TDATA);
        edgeArg1.setLocation(binaryOp.getLocation());
        // Connect second operand
        ICdfgEdge edgeArg2 = new CdfgEdge();
        edgeArg2.changeProducer(secondArg);
        edgeArg2.changeConsumer(binaryOp);
        edgeArg2.setKind(ICdfgEdgeKind.TDATA);
        edgeArg2.setLocation(binaryOp.getLocation());
        VariantNumber secondNumber = VariantNumber.fromLong(secondValue);
        edgeArg2.setConstantValue(secondNumber);
        // The operand types are the index variable type and the constant's own type; origVar must
        // therefore not be null.
        builtinFU.updateMethod(binaryOp, new CdfgType[]{origVar.getType(), secondNumber.getType()});
        return binaryOp;
    }


    /**
     * Decide whether a loop with a known iteration count is worth reversing
     */
    private boolean _isWorthReversing(ICdfgLoop loop) {
        // The values -1 and -2 both mean the iteration count is not known at compile time, so the
        // start value cannot be computed.
        if (loop.getLoopIterationCount() == ICfgNodeAttributes.ATTR_UNDEFINED
                || loop.getLoopIterationCount() == ICfgNodeAttributes.ATTR_LOOP_INFINITY) {
            // Loop iteration count is unknown
            return false;
        }
        // The test expression is complicated if the bit test statement holds
        // more than one operation
        ICdfgStmt bitTestStmt = _getBitTestStmt(loop.getCtrlNode().getStmts());
        // More than one op in the test statement means the condition is an expression that can be
        // replaced by a single compare.
        if (bitTestStmt != null && bitTestStmt.getOpCount() > 1) {
            // Have complicated test expression
            return true;
        }
        // Otherwise check the index variables of the loop
        return useVariableBound(loop);
    }

    private boolean useVariableBound(ICdfgLoop loop) {
        Collection<ICdfgLoopVariable> indxVars =
                loop.getLoopIndexVariables();
        // With no recorded index variables, no reversal is made.
        if (indxVars == null) {
            return false;
        }
        // Several index variables mean there is no single simple condition, so reversal is chosen.
        if (indxVars.size() > 1) {
            // Do not have simple test condition that contains exactly one
            // index variable
            return true;
        }
        // Check loop end and step value
        ICdfgLoopVariable var = indxVars.iterator().next();
        // Loops already counting down to zero gain nothing from reversal
        if (var.getEndValue().isZero() && var.getStepValue().isNegative()) {
            return false;
        }
        return true;
    }

    /**
     * Find the control node statement
     */
    private ICdfgStmt _getBitTestStmt(ICdfgStmt[] stmts) {
        // Returns the first statement whose root is a bit test; reports an error and returns null
        // when none is found.
        for (ICdfgStmt stmt : stmts) {
            ICdfgOp rootOp = stmt.getRootOp();
            if (rootOp.getClangOp() == ClangOpKind.TEST_OP_NAME) {
                int inEdgeCount = rootOp.getInEdges().length;
                // The condition rewrite depends on exactly one input edge; other counts are
                // reported but the statement is still returned.
                if (inEdgeCount != 1) {
                    severe("BIT TEST operation should have a single incoming"
                                    + " edge, but has " + inEdgeCount + " edges",
                            stmt.getLocation());
                }
                return stmt;
            }
        }
        // Bit test should be, by definition, the root operation in the
        // control node - something is wrong if we are here
        severe("Can not find bit test operation",
                stmts[0].getNode().getLocation());
        return null;
    }

    private boolean changed;
}
