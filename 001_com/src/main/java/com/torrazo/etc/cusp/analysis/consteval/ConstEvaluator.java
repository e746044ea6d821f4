/*
 * Folds operations whose data inputs are all constants into constant values inside a CDFG.
 * evaluateConstants walks every module, function, CFG node, statement and op, pushing a
 * symbol-table scope for each module and function. Each op goes through _evaluate, which gathers
 * its data edges, dispatches on the operator string using the one-, two- and three-input sets,
 * casts inputs and result to the op's method types, and returns null when the op cannot be folded.
 * When a value is produced, evaluateOp detaches the inputs, records the value as a root-scope
 * variable, writes it onto every output edge and collapses the op. Ops are visited in the order
 * getOpsInOrder returns them, so a consumer that follows its folded producer sees that producer's
 * constant on its edge.
 */
package com.torrazo.etc.cusp.analysis.consteval;

import com.torrazo.etc.cusp.cdfg.core.CdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgExprBuilder;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

import java.util.HashSet;

/**
 *  Pass to evaluate constant expressions within the compiler
 */
public class ConstEvaluator extends ErrorCollectedPass {

    /**
     * Set of expressions that we can evaluate
     */
    HashSet<String> oneValueOps;
    /**
     * Operators needing exactly two data inputs. Membership both selects the dispatch branch in
     * __evaluate and fixes the required edge count, so a name added here without a matching branch
     * there ends in a CuspInternalError.
     */
    HashSet<String> twoValueOps;
    /**
     * Operators needing exactly three data inputs; only "range" and "?:" have branches in
     * __evaluate.
     */
    HashSet<String> threeValueOps;

    public ConstEvaluator() {
        super("com.torrazo.etc.cusp.analysis");
        oneValueOps = new HashSet<String>();
        twoValueOps = new HashSet<String>();
        threeValueOps = new HashSet<String>();

        // "(-)" is unary negation, kept apart from the binary "-" in twoValueOps so the two are
        // told apart by string alone.
        oneValueOps.add("(-)");
        oneValueOps.add("!");
        oneValueOps.add("~");
        oneValueOps.add("cast");
        oneValueOps.add("sin");
        oneValueOps.add("cos");
        oneValueOps.add("tan");

        twoValueOps.add("+");
        twoValueOps.add("-");
        twoValueOps.add("*");
        twoValueOps.add("/");
        twoValueOps.add("%");
        twoValueOps.add("<<");
        twoValueOps.add(">>");
        twoValueOps.add("<");
        twoValueOps.add(">");
        twoValueOps.add("<=");
        twoValueOps.add(">=");
        twoValueOps.add("==");
        twoValueOps.add("!=");
        twoValueOps.add("bit");
        twoValueOps.add(",");
        twoValueOps.add("concat");
        twoValueOps.add("&");
        twoValueOps.add("|");
        twoValueOps.add("^");
        twoValueOps.add("pow");


        threeValueOps.add("range");
        threeValueOps.add("?:");
    }

    /**
     * Folds every foldable op in the whole CDFG, reporting errors through the collected-pass
     * counters that are reset at the start.
     */
    public void evaluateConstants(ICdfg cdfg) {
        resetCounters();
        log.fine("Starting Constant Evaluation");

        SymbolTable _symtab = cdfg.getSymbolTable();
        ICdfgModule[] mod = cdfg.getModules();

        // For each module
        for (int m = 0; m < mod.length; m++) {
            ICfgNode[] node;

            // Scopes are pushed module then function and popped in reverse, leaving the symbol
            // table's scope stack as it was found once the pass ends.
            _symtab.pushScope(mod[m].getName());
            ICdfgFunc[] func = mod[m].getFuncs();
            // For each Func
            for (int f = 0; f < func.length; f++) {

                _symtab.pushScope(func[f].getName());

                //  For each Node
                node = func[f].getCfgNodes();
                for (int n = 0; n < node.length; n++) {
                    evaluateNode(node[n], _symtab);
                }
                _symtab.popScope();
            }
            _symtab.popScope();
        }

        log.fine("Finished Constant Evaluation");
        reportState("Constant Evaluation");
    }

