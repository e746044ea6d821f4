/*
 * Tests the constant folding and arithmetic simplification passes on statements built by hand. It
 * also tests the evaluator's static rules and the XML extractor. Before each test, makeNode resets
 * the flow state and builds a fresh CDFG with one module whose void main function has a single CFG
 * node, and every test adds its statements to that node. The op helper gives each new op the
 * shared location, its kind, the int32 binary method and its operand edges. The tests then run a
 * pass over the whole CDFG, or call ConstEvaluator statically, and check the ops, edges and values
 * left behind.
 */
package com.torrazo.etc.cusp.analysis.consteval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

/**
 * The constant evaluation passes on hand-built CDFG statements (built as the language phase
 * builds them: root op first, operands on TDATA edges) and the rules they evaluate by.
 */
public class ConstEvalTest
{
    /**
     * One location, given to every op and edge the tests create.
     */
    private final Location loc = new Location("consts.cpp", 1, 1);
    private final BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
    /**
     * A method taking two int32 values and giving an int32; op attaches it to every op so the
     * evaluator works at 32 bits, and a test that needs another width replaces it, as the uint8
     * add does.
     */
    private final SymbolTableFunctionEntry intOp =
        new SymbolTableFunctionEntry(CdfgFunctionType.create(int32, int32, int32), true, "op");
    /**
     * Rebuilt by makeNode before each test, so no statement carries over from one test to the
     * next.
     */
    private Cdfg cdfg;
    private ICfgNode node;

    @Before
    public void makeNode()
    {
        // Runs before any CDFG object is built, so each test starts from the flow state prepared
        // for regression tests.
        CuspFlowState.prepareForRegtest();
        cdfg = new Cdfg();
        // The symbol table gets no function unit list; none of these tests needs one.
        cdfg.setSymbolTable(new SymbolTable(null));
        ICdfgModule module = cdfg.newModule(loc, loc);
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        // The only CFG node of main; every statement in these tests is created in it.
        node = module.newFunc(main, main, loc).newCfgNode(loc);
    }

    /**
     * Creates an op in the statement and gives it one in-edge per operand, in argument order; the
     * tests rely on that order when they read getInEdges()[0].
     */
    private ICdfgOp op(ICdfgStmt stmt, ClangOpKind kind, Object... operands)
    {
        ICdfgOp op = stmt.newOp();
        op.setLocation(loc);
        op.setClangOp(kind);
        op.setMethod(intOp);
        for (Object operand : operands) {
            // Only a boxed Long becomes a constant, so callers must write 1L rather than 1: an
            // Integer is not a Long and fails the cast to ICdfgValue with a ClassCastException.
            new CdfgEdge(operand instanceof Long ? VariantNumber.fromLong((Long) operand)
                : (com.torrazo.etc.cusp.cdfg.core.ICdfgValue) operand, op, loc);
        }
        return op;
    }

    @Test
    public void nestedConstantExpressionFoldsIntoItsAssignment()
    {
        // x = (1 + 2) * 3
        ICdfgStmt stmt = node.newStmt(loc);
        // The assign gets no operands here; its single data input is the edge from mult added
        // below.
        ICdfgOp assign = op(stmt, ClangOpKind.ASSIGN);
        assign.setTarget(new CdfgVariable("x", int32));
        stmt.setRootOp(assign);
        // mult's operands are the ADD op first and the constant 3 second, so folding gives (1 + 2)
        // * 3 = 9.
        ICdfgOp mult = op(stmt, ClangOpKind.MULT);
        new CdfgEdge(mult, assign, loc);
        new CdfgEdge(op(stmt, ClangOpKind.ADD, 1L, 2L), mult, loc);
        new CdfgEdge(VariantNumber.fromLong(3), mult, loc);

        // runPass reports true because it folded something; the second run below finds nothing
        // left to fold and reports false.
        assertTrue(new ConstEvaluator().runPass(cdfg));
        // Both folded ops are removed from the statement, leaving only the root assign.
        assertArrayEquals(new ICdfgOp[] { assign }, stmt.getOps());
        // The assign's input is now a constant edge with no producing op, holding 9.
        assertNull(assign.getInEdges()[0].getProducer());
        assertEquals(9, assign.getInEdges()[0].getConstantValue().longValue());
        assertFalse(new ConstEvaluator().runPass(cdfg));
    }

