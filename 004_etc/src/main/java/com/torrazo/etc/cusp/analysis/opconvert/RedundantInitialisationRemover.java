package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Search all ops marked as initialisation and handle them as follows:
 *
 * - The variable is not initialised. In this case the initialisation op is
 * removed.
 *
 * - The variable is also written by the current thread. In this case the
 * initialisation is changed to an {@link ClangOpKind#ASSIGN} or
 * {@link ClangOpKind#ARRAY_ASSIGN} operation.
 *
 * - The scalar variable (ClangOpKind#SCALAR_INIT) is never written and has no
 * internal name. In this case the initialisation is removed, and if its value
 * is constant, later operations consuming the variable are set to a constant
 * edge with the same value.
 *
 */
public class RedundantInitialisationRemover extends VolatileFinder {

    @Override
    public boolean runPass(ICdfg cdfg) {
        findReadWriteThreads(cdfg);

        InitOpRemover rem = new InitOpRemover();
        rem.visitCdfg(cdfg);

        return false;
    }

    class InitOpRemover extends DefaultCdfgVisitor {

        private ICdfgThread thread;
        private SymbolTable symbolTable;

        private Map<CdfgVariable, VariantNumber> constants = new HashMap<>();
        /**
         * Array initialisations are handled only when the initialiseArrays property is set; by
         * default they are skipped.
         */
        private boolean initialiseArrays =
                CuspProperties.getBool(RedundantInitialisationRemover.class, "initialiseArrays", false);

        @Override
        public Object visitCdfgFunc(ICdfgFunc func) {
            thread = func.getThread();
            symbolTable = func.getModule().getCdfg().getSymbolTable();
            return super.visitCdfgFunc(func);
        }

        @Override
        public Object visitCdfgOp(ICdfgOp op) {
            CdfgVariable var = null;

            // Change downstream to constant
            for (ICdfgEdge edge : op.getInEdgesIterable()) {
                // A MEM input names the variable for ARRAY_INIT; it is never replaced by a
                // constant.
                if (edge.getKind() == ICdfgEdgeKind.MEM) {
                    var = edge.getVariable();
                    continue;
                }
                // Uses recorded by earlier SCALAR_INIT ops become constant edges, so the result
                // depends on the initialisation being visited before its uses.
                VariantNumber constant = constants.get(edge.getOriginalVariable());
                if (constant != null) {
                    edge.setVariable(null);
                    edge.setConstantValue(constant);
                }
            }

            // Only initialisation ops are handled
            switch (op.getClangOp()) {
                case SCALAR_INIT:
                    // A SCALAR_INIT must have exactly one target; any other count is an internal
                    // error.
                    if (op.getTargets().length != 1)
                        throw new CuspInternalError(op.getClangOp() + " shouldn't have multiple targets.");
                    var = op.getTargets()[0];
                    break;
                case ARRAY_INIT:
                    if (!initialiseArrays)
                        return null;
                    break;
                default:
                    return null;
            }

            // No initialisation means no meaningful use, therefore we can
            // remove it.
            if (!var.isInitialised()) {
                CdfgHelper.removeOp(op);
                return null;
            }

            // If this thread also writes the variable, turn the initialisation
            // into an assignment.
            VolatileFinder.Threads writeThreads = writeAccess.getThreads(var);
            if (writeThreads.map.containsKey(thread)) {
                op.setClangOp(op.getClangOp() == ClangOpKind.SCALAR_INIT ? ClangOpKind.ASSIGN : ClangOpKind.ARRAY_ASSIGN);

                // Array FUs are not bound; the builtin FU provides the method instead.
                FunctionUnit varFu = var.getBoundFU();
                // Array function units are not bound here, so the builtin function unit provides
                // the method.
                if (varFu != null && varFu.isArray())
                    varFu = null;
                op.setBoundFU(varFu);
                FunctionUnit methodFU = (varFu != null) ? varFu : symbolTable.getBuiltinFu();
                methodFU.updateMethod(op, op.getMethod().getArgTypes());
            }
            // Is this constant? This variable is never written, has no
            // internal name, and is not an array.
            else if (writeThreads.map.isEmpty() && var.getInternalName() == null && op.getClangOp() != ClangOpKind.ARRAY_INIT) {
                ICdfgStmt stmt = op.getStmt();
                // The whole statement holding the initialisation is removed, not just the op.
                stmt.getNode().removeStmt(stmt);

                // Check the value is constant and save it
                if (op.getInEdgeCount() == 1) {
                    ICdfgEdge inEdge = op.getInEdgesIterable().iterator().next();
                    VariantNumber constant = inEdge.getConstantValue();
                    if (constant != null) {
                        constants.put(var, constant);
                        var.setConstant(true);
                    }
                }
            }

            return null;
        }
    }
}
