/*
 * Builds small functions directly through the CDFG model and checks two edits. collapseOp removes
 * an op from its statement and reconnects its edges, and CdfgLoop.copy maps a loop onto copied CFG
 * nodes. The @Before method makes a fresh function for each test, so no nodes carry over between
 * tests. op() and link() shorten making an op of a given kind and joining two CFG nodes with an
 * ALWAYS edge.
 */
package com.torrazo.etc.cusp.cdfg.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;

/**
 * The CDFG model's edits that the flow's passes make: collapsing an op out of its statement and
 * copying a loop onto copied nodes.
 */
public class CdfgModelTest
{
    /**
     * Every node, statement and edge shares this location, and every variable has the 32-bit
     * signed type.
     */
    private final Location loc = new Location("model.cpp", 1, 1);
    private final BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
    private ICdfgFunc func;

    @Before
    public void makeFunc()
    {
        CuspFlowState.prepareForRegtest();
        Cdfg cdfg = new Cdfg();
        cdfg.setSymbolTable(new SymbolTable(null));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        func = cdfg.newModule(loc, loc).newFunc(main, main, loc);
    }

    /**
     * Only the kind is set here; the caller decides root, target and edges.
     */
    private ICdfgOp op(ICdfgStmt stmt, ClangOpKind kind)
    {
        ICdfgOp op = stmt.newOp();
        op.setClangOp(kind);
        return op;
    }

    @Test
    public void collapsedOpHandsItsSequenceEdgesToItsProducer()
    {
        // two volatile reads, then x = (int)(a + b) ordered after both
        ICfgNode node = func.newCfgNode(loc);
        ICdfgStmt reads = node.newStmt(loc);
        ICdfgOp read1 = op(reads, ClangOpKind.VOLATILE_READ);
        ICdfgOp read2 = op(reads, ClangOpKind.VOLATILE_READ);
        ICdfgStmt stmt = node.newStmt(loc);
        ICdfgOp assign = op(stmt, ClangOpKind.ASSIGN);
        assign.setTarget(new CdfgVariable("x", int32));
        stmt.setRootOp(assign);
        ICdfgOp cast = op(stmt, ClangOpKind.CAST_SILENT);
        ICdfgOp add = op(stmt, ClangOpKind.ADD);
        new CdfgEdge(new CdfgVariable("a", int32), add, loc);
        new CdfgEdge(new CdfgVariable("b", int32), add, loc);
        new CdfgEdge(add, cast, ICdfgEdgeKind.TDATA);
        new CdfgEdge(read1, cast, ICdfgEdgeKind.SEQ);
        new CdfgEdge(read2, cast, ICdfgEdgeKind.SEQ);
        new CdfgEdge(cast, assign, ICdfgEdgeKind.TDATA);

        // The cast sits between add and assign, so collapsing it must route add straight into
        // assign and move the cast's two SEQ in-edges onto add.
        stmt.collapseOp(cast);
        assertSame(add, assign.getInEdges()[0].getProducer());
        ICdfgEdge[] in = add.getInEdges();
        // Four in-edges on add: the two data inputs a and b first, then the two sequence edges
        // taken over from the cast.
        assertEquals(4, in.length);
        // The reads are compared as a set, so the test does not fix which of them comes third and
        // which fourth.
        assertEquals(new HashSet<ICdfgOp>(Arrays.asList(read1, read2)),
            new HashSet<ICdfgOp>(Arrays.asList(in[2].getProducer(), in[3].getProducer())));
    }

    @Test
    public void collapsedRootFedFromAnotherStatementLeavesTheRootToThisStatement()
    {
        // t = a + b; then a root cast reading the sum straight, ordered after a volatile read
        ICfgNode node = func.newCfgNode(loc);
        ICdfgStmt sum = node.newStmt(loc);
        ICdfgOp add = op(sum, ClangOpKind.ADD);
        add.setTarget(new CdfgVariable("t", int32));
        new CdfgEdge(new CdfgVariable("a", int32), add, loc);
        new CdfgEdge(new CdfgVariable("b", int32), add, loc);
        ICdfgStmt stmt = node.newStmt(loc);
        ICdfgOp cast = op(stmt, ClangOpKind.CAST_SILENT);
        cast.setTarget(new CdfgVariable("x", int32));
        ICdfgOp read = op(stmt, ClangOpKind.VOLATILE_READ);
        stmt.setRootOp(cast);
        new CdfgEdge(add, cast, ICdfgEdgeKind.TDATA);
        new CdfgEdge(read, cast, ICdfgEdgeKind.SEQ);

        // Here the collapsed cast is the root and its data comes from add in another statement, so
        // read is left as the statement's only op and becomes its root.
        stmt.collapseOp(cast);
        assertArrayEquals(new ICdfgOp[] { read }, stmt.getOps());
        assertSame(read, stmt.getRootOp());
        // The sequence edge read to cast now runs read to add.
        assertSame(add, read.getOutEdges()[0].getConsumer());
    }

    /**
     * The same edge is registered on both ends, as out-edge of from and in-edge of to.
     */
    private void link(ICfgNode from, ICfgNode to)
    {
        CfgEdge edge = new CfgEdge(from, to, ICfgEdgeKind.ALWAYS);
        from.addOutEdge(edge);
        to.addInEdge(edge);
    }

    @Test
    public void copyOfOneNodeLoopHoldsItsNodeOnce()
    {
        // do { ... } while (...) in one node, and its copy as the unroller makes it
        ICfgNode[] body = new ICfgNode[2];
        // Both nodes get the same shape, a self-loop plus an exit to a new node, so body[1] can
        // serve as the copy of body[0].
        for (int i = 0; i < 2; i++) {
            body[i] = func.newCfgNode(loc);
            link(body[i], body[i]);
            link(body[i], func.newCfgNode(loc));
        }
        CdfgLoop loop = new CdfgLoop(new LinkedList<ICfgNode>(Arrays.asList(body[0])));

        // The map sends body[0] to body[1]; a node that is its own loop must show up once in the
        // copy's node list and also be its control node.
        CdfgLoop copy = (CdfgLoop) CdfgLoop.copy(loop, Collections.singletonMap(body[0], body[1]));
        // Comparing with a one-element list checks that body[1] is there and not listed twice.
        assertEquals(Arrays.asList(body[1]), new ArrayList<ICfgNode>(copy.getLoopNodes()));
        assertSame(body[1], copy.getCtrlNode());
    }
}
