package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.ArrayList;

/**
 * Helper class to apply types to a cdfg tree.
 */
public class CdfgTyper extends TypeHelper {
    private FunctionUnit builtinFu;

    /**
     * Instantiate a cdfg typer.
     *
     * @param builtinFu	the fu to use for typing ops not bound to a specific fu
     */
    public CdfgTyper(FunctionUnit builtinFu) {
        this.builtinFu = builtinFu;
    }

    /**
     * Apply types to a cdfg expression tree.
     * <p/>
     * Given the root of a cdfg expression tree this method visits all nodes
     * of the tree and
     * <ul>
     * <li>applies types to their arguments
     * <li>inserts cast operations that coerce the argument values to the required type
     * <li>applies EVALUATE attributes to arguments that feed operations requiring
     * alt-eval arguments
     * <li>delete spurious cast operations (e.g. without any effect such as u32 to u32)
     * </ul>
     *
     * @param root the root of the expression tree
     * @return true if types could be defined for the whole tree
     */
    public boolean applyTypeToTree(ICdfgOp root) {
        // Casts are inserted only during typing, so redundant ones can be found and removed only
        // once the whole tree has been typed. If typing fails, the tree is left with whatever
        // casts were already inserted.
        boolean typesDefined = _applyTypeToTree(root);
        if (typesDefined)
            _removeNullCasts(root);
        return typesDefined;
    }

    /*
    Use recursion to visit the tree. Cast operations with an
    identical input and output type are deleted from the tree.
    */
    private boolean _removeNullCasts(ICdfgOp op) {
        boolean madeChanges = false;
        ICdfgEdge[] inEdges = op.getInEdges();
        for (ICdfgEdge childEdge : inEdges) {
            if ((childEdge.getKind() == ICdfgEdgeKind.TDATA) ||
                    (childEdge.getKind() == ICdfgEdgeKind.TCOND) ||
                    (childEdge.getKind() == ICdfgEdgeKind.MEM)) {
                ICdfgOp producer = childEdge.getProducer();
                if ((producer != null) &&
                        op.getStmt().contains(producer)) {
                    madeChanges |= _removeNullCasts(producer);
                }
            }
        }
        if (op.getClangOp().isCast()) {
            SymbolTableFunctionEntry method = op.getMethod();
            CdfgType toType = method.getReturnType();
            CdfgType fromType = method.getArgType(0);
            // A cast whose return type equals its single argument type has no effect, such as u32
            // to u32, and is collapsed out of the statement.
            if ((toType == fromType) || toType.equals(fromType)) {
                op.getStmt().collapseOp(op);
                madeChanges |= true;
            }
        }
        return madeChanges;
    }

    /**
     * Types the producers first (depth first), so each child's return type is known before this
     * op's method is chosen. Any failure below aborts the whole walk with false.
     */
    private boolean _applyTypeToTree(ICdfgOp op) {
        ArrayList<CdfgType> childTypes = new ArrayList<CdfgType>();
        // Find and set correct types on all the child input nodes
        for (ICdfgEdge childEdge : op.getInEdgesIterable()) {
            // Only TDATA, TCOND and MEM edges contribute argument types. Other edge kinds are
            // still followed so that their producers get typed.
            boolean useEdge = ((childEdge.getKind() == ICdfgEdgeKind.TDATA) ||
                    (childEdge.getKind() == ICdfgEdgeKind.TCOND) ||
                    (childEdge.getKind() == ICdfgEdgeKind.MEM));
            ICdfgOp producer = childEdge.getProducer();
            if (producer != null) {
                // Producers outside this stmt are not typed again here
                if (op.getStmt().contains(producer)) {
                    if (!_applyTypeToTree(producer)) {
                        return false;
                    }
                }
                if (useEdge) {
                    childTypes.add(producer.getMethod().getReturnType());
                }
            } else {
                if (useEdge) {
                    // An edge with no producer carries its own type, so that type is used
                    // directly.
                    childTypes.add(childEdge.getType());
                }
            }
        }

        CdfgType[] inArgTypes = childTypes.toArray(new CdfgType[childTypes.size()]);
        SymbolTableFunctionEntry method = op.getMethod();
        // An op with no method yet is resolved against its bound FU, falling back to the builtin
        // FU, using the argument types just collected.
        if (method == null) {
            FunctionUnit fu = op.getBoundFU();
            if (fu == null)
                fu = builtinFu;
            fu.updateMethod(op, inArgTypes);
            method = op.getMethod();
        }

        if (method == null)
            return false;

        FUMethod fuMethod = method.getMethod();
        if (fuMethod != null) {
            int n = 0;
            for (ICdfgEdge cdfgEdge : op.getInEdgesIterable()) {
                // TCOND edges are counted for the types above but not here. From this point on,
                // only TDATA and MEM edges are matched against method parameters.
                if ((cdfgEdge.getKind() == ICdfgEdgeKind.TDATA) || (cdfgEdge.getKind() == ICdfgEdgeKind.MEM))
                    n++;
            }

            FUMethodParam[] params = fuMethod.getMethodParams();

            // This assumes the last parameter can be variadic. For example, 5 data edges and 3
            // params give 3 edges for the final vararg param; a varArgCount of 1 or less means it
            // takes just one.
            int varArgCount = n - params.length + 1;
            
            // for each alt-eval argument, set the EVALUATE attribute on the edge producing the arg;
            // vararg params consume several edges
            n = 0;
            for (ICdfgEdge cdfgEdge : op.getInEdges()) {
                if ((cdfgEdge.getKind() == ICdfgEdgeKind.TDATA ||
                        cdfgEdge.getKind() == ICdfgEdgeKind.MEM)
                ) {
                    if (params[n].isAltEval()) {
                        cdfgEdge.applyAttribToTree(ICdfgAttributed.Kind.EVALUATE, "1");
                    }

                    // A vararg param keeps n unchanged while extra edges remain, so several edges
                    // map to the same param before n moves past it.
                    if (params[n].isVarArg() && varArgCount >= 1) { //check for var args
                        varArgCount--;
                    } else {    //else increment the arg
                        n++;
                    }
                }
            }
        }

        CdfgType[] reqdArgTypes = method.getArgTypes();
        // Apply types and check if any casts have to be added
        int n = 0;
        int k = 0;
        for (ICdfgEdge cdfgEdge : op.getInEdgesIterable()) {
            if (cdfgEdge.getKind() == ICdfgEdgeKind.TCOND) {
                k++;
            }
            if ((cdfgEdge.getKind() == ICdfgEdgeKind.TDATA) || (cdfgEdge.getKind() == ICdfgEdgeKind.MEM)) {
                CdfgType fromType = inArgTypes[k++];
                // This indexes the method's arg types by data-edge position. It relies on the
                // method having one arg type per TDATA/MEM edge, vararg expansion included.
                CdfgType toType = reqdArgTypes[n];
                if (!toType.equals(fromType)) {
                    makeCast(op.getStmt(), cdfgEdge, fromType, toType);
                }
                n++;
            }
        }
        return true;
    }
}
