/*
 * Applies explicit width changes and retypes the statements they affect, in two walks over the
 * cdfg that must run in this order. IdentifyUnboundedVariables finds SET_TYPE_WIDTH ops and gives
 * each BasicType target a new type of the same kind at the constant width. It records those
 * variables in retypedVariables and deletes the statement. ApplyVisitor then clears the method of
 * ops that call a reapply-type method, are RANGE, shifts or CONCAT, or write or read a recorded
 * variable, and runs CdfgTyper over each such statement's tree. runPass always returns false.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Reapply types to the cdfg. Variables targeted by setTypeWidth get
 * their new width, and the statements using them, or using range,
 * concatenation, shift or reapply-type methods, are retyped.
 */
public class ReapplyTypesToCdfg extends ErrorCollectedPass implements ICdfgPass {

    /**
     * Op kinds whose statements are retyped whether or not any width changed.
     */
    private static Set<ClangOpKind> retypeOps = EnumSet.noneOf(ClangOpKind.class);

    static {
        retypeOps.add(ClangOpKind.RANGE);
        retypeOps.add(ClangOpKind.LSHIFT);
        retypeOps.add(ClangOpKind.RSHIFT);
        retypeOps.add(ClangOpKind.CONCAT);
    }

    /**
     * Filled by the first walk and read by the second; contains checks on it scan the list.
     */
    private List<CdfgVariable> retypedVariables = new LinkedList<>();

    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting updating types");

        // Must run first, because ApplyVisitor only reacts to variables already added to
        // retypedVariables.
        IdentifyUnboundedVariables identifyVars = new IdentifyUnboundedVariables();
        identifyVars.visitCdfg(cdfg);

        ApplyVisitor cv = new ApplyVisitor();
        // Built once from the symbol table's builtin FU and reused for every statement of the
        // walk.
        cv.cdfgTyper = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());

        cv.visitCdfg(cdfg);

        log.fine("Finished updating types");
        // Always false, whatever was retyped or removed.
        return false;
    }

    /*
     * Identify all variables target of a setTypeWidth, change their
     * type and remove the setTypeWidth statement.
     */
    class IdentifyUnboundedVariables extends DefaultCdfgVisitor {

        @Override
        public Object visitCdfgStmt (ICdfgStmt stmt){
            // Only the first SET_TYPE_WIDTH op in a statement is handled, because the statement is
            // removed as soon as that op is processed.
            for (ICdfgOp op : stmt.getOpsIterable()) {
                // Find setTypeWidth call
                if (!op.getClangOp().equals(ClangOpKind.SET_TYPE_WIDTH))
                    continue;

                for (CdfgVariable var : op.getTargets()) {
                    CdfgType type = var.getType();
                    if (type instanceof BasicType) {
                        BasicType basicType = (BasicType) type;
                        BasicType.Kind kind = basicType.getKind();

                        // The width is the op's first input; the same edge is read again for every
                        // target.
                        ICdfgEdge widthVal = op.getInEdgesIterable().iterator().next();
                        VariantNumber width = widthVal.getConstantValue();

                        // A non-constant width reports an error and leaves that variable's type
                        // unchanged, but the statement is still removed below.
                        if (width == null) {
                            severe("Argument to setTypeWidth is not constant",
                                    widthVal.getLocation());
                        } else {
                            // BigInteger.intValue keeps only the low 32 bits, so a width beyond
                            // int range wraps.
                            int w = width.getBigInteger().intValue();
                            // Keeps the kind and changes only the width; a constant 12 gives
                            // BasicType.create(kind, 12).
                            var.setVarType(BasicType.create(kind, w));
                            retypedVariables.add(var);
                        }
                    }
                }

                // Removed even when no target had a BasicType type; the break stops iterating the
                // ops of a statement that is no longer in its node.
                stmt.getNode().removeStmt(stmt);
                break;
            }
            return null;
        }
    }

    class ApplyVisitor extends DefaultCdfgVisitor {

        CdfgTyper cdfgTyper;

        @Override
        public Object visitCdfgStmt(ICdfgStmt stmt) {
            boolean needRetype = false;

            // Several checks can match the same op; each one only clears the method and sets
            // needRetype.
            for (ICdfgOp op : stmt.getOpsIterable()) {
                // Find method call
                if (op.getClangOp().equals(ClangOpKind.METHOD)
                        && op.getMethod().getMethod().getTemplate().isReapplyType()) {
                    // Leaves the op without the method chosen under the old types, so the typer
                    // sets it again.
                    op.setMethod(null);
                    needRetype = true;
                }

                // If there is a range, concatenation or a shift operation in the tree
                if (retypeOps.contains(op.getClangOp())) {
                    op.setMethod(null);
                    needRetype = true;
                }

                // If a target of that op has been changed, clear the method
                for (CdfgVariable var : op.getTargets()) {
                    if (retypedVariables.contains(var)) {
                        op.setMethod(null);
                        needRetype = true;
                    }
                }

                // If a type changed variable is consumed, then update
                for (ICdfgEdge edge : op.getInEdgesIterable()) {
                    CdfgVariable var = edge.getVariable();
                    if (retypedVariables.contains(var)) {
                        // Update the argument type if this is a cast
                        if (op.getClangOp().isCast()) {
                            // A cast keeps its method, and only its argument 0 is set to the
                            // variable's new type.
                            op.changeArgType(var.getType(), 0);
                        } else { // Clear the method
                            op.setMethod(null);
                        }
                        needRetype = true;
                    }
                }
            }

            // Typing needed
            if (needRetype) {
                try {
                    // Types the whole tree from the root op, not just the ops that were marked.
                    boolean typed = cdfgTyper.applyTypeToTree(stmt.getRootOp());
                    if (!typed) {
                        // A false result and a thrown CuspError are both reported as an error at
                        // the statement's location, and the walk then continues with the next
                        // statement.
                        severe("Unable to infer all data types", stmt.getLocation());
                    }
                } catch (CuspError e) {
                    severe(e.getMessage(), stmt.getLocation());
                }
            }

            return null;
        }
    }

}