    /**
     * Statements of the node are taken as one array up front and folded one after another.
     */
    public void evaluateNode(ICfgNode node, SymbolTable _symtab) {
        ICdfgStmt[] stmt = node.getStmts();

        // For each Statement
        for (int s = 0; s < stmt.length; s++) {
            evaluateStmt(stmt[s], _symtab);
        }
    }

    public void evaluateStmt(ICdfgStmt stmt, SymbolTable _symtab) {
        ICdfgOp[] ops = stmt.getOpsInOrder();

        // For each Op
        for (int o = 0; o < ops.length; o++) {
            evaluateOp(ops[o], _symtab);
        }
    }

    /**
     * Potentially evaluate a specific operation, and remove any constant edges
     *
     * @param op - Operation to evaluate
     * @param _symtab - SymbolTable receiving the constant result
     */
    public void evaluateOp(ICdfgOp op, SymbolTable _symtab) {
        // The input edges are read before evaluation because folding removes them from the op,
        // after which getInEdges would no longer list them.
        ICdfgEdge edge[] = op.getInEdges();
        VariantNumber v = _evaluate(op);

        if (v != null) {
            // A folded op's inputs must be pure constants with no producer; an edge that still has
            // a producer is reported and left attached instead of being removed.
            for (int i = 0; i < edge.length; i++) {
                // Detach edge from producer
                if (edge[i].getProducer() != null) {
                    severe("There should be no Op on this Edge", edge[i].getLocation());
                } else {
                    op.removeInEdge(edge[i]);
                }
            }

            // The result becomes a variable entry whose type is a basic type built from the
            // value's own type. It is added to the root scope, so it stays reachable after the
            // module and function scopes are popped.
            SymbolTableVarEntry stve = new SymbolTableVarEntry(v, _symtab.addType(new SymbolTableBasicTypeEntry(v.getType())));
            _symtab.getRootScope().add(stve);

            // Consumers are repointed before the op drops its output edges. Each out edge gets
            // both the variable entry and the raw constant, and loses its producer, so later ops
            // read the value through getValue.
            edge = op.getOutEdges();
            for (int i = 0; i < edge.length; i++) {
                edge[i].setValue(stve);
                edge[i].setConstantValue(v);
                edge[i].setProducer(null);
            }
            // Only after the edges carry the constant is the op cut loose and collapsed out of its
            // statement.
            op.unsafeRemoveOutEdges();
            op.getStmt().collapseOp(op);
        }
    }

    /**
     *  Evaluate this Expr and return the value if it is an OP we can handle
     *
     * @param symTab - SymbolTable to use for referencing values
     * @param exp - Expression to evaluate
     * @return Value of the expression
     */
    public VariantNumber evaluateExpr(SymbolTable symTab, Expr exp) {
        // A temporary statement with no CFG node is built from the parse-tree expression, then
        // folded with the same per-op logic as the main pass. The statement's root op is expected
        // to end with a single input edge carrying the folded value. For example, for 2+3 the "+"
        // op folds to 5 and its out edge into the root now holds 5.
        CdfgExprBuilder cdfgB = new CdfgExprBuilder(symTab);
        ICdfgStmt stmt = new CdfgStmt(null, exp.location);

        cdfgB.buildExpressionOp(stmt, exp, true);

        evaluateStmt(stmt, symTab);

        // One input edge
        return _evaluateConst(stmt.getRootOp());
    }


    /**
     * Constant evaluate an Op, does not remove operation
     *
     * @param op - Operation to evaluate
     * @return The value of the operation or NULL if it is not evaluatable
     */
    public VariantNumber getValueOfOp(ICdfgOp op) {
        // Same evaluation as evaluateOp, but nothing is detached or collapsed, so the graph is
        // left unchanged.
        return _evaluate(op);
    }

