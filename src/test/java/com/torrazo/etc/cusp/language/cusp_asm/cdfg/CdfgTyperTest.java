/*
 * Builds by hand one statement whose add op takes a condition edge as its first input and the
 * variables a and b as its next two. It then types the tree with CdfgTyper and checks that the two
 * data inputs still come straight from the variables.
 */
package com.torrazo.etc.cusp.language.cusp_asm.cdfg;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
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
 * Typing an expression tree: each data input is compared with the type the op's method takes.
 */
public class CdfgTyperTest
{
    @Test
    public void conditionInputBeforeTheDataInputsIsNotTakenForThem()
    {
        CuspFlowState.prepareForRegtest();
        Location loc = new Location("typer.cpp", 1, 1);
        BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
        Cdfg cdfg = new Cdfg();
        // The symbol table gets no function-unit list, and no op here is bound to a unit.
        cdfg.setSymbolTable(new SymbolTable(null));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        ICdfgStmt stmt = cdfg.newModule(loc, loc).newFunc(main, main, loc).newCfgNode(loc).newStmt(loc);

        // if (1) a + b, the condition on the op's first input
        ICdfgOp add = stmt.newOp();
        add.setClangOp(ClangOpKind.ADD);
        // Return type first, then the two parameter types: int32 + int32 gives int32, so a and b
        // already match.
        add.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(int32, int32, int32), true, "+"));
        stmt.setRootOp(add);
        // Made before the data edges, this condition edge becomes in-edge 0, and a and b become
        // in-edges 1 and 2, the indices checked below.
        new CdfgEdge(VariantNumber.fromLong(1), add, loc).setKind(ICdfgEdgeKind.TCOND);
        new CdfgEdge(new CdfgVariable("a", int32), add, loc);
        new CdfgEdge(new CdfgVariable("b", int32), add, loc);

        assertTrue(new CdfgTyper(null).applyTypeToTree(add));
        // Both data inputs still have no producing op, as when they were made from the variables.
        assertNull(add.getInEdges()[1].getProducer());
        assertNull(add.getInEdges()[2].getProducer());
    }
}
