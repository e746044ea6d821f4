/*
 * Rewrites pre-increment, post-increment, pre-decrement, post-decrement and compound assignment
 * ops on a scalar variable into a separate statement of the form x = x op y. That statement is
 * placed before or after the statement that held the op. For each statement, ConvertVisitor first
 * uses checkPostFix to count writes per variable and reports an error when any variable is written
 * more than once. Only if no error has been recorded does it call removePostFix, rewriting one op
 * at a time and rereading the op list after each rewrite because the statement has changed.
 * runPass returns the visitor's changed flag, which is true when any op was rewritten.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts post/pre-fix and compound assignment operators into a plain
 * assignment of the corresponding binary operation, placed in a separate
 * statement before or after the original one.
 */
public class PrePostFixConvert extends ErrorCollectedPass implements ICdfgPass {

    /**
     * PRE places the update before the statement and POST after it, or before it with a saved _old
     * copy when a test op is present. TWOARG places it before the statement and moves the
     * right-hand side along with it.
     */
    private enum Style {PRE, POST, TWOARG};

    /**
     * Pairs the placement style with the binary op that the new statement computes.
     */
    private static class Replace {
        final Style style;
        final ClangOpKind kind;

        Replace(Style style, ClangOpKind kind) {
            this.style = style;
            this.kind = kind;
        }
    }

    /**
     * Keyed by the op to be rewritten; removePostFix leaves ops without an entry alone. Pre and
     * post ops get a constant 1 as the second operand, so INCREMENT_POST maps to ADD and gives x =
     * x + 1.
     */
    static final Map<ClangOpKind, Replace> assignOpMap = new HashMap<>();

