/*
 * Builds by hand a one-block loop in SSA form, with its function units loaded from the inline XML
 * descriptions. It runs LoopGenerator and ModuloPrepare over it and hands the loop body's
 * scheduler block to the ILP scheduler in modulo mode. loopBlock must run first in each test,
 * because it sets the fields body, add and cmp that the checks then use to find ops in the
 * schedule. The first test checks the reached interval, every dependency between CDFG ops and the
 * ALU sharing; the second checks that the memory variant schedules at the same interval.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.etc.cusp.analysis.controlflow.LoopGenerator;
import com.torrazo.etc.cusp.analysis.controlflow.ModuloPrepare;
import com.torrazo.etc.cusp.cdfg.core.Cdfg;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgThread;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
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
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IScheduler;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The ILP scheduler (through lp_solve) on a modulo loop with a target initiation interval:
 * do { x = x + s; } while (x != n) in SSA form, the add and the compare sharing one ALU.
 */
public class ILPSchedulerModuloTest
{
    /**
     * Prefix joined with a rule name, such as type_void, to make each typeRule attribute below.
     */
    private static final String TYPING = "com.torrazo.etc.cusp.functionunit.TypingRules?";

    private static final String BUILTIN_XML =
        "<fu typename='_BUILTIN'>"
        + "<method methodname='@modulobarrier' op='@modulobarrier' typeRule='" + TYPING + "type_void'/>"
        + "</fu>";

    private static final String PC_XML =
        "<fu typename='test_pc' class='pc'>"
        + "<param paramname='LATENCY' required='false' default='1'/>"
        + "<resource name='pc'/>"
        + "<method methodname='@goto_if' op='@goto_if' typeRule='" + TYPING + "type_sink'>"
        + "<param paramname='cond'/><resource name='pc' length='1' restartInterval='1'/></method>"
        + "<method methodname='@goto' op='@goto' typeRule='" + TYPING + "type_void'>"
        + "<resource name='pc' length='1' restartInterval='1'/></method>"
        + "</fu>";

    /**
     * One alu resource serves both + and !=, each holding it for one cycle, so the add and the
     * compare compete for it.
     */
    private static final String ALU_XML =
        "<fu typename='test_alu'>"
        + "<resource name='alu'/>"
        + "<method methodname='+' op='+'><resource name='alu' length='1' restartInterval='1'/></method>"
        + "<method methodname='!=' op='!='><resource name='alu' length='1' restartInterval='1'/></method>"
        + "</fu>";

    /**
     * A unit with no methods, instantiated only to bind x, s and n to registers.
     */
    private static final String REG_XML = "<fu typename='test_reg'/>";

    /**
     * A memory whose only port is one read-write port, which each [ read holds for one cycle, so
     * the two reads of the memory variant compete for it.
     */
    private static final String MEM_XML =
        "<fu typename='test_mem' class='mem'>"
        + "<param paramname='READ_PORTS' kind='integer' required='never' default='0'/>"
        + "<param paramname='WRITE_PORTS' kind='integer' required='never' default='0'/>"
        + "<param paramname='READ_WRITE_PORTS' kind='integer' required='never' default='1'/>"
        + "<resource name='port'/>"
        + "<method methodname='[' op='['><resource name='port' length='1' restartInterval='1'/></method>"
        + "</fu>";

    /**
     * The initiation interval asked for: stored on the loop body as its modulo target and checked
     * against getModVal.
     */
    private static final int TARGET = 4;

    /**
     * Set by loopBlock so the tests can find the body node and the scheduler ops made from the add
     * and the compare.
     */
    private ICfgNode body;
    private ICdfgOp add;
    private ICdfgOp cmp;

    @Test
    public void moduloLoopMeetsTargetAndDependencies()
    {
        SchedulerBasicBlock bb = loopBlock(false);
        assertEquals(ICfgNodeKind.MODULO_LOOP, body.getKind());
        assertNotNull(bb);

        // as CdfgScheduler sets up the ILP scheduler for a modulo loop with a target
        IScheduler ilp = new ILPScheduler();
        ilp.setMIICalc(true);
        // The target comes from the attribute loopBlock set, so it equals TARGET.
        ilp.setModuloTarget(bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET));
        ilp.setModuloSchedule(true);
        assertTrue(ilp.schedule(bb));
        assertEquals(TARGET, ilp.getModVal());