    @Test
    public void operationsEvaluateByTheirTypesAndCSemantics()
    {
        ICdfgStmt stmt = node.newStmt(loc);
        BasicType uint8 = BasicType.create(BasicType.Kind.UINT, 8);
        // 200 + 100 is 300, which in the uint8 method set below wraps to 300 - 256 = 44.
        ICdfgOp add8 = op(stmt, ClangOpKind.ADD, 200L, 100L);
        add8.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(uint8, uint8, uint8), true, "+"));
        assertEquals(44, ConstEvaluator.getValueOfOp(add8).longValue());

        // A context op with no method, passed to the static evaluate calls that give their kind
        // and operands explicitly.
        ICdfgOp any = op(stmt, ClangOpKind.MOD);
        any.setMethod(null);
        // Division truncates toward zero as in C: -7 / 2 is -3, so -7 % 2 is -7 + 6 = -1, and 7 /
        // -2 is -3, so 7 % -2 is 7 - 6 = 1.
        assertEquals(-1, ConstEvaluator.evaluate(any, ClangOpKind.MOD, vn(-7, 2)).longValue());
        assertEquals(1, ConstEvaluator.evaluate(any, ClangOpKind.MOD, vn(7, -2)).longValue());
        // Division by zero and an unknown (null) operand both give null, meaning the op is left
        // unfolded.
        assertNull(ConstEvaluator.evaluate(any, ClangOpKind.DIV, vn(7, 0)));
        assertNull(ConstEvaluator.evaluate(any, ClangOpKind.ADD, new VariantNumber[] { null, VariantNumber.fromLong(1) }));
        // An assignment is not an operation the evaluator folds.
        assertFalse(ConstEvaluator.canEvaluate(ClangOpKind.ASSIGN));
        // a double cast to an int drops its fraction toward zero: (int) -2.7 is -2
        ICdfgOp cast = op(stmt, ClangOpKind.CAST_SILENT);
        cast.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(int32, BasicType.create(BasicType.Kind.DOUBLE, 64)), true, "int"));
        assertEquals(-2, ConstEvaluator.evaluate(cast, ClangOpKind.CAST_SILENT, new VariantNumber[] { VariantNumber.fromDouble(-2.7) }).longValue());
        // bitwise ops on fixed-point values keep the fraction bits: 0.5 & 0.5 is 0.5
        VariantNumber half = VariantNumber.fromFixed(1, 1);
        assertEquals(0.5, ConstEvaluator.evaluate(any, ClangOpKind.BAND, new VariantNumber[] { half, half }).doubleValue(), 0);

        // a predicated op is not folded even with constant operands
        ICdfgOp predicated = op(stmt, ClangOpKind.ADD, 1L, 2L);
        // Turning this extra constant edge into a TCOND edge predicates the op.
        new CdfgEdge(VariantNumber.fromLong(1), predicated, loc).setKind(ICdfgEdgeKind.TCOND);
        assertNull(ConstEvaluator.getValueOfOp(predicated));

        // automatic parameters of FU arrays hold one comma separated field per element (a number
        // if it reads as one), and the '#' in the names of an FU array's interfaces stands for the
        // element's index
        VariantNumber[] fields = { VariantNumber.fromStringConstant("4,8,16"), VariantNumber.fromLong(1) };
        // The index counts from 0, so index 1 picks the second field, 8.
        assertEquals(8, ConstEvaluator.evaluate(any, ClangOpKind.SUBSTRING, fields).longValue());
        VariantNumber[] name = { VariantNumber.fromStringConstant("fifo_#_rd"), VariantNumber.fromLong(2), VariantNumber.fromLong(3) };
        // Only the second operand, 2, shows in the resulting name.
        assertEquals("fifo_2_rd", ConstEvaluator.evaluate(any, ClangOpKind.PROCESS_FU_SUFFIX, name).stringValue());
    }

    /**
     * Two long operands, as the evaluate calls take them.
     */
    private static VariantNumber[] vn(long a, long b)
    {
        return new VariantNumber[] { VariantNumber.fromLong(a), VariantNumber.fromLong(b) };
    }

    @Test
    public void identityOperandIsRemoved()
    {
        // One variable read by both statements.
        CdfgVariable x = new CdfgVariable("x", int32);
        ICdfgOp[] assigns = new ICdfgOp[2];
        ICdfgOp[] arith = new ICdfgOp[2];
        // y = 0 + x becomes y = x; z = 0 - x stays
        ClangOpKind[] kinds = { ClangOpKind.ADD, ClangOpKind.SUB };
        // Each iteration builds its own statement in the node: one with ADD and one with SUB, each
        // with 0 as the first operand and x as the second.
        for (int i = 0; i < 2; i++) {
            ICdfgStmt stmt = node.newStmt(loc);
            assigns[i] = op(stmt, ClangOpKind.ASSIGN);
            assigns[i].setTarget(new CdfgVariable("y" + i, int32));
            stmt.setRootOp(assigns[i]);
            arith[i] = op(stmt, kinds[i], 0L, x);
            new CdfgEdge(arith[i], assigns[i], loc);
        }

        // Reports true because the first statement changed.
        assertTrue(new ArithmeticSimplification().runPass(cdfg));
        // The ADD op is gone, leaving only the assign.
        assertArrayEquals(new ICdfgOp[] { assigns[0] }, assigns[0].getStmt().getOps());
        assertNull(assigns[0].getInEdges()[0].getProducer());
        // The assign now reads x directly through an edge without a producer.
        assertSame(x, assigns[0].getInEdges()[0].getOriginalVariable());
        // 0 - x is not x, so the SUB op is still the assign's producer.
        assertSame(arith[1], assigns[1].getInEdges()[0].getProducer());
    }

    @Test
    public void extractFromXmlReadsTheSelectedNode() throws Exception
    {
        // A real file, because extract reads the XML from the path given as its first operand.
        File xml = File.createTempFile("coefs", ".xml");
        xml.deleteOnExit();
        FileWriter w = new FileWriter(xml);
        w.write("<filter><name>fir</name><coef>3</coef><coef> 7 </coef></filter>");
        w.close();
        VariantNumber file = VariantNumber.fromStringConstant(xml.getPath());

        // //coef selects both coef elements, and index 1 picks the second, whose text " 7 " still
        // reads as the number 7.
        assertEquals(7, ExtractFromXml.extract(file, VariantNumber.fromStringConstant("//coef"), VariantNumber.fromLong(1)).longValue());
        // Text that does not read as a number comes back as a string.
        assertEquals("fir", ExtractFromXml.extract(file, VariantNumber.fromStringConstant("/filter/name"), VariantNumber.fromLong(0)).stringValue());
        try {
            // With two coef elements, index 2 selects nothing, which must end in a CuspError.
            ExtractFromXml.extract(file, VariantNumber.fromStringConstant("//coef"), VariantNumber.fromLong(2));
            fail("missing node accepted");
        } catch (CuspError e) {
            // expected
        }
    }
}