    static {
        assignOpMap.put(ClangOpKind.ADD_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.ADD));
        assignOpMap.put(ClangOpKind.SUBTRACT_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.SUB));
        assignOpMap.put(ClangOpKind.MULTIPLY_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.MULT));
        assignOpMap.put(ClangOpKind.DIVIDE_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.DIV));
        assignOpMap.put(ClangOpKind.REMAINDER_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.MOD));
        assignOpMap.put(ClangOpKind.SHIFTL_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.LSHIFT));
        assignOpMap.put(ClangOpKind.SHIFTR_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.RSHIFT));
        assignOpMap.put(ClangOpKind.AND_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.BAND));
        assignOpMap.put(ClangOpKind.OR_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.BOR));
        assignOpMap.put(ClangOpKind.XOR_ASSIGN, new Replace(Style.TWOARG, ClangOpKind.BXOR));
        assignOpMap.put(ClangOpKind.INCREMENT_POST, new Replace(Style.POST, ClangOpKind.ADD));
        assignOpMap.put(ClangOpKind.DECREMENT_POST, new Replace(Style.POST, ClangOpKind.SUB));
        assignOpMap.put(ClangOpKind.INCREMENT_PRE, new Replace(Style.PRE, ClangOpKind.ADD));
        assignOpMap.put(ClangOpKind.DECREMENT_PRE, new Replace(Style.PRE, ClangOpKind.SUB));
    }

    /**
     * Shared by every visitor of this pass and never reset here, so once one statement fails the
     * check, later statements are still checked but no longer rewritten.
     */
    boolean errors = false;

    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Pre/Postfix conversion");

        ConvertVisitor cv = new ConvertVisitor();
        cv.visitCdfg(cdfg);

        log.fine("Finished Pre/Postfix conversion");
        // True only if removePostFix rewrote at least one op during the walk.
        return cv.changed;
    }

    /**
     * Rewrites the post/pre-fix and compound assignment ops of each statement.
     */
    class ConvertVisitor extends DefaultCdfgVisitor {
        /**
         * Set by removePostFix on each successful rewrite and read by runPass.
         */
        boolean changed = false;

        @Override
        public Object visitCdfgStmt(ICdfgStmt stmt) {
            ICdfgOp ops[] = stmt.getOpsInOrder();

            // Check that there is at most one assign to a given variable

            Map<CdfgVariable, Integer> table = new LinkedHashMap<>();

            // Counts one write for each ASSIGN target and one for the variable under each mapped
            // op; for x = x++ both ops count x, giving 2 and the error below.
            for (ICdfgOp op : ops)
                checkPostFix(op, table);

            for (CdfgVariable var : table.keySet())
                if (table.get(var) > 1) {
                    // Falls back to the root op's location when the statement has none.
                    Location location = stmt.getLocation();
                    if (location == null)
                        location = stmt.getRootOp().getLocation();
                    severe(var.getEntryName() + " is assigned more than once in the same " +
                                    "statement",
                            location);
                    errors = true;
                }

            if (!errors) {
                boolean done = true;

                // Each round rewrites at most one op and then refreshes ops, because removePostFix
                // moves trees and collapses the op. The loop stops when a full scan finds nothing
                // to rewrite.
                while (done) {
                    done = false;

                    for (ICdfgOp op : ops) {
                        // Assigned rather than or-ed, so done holds the result of the op just
                        // tried; the break on true keeps that result from being overwritten.
                        done = removePostFix(op);
                        if (done)
                            break;
                    }

                    ops = stmt.getOpsInOrder();
                }
            }

            return null;
        }

        /*
         * Checks whether the statement contains a bit test or switch test operation.
         */
        boolean doesStmtContainBitTestOp(ICdfgStmt stmt) {
            // Uses getOps rather than getOpsInOrder because only presence matters; any
            // TEST_OP_NAME or SWITCH_TEST_OP op returns true.
            for(ICdfgOp op : stmt.getOps() ){
                ClangOpKind kind = op.getClangOp();
                if(kind == ClangOpKind.TEST_OP_NAME || kind == ClangOpKind.SWITCH_TEST_OP)
                    return true;
            }
            return false;
        }

        /**
         * Returns true after rewriting op if it is a mapped op whose first input is a variable of
         * BasicType with no producer; otherwise it leaves the graph untouched and returns false.
         * For x += 3 it builds x = x + 3 in a new statement before the original, moves the tree
         * producing 3 into it and collapses the compound op.
         */
        boolean removePostFix(ICdfgOp op) {
            ICdfgStmt opStmt = op.getStmt();
            ClangOpKind kind = op.getClangOp();
            Replace replace = assignOpMap.get(kind);

            if (replace != null) {
                boolean postFix = replace.style == Style.POST;
                boolean twoArg = replace.style == Style.TWOARG;
                ClangOpKind replaceClangOp = replace.kind;

                ICdfgEdge inEdge[] = op.getInEdges();

                // The first input must name a variable and have no producing op, so the op acts
                // directly on a variable rather than on the result of another op.
                if (inEdge[0].getOriginalVariable() != null && inEdge[0].getProducer() ==
                        null) {
                    CdfgVariable val = inEdge[0].getOriginalVariable();

                    // Variables whose type is not BasicType are skipped, and false is returned.
                    if (val.getType() instanceof BasicType) {
                        ICdfgStmt stmt = null;

                        if (postFix) {
                            // With a test op in the statement, an _old variable
                            // captures the value before the post operation is performed.
                            if(doesStmtContainBitTestOp(op.getStmt())) {
                                // Add the update statement before the statement containing the op,
                                // and before that a statement computing the old value.

                                stmt = opStmt.getNode().newStmtBefore(op.getStmt(), op.getLocation());
                                // Created before stmt, so the order is oldValStmt, then stmt, then
                                // the original statement: the old value is saved, x is updated,
                                // and the original statement reads x_old.
                                ICdfgStmt oldValStmt = opStmt.getNode().newStmtBefore(stmt, op.getLocation());

                                ICdfgOp opLoad = oldValStmt.newOp();
                                opLoad.setClangOp(ClangOpKind.ASSIGN);
                                opLoad.setLocation(op.getLocation());

                                // Name the new variable after the original one
                                opLoad.setOriginalTarget(new CdfgVariable(val.getEntryName() + "_old", val.getType() ) );

                                // Feeds the current value of val into the new _old variable.
                                new CdfgEdge(val, opLoad, op.getLocation());

                                // Redirect the op's input and output edges to the _old variable
                                inEdge[0].setOriginalVariable(opLoad.getOriginalTarget());

                                // Every consumer of the op's result now reads the _old variable,
                                // so the original statement sees the value from before the update.
                                for(ICdfgEdge outEdge : op.getOutEdges())
                                    outEdge.setOriginalVariable(opLoad.getOriginalTarget());

                            }else
                                // Place the operation after the existing op
                                stmt = opStmt.getNode().newStmtAfter(op.getStmt(), op.getLocation());
                        } else {
                            // Place the operation before the existing op and move the delay to it
                            stmt = opStmt.getNode().newStmtBefore(op.getStmt(), op.getLocation());
                            // The forced delay moves to the new first statement, and the original
                            // statement's delay is reset to 0.
                            stmt.setForcedDelay(op.getStmt().getForcedDelay());
                            op.getStmt().setForcedDelay(0);
                        }
                        // TWOARG statements also get the _pre suffix, since only POST yields
                        // _post.
                        stmt.setString(opStmt.getString() + (postFix ? "_post" : "_pre"));

                        // x = ...;
                        ICdfgOp opEq = stmt.newOp();
                        opEq.setClangOp(ClangOpKind.ASSIGN);
                        opEq.setLocation(op.getLocation());
                        opEq.setOriginalTarget(val);

                        // x op 1, or x op rhs
                        ICdfgOp opOp = stmt.newOp();
                        opOp.setClangOp(replaceClangOp);
                        opOp.setLocation(op.getLocation());

                        // The variable is wired in before the constant or the rhs, keeping x as
                        // the first operand of non-commutative ops such as SUB or LSHIFT.
                        new CdfgEdge(val, opOp, op.getLocation());
                        if (!twoArg)
                            new CdfgEdge(VariantNumber.fromLong(1L), opOp, op.getLocation());
                        else {
                            // Move the right-hand side into the new statement
                            ICdfgEdge rhsEdge = inEdge[1];
                            ICdfgOp rhsProducer = rhsEdge.getProducer();

                            // A constant rhs has no producer, so only its edge is moved; otherwise
                            // the whole producing tree goes to the new statement before its edge
                            // is switched to opOp.
                            if ( rhsProducer != null )
                                rhsProducer.getStmt().moveTree(rhsProducer, stmt);

                            rhsEdge.changeConsumer(opOp);
                        }

                        // Feed the operation result into the assignment
                        new CdfgEdge(opOp, opEq, ICdfgEdgeKind.TDATA).setLocation(op.getLocation());

                        // Removes the original op from its statement; if a post-fix rewrite leaves
                        // that statement with no ops, the new statement takes over its forced
                        // delay.
                        opStmt.collapseOp(op);
                        if (postFix && opStmt.getOps().length == 0)
                            stmt.setForcedDelay(opStmt.getForcedDelay());

                        changed = true;
                        // Returns at once so the caller rereads the ops of the modified statement.
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Adds one to var's write count in table. It reports an error and counts nothing when a
         * mapped op's first input is computed by another op.
         */
        private void checkPostFix(ICdfgOp op, Map<CdfgVariable, Integer> table) {
            ICdfgEdge inEdge[] = op.getInEdges();
            ClangOpKind opKind = op.getClangOp();

            CdfgVariable var;

            if (assignOpMap.containsKey(opKind)) {
                if (inEdge[0].getProducer() != null) {
                    severe("You can currently only use post/pre-fix/compound assign on a " +
                            "scalar variable", op.getLocation());
                    errors = true;
                    return;
                }

                var = inEdge[0].getVariable();
                if (var == null)
                    log.upset("Edges into post/pre-fix must have a value",
                            inEdge[0].getLocation());
            } else if (opKind == ClangOpKind.ASSIGN) {
                var = op.getTarget();
            } else
                return;

            // The first sighting stores 1 and each later one adds 1.
            if (table.containsKey(var))
                table.put(var, table.get(var) + 1);
            else
                table.put(var, 1);
        }
    }
}
