package com.torrazo.etc.cusp.analysis.controlflow;

import static org.junit.Assert.assertSame;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.io.InputStreamReader;
import java.util.stream.LongStream;

import org.junit.Test;

/**
 * Converting a switch into a tree of compares and dense switches that still sends each value to
 * its case.
 */
public class SwitchConverterTest
{
    private final Location loc = new Location("switch.cpp", 1, 1);

    private static void link(ICfgNode from, ICfgNode to, long[] constants)
    {
        CfgEdge edge = new CfgEdge(from, to, ICfgEdgeKind.CTRLSWITCH, constants);
        from.addOutEdge(edge);
        to.addInEdge(edge);
    }

    /** The constant that a node's op of the kind takes second (through casts), or 0 without one. */
    private static long operand(ICfgNode node, ClangOpKind kind)
    {
        for (ICdfgOp op : node.getStmts()[0].getOps()) {
            if (op.getClangOp() == kind) {
                ICdfgEdge in = op.getInEdges()[1];
                while (in.getConstantValue() == null)
                    in = in.getProducer().getInEdges()[0];
                return in.getConstantValue().longValue();
            }
        }
        return 0;
    }

    /**
     * The case that a value reaches through the compares (value >= key) and the dense switches
     * (value plus the offset added to their index).
     */
    private static ICfgNode route(ICfgNode node, long value)
    {
        while (node != null && (node.getKind() == ICfgNodeKind.SWITCHSPARSE || node.getKind() == ICfgNodeKind.SWITCHDENSE)) {
            boolean sparse = node.getKind() == ICfgNodeKind.SWITCHSPARSE;
            long operand = operand(node, sparse ? ClangOpKind.GTE : ClangOpKind.ADD);
            ICfgNode next = null;
            for (ICfgEdge edge : node.getOutEdges()) {
                if (sparse ? edge.getKind() == (value >= operand ? ICfgEdgeKind.CTRLTRUE : ICfgEdgeKind.CTRLFALSE)
                           : LongStream.of(edge.getConstants()).anyMatch(c -> c == value + operand))
                    next = edge.getConsumer();
            }
            node = next;
        }
        return node;
    }

    /**
     * Converts switch (a), or switch (a & mask) with a mask, on a long long a, with a case for each
     * key and a default; gives the tree's root, the cases' nodes and the default's node.
     */
    private ICfgNode[] convert(Long mask, long... keys)
    {
        CuspFlowState.prepareForRegtest();
        Cdfg cdfg = new Cdfg();
        FunctionUnitList fuList = new FunctionUnitList();
        fuList.loadUnit(new InputStreamReader(getClass().getResourceAsStream("/com/torrazo/etc/tta/fulib/vhd/builtin.xml")), "builtin.xml");
        cdfg.setSymbolTable(new SymbolTable(fuList));
        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        ICdfgFunc func = cdfg.newModule(loc, loc).newFunc(main, main, loc);

        BasicType int64 = BasicType.create(BasicType.Kind.SINT, 64);
        ICfgNode test = func.newCfgNode(loc);
        ICdfgStmt stmt = test.newStmt(loc);
        ICdfgOp switchOp = stmt.newOp();
        switchOp.setClangOp(ClangOpKind.SWITCH_TEST_OP);
        switchOp.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID, int64), true));
        stmt.setRootOp(switchOp);
        if (mask == null) {
            new CdfgEdge(new CdfgVariable("a", int64), switchOp, loc);
        } else {
            ICdfgOp and = stmt.newOp();
            and.setClangOp(ClangOpKind.BAND);
            new CdfgEdge(new CdfgVariable("a", int64), and, loc);
            new CdfgEdge(VariantNumber.fromLong(mask), and, loc);
            new CdfgEdge(and, switchOp, ICdfgEdgeKind.TDATA);
        }
        ICfgNode[] nodes = new ICfgNode[keys.length + 2];
        for (int i = 0; i <= keys.length; i++) {
            nodes[i + 1] = func.newCfgNode(loc);
            link(test, nodes[i + 1], i < keys.length ? new long[] { keys[i] } : null);
        }
        func.computeLoopNestForest();

        new SwitchConverter().runPass(cdfg);
        nodes[0] = test.getOutEdges()[0].getConsumer();
        return nodes;
    }

    @Test
    public void switchOnA64BitSignedValueSendsEachValueToItsCase()
    {
        // switch (a) { case 2: ...; default: ... }, whose range starts at the lowest long
        ICfgNode[] nodes = convert(null, 2);
        assertSame(nodes[1], route(nodes[0], 2));
        for (long value : new long[] { Long.MIN_VALUE, -3, -1, 0, 1, 3, Long.MAX_VALUE })
            assertSame(nodes[2], route(nodes[0], value));

        // switch (a & -4) { case -8: ...; case 4: ...; default: ... }, whose index drops the two
        // low bits that are known zero
        nodes = convert(-4L, -8, 4);
        assertSame(nodes[1], route(nodes[0], -8L >>> 2));
        assertSame(nodes[2], route(nodes[0], 4L >>> 2));
        for (long value : new long[] { Long.MIN_VALUE, -12, -4, 0, 8 })
            assertSame(nodes[3], route(nodes[0], value >>> 2));
    }
}