    /**
     * Constant evaluate an Op, does not remove operation.  Artificial opStr is applied
     *
     * @param op - Operation to evaluate
     * @param opStr - Artificial Operator inserted
     * @return The value of the operation or NULL if it is not evaluatable
     */
    public VariantNumber getValueOfOp(ICdfgOp op, String opStr) {
        // The given operator replaces the op's own string for dispatch, while input and result
        // casts still follow the op's method types. For example, with inputs 7 and 3, passing "-"
        // yields 4 whatever the op really is.
        return _evaluate(op, opStr);
    }

    /**
     * Evaluate the result of a ROOT node
     *
     * @param op - Operation to evaluate
     * @return The value of the operation or NULL if it is not evaluatable
     */
    private VariantNumber _evaluateConst(ICdfgOp op) {
        // One input edge
        ICdfgEdge edges [] =  op.getInEdges();

        // A root with zero or several inputs cannot name a single result, so it is reported and
        // null returned.
        if ( edges.length != 1 ) {
            severe("Expecting one Edge, got " + edges.length, op.getLocation());
            return null;
        }

        // Still null when the one edge is not constant.
        return getValue(edges[0]);
    }

    private VariantNumber _evaluate(ICdfgOp op) {
        return _evaluate(op, op.getString());
    }

    private VariantNumber _evaluate (ICdfgOp op, String opStr) {
        VariantNumber v = __evaluate(op, opStr);

        // The result is cast to the return subtype of the op's method type when that is a basic
        // type; other return types leave the value uncast.
        if ( v != null ) {
            // We might need to cast the result
            if ( ( op.getMethod() != null   ) && ( op.getMethod().getType() != null )) {
                SymbolTableTypeEntry resultType = op.getMethod().getType().getSubType();
                if ( resultType instanceof SymbolTableBasicTypeEntry ) {
                    // Do the cast, it might be to a smaller type
                    v = v.cast(((SymbolTableBasicTypeEntry) resultType).getBasicType());
                }
            }
        }

        return v;
    }



