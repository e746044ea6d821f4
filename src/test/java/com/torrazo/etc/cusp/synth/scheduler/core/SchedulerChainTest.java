/*
 * Builds one CFG node with a single statement holding three chained additions, each bound to its
 * own test_au adder. It then makes a scheduler block from that node and schedules it with the IMS
 * scheduler. The issue step of every op that comes from a CDFG op is collected. The test checks
 * that exactly the three additions were issued, each after the one it consumes.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerDriver;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The IMS scheduler on a hand-built basic block, driven as CdfgScheduler drives it: a chain of
 * three additions on one-cycle adders is issued one after the other, each once its operand is
 * complete.
 */
public class SchedulerChainTest
{
    /**
     * One add resource, held for one cycle by each + and free again the next cycle.
     */
    private static final String ADDER_XML =
        "<fu typename='test_au'>"
        + "<resource name='add'/>"
        + "<method methodname='+' op='+'><resource name='add' length='1' restartInterval='1'/></method>"
        + "</fu>";

    @Test
    public void dependencyChainIsScheduledInOrder()
    {
        CuspFlowState.prepareForRegtest();
        Location loc = new Location("chain.cpp", 1, 1);
        Cdfg cdfg = new Cdfg();
        // The symbol table gets no function-unit list; the adders are found in fuList and bound to
        // the ops directly.
        cdfg.setSymbolTable(new SymbolTable(null));
        ICdfgModule module = cdfg.newModule(loc, loc);

        FunctionUnitList fuList = new FunctionUnitList();
        fuList.loadUnit(new StringReader(ADDER_XML), "test_au.xml");
        BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);

        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        ICdfgFunc func = module.newFunc(main, main, loc);
        ICfgNode node = func.newCfgNode(loc);
        ICdfgStmt stmt = node.newStmt(loc);

        // ((a + b) + a) + a, built root first as the language phase builds a statement; a and b
        // are live into the block
        CdfgVariable a = new CdfgVariable(new CdfgVariable("a", int32));
        CdfgVariable b = new CdfgVariable(new CdfgVariable("b", int32));
        // a and b are bound to test_au instances of their own, ra and rb, separate from the three
        // adders.
        a.setBoundFU(fuList.findUnit("test_au").instantiate(module, "ra"));
        b.setBoundFU(fuList.findUnit("test_au").instantiate(module, "rb"));
        ICdfgOp[] chain = new ICdfgOp[3];
        // Counting down creates chain[2], the root, first and chain[0], the innermost a + b, last.
        for (int i = 2; i >= 0; i--) {
            // one adder each, so only the data dependencies order the additions
            FunctionUnit adder = fuList.findUnit("test_au").instantiate(module, "adder" + i);
            chain[i] = stmt.newOp();
            chain[i].setLocation(loc);
            chain[i].setClangOp(ClangOpKind.ADD);
            chain[i].setBoundFU(adder);
            chain[i].setMethod(new SymbolTableFunctionEntry(
                CdfgFunctionType.create(int32, int32, int32), true, "+", adder, adder.findMethod("+")));
        }
        stmt.setRootOp(chain[2]);
        // chain[0] takes a and b; each later addition takes the previous result and a.
        node.addLiveInEdge(new CdfgEdge(a, chain[0], loc));
        node.addLiveInEdge(new CdfgEdge(b, chain[0], loc));
        for (int i = 1; i < 3; i++) {
            // The edge from one addition into the next is the dependency that the order checks at
            // the end test.
            new CdfgEdge(chain[i - 1], chain[i], loc);
            node.addLiveInEdge(new CdfgEdge(a, chain[i], loc));
        }

        // Makes the scheduler block for this single node; the modulo test uses makeBasicBlocks
        // over the whole CDFG instead.
        SchedulerBasicBlock bb = SchedulerDriver.makeBasicBlock(node, cdfg);
        Scheduler ims = new Scheduler();
        ims.setOutOfOrder(true);
        ims.setEquivalenyCheck(true);
        ims.setResourceBinding(true);
        assertTrue(ims.schedule(bb));

        ISchedule schedule = ims.getSchedule();
        Map<ICdfgOp, Integer> issued = new HashMap<ICdfgOp, Integer>();
        for (int step = 0; step < schedule.getScheduleLength(); step++) {
            for (ISchedule.ScheduleNode n : schedule.getNodes(step)) {
                // Scheduler ops without a CDFG op are skipped, so only the additions are counted.
                if (n.op.cOp != null) {
                    issued.put(n.op.cOp, step);
                }
            }
        }
        assertEquals(3, issued.size());
        // With one-cycle adders, chain[0] at step 0 allows chain[1] at step 1 or later and
        // chain[2] at step 2 or later.
        assertTrue(issued.get(chain[1]) >= issued.get(chain[0]) + 1);
        assertTrue(issued.get(chain[2]) >= issued.get(chain[1]) + 1);
    }
}