        ISchedule schedule = ilp.getSchedule();
        // Maps each scheduler op to the step it is issued in, so dependencies can be compared by
        // step.
        Map<SchedulerOp, Integer> issued = new HashMap<SchedulerOp, Integer>();
        for (int step = 0; step < schedule.getScheduleLength(); step++) {
            for (SchedulerOp op : schedule.getIssuedOps(step)) {
                issued.put(op, step);
            }
        }
        // every dependency inside the block holds, loop-carried ones TARGET cycles later
        int checked = 0;
        for (SchedulerInstruction inst : bb.instructions) {
            for (SchedulerOp op : inst.ops) {
                for (SchedulerEdge e : op.outEdges) {
                    // Only edges with a consumer and with CDFG ops on both ends are checked; ops
                    // without a cOp are skipped.
                    if (e.cons != null && e.cons.cOp != null && op.cOp != null) {
                        assertTrue(e.prod.string + " -> " + e.cons.string,
                            issued.get(e.cons) >= issued.get(op) + e.minIniDist - e.maxIterDist * TARGET);
                        checked++;
                    }
                }
            }
        }
        // The number of checked edges in this block; a change to the built graph or to the edges
        // the driver makes changes it.
        assertEquals(4, checked);
        // the add and the compare share the ALU, so they sit in different modulo slots
        SchedulerOp addOp = find(bb, add);
        SchedulerOp cmpOp = find(bb, cmp);
        // The compare reads the add's result, so it follows the one-cycle add by at least one
        // step.
        assertTrue(issued.get(cmpOp) >= issued.get(addOp) + 1);
        // Equal steps modulo TARGET would put both on the one ALU in the same cycle of overlapping
        // iterations; for example, steps 1 and 5 share slot 1.
        assertTrue(issued.get(addOp) % TARGET != issued.get(cmpOp) % TARGET);
    }

    @Test
    public void twoReadsOfAMemoryWithOneReadWritePortAreScheduled()
    {
        // s = m[0] and n = m[1] share the memory's one read-write port, the memory having no
        // separate read or write ports
        SchedulerBasicBlock bb = loopBlock(true);
        // The target is set directly here instead of read from the attribute; both are TARGET.
        IScheduler ilp = new ILPScheduler();
        ilp.setMIICalc(true);
        ilp.setModuloTarget(TARGET);
        ilp.setModuloSchedule(true);
        assertTrue(ilp.schedule(bb));
        assertEquals(TARGET, ilp.getModVal());
    }

    /**
     * The loop's block, made ready for scheduling; s and n are registers that flow through the
     * block, or with fromMemory the reads m[0] and m[1] of a memory test_mem.
     */
    private SchedulerBasicBlock loopBlock(boolean fromMemory)
    {
        CuspFlowState.prepareForRegtest();
        Location loc = new Location("loop.cpp", 1, 1);
        FunctionUnitList fuList = new FunctionUnitList();
        // All five units are loaded into one list, which the symbol table and the instantiations
        // below draw from.
        for (String xml : new String[] { BUILTIN_XML, PC_XML, ALU_XML, REG_XML, MEM_XML }) {
            fuList.loadUnit(new StringReader(xml), "test.xml");
        }
        Cdfg cdfg = new Cdfg();
        cdfg.setSymbolTable(new SymbolTable(fuList));
        ICdfgModule module = cdfg.newModule(loc, loc);
        BasicType int32 = BasicType.create(BasicType.Kind.SINT, 32);
        // One ALU instance is bound to both the add and the compare; x_reg holds every version of
        // x.
        FunctionUnit alu = fuList.findUnit("test_alu").instantiate(module, "alu");
        FunctionUnit reg = fuList.findUnit("test_reg").instantiate(module, "x_reg");

        SymbolTableFunctionEntry main = new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID), false, "main");
        ICdfgFunc func = module.newFunc(main, main, loc);
        CdfgThread thread = new CdfgThread("main", false);
        thread.setPc(fuList.findUnit("test_pc").instantiate(module, "pc"));
        thread.addOverlay(func);
        func.setThread(thread);
        module.addThread(thread);

        // entry -> body, body loops to itself while true and leaves for exit
        ICfgNode entry = func.newCfgNode(loc);
        body = func.newCfgNode(loc);
        ICfgNode exit = func.newCfgNode(loc);
        link(entry, body, ICfgEdgeKind.ALWAYS);
        link(body, body, ICfgEdgeKind.CTRLTRUE);
        link(body, exit, ICfgEdgeKind.CTRLFALSE);
        // Marks the body for modulo scheduling with target TARGET; after the passes below it is a
        // MODULO_LOOP, as the first test asserts.
        body.setAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED, ICfgNodeAttributes.ATTR_MOD_SCHED_ON);
        body.setAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET, TARGET);

        // x_0 = phi(x_in, x_1) heads the body, as SSABuilder places it; s and n flow through
        CdfgVariable x = new CdfgVariable("x", int32);
        // Three variables made from x for its versions, all bound to x_reg below.
        CdfgVariable xIn = new CdfgVariable(x);
        CdfgVariable x0 = new CdfgVariable(x);
        CdfgVariable x1 = new CdfgVariable(x);
        for (CdfgVariable v : new CdfgVariable[] { xIn, x0, x1 }) {
            v.setBoundFU(reg);
        }
        CdfgVariable s = new CdfgVariable(new CdfgVariable("s", int32));
        CdfgVariable n = new CdfgVariable(new CdfgVariable("n", int32));
        FunctionUnit mem = fromMemory ? fuList.findUnit("test_mem").instantiate(module, "m") : null;
        if (!fromMemory) {
            s.setBoundFU(fuList.findUnit("test_reg").instantiate(module, "s_reg"));
            n.setBoundFU(fuList.findUnit("test_reg").instantiate(module, "n_reg"));
            for (CdfgVariable v : new CdfgVariable[] { s, n }) {
                // An edge without a consumer, added as both live-in and live-out, carries the
                // value through the body unchanged.
                CdfgEdge flowThrough = new CdfgEdge(v, null, loc);
                body.addLiveInEdge(flowThrough);
                body.addLiveOutEdge(flowThrough);
            }
        }
        ICdfgStmt phiStmt = body.newStmt(loc);
        ICdfgOp phi = phiStmt.newOp();
        phi.setLocation(loc);
        phi.setClangOp(ClangOpKind.PHI);
        phi.setTarget(x0);
        phi.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(int32, int32, int32), true));
        phiStmt.setRootOp(phi);
        // The phi's inputs in order: x_in from the entry and x_1 from the previous iteration.
        new CdfgEdge(xIn, phi, loc);
        new CdfgEdge(x1, phi, loc);

        // x_1 = x_0 + s
        ICdfgStmt inc = body.newStmt(loc);
        add = inc.newOp();
        add.setLocation(loc);
        add.setClangOp(ClangOpKind.ADD);
        add.setBoundFU(alu);
        // Binding the method to the ALU's + method ties the op to the alu resource of ALU_XML.
        add.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(int32, int32, int32), true, "+", alu, alu.findMethod("+")));
        add.setTarget(x1);
        inc.setRootOp(add);
        body.addLiveInEdge(new CdfgEdge(phi, add, loc));
        if (fromMemory) {
            // In the memory variant, s is the first read of m, made in the same statement as the
            // add.
            new CdfgEdge(read(inc, mem, int32, loc), add, loc);
        } else {
            body.addLiveInEdge(new CdfgEdge(s, add, loc));
        }
        // x_1 leaves the block; it is the value the phi takes on the next iteration.
        body.addLiveOutEdge(new CdfgEdge(add, null, loc));

        // bit_test(x_1 != n), which the scheduler driver turns into the loop's goto_if and barrier
        ICdfgStmt test = body.newStmt(loc);
        cmp = test.newOp();
        cmp.setLocation(loc);
        cmp.setClangOp(ClangOpKind.NE);
        cmp.setBoundFU(alu);
        cmp.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.BOOL, int32, int32), true, "!=", alu, alu.findMethod("!=")));
        new CdfgEdge(add, cmp, loc);
        if (fromMemory) {
            // The second read of m supplies n in the memory variant.
            new CdfgEdge(read(test, mem, int32, loc), cmp, loc);
        } else {
            body.addLiveInEdge(new CdfgEdge(n, cmp, loc));
        }
        ICdfgOp bitTest = test.newOp();
        bitTest.setLocation(loc);
        bitTest.setClangOp(ClangOpKind.TEST_OP_NAME);
        // bit_test takes the bool and returns nothing; it is bound to no unit.
        bitTest.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(BasicType.VOID, BasicType.BOOL), false, "bit_test"));
        new CdfgEdge(cmp, bitTest, loc);
        test.setRootOp(bitTest);

        // Both passes run in this order over the whole CDFG before the scheduler blocks are made.
        new LoopGenerator().runPass(cdfg);
        new ModuloPrepare().runPass(cdfg);
        // The block whose node is body is returned, or null if none matches.
        for (SchedulerBasicBlock block : SchedulerDriver.makeBasicBlocks(cdfg)) {
            if (block.node == body) {
                return block;
            }
        }
        return null;
    }

    private static ICdfgOp read(ICdfgStmt stmt, FunctionUnit mem, BasicType type, Location loc)
    {
        ICdfgOp op = stmt.newOp();
        op.setLocation(loc);
        // The op name [ matches the [ method of MEM_XML that the entry below binds.
        op.setClangOp(ClangOpKind.ARRAY_READ, "[");
        op.setBoundFU(mem);
        // The function type has only a return type, so the read takes no parameters.
        op.setMethod(new SymbolTableFunctionEntry(CdfgFunctionType.create(type), true, "[", mem, mem.findMethod("[")));
        return op;
    }

    private static void link(ICfgNode from, ICfgNode to, ICfgEdgeKind kind)
    {
        // The edge is added at both ends so the CFG can be walked forward and back.
        CfgEdge edge = new CfgEdge(from, to, kind);
        from.addOutEdge(edge);
        to.addInEdge(edge);
    }

    /**
     * Linear search for the scheduler op made from cOp; null when there is none.
     */
    private static SchedulerOp find(SchedulerBasicBlock bb, ICdfgOp cOp)
    {
        for (SchedulerInstruction inst : bb.instructions) {
            for (SchedulerOp op : inst.ops) {
                if (op.cOp == cOp) {
                    return op;
                }
            }
        }
        return null;
    }
}
