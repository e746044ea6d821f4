package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

/**
 * AltEvaluate removes pure operations whose data outputs are all constant and
 * replaces input edges by their constant values, as allowed by the EVALUATE
 * attribute of the operations and edges.
 * <P>
 * This class is an ICdfgPass.
 */
public class AltEvaluate extends ErrorCollectedPass implements ICdfgPass {
    /**
     * Debug switch; it is not read anywhere in this class.
     */
    private static final boolean DBG = false;

    /**
     * Returns true only when at least one op was removed; replacing an input edge by its constant
     * does not set the flag on its own.
     */
    public boolean runPass(ICdfg cdfg) {
        log.fine("Starting ALT_EVALUATE conversion");
        final AltEvaluate.EvaluateVisitor evaluateVisitor = new AltEvaluate.EvaluateVisitor();
        evaluateVisitor.visitCdfg(cdfg);
        log.fine("Finished ALT_EVALUATE conversion");
        return evaluateVisitor.changed;
    }

    /**
     * An explicit EVALUATE attribute of "1" or "0" takes precedence over every structural check
     * that follows.
     */
    private boolean _canEvaluate(ICdfgOp op) {
        // Now, if we already have a decision attribute...  Use it!
        final String evaluateAttr = op.getAttrib(ICdfgAttributed.Kind.EVALUATE);
        if ("1".equals(evaluateAttr)) {
            return true;
        }
        if ("0".equals(evaluateAttr)) {
            return false;
        }
        // Operations bound to Functional Units are not evaluated.
        if (op.getBoundFU() != null) {
            return false;
        }
        // Avoid evaluating away writes to volatile variables.
        if (CdfgHelper.writesVolatileVariable(op)) {
            return false;
        }

        // Casts are evaluated through their inputs, so one input that cannot be evaluated keeps
        // the whole cast alive.
        if (op.getClangOp().isCast()) {
            // A cast can only be evaluated if all of its inputs can:
            for (final ICdfgEdge inEdge : op.getInEdgesIterable()) {
                if (!_canEvaluate(inEdge)) {
                    return false;
                }
            }
        }

        // Ensure that no data output is live at the end of the node.
        for (final ICdfgEdge outEdge : op.getOutEdges()) {
            if (outEdge.getKind().isDataEdge()) {
                final ICfgNode node = op.getStmt().getNode();
                if (node.isLiveAtEnd(outEdge)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An edge's own EVALUATE attribute takes precedence over every other check.
     */
    private boolean _canEvaluate(ICdfgEdge edge) {
        // Now, if we already have a decision attribute...  Use it!
        final String evaluateAttr = edge.getAttrib(ICdfgAttributed.Kind.EVALUATE);
        if ("1".equals(evaluateAttr)) {
            return true;
        }
        if ("0".equals(evaluateAttr)) {
            return false;
        }
        // If we originate at a cast operation, pass evaluation on to the cast
        // operation's input.
        final ICdfgOp firstCastOp = CdfgHelper.findFirstCastOpInChain(edge);
        final ICdfgOp prod = firstCastOp == null ? edge.getProducer() : firstCastOp.getInEdges()[0].getProducer();
        // A producer bound to a function unit blocks evaluation unless that producer is marked
        // EVALUATE "1" itself.
        if (prod != null)
            if (prod.getBoundFU() != null)
                if (!"1".equals(prod.getAttrib(ICdfgAttributed.Kind.EVALUATE))) {
                    return false;
                }
        // Avoid evaluating away writes to volatile variables.
        final ICdfgOp consumer = edge.getConsumer();
        if (CdfgHelper.writesVolatileVariable(consumer)) {
            return false;
        }
        // Values carried in volatile variables must be read at run time, so they are never
        // replaced by constants.
        if (edge.getVariable() != null && edge.getVariable().isVolatile()) {
            return false;
        }
        // Don't evaluate phi nodes.
        if (consumer != null && consumer.getStyle() == ICdfgOpStyle.PHI) { return false; }
        return true;
    }

    /**
     * Each visitor instance tracks whether anything was removed, so a fresh visitor is needed for
     * every pass run.
     */
    class EvaluateVisitor extends DefaultCdfgVisitor {
        // State Variables:
        private final AltEvaluateAttribute evaluateAttribute = new AltEvaluateAttribute();
        boolean changed = false;

        // Methods:
        public EvaluateVisitor() {
        }

        public Object visitCdfgStmt(ICdfgStmt stmt) {
            // Ops are taken as an array snapshot before the loop, because visiting can remove ops
            // from the statement.
            final ICdfgOp[] ops = stmt.getOpsInOrder();
            for (int i = 0; i < ops.length; i++) {
                visitCdfgOp(ops[i]);
            }
            return null;
        }

        public Object visitCdfgOp(ICdfgOp op) {
            // An op that an earlier visit in the same loop already removed is skipped.
            if (!op.getStmt().contains(op)) { return null; }
            // Evaluate the op.
            if (evaluateAttribute.isAltEvaluateOn(op.getAttrib(ICdfgAttributed.Kind.EVALUATE))) {
                evaluateOp(op);
            }
            // Evaluate the op's inputs.
            final int actualCount = op.getMethod().getArgs();
            final FunctionUnit boundFU = op.getBoundFU();
            final FUMethod fuMethod = boundFU == null ? null : boundFU.findMethod(op.getString());
            final FUMethodParam[] formals = fuMethod == null ? null : fuMethod.getMethodParams();
            // This is how many actuals the variadic formal stands for. Example: 3 formals and 5
            // actuals give 5 - 3 + 1 = 3; with no variadic template it is 0.
            final int argumentsToVariadicFormal = formals != null && fuMethod.getTemplate().isVarArgsFunction() ? actualCount - formals.length + 1 : 0;
            int argumentInVariadicFormal = 0;
            int formalIndex = 0;
            // Examine the Edges:
            for (final ICdfgEdge inEdge : op.getInEdgesIterable()) {
                if (!inEdge.getKind().isDataEdge()) {
                    continue;
                }
                // Don't evaluate away inputs passed to function-unit variable formals:
                if (inEdge.getKind() == ICdfgEdgeKind.TDATA && formals != null) {
                    // While inside a variadic formal, each argument advances a counter, and the
                    // formal index moves on once the counter reaches the limit.
                    if (formals[formalIndex].isVarArg()) {
                        if (argumentInVariadicFormal >= argumentsToVariadicFormal) {
                            formalIndex++;
                        } else {
                            argumentInVariadicFormal++;
                        }
                    }
                    // Arguments bound to a function-unit variable formal must stay as real edges,
                    // so they are never turned into constants.
                    final FUMethodParam formal = formals[formalIndex];
                    if (!formal.isVarArg()) {
                        formalIndex++;
                    }
                    if (formal.isFuVar()) {
                        continue;
                    }
                }
                // Evaluate the edge.
                if (inEdge.getKind() == ICdfgEdgeKind.TDATA
                        && evaluateAttribute.isAltEvaluateOn(inEdge.getAttrib(ICdfgAttributed.Kind.EVALUATE))) {
                    evaluateEdge(inEdge);
                }
            }
            return null;
        }

        // Remove a pure op whose data outputs all have constant values.
        private Object evaluateOp(ICdfgOp op) {
            // An impure op has side effects, so it is kept even when every output is constant.
            if (!op.getMethod().isPure()) {
                return null;
            }
            if (!AltEvaluate.this._canEvaluate(op)) {
                return null;
            }
            for (final ICdfgEdge outEdge : op.getOutEdgesIterable()) {
                // A DFA_HELPER output, or any TDATA or TCOND output without a constant, blocks
                // removal; other kinds do not matter for this check.
                switch (outEdge.getKind()) {
                    case DFA_HELPER:
                        return null;
                    case TDATA:
                    case TCOND:
                        if (outEdge.getConstantValue() == null) {
                            return null;
                        }
                        break;
                }
            }
            // Dependency-only edges are deleted outright. Data edges instead lose their producer
            // and variable, so consumers keep the constant value the edge carries.
            for (final ICdfgEdge outEdge : op.getOutEdges()) {
                // Don't blindly remove the outputs.
                if (outEdge.getKind() == ICdfgEdgeKind.RAW
                        || outEdge.getKind() == ICdfgEdgeKind.WAW
                        || outEdge.getKind() == ICdfgEdgeKind.WAR
                        || outEdge.getKind() == ICdfgEdgeKind.SEQ) {
                    outEdge.remove();
                } else {
                    outEdge.changeProducer(null);
                    outEdge.setVariable(null);
                }
            }
            CdfgHelper.removeOp(op);
            changed = true;
            return null;
        }

        // Replace a single input Edge iff it is a constant.
        private void evaluateEdge(ICdfgEdge edge) {
            if (!AltEvaluate.this._canEvaluate(edge)) {
                return;
            }
            final VariantNumber varValue = edge.getConstantValue();
            if (varValue == null) {
                return;
            }
            // The constant is written back onto the edge itself so that it stays fixed once the
            // producer is detached.
            edge.setConstantValue(varValue);
            final ICdfgOp producer = edge.getProducer();
            if (producer != null) {
                // The producer is made a root so that it survives as its own tree once this edge
                // no longer ties it into the consumer's tree.
                producer.makeRoot();
                edge.changeProducer(null);
            }
            final ICfgNode consNode = edge.getConsumer().getStmt().getNode();
            // A constant no longer needs a live-in variable, so its entry and variable binding are
            // dropped.
            if (consNode.isLiveAtStart(edge)) {
                consNode.removeLiveInEdge(edge);
                edge.setVariable(null);
            }
        }
    }
}
