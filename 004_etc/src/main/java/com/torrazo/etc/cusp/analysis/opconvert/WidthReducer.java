/*
 * Narrows the bit widths of integer and fixed-point add, subtract, multiply, shift and
 * not-zero-cast operations, sweeping every op of the CDFG until a full sweep changes nothing. For
 * each op, its arguments and its single result are loaded into shared ArgInfo/ResultInfo holders.
 * These take their widths and signedness from the edge type, from constant values and from any
 * cast next to the op. Per-kind rules then tighten argument and result widths against each other.
 * makeCast retypes the op and inserts casts back to the old types, so neighbouring ops still see
 * the types they had. An edge left with no bits becomes the constant zero.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reduces integer and fixed-point bit widths.
 */
public class WidthReducer extends ErrorCollectedPass implements ICdfgPass {

    /**
     * Holders reused for every op: each set call overwrites them, so they only describe the op
     * being narrowed now, and _arg1 is only reloaded for two-argument ops.
     */
    private ArgInfo _arg0 = new ArgInfo();
    private ArgInfo _arg1 = new ArgInfo();
    private ResultInfo _result = new ResultInfo();
    /**
     * Read from the properties keyed by AnalFlow, default false; when true, add and subtract keep
     * the result's integer width instead of shrinking it.
     */
    private boolean weakWidthReduction = CuspProperties.getBool(AnalFlow.class,
            "weakWidthReduction", false);
    /**
     * Shared with OpVisitor, which raises it when any op is narrowed; runPass clears it before
     * each sweep.
     */
    boolean changed;

    @Override
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting Operation Width Reduction");
        final OpVisitor opVis = new OpVisitor();
        // Narrowing one op can tighten the types its neighbours see, so sweeps repeat until one
        // changes nothing, capped at 1000 sweeps.
        int loopCount = 0;

        do {
            changed = false;
            opVis.visitCdfg(cdfg);
            loopCount++;
        } while (changed && loopCount < 1000);

