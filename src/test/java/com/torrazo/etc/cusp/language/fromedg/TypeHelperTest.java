/*
 * Builds a minimal CDFG (one module, function, CFG node and statement whose root op assigns to an
 * 8-bit x) and feeds a float variable f into it through two casts made with TypeHelper.makeCast,
 * float to 32-bit integer and then 32-bit to 8-bit. The assertions walk back from the assignment's
 * first input edge. The nearest producer must take a 32-bit argument, the one before it a float,
 * and that one must read f itself, so the pair is never merged into a single float-to-char cast.
 */
package com.torrazo.etc.cusp.language.fromedg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import org.junit.Test;

/**
 * Casts that the passes insert, which are collapsed into fewer casts where the chain allows it.
 */
public class TypeHelperTest
{
    @Test
    public void aFloatToIntegerCastStaysBeforeANarrowingIntegerCast()
    {
        // x = (char)(int)f, with f a float
        CuspFlowState.prepareForRegtest();
        Location loc = new Location("cast.cpp", 1, 1);
        Cdfg cdfg = new Cdfg();
        cdfg.setSymbolTable(new SymbolTable(CuspFlowState.getFuList()));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        // The casts are inserted into this statement, which sits inside a fresh function of a
        // fresh module.
        ICdfgStmt stmt = cdfg.newModule(loc, loc).newFunc(main, main, loc).newCfgNode(loc).newStmt(loc);
        BasicType real = BasicType.create(BasicType.Kind.FLOAT);
        BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
        BasicType int8 = BasicType.create(BasicType.Kind.SINT, 8);
        ICdfgOp assign = stmt.newOp();
        assign.setClangOp(ClangOpKind.ASSIGN);
        assign.setTarget(new CdfgVariable("x", int8));
        stmt.setRootOp(assign);
        CdfgVariable f = new CdfgVariable("f", real);
        // This edge carries f into the assignment and is the edge the first makeCast works on.
        ICdfgEdge edge = new CdfgEdge(f, assign, loc);

        // The inner call's result is passed as the outer call's edge, so the narrowing cast
        // applies to the output of the float cast.
        TypeHelper.makeCast(stmt, TypeHelper.makeCast(stmt, edge, real, int32), int32, int8);
        // After both casts the assignment's input 0 comes from the narrowing op, which must take
        // the 32-bit type (int32 → int8).
        ICdfgOp toChar = assign.getInEdges()[0].getProducer();
        assertEquals(int32, toChar.getMethod().getArgType(0));
        ICdfgOp toInt = toChar.getInEdges()[0].getProducer();
        // A null producer here would mean the 32-bit value is read straight from a variable, so
        // the float cast was folded away.
        assertNotNull("the float-to-integer cast is gone", toInt);
        assertEquals(real, toInt.getMethod().getArgType(0));
        assertSame(f, toInt.getInEdges()[0].getVariable());
    }
}
