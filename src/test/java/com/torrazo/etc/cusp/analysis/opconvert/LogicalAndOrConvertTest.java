/*
 * Checks that LogicalAndOrConvert turns a short-circuit && or || into a bitwise op only when
 * skipping its second operand would change nothing. Each case is b = a OP second, built in its own
 * CFG node of a fresh main function. The op helper creates the second operand, reading t, and
 * logical wires it under the logical op, which feeds the assign. The pass runs once over the whole
 * CDFG, and the test reads back each logical op's kind.
 */
package com.torrazo.etc.cusp.analysis.opconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import org.junit.Before;
import org.junit.Test;

/**
 * The conversion of && and || into bitwise operators, which evaluate both operands: only a second
 * operand without side effects allows it.
 */
public class LogicalAndOrConvertTest
{
    private final Location loc = new Location("logic.cpp", 1, 1);
    private final BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
    private Cdfg cdfg;
    private ICdfgFunc func;

    @Before
    public void makeFunc()
    {
        // Runs before any CDFG object is built, so each test starts from the flow state prepared
        // for regression tests.
        CuspFlowState.prepareForRegtest();
        cdfg = new Cdfg();
        // The symbol table gets no function unit list; the pass here only inspects op kinds and
        // methods.
        cdfg.setSymbolTable(new SymbolTable(null));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        func = cdfg.newModule(loc, loc).newFunc(main, main, loc);
    }

    /** An op of the statement reading t. */
    private ICdfgOp op(ICdfgStmt stmt, ClangOpKind kind)
    {
        // Must be created before logical is called, which takes it as the logical op's second
        // operand.
        ICdfgOp op = stmt.newOp();
        op.setClangOp(kind);
        // Each call makes a new variable named t; the ops only need something to read.
        new CdfgEdge(new CdfgVariable("t", int32), op, loc);
        return op;
    }

    /** The statement's b = a kind second, giving the logical op. */
    private ICdfgOp logical(ICdfgStmt stmt, ClangOpKind kind, ICdfgOp second)
    {
        ICdfgOp assign = stmt.newOp();
        assign.setClangOp(ClangOpKind.ASSIGN);
        assign.setTarget(new CdfgVariable("b", int32));
        // The assign is the statement's root, and the logical op feeds it.
        stmt.setRootOp(assign);
        ICdfgOp logical = stmt.newOp();
        logical.setClangOp(kind);
        // The order of the edges gives the operand order: a is first and the helper-built op is
        // second, the operand that short-circuiting may skip.
        new CdfgEdge(new CdfgVariable("a", int32), logical, loc);
        new CdfgEdge(second, logical, ICdfgEdgeKind.TDATA);
        new CdfgEdge(logical, assign, ICdfgEdgeKind.TDATA);
        return logical;
    }

    @Test
    public void onlyASecondOperandWithoutSideEffectsGivesUpItsShortCircuit()
    {
        // b = a && t > 3 becomes a bitwise and
        ICdfgStmt pure = func.newCfgNode(loc).newStmt(loc);
        // A comparison only reads t, so evaluating it always is harmless.
        ICdfgOp and = logical(pure, ClangOpKind.LAND, op(pure, ClangOpKind.GT));
        // b = a && t++ and b = a || check(t), a call of the module's own function, keep theirs
        ICdfgStmt increment = func.newCfgNode(loc).newStmt(loc);
        // A post-increment writes t, so running it when a is false would change the program.
        ICdfgOp andIncrement = logical(increment, ClangOpKind.LAND, op(increment, ClangOpKind.INCREMENT_POST));
        ICdfgStmt call = func.newCfgNode(loc).newStmt(loc);
        ICdfgOp check = op(call, ClangOpKind.FUNC_CALL);
        check.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.BOOL, int32), false, "check"));
        ICdfgOp orCall = logical(call, ClangOpKind.LOR, check);

        // Reports true because the pure statement was converted.
        assertTrue(new LogicalAndOrConvert().runPass(cdfg));
        assertEquals(ClangOpKind.BAND, and.getClangOp());
        assertEquals(ClangOpKind.LAND, andIncrement.getClangOp());
        assertEquals(ClangOpKind.LOR, orCall.getClangOp());
    }
}