        // Still true after 1000 sweeps means the last sweep kept changing types.
        if (changed) {
            severe("Width Reduction is not converging", cdfg.getModules()[0].getLocation());
        }
        log.fine("Finished Operation Width Reduction");
        return loopCount != 0;
    }

    /**
     * Narrow an operation.
     */
    private boolean _narrowOperation(ICdfgOp op) {
        // Ops whose kind is not in _opTypeMap are never narrowed.
        final NarrowOpType narrowOpType = _opTypeMap.get(op.getClangOp());
        if (narrowOpType == null) {
            return false;
        }
        // Detach the TCOND edge while narrowing so only the arguments are counted.
        ICdfgEdge tCond = null;
        // The in-edge count must equal the op's argument count, so the trigger-condition edge is
        // unhooked for the duration and rehooked afterwards, even when narrowing fails.
        for (final ICdfgEdge e : op.getInEdges()) {
            if (e.getKind() == ICdfgEdgeKind.TCOND) {
                tCond = e;
                tCond.changeConsumer(null);
                break;
            }
        }
        final boolean narrow = narrowOperationInternal(op, narrowOpType);
        if (tCond != null) {
            tCond.changeConsumer(op);
        }
        return narrow;
    }


    /**
     * Do narrow the operation flow.
     */
    private boolean narrowOperationInternal(ICdfgOp op, NarrowOpType narrowOpType) {
        // Counted with any TCOND edge already detached, so for example an ADD must have exactly
        // two incoming edges.
        if (op.getInEdgeCount() != narrowOpType.expectedArgCount) {
            log.die("Internal error: operation " + op + " should have " + narrowOpType.expectedArgCount + " incoming edges.");
            return false;
        }
        // Ops whose result fans out to several edges are left alone, since ResultInfo tracks only
        // one outgoing edge.
        if (op.getOutEdgeCount() != 1) {
            return false;
        }
        final Iterator<ICdfgEdge> inEdges = op.getInEdgesIterable().iterator();
        final Iterator<ICdfgEdge> outEdges = op.getOutEdgesIterable().iterator();

        final boolean twoArgs = narrowOpType.expectedArgCount >= 2;
        // Each set returns false for a non-basic type or a type that is neither integer nor
        // fixed-point, and the op is then left unchanged.
        if (!_arg0.set(inEdges.next())) {
            return false;
        }
        if (!(!twoArgs || _arg1.set(inEdges.next()))) {
            return false;
        }
        if (!_result.set(outEdges.next())) {
            return false;
        }

        // EITHER marks a non-negative constant; it takes the other argument's signedness,
        // defaulting to unsigned. Becoming signed costs a sign bit: constant 5 needs 3 bits, but 4
        // next to a signed argument.
        if (_arg0.signed == Signed.EITHER) {
            // Take the signedness from the other argument, or assume unsigned.
            if (_arg1.signed != Signed.EITHER && twoArgs) {
                _arg0.signed = _arg1.signed;
            } else {
                _arg0.signed = Signed.UNSIGNED;
            }

            if (_arg0.signed == Signed.SIGNED) {
                _arg0.intWidth++;
            }

        }
        // arg0 is resolved by now, so arg1 simply follows it, adding a sign bit in the same way.
        if (_arg1.signed == Signed.EITHER) {
            _arg1.signed = _arg0.signed;

            if (_arg1.signed == Signed.SIGNED) {
                _arg1.intWidth++;
            }
        }

        final ICdfgStmt stmt = op.getStmt();
        switch (narrowOpType) {
            case ADDSUB: {
                // result.intWidth <= max(arg0.intWidth,arg1.intWidth)+1
                // fracWidth is the result's, clamped between the arguments' min and max.
                // arg0.intWidth <= min(arg0.intWidth,result.intWidth)
                // arg1.intWidth <= min(arg1.intWidth,result.intWidth)
                int intWidth = Math.min(_result.intWidth, Math.max(_arg0.intWidth, _arg1.intWidth) + 1);
                // Example: argument integer widths 8 and 4 with a 32-bit result give intWidth
                // min(32, max(8, 4) + 1) = 9.
                if (weakWidthReduction) {
                    intWidth = _result.intWidth;
                }

                int fracWidth = _result.fracWidth;
                final int maxArgFracWidth = Math.max(_arg0.fracWidth, _arg1.fracWidth);
                final int minArgFracWidth = Math.min(_arg0.fracWidth, _arg1.fracWidth);
                // The result's fraction width is clamped into the arguments' range: with argument
                // fractions 4 and 2, a result fraction of 10 becomes 4 and a result fraction of 1
                // becomes 2.
                if (fracWidth > maxArgFracWidth) {
                    fracWidth = maxArgFracWidth;
                } else {
                    if (fracWidth < minArgFracWidth) {
                        fracWidth = minArgFracWidth;
                    }
                }
                // An argument is never widened here unless the fraction check below sets both to
                // intWidth.
                _arg0.intWidth = Math.min(_arg0.intWidth, intWidth);
                _arg1.intWidth = Math.min(_arg1.intWidth, intWidth);

                // Arguments with fraction bits keep the full integer width.
                if (fracWidth != 0) {
                    _arg0.intWidth = _arg1.intWidth = intWidth;
                }


                _result.intWidth = intWidth;

                _arg0.fracWidth = _arg1.fracWidth = _result.fracWidth = fracWidth;

                // The result is unsigned only if both arguments are unsigned and it is not a subtraction.
                if (_arg0.signed == Signed.UNSIGNED && _arg1.signed == Signed.UNSIGNED && op.getClangOp() != ClangOpKind.SUB) {
                    // Otherwise the result keeps the signedness read from its own type.
                    _result.signed = Signed.UNSIGNED;
                }

                break;
            }

            case MULT: {
                // result.intWidth <= arg0.intWidth+arg1.intWidth
                // result.fracWidth <= arg0.fracWidth+arg1.fracWidth
                _arg0.intWidth = Math.min(_arg0.intWidth, _result.intWidth + _arg1.fracWidth);
                _arg0.fracWidth = Math.min(_arg0.fracWidth, _result.fracWidth + _arg1.intWidth);
                _arg1.intWidth = Math.min(_arg1.intWidth, _result.intWidth + _arg0.fracWidth);
                _arg1.fracWidth = Math.min(_arg1.fracWidth, _result.fracWidth + _arg0.intWidth);

                // Example: two 8.0 integer arguments feeding a 32.0 result narrow the result to
                // 16.0; the argument limits first trim any argument bits the result cannot hold.
                _result.intWidth = Math.min(_result.intWidth, _arg0.intWidth + _arg1.intWidth);
                _result.fracWidth = Math.min(_result.fracWidth, _arg0.fracWidth + _arg1.fracWidth);
                break;
            }

            case LSHIFT:
            case RSHIFT: {
                // result.intWidth <= arg0.intWidth+arg1
                // result.fracWidth <= arg0.fracWidth-arg1
                // Only a constant shift can be narrowed.
                final VariantNumber shift = _arg1.edge.getConstantValue();
                // A variable shift breaks out without new limits, but the makeCast steps below
                // still apply widths learned from constants and adjacent casts.
                if (shift == null) {
                    break;
                }
                int shiftLeft = (int) shift.longValue();

                // A right shift is handled as a left shift by a negative amount, so one set of
                // formulas serves both.
                if (narrowOpType == NarrowOpType.RSHIFT) {
                    shiftLeft = -shiftLeft;
                }

                // Example: a left shift by 3 into a 16.0 result limits arg0 to 13 integer bits and
                // its fraction to result fraction + 3; the result then takes arg0's signedness.
                _arg0.fracWidth = Math.min(_arg0.fracWidth, _result.fracWidth + shiftLeft);
                _arg0.intWidth = Math.min(_arg0.intWidth, _result.intWidth - shiftLeft);


                _result.signed = _arg0.signed;
                _result.intWidth = Math.min(_result.intWidth, _arg0.intWidth + shiftLeft);
                _result.fracWidth = Math.min(_result.fracWidth, _arg0.fracWidth - shiftLeft);
                break;
            }

            // Only the argument is narrowed; the boolean result keeps its type.
            case CAST_NOTZERO:
                // result is boolean

                return _arg0.makeCast(stmt, op, 0);
            default:
                throw new CuspInternalError("Unhandled type of narrowable operation.");
        }
        boolean modifiedResult = false;
        // Using |= rather than || makes all three makeCast calls run, so every edge gets its new
        // type even after an earlier one reports a change.
        modifiedResult |= _arg0.makeCast(stmt, op, 0);
        modifiedResult |= _arg1.makeCast(stmt, op, 1);
        modifiedResult |= _result.makeCast(stmt, op);
        return modifiedResult;
    }

    /**
     * Holds a type, signedness, and bit-width information for a result.
     */
    class ResultInfo extends EdgeInfo {
        ICdfgEdge outEdge;

        boolean set(ICdfgEdge edge) {
            // The width comes from the producing op's declared return type rather than from the
            // edge type.
            if (!set(edge, edge.getProducer().getMethod().getReturnType())) {
                return false;
            }
            outEdge = edge;
            // If the result feeds straight into a cast with one outgoing edge, the cast's type
            // further limits the widths and outEdge moves past it so later cast collapsing starts
            // there.
            final ICdfgOp castOp = edge.getConsumer();
            if (castOp == null || castOp.getOutEdgeCount() != 1
                    || !tryCast(castOp, castOp.getMethod().getReturnType())) {
                return true;
            }
            outEdge = castOp.getOutEdgesIterable().iterator().next();
            return true;
        }

        boolean makeCast(ICdfgStmt stmt, ICdfgOp op) {
            // Integers carry no fraction bits, whatever the rules above left in fracWidth.
            if (type.getKind().isInteger()) {
                fracWidth = 0;  // integers have no fraction bits
            }

            // If the result has no values in it, then make it Zero.
            if (intWidth + fracWidth <= 0) {
                return setToZero(edge);
            }

            setNewType();
            // Types are compared by identity, so a new type object is treated as a change even if
            // it describes the same width.
            if (newType != type) {
                op.changeReturnType(newType);
                // The new cast converts the narrowed op result back to the old type, so the
                // consumer's type is untouched.
                TypeHelper.makeCast(stmt, edge, newType, type);
                TypeHelper.collapseCasts(outEdge);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Holds information about an incoming operation argument.
     */
    class ArgInfo extends EdgeInfo {
        boolean set(ICdfgEdge edge) {
            // Widths come from the edge's own type; a producing cast then tightens them, while set
            // returns true whether or not a cast is found.
            if (!set(edge, edge.getType())) {
                return false;
            }
            // If there is a cast, then recompute the type.

            final ICdfgOp castOp = edge.getProducer();

            // A producing cast that is not a constant and has at least one argument limits the
            // widths to the cast's input type.
            if (castOp == null || edge.getConstantValue() != null
                    || castOp.getMethod().getArgs() < 1
                    || !tryCast(castOp, castOp.getMethod().getArgType(0))) {
                return true;
            }
            return true;
        }

        boolean makeCast(ICdfgStmt stmt, ICdfgOp op, int argNumber) {
            if (type.getKind().isInteger()) {
                fracWidth = 0;  // integers have no fraction bits
            }
            // If the argument has no values in it, then make it Zero.
            if (intWidth + fracWidth <= 0) {
                return setToZero(edge);
            }

            setNewType();
            if (newType != type) {
                op.changeArgType(newType, argNumber);
                // A constant edge with no producer is simply retyped; any other edge gets a cast
                // from its old type to the narrowed one.
                if (edge.getConstantValue() == null || edge.getProducer() != null) {
                    TypeHelper.makeCast(stmt, edge, type, newType);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stores the type information for ArgInfo and ResultInfo.
     */
    class EdgeInfo {
        ICdfgEdge edge;
        BasicType type;
        Signed signed;
        int intWidth;
        int fracWidth;

        BasicType newType;
        TypeHelper typeHelper;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append(signed.toString()).append(' ').append(intWidth).append('.').append(fracWidth);
            sb.append(" old:").append(type.toString());
            return sb.toString();
        }

        /**
         * Sets the type information for this edge; constants get their minimal width.
         */
        protected boolean set(ICdfgEdge theEdge, CdfgType theType) {
            if (!(theType instanceof BasicType)) {
                return false;
            }
            newType = type = (BasicType) theType;
            if (!type.getKind().isFixed() && !type.getKind().isInteger()) {
                return false;
            }
            signed = Signed.fromBoolean(type.getKind().isSigned());
            edge = theEdge;
            intWidth = type.getIntWidth();
            fracWidth = type.getFracWidth();
            final VariantNumber constant = edge.getConstantValue();
            // Constants get the width of their value rather than of their type: the magnitude's
            // bit length, plus one for zero or for a negative value that is not a power of two.
            if (constant != null) {
                BigInteger value = constant.getBigInteger();
                boolean s = value.signum() < 0;
                if (s) {
                    value = value.negate();
                }
                intWidth = value.bitLength();
                // Example: -8 has magnitude 8, bit length 4, equal to 1 << 3, so 4 bits; -5 has
                // bit length 3 but is not 4, so 4 bits; 0 gets 1 bit.
                if (intWidth == 0
                        || (s && !BigInteger.ONE.shiftLeft(intWidth - 1).equals(value))) {
                    intWidth++;
                }
                // Non-negative constants fit either signedness, so the decision is deferred to
                // narrowOperationInternal.
                signed = s ? Signed.SIGNED : Signed.EITHER;
            }
            return true;
        }

        /**
         * Modifies the bit-width, fraction width, and signedness assuming the op is a cast.
         */
        protected boolean tryCast(ICdfgOp castOp, CdfgType castCdfgType) {
            // Only real width casts qualify; CAST_NOTZERO yields a boolean, so its type says
            // nothing about the value.
            if (!(castOp.getClangOp().isCast())
                    || castOp.getClangOp() == ClangOpKind.CAST_NOTZERO) {
                return false;
            }
            if (!(castCdfgType instanceof BasicType)) {
                return false;
            }
            final BasicType castType = (BasicType) castCdfgType;

            // Signedness follows the cast's input side: the edge type for a result, the cast's
            // argument type for an argument.
            final BasicType inType = castCdfgType == castOp.getMethod().getReturnType() ? type : castType;
            // A cast's return type marks the result side, where the edge's own type is the input;
            // on the argument side the cast's argument type is. A sign-mask cast, or an ordinary
            // cast from a signed input, makes the value signed.
            final boolean s = (castOp.getClangOp() == ClangOpKind.CAST_SIGNMASK
                    || (castOp.getClangOp() == ClangOpKind.CAST_OP_NAME && inType.getKind().isSigned()));

            // A value of undecided signedness needs one extra bit to become signed.
            if (s && signed == Signed.EITHER) {
                intWidth++;
            }
            signed = Signed.fromBoolean(s);
            // The cast type caps both widths, since the value passed through it.
            intWidth = Math.min(intWidth, castType.getIntWidth());
            fracWidth = Math.min(fracWidth, castType.getFracWidth());
            return true;
        }

        protected void setNewType() {
            BasicType.Kind kind;
            // EITHER has s set false, so undecided values become unsigned types.
            if (type.getKind().isInteger()) {
                kind = signed.s ? BasicType.Kind.SINT : BasicType.Kind.UINT;
            } else if (type.getKind().isFixed()) {
                kind = signed.s ? BasicType.Kind.SC_FIXED : BasicType.Kind.SC_UFIXED;
            } else {
                throw new CuspInternalError("This should have been checked earlier.");
            }
            // Total width is integer plus fraction bits: a signed 9.4 value becomes a 13-bit fixed
            // type with 9 integer bits.
            newType = BasicType.create(kind, intWidth + fracWidth, intWidth);
        }

        /**
         * Sets a constant to zero and removes the producing op if it has no
         * more output connections.
         *
         * @return Always false.
         */
        protected boolean setToZero(ICdfgEdge edge) {
            // Zero is stored as a fixed value with no fraction bits.
            final VariantNumber zero = VariantNumber.fromFixed(BigInteger.ZERO, 0);
            edge.setConstantValue(zero);

            final ICdfgOp producer = edge.getProducer();
            // The producer is removed only once it has no remaining outgoing edges.
            if (producer != null && producer.getOutEdgeCount() == 0) {
                CdfgHelper.removeOp(producer);
            }
            return false;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////
    // SUPPORTING TYPES

    /**
     * Holds signedness information about an edge.
     */
    enum Signed {
        /**
         * EITHER is used only for non-negative constants, which fit both signed and unsigned
         * types.
         */
        SIGNED(true),
        UNSIGNED(false),
        EITHER(false);
        boolean s;

        Signed(boolean isSigned) {
            this.s = isSigned;
        }

        static Signed fromBoolean(boolean signed) {
            return signed ? SIGNED : UNSIGNED;
        }
    }

    /**
     * Point the visitor to operations.
     */
    class OpVisitor extends DefaultCdfgVisitor {
        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            // One narrowed op is enough to make runPass sweep again.
            if (_narrowOperation(op) && !changed) {
                changed = true;
            }
            return null;
        }
    }

    /**
     * Identifies the narrow operations.
     */
    enum NarrowOpType {
        ADDSUB(2),
        MULT(2),
        LSHIFT(2),
        RSHIFT(2),
        CAST_NOTZERO(1);

        /**
         * Matched against the op's incoming edge count once any TCOND edge is detached.
         */
        final int expectedArgCount;

        NarrowOpType(int theExpectedArgCount) {
            this.expectedArgCount = theExpectedArgCount;
        }
    }


    /**
     * Map between op-type and narrow-op-type
     */
    private static final Map<ClangOpKind, NarrowOpType> _opTypeMap = new HashMap<ClangOpKind, NarrowOpType>();

    static {
        // ADD and SUB share one rule; SUB is told apart only when the result's signedness is
        // chosen.
        _opTypeMap.put(ClangOpKind.ADD, NarrowOpType.ADDSUB);
        _opTypeMap.put(ClangOpKind.SUB, NarrowOpType.ADDSUB);
        _opTypeMap.put(ClangOpKind.MULT, NarrowOpType.MULT);
        _opTypeMap.put(ClangOpKind.LSHIFT, NarrowOpType.LSHIFT);
        _opTypeMap.put(ClangOpKind.RSHIFT, NarrowOpType.RSHIFT);
        _opTypeMap.put(ClangOpKind.CAST_NOTZERO, NarrowOpType.CAST_NOTZERO);
    }
}