    /**
     * Evaluate if all the input edges are constant
     *
     * @param op - Operation
     * @param opStr - Operator to apply
     * @return Evaluated value, or NULL
     */
    private VariantNumber __evaluate(ICdfgOp op, String opStr) {
        ICdfgEdge edgeA = null;
        ICdfgEdge edgeB = null;
        ICdfgEdge edgeC = null;
        int edgeCount = 0;


        ICdfgEdge edges[] = op.getInEdges();


        // Edge type 0 carries data; type 9 makes the op not evaluatable
        for (int i = 0; i < edges.length; i++) {
            // Edges of any type other than 0 and 9 are skipped without being counted, so a binary
            // op that also has such an edge still counts two data inputs. Data edges beyond the
            // third are counted but not kept, which makes the count checks below fail.
            if ( edges[i].getType() ==  0) {
                if (edgeCount == 0)  edgeA = edges[i];
                if (edgeCount == 1) edgeB = edges[i];
                if (edgeCount == 2) edgeC = edges[i];
                edgeCount++;
            } else if ( edges[i].getType() ==  9) {
                return null;
            }
        }


        // An operator string in none of the three sets, such as a plain function name, falls
        // through to the final null and is never folded.
        if ( threeValueOps.contains(opStr) ) {
            VariantNumber a ;
            VariantNumber b;
            VariantNumber c;
            if (edgeCount != 3) {
                severe("Incorrect number of edges for " +  opStr + " operation", op.getLocation());
                return null;
            }

            a = getValue(edgeA);
            b = getValue(edgeB);
            c = getValue(edgeC);

            // If any input is not constant the branch is left and null is returned at the end.
            if ((a !=  null) && (b != null) && (c != null)) {

                // Inputs are cast to the method's argument types before the operator is applied; a
                // non-basic argument type leaves that input as it is.
                if (op.getMethod() != null) {
                    SymbolTableFunctionTypeEntry typ = op.getMethod().getType();

                    if ( typ.getArg(0) instanceof  SymbolTableBasicTypeEntry) {
                        a = a.cast(((SymbolTableBasicTypeEntry)typ.getArg(0)).getBasicType());
                    }
                    if ( typ.getArg(1) instanceof  SymbolTableBasicTypeEntry) {
                        b = b.cast(((SymbolTableBasicTypeEntry)typ.getArg(1)).getBasicType());
                    }
                    if ( typ.getArg(2) instanceof  SymbolTableBasicTypeEntry) {
                        c = c.cast(((SymbolTableBasicTypeEntry)typ.getArg(2)).getBasicType());
                    }
                }

                if (opStr.equals("range") ) {
                    // The bounds come from b and c truncated to int through longValue.
                    return a.range((int)b.longValue(),(int)c.longValue());
                } else if (opStr.equals("?:") ) {
                    // Picks b when a is non-zero: condition 0 gives c, condition 5 gives b. The
                    // chosen operand is then cast by _evaluate like any other result.
                    return  a.longValue() != 0 ? b : c;
                }
                // Reached only for a name in threeValueOps without a branch above.
                throw new CuspError("Unknown Operation - '" + opStr + "'");
            }
        } else     if ( twoValueOps.contains(opStr) ) {
            VariantNumber a;
            VariantNumber b;
            if ( edgeCount != 2 ) {
                severe("Incorrect number of edges for " +  opStr + " operation", op.getLocation());
                return null;
            }

            a = getValue(edgeA);
            b = getValue(edgeB);

            if ((a != null) &&  (b != null) ) {

                if (op.getMethod() != null) {
                    SymbolTableFunctionTypeEntry typ = op.getMethod().getType();

                    if ( typ.getArg(0) instanceof  SymbolTableBasicTypeEntry) {
                        a = a.cast(((SymbolTableBasicTypeEntry)typ.getArg(0)).getBasicType());
                    }
                    if ( typ.getArg(1) instanceof  SymbolTableBasicTypeEntry) {
                        b = b.cast(((SymbolTableBasicTypeEntry)typ.getArg(1)).getBasicType());
                    }
                }
                if (opStr.equals("+")) {
                    return a.add(b);
                }
                if (opStr.equals("-")) {
                    return a.sub(b);
                }

                if (opStr.equals("*") ) {
                    return a.mul(b);
                }
                if (opStr.equals("/") ) {
                    return a.div(b);
                }
                if (opStr.equals("%") ) {
                    return a.mod(b);
                }
                if (opStr.equals(">>")) {
                    return a.shr(b);
                }

                if (opStr.equals("<<")) {
                    return a.shl(b);
                }
                if (opStr.equals("&")) {
                    return a.band(b);
                }

                if (opStr.equals("|")) {
                    return a.bor(b);
                }

                if (opStr.equals("^")) {
                    return a.bxor(b);
                }

                if (opStr.equals("<") ) {
                    // Comparisons yield a boolean VariantNumber from compareTo: with a=3 and b=5,
                    // compareTo is negative, so "<" gives true and ">=" gives false.
                    return new VariantNumber(a.compareTo(b)<0);
                }
                if (opStr.equals(">") ) {
                    return new VariantNumber(a.compareTo(b) > 0);
                }
                if (opStr.equals("<=") ) {
                    return new VariantNumber(a.compareTo(b) <= 0 );
                }
                if (opStr.equals(">=") ) {
                    return new VariantNumber(a.compareTo(b) >= 0);
                }
                if (opStr.equals("==") ) {
                    return new VariantNumber(a.compareTo(b) == 0);
                }
                if (opStr.equals("!=") ) {
                    return new VariantNumber(a.compareTo(b) != 0);
                }

                if (opStr.equals("bit") ) {
                    return a.bit(b);
                }

                if (opStr.equals("pow") ) {
                    // Computed in doubles, so pow(2, 10) gives 1024.0. Any narrowing happens in
                    // the result cast in _evaluate.
                    return new VariantNumber( Math.pow(a.doubleValue(), b.doubleValue()));
                }
                if (opStr.equals("concat") ) {
                    return a.concat(b);
                }

                // The comma operator yields its right operand and discards the left: (1, 2) gives
                // 2.
                if (opStr.equals(",")) {
                    return b;
                }



                throw new CuspInternalError("Unknown Operation - '" + opStr + "'");

            }
        } else if ( oneValueOps.contains(opStr)  ) {
            VariantNumber a;
            if ( edgeCount != 1 ) {
                severe("Incorrect number of edges for " +  opStr + " operation", op.getLocation());
                return null;
            }

            a = getValue(edgeA);

            if (a != null) {
                if (op.getMethod() != null) {
                    SymbolTableFunctionTypeEntry typ = op.getMethod().getType();

                    if ( typ.getArg(0) instanceof  SymbolTableBasicTypeEntry) {
                        a = a.cast(((SymbolTableBasicTypeEntry)typ.getArg(0)).getBasicType());
                    }
                }

                // The cast target is the return subtype of the op's method type, not the argument
                // type used for the input cast above.
                if (opStr.equals("cast")) {
                    // Use the value a represents
                    SymbolTableTypeEntry typ =  op.getMethod().getType().getSubType();

                    if ( ! (typ instanceof SymbolTableBasicTypeEntry ) ) {
                        severe("Currently only basic types can be used for Casting", op.getLocation());
                        return null;
                    }

                    // Basic type 0 is a single bit
                    if (((SymbolTableBasicTypeEntry) op.getMethod().getType().getSubType()).getBasicType().getType() == 0) {
                        // A multi-bit non-zero value cast to a single bit becomes true directly
                        // instead of going through cast. Zero, or a value of width 1, still goes
                        // through cast below.
                        if (a.getWidth() > 1) {
                            // This is a range - return true unless it's zero
                            if ( ! a.isZero() ) {
                                return new VariantNumber(true);
                            }
                        }
                    }
                    return a.cast(((SymbolTableBasicTypeEntry) typ).getBasicType());
                }

                if (opStr.equals("(-)")) {
                    return  a.negate();
                }

                if (opStr.equals("~")) {
                    return  a.not();
                }

                if (opStr.equals("!")) {
                    // Logical not: a zero input gives true, any non-zero input such as 5 gives
                    // false.
                    return new VariantNumber(a.isZero());
                }

                // The trigonometric ops take the input as a double and return a double-valued
                // VariantNumber.
                if (opStr.equals("sin")) {
                    return new VariantNumber(Math.sin(a.doubleValue()));
                }
                if (opStr.equals("cos")) {
                    return new VariantNumber(Math.cos(a.doubleValue()));
                }
                if  (opStr.equals("tan") ) {
                    return new VariantNumber(Math.tan(a.doubleValue()));
                }

                throw new CuspInternalError("Unknown Operation - '" + opStr + "'");
            }
        }

        // Input not constant
        return null;
    }

    /**
     * Constant value of an edge: the edge's own constant if set, otherwise
     * the value of a constant variable, otherwise null
     *
     * @param edge - Edge to read
     * @return The constant value, or NULL
     */
    VariantNumber getValue(ICdfgEdge edge) {
        // The variable's value counts only when the variable is constant, and an edge constant set
        // directly on the edge overrides it. evaluateOp sets both to the same value, so folded
        // edges read back consistently.
        VariantNumber val = null;
        if (edge.getValue() != null) {
            if (edge.getValue().isConstant()) {
                val =  edge.getValue().getValue();
            }
        }
        if (edge.getConstantValue() != null) {
            val = edge.getConstantValue();
        }
        return val;
     }

}
