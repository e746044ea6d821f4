package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.EnumSet;
import java.util.Set;

/**
 * A pass that applies types to a CDFG and marks it as typed.
 */

public class ApplyTypesToCdfg extends ErrorCollectedPass implements ICdfgPass {

    /**
     * These ops only carry typing intent; each one is rewritten or removed before type inference
     * runs on the tree.
     */
    private static Set<ClangOpKind> specialOps = EnumSet.noneOf(ClangOpKind.class);

    static {
        specialOps.add(ClangOpKind.PROMOTE_LEFT);
        specialOps.add(ClangOpKind.PROMOTE_USUAL);
        specialOps.add(ClangOpKind.CAST_BY_NAME);
    }

    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting inferring types");
        ApplyTypesToCdfg.ApplyVisitor applyVisitor = new ApplyTypesToCdfg.ApplyVisitor();
        // The typer is built from the symbol table's builtin function unit before visiting,
        // because every statement uses it.
        applyVisitor.cdfgTyper = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());
        applyVisitor.visitCdfg(cdfg);
        // The CDFG is flagged as typed even if some statements reported errors, and the method
        // always returns false.
        cdfg.setStateFlag(ICdfgState.TYPED);
        log.fine("Finished inferring types");
        return false;
    }

    /**
     * Hidden class that does the actual work
     */
    class ApplyVisitor extends DefaultCdfgVisitor {

        CdfgTyper cdfgTyper;

        /* (non-Javadoc)
         * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgStmt(com.torrazo.etc.cusp.cdfg.model.ICdfgStmt)
         */
        public Object visitCdfgStmt(ICdfgStmt stmt) {
            try {
                boolean typed = applyTypes(stmt, stmt.getRootOp());
                if (!typed) {
                    severe("Unable to infer all data types", stmt.getLocation());
                }
            } catch (CuspError e) {
                StackTraceElement[] stackTrace = e.getStackTrace();
                // Only the top stack frame is reported along with the message.
                severe(e.getMessage(), stmt.getLocation(), stackTrace[0]);
            }
            return null;
        }

        /**
         * For a given Cdfg tree, scan the tree for conversion operations, and
         * then push (apply) the types down on the tree. The leaves of the tree
         * that we start from must have concrete types (already set).
         *
         * @param stmt
         *            = from where the op is from, may be modified in the
         *            function
         * @param op
         *            = represents the tree
         * @return true if all operations are successfully typed.
         */

        private boolean applyTypes(ICdfgStmt stmt, ICdfgOp op) {
            // Get all the data producing statements before
            // moving on to this op in general.
            for (ICdfgEdge edge : op.getInEdges()) {
                // Children are processed first (post-order), so the operand types are known before
                // a promotion or cast above them is resolved.
                ICdfgOp prodOp = edge.getProducer();
                if (prodOp != null) {
                    boolean typed = applyTypes(stmt, prodOp);
                    if (!typed) {
                        return false;
                    }
                }
            }
            // Now see if there is a special op we need to apply

            ClangOpKind opKind = op.getClangOp();
            if (specialOps.contains(opKind)) {
                // A special op at the statement root has no consumer to convert for; it is simply
                // dropped, and its input becomes the root.
                if (removeIfRootOp(op)) {
                    return true;
                }
                switch (opKind) {
                    case PROMOTE_USUAL:
                        op = promoteUsual(op);
                        break;
                    case PROMOTE_LEFT:
                    	op = promoteLeft(op);
                    	break;
                    case CAST_BY_NAME:
                        op = convertCast(op);
                        break;
                    default:
                        break;
                }
            }
            if (op != null) {
                return cdfgTyper.applyTypeToTree(op);
            }
            // Reaching here means convertCast returned null because the op was replaced by an edge
            // with no producer, such as a constant.
            return true; // The op was replaced by an edge without a producer
        }

        /**
         * If the op in question about to be processed is the statement root op we remove
         * it and make the child the root (or remove stmt if there is no child)
         *
         * @param op = the op to be conditionally erased.
         * @return true if it was the root (and so it was modified / and perhaps the stmt was modified)
         */
        private boolean removeIfRootOp(ICdfgOp op) {
            ICdfgStmt stmt = op.getStmt();
            if (op != stmt.getRootOp()) {
                return false;
            }
            // Assumes the root special op has a TDATA input at index 0.
            ICdfgEdge inEdge = op.getInEdge(ICdfgEdgeKind.TDATA, 0);
            ICdfgOp newRootOp = inEdge.getProducer();
            op.removeInEdges();
            stmt.removeOp(op);

            if (newRootOp != null) {
                stmt.setRootOp(newRootOp);
            } else {
                // Without a producing child, the statement can only be removed when it holds no
                // other ops; otherwise no root could be chosen.
                if (stmt.getOpCount() != 0) {
                    throw new CuspInternalError("The new root op for this statement is unclear");
                }
                stmt.getNode().removeStmt(stmt);
            }
            return true;
        }

        /**
         * Handle a C operator (+, -, *, etc.) with the 'promote-usual' form:
         * [promote-usual](leftSrc, rightSrc)
         * which is roughly equivalent to
         * [convert(resultType)](op(leftSrc, rightSrc)) or
         * result = op(leftSrc, rightSrc)
         *
         * @param op a ICdfgOp
         * @return the modified input based on type of the operation (don't count on it!)
         * @throws CuspError something went wrong
         */

        private ICdfgOp promoteUsual(ICdfgOp op) {
            // First we need to find the op and peel the left and right edges off to get its types.
            ICdfgOp arithOp = op.getInEdge(ICdfgEdgeKind.TDATA, 0).getProducer();
            ICdfgEdge leftEdge = arithOp.getInEdge(ICdfgEdgeKind.TDATA, 0);
            ICdfgEdge rightEdge = arithOp.getInEdge(ICdfgEdgeKind.TDATA, 1);
            CdfgType left = leftEdge.getType();
            CdfgType right = rightEdge.getType();
            // We know that it is an 'A binop B' basic types only - or error.
            if ((left instanceof BasicType) && (right instanceof BasicType)) {
                BasicType leftType = (BasicType) left;
                BasicType rightType = (BasicType) right;
                BasicType.Kind leftKind = leftType.getKind();
                BasicType.Kind rightKind = rightType.getKind();
                // Mixed integer and floating operands are rejected rather than promoted.
                if ((leftKind.isFloating() && rightKind.isFloating()) || (leftKind.isInteger() && rightKind.isInteger())) {
                    BasicType resultType = null;
                    if (leftKind.isFloating()) {
                        // Floating rank order: long double, then double, then float.
                        if ((leftKind == BasicType.Kind.LONG_DOUBLE) || (rightKind == BasicType.Kind.LONG_DOUBLE)) {
                            resultType = BasicType.create(BasicType.Kind.LONG_DOUBLE);
                        } else if ((leftKind == BasicType.Kind.DOUBLE) || (rightKind == BasicType.Kind.DOUBLE)) {
                            resultType = BasicType.create(BasicType.Kind.DOUBLE);
                        } else if ((leftKind == BasicType.Kind.FLOAT) || (rightKind == BasicType.Kind.FLOAT)) {
                            resultType = BasicType.create(BasicType.Kind.FLOAT);
                        } else {
                            throw new CuspError("Unknown floating point type.");
                        }
                    } else {
                        // The integer types are the trickiest to promote:
                        int leftWidth = getPromotedIntLength(leftType);
                        int rightWidth = getPromotedIntLength(rightType);
                        boolean leftSigned = leftKind.isSigned() || (leftType.getIntWidth() < 32);
                        boolean rightSigned = rightKind.isSigned() || (rightType.getIntWidth() < 32);
                        boolean resultSignedness = (((leftWidth < rightWidth) || leftSigned) &&
                                ((rightWidth < leftWidth) || rightSigned));
                        // Example: widths 8 and 40 promote to 32 and 64, so the result is 64 bits
                        // wide.
                        int resultWidth = Math.max(getPromotedIntLength(leftType), getPromotedIntLength(rightType));
                        BasicType.Kind resultKind = resultSignedness ? BasicType.Kind.SINT : BasicType.Kind.UINT;
                        resultType = BasicType.create(resultKind, resultWidth);
                    }
                    return convertCast(op, resultType);
                } else {
                    throw new CuspInternalError("Only floating point or integer types can be promoted");
                }
            } else {
                throw new CuspError("Only basic types can be promoted");
            }
        }

        /**
         * Handle the situation in which we promote a value to the left side's
         * type, with integers promoted to at least 32 bits.
         *
         * @param op a ICdfgOp
         * @return the modified input based on type of the operation (don't count on it!)
         */
        private ICdfgOp promoteLeft(ICdfgOp op) {
            // First we need to find the op and peel the left edge off to get its type.
            ICdfgOp arithOp = op.getInEdge(ICdfgEdgeKind.TDATA, 0).getProducer();
            ICdfgEdge leftEdge = arithOp.getInEdge(ICdfgEdgeKind.TDATA, 0);
            CdfgType toType = leftEdge.getType();
            if (toType instanceof BasicType) {
            	BasicType basicToType = (BasicType) toType;
            	BasicType.Kind kind = basicToType.getKind();
            	if (kind.isInteger()) {
            		// Integers may need to be adjusted as well:
            		BasicType.Kind newKind = kind.isSigned() ? BasicType.Kind.SINT : BasicType.Kind.UINT;
            		toType = BasicType.create(newKind, getPromotedIntLength(basicToType));
            	}
            }
            return convertCast(op, toType);
        }

        private int getPromotedIntLength(BasicType intType) {
            int intWidth = intType.getIntWidth();
            // Widths above 32 become 64 and everything else becomes 32, so 33..64 gives 64 and
            // 1..32 gives 32.
            if (intWidth > 32) {
                return 64;
            }
            if (intWidth > 32) {
                return 32;
            }
            return 32;
        }

        /**
         * Given a cast by name ( "CAST_BY_NAME;typename" ), then produce "convert<typename>(value)"
         *
         * @param op -The operator in a subtree from the root of the tree.
         * @return The new root of the subtree.
         */
        private ICdfgOp convertCast(ICdfgOp op) {
            String opString = op.getString();
            // The type name is the text after the first ';'; if there is no ';', indexOf gives -1
            // and the whole string is used.
            String typeName = opString.substring(opString.indexOf(';') + 1);
            CdfgType toType = CdfgType.create(typeName);
            return convertCast(op, toType);
        }

        /**
         * Turn the op into a real conversion to the given type using
         * convert<typename>(...). If in fact we are casting to the same type
         * that is already said, we destroy this one and remap the graph to
         * it's input.
         *
         * @param op -The operator in a subtree from the root of the tree.
         * @return The new root of the subtree.
         */
        private ICdfgOp convertCast(ICdfgOp op, CdfgType toType) {
            ICdfgEdge inEdge = op.getInEdge(ICdfgEdgeKind.TDATA, 0);
            // Assumes the op has exactly one relevant output edge; only the first one is rewired.
            ICdfgEdge outEdge = op.getOutEdgesIterable().iterator().next();
            CdfgType fromType = inEdge.getType();
            ICdfgEdge newOutEdge = null;
            boolean badCast = true;
            // This is a reference comparison, so only the identical type object counts as a no-op
            // cast.
            if (toType == fromType) {
                newOutEdge = inEdge;
                badCast = false;
            } else if ((toType instanceof BasicType) && (fromType instanceof BasicType)) {
                BasicType basicFromType = (BasicType) fromType;
                BasicType basicToType = (BasicType) toType;
                // The target type is unsized
                if (basicToType.getBitWidth() == Integer.MAX_VALUE) {
                    if (basicToType.getKind().isFixed()) {
                        if (basicFromType.getKind().isFixed() ||
                            basicFromType.getKind().isFloating()) {
                            // We shouldn't need a conversion to something.
                            newOutEdge = inEdge;
                            badCast = false;
                        } else if (basicFromType.getKind().isInteger()) {
                        	// Integer types take the source width:
                        	int width = basicFromType.getBitWidth();
                        	// Example: an unsized fixed target fed by a 12-bit integer becomes a
                        	// fixed type with both width arguments set to 12.
                        	toType = BasicType.create(basicToType.getKind(), width, width);
                            badCast = false;
                        }
                    } else if (basicToType.getKind().isBitType()) {
                        if (basicFromType.getKind().isBitType()) {
                            newOutEdge = inEdge;
                            badCast = false;
                        }
                    } else if (basicToType.getKind().isInteger() &&
                               basicFromType.getKind().isInteger()) {
                        newOutEdge = inEdge;
                        badCast = false;
                    }
                } else {
                    // Fixed widths are always accepted
                    badCast = false;
                }
            }

            if (badCast) {
                throw new CuspError("Unable to cast from " + fromType.toString() + " to " + toType.toString());
            }

            // If new edge is null we need to make one
            if (newOutEdge == null) {
                newOutEdge = TypeHelper.makeCast(op.getStmt(), inEdge, fromType, toType);
                newOutEdge.setStageNumForValue(outEdge.getStageNumForValue());
            } else {
                // When the cast is dropped, its stage count is added onto the input edge so that
                // the total pipeline delay is kept.
                newOutEdge.setStageNumForValue(newOutEdge.getStageNumForValue() + outEdge.getStageNumForValue());
            }
            newOutEdge.setKind(outEdge.getKind());
            // The consumer is rewired before the old edge is detached and the op removed, so the
            // consumer is never left without an input.
            newOutEdge.replaceAtConsumer(outEdge);
            outEdge.changeProducer(null);
            op.removeInEdges();
            op.getStmt().removeOp(op);
            // A null result means the value now comes from an edge with no producer.
            return newOutEdge.getProducer();
        }
    }

}
