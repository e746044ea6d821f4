/*
 * Checks the live-out sets across a join with a phi. Two blocks, left and right, flow into join,
 * which holds j = phi(v, w) and flows into after, which reads v again. The op helper makes each op
 * the root of its own statement, with the variable it writes and the variables it reads as
 * in-edges, and link registers an ALWAYS edge on both of its nodes. DataFlowAnalyser.analyse runs
 * on the function, and the test reads each block's live-out variables from the result.
 */
package com.torrazo.etc.cusp.analysis.valuenumbering;

import static org.junit.Assert.assertTrue;

import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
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

import org.junit.Test;

/**
 * The live-out sets that the liveness analysis gives a function's blocks.
 */
public class DataFlowAnalyserTest
{
    private final Location loc = new Location("live.cpp", 1, 1);
    private final BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);

    private static void link(ICfgNode from, ICfgNode to)
    {
        // The edge is added to the out-edges of from and the in-edges of to, so the analysis finds
        // it walking in either direction.
        CfgEdge edge = new CfgEdge(from, to, ICfgEdgeKind.ALWAYS);
        from.addOutEdge(edge);
        to.addInEdge(edge);
    }

    private ICdfgOp op(ICfgNode node, ClangOpKind kind, CdfgVariable target, CdfgVariable... reads)
    {
        ICdfgStmt stmt = node.newStmt(loc);
        ICdfgOp op = stmt.newOp();
        op.setClangOp(kind);
        op.setTarget(target);
        stmt.setRootOp(op);
        // The reads become in-edges in argument order, so the phi's operands are v then w.
        for (CdfgVariable read : reads)
            new CdfgEdge(read, op, loc);
        return op;
    }

    @Test
    public void variableOfAPhiThatIsAlsoLiveOutIsLiveOutOfEveryPredecessor()
    {
        // Runs before any CDFG object is built, so the test starts from the flow state prepared
        // for regression tests.
        CuspFlowState.prepareForRegtest();
        Cdfg cdfg = new Cdfg();
        cdfg.setSymbolTable(new SymbolTable(null));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        ICdfgFunc func = cdfg.newModule(loc, loc).newFunc(main, main, loc);

        // two blocks join in j = phi(v, w); the block after the join reads v again
        CdfgVariable v = new CdfgVariable("v", int32);
        CdfgVariable w = new CdfgVariable("w", int32);
        ICfgNode left = func.newCfgNode(loc);
        ICfgNode right = func.newCfgNode(loc);
        ICfgNode join = func.newCfgNode(loc);
        ICfgNode after = func.newCfgNode(loc);
        // left and right have no predecessors; the graph is only the diamond's lower half and its
        // successor.
        link(left, join);
        link(right, join);
        link(join, after);
        op(join, ClangOpKind.PHI, new CdfgVariable("j", int32), v, w);
        // This second read of v, after the join, keeps v live out of join apart from the phi.
        op(after, ClangOpKind.ASSIGN, new CdfgVariable("x", int32), v);

        // Since v is live out of join, it must also be live out of each predecessor, and not only
        // of the one the phi takes it from.
        DataFlowAnalyser.Information dfa = DataFlowAnalyser.analyse(func);
        assertTrue(dfa.nodes.get(join).liveOutVariables.contains(v));
        assertTrue(dfa.nodes.get(left).liveOutVariables.contains(v));
        assertTrue(dfa.nodes.get(right).liveOutVariables.contains(v));
    }
}
