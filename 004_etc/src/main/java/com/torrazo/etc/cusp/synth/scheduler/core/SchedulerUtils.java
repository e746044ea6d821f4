package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p> A collection of static utility methods to be shared across different algorithms in the scheduler.
 *
 */
public class SchedulerUtils {

    public static FunctionUnit createFU(String fuType, String fuName, ICdfgModule mod) {
        CuspLogger log = CuspLogger.getLogger();

        SymbolTable st = mod.getCdfg().getSymbolTable();
        FUTemplate fut = st.getFUList().findUnit(fuType);

        if (fut == null)
            log.upset("Could not find FU class named " + fuType);

        FunctionUnit fu = fut.instantiate(mod, fuName);

        return fu;
    }

    /**
     * This method takes a SchedulerInstruction and inserts a new one after it. The new SchedulerInstruction is not scheduled.
     */
    public static SchedulerInstruction newInstAfter(SchedulerInstruction inst, SchedulerBasicBlock bb) {

        int n = bb.instructions.indexOf(inst);
        if (n < 0)
            throw new CuspInternalError("Statement not in node");
        SchedulerInstruction thisInst = new SchedulerInstruction(bb);
        bb.instructions.add(n + 1, thisInst);
        return thisInst;
    }

    /**
     * This method takes a SchedulerInstruction (inst) and it appends after another SchedulerInstruction (after), without specifying where to attach the edges.
     */
    public static void insertAfter(SchedulerInstruction inst, SchedulerInstruction after) {

        int n = after.block.instructions.indexOf(after);
        if (n < 0)
            throw new CuspInternalError("Statement not in node");
        after.block.instructions.add(n + 1, inst);
    }

    /**
     * Given a certain Initiation Time, this method updates the associated schedule with all the operations within the instruction. Before
     * invoking this method it is assumed that all the ops ost and oct have been already setup properly.
     *
     * @param schedule The schedule to be updated.
     * @param inst     The instruction containing all the ops to be linked to the schedule.
     * @param ict      The Initiation Time associated with the instruction.
     *
     */
    public static void updateSchedule(ISchedule schedule, SchedulerInstruction inst, int ict) {
        Iterator<SchedulerOp> op_it;
        op_it = inst.ops.iterator();
        while (op_it.hasNext()) {
            SchedulerOp op = op_it.next();
            int oct = SchedulerUtils.computeOct(ict, op);
            int ost = SchedulerUtils.computeOst(ict, op);
            updateSchedule(schedule, op, ost, oct);
        }
    }

    /**
     * Given an op and a start and end time it updates the original op variables and the schedule.
     *
     * @param schedule  Default Schedule to be updated.
     * @param op        The op to influence the schedule.
     * @param startTime The op start time.
     * @param endTime   The op end time.
     */
    public static void updateSchedule(ISchedule schedule, SchedulerOp op, int startTime, int endTime) {
        op.ost = startTime;
        op.oct = endTime;
        // The op is entered in every cycle from start to end inclusive, with the cycles still left
        // before completion, so an op spanning 6 to 8 is added with 2, 1 and 0.
        for (int i = startTime; i <= endTime; i++)
            schedule.addOp(i, op, endTime - i);
    }

    /**
     * This method calculates the time when an SchedulerOp completes. Before the invocation of this method it is made sure that the op
     * offset field is known.
     *
     * @param ict   Current instruction Initiation Time.
     * @param auOp  The SchedulerOp whose completion time is computed.
     *
     * @return The time at which the specified SchedulerOp completes.
     *
     */
    public static int computeOct(int ict, SchedulerOp auOp) {
        // Completion is measured from the instruction's initiation time by the op's offset, which
        // is zero for the root and negative or zero for ops that feed it, so with ict 10 and
        // offset -2 the op completes at 8.
        int uct = ict + auOp.offset;

        return uct;
    }

    /**
     * This method calculates the time when an SchedulerOp starts. A pre-requisite for calling this method is that the op offset field is
     * known.
     *
     * @param ict   Current instruction Initiation Time.
     * @param auOp  The SchedulerOp whose start time is computed.
     *
     * @return The time at which the specified SchedulerOp starts.
     *
     */
    public static int computeOst(int ict, SchedulerOp auOp) {
        int uct = computeOct(ict, auOp);
        // A zero-length op starts and completes in the same cycle; otherwise a length of 3
        // completing at 8 occupies cycles 6, 7 and 8.
        int ust = auOp.length == 0 ? uct : uct - auOp.length + 1; // NOTE: ust may be below zero, ie the op might start before
                                                                  // the current instruction
        return ust;
    }

    /**
     * This method occupies the resource usage table with all the operations that are part of the current instruction. If we are
     * trying to achieve a module scheduling then FixMultiply will stretch the life of multi-cycle operations. And prevent multi-cycle
     * operations to have their drivers alive for more than the length.
     *
     * @param resUsage      Resource usage table that will be updated to include the specified instruction.
     * @param inst          The specified SchedulerInstruction within which all the ops will be linked to the current resource usage
     *                      table.
     * @param ict           The current instruction Initiation Time.
     * @param fixMultiply   Flag that will determine whether fix multiple is necessary.
     */
    public static void updateRUT(IResourceUsage resUsage, SchedulerInstruction inst, int ict, boolean fixMultiply) {
        Iterator<SchedulerOp> op_it;
        op_it = inst.ops.iterator();
        while (op_it.hasNext()) {
            SchedulerOp op = op_it.next();
            int ost = computeOst(ict, op);
            updateRUT(resUsage, op, ost, fixMultiply);
        }
    }

    /**
     * This method occupies the resource usage table with an operation. NOTE: op needs to have all the field set properly. It will
     * mark all the driven sockets to this op as being in use.
     *
     * @param resUsage      Resource usage table that will be updated to include the specified instruction.
     * @param op            The SchedulerOp that will be linked to the current resource usage table.
     * @param ost           The op's start time.
     * @param fixMultiply   Flag that will determine whether fix multiple is necessary.
     */
    public static void updateRUT(IResourceUsage resUsage, SchedulerOp op, int ost, boolean fixMultiply) {
        CuspLogger log = CuspLogger.getLogger();
        // The bound resource is held for restartInterval cycles from the start, not for the op's
        // full length; a restart interval of 0 reserves nothing.
        for (int i = ost; i < ost + op.restartInterval; i++) {
            // Ops marked optOut reserve no resource and only log the op that replaced them, so
            // proxyOp must be set whenever optOut is.
            if (!op.optOut){
                resUsage.setAllocatedOp(op, op.boundResource, i);
            } else {
                final StringBuffer msg = new StringBuffer();
                msg.append("Operation ");
                msg.append(op.string);
                if (op.location != null){
                    msg.append("(");
                    msg.append(op.location.line);
                    msg.append(":");
                    msg.append(op.location.column);
                    msg.append(")");
                }
                msg.append(" has been optimized out. It has been substituted by ");
                msg.append(op.proxyOp.string);
                if (op.proxyOp.location != null){
                    msg.append("(");
                    msg.append(op.proxyOp.location.line);
                    msg.append(":");
                    msg.append(op.proxyOp.location.column);
                    msg.append(")");
                }
                log.fine(msg.toString(), op.location);
            }
        }
        if (fixMultiply)
            fixMultiply(resUsage, op, ost);
    }

    /**
     *
     * If we are trying to achieve a module scheduling then "FixMultiply" will stretch the life of multi-cycle operations. And prevent
     * multi-cycle operations to have their drivers alive for more than the length.
     *
     * <pre>
     *                                      &lt;------->
     *                                      &lt;---------->
     *                                      &lt;---------->
     *                                      (v  v  v  v  v  v   ==&gt; resource usage)
     *
     * During Scheduling: *  *  *  *  *  *
     *                                      *  *  *  *  *  *
     *                                      *  *  *  *  *  *
     *                                        x  x  x? x? x?   ==&gt; resource in use
     *
     *
     * After FixMultiply: *  *  *  *  *  *
     *                                      *  *  *  *  *  *
     *                                      *  *  *  *  *  *
     *                      ==================================================================
     *                           l  l  l  l  l  l              ==&gt; latency
     * </pre>
     *
     * @param resUsage      Resource usage table that will be updated to include the specified instruction.
     * @param op            The SchedulerOp that will be linked to the current resource usage table.
     * @param ost           The op's start time.
     */
    private static void fixMultiply(IResourceUsage resUsage, SchedulerOp op, int ost) {
        CuspLogger log = CuspLogger.getLogger();
        for (Iterator<SchedulerEdge> e_it = op.inEdges.iterator(); e_it.hasNext();) {
            SchedulerEdge edg = e_it.next();
            // Only same-iteration edges from multi-cycle producers that are not clock-enable
            // pipelined have their resource lifetime stretched.
            if (edg.maxIterDist == 0) {
                if (edg.prod != null && !edg.prod.isClkEnPipelined && edg.prod.length > 1) {
                    SchedulerOp prod = edg.prod;

                    if (prod.boundResource == null)
                        log.upset("Operation " + prod.string + " does not have a bound resource", prod.location);

                    // Stretching only happens when the producer's resource is free at ost minus
                    // the producer's length, the cycle before the producer began.
                    if (resUsage.getAllocatedOp(prod.boundResource, ost - prod.length) == null) {
                        // Walks back from the cycle before the consumer starts, filling free
                        // cycles with the producer until one that is already taken is reached, so
                        // the producer's unit stays held until its consumer begins.
                        for (int t = ost - 1; resUsage.getAllocatedOp(prod.boundResource, t) == null; t--) {
                            // NOTE: re-setting allocated this will extend the lifetime of the producer through "sub-sequent" consumers.
                            resUsage.setAllocatedOp(prod, prod.boundResource, t);
                        }
                    }
                }
            }
        }
    }

    /***
     * Check whether an operation is associated with the provided instruction.
     * @param op    The operation.
     * @param inst  The instruction to which the operation might belong.
     * @return True if the operations doesn't belong to the instruction. False otherwise.
     */
    public static boolean isForeignOp(SchedulerOp op, SchedulerInstruction inst) {
        // Membership is tested by identity, not equals, and costs a scan of the instruction's ops
        // on each call.
        for (Iterator<SchedulerOp> op_it = inst.ops.iterator(); op_it.hasNext();) {
            SchedulerOp op2 = op_it.next();
            if (op2 == op)
                return false;
        }
        return true;
    }

    /***
     * Updates the variable life table via instruction. Ops must be fully computed with offsets and such to be used correctly
     *
     * @param varLife           The variable life table to update
     * @param inst              The source instruction from which the ops will be looped through. Must contain a non-null rootOp
     * @param ict               The initiation time under consideration
     * @param varToTotalReads   The number of reads of each variable used to that end
     */
    public static void updateVLT(IVariableLife varLife, SchedulerInstruction inst, int ict, Map<CdfgVariable, Integer> varToTotalReads) {
        CuspLogger log = CuspLogger.getLogger();

        Set<SchedulerEdge> edgesRead = new HashSet<>();
        if (inst.rootOp == null) {
            String msg = "Instruction \""
                    + ((inst.stmt == null) ? "" : inst.stmt.getString())
                    + "\" doesn't have a root operation";
            log.upset(msg);
        }
        // The walk starts at the root and recurses through same-iteration producers; edgesRead
        // keeps an edge that is reached along several paths from being read twice.
        _updateVLT(varLife, inst.rootOp, inst, ict, edgesRead, varToTotalReads);
    }

    private static void _updateVLT(IVariableLife varLife, SchedulerOp op, SchedulerInstruction inst, int ict, Set<SchedulerEdge> edgesRead, Map<CdfgVariable, Integer> varToTotalReads) {
        CuspLogger.getLogger();

        // The recursion stops at ops outside this instruction, so only this instruction's ops are
        // recorded.
        if (SchedulerUtils.isForeignOp(op, inst))
            return;

        // get all ins from edge producers must be read on the edge they're on, and live ins have to
        // be read @ time 0
        for (SchedulerEdge e : op.inEdges) {
            // START ops go through every in edge, though only same-iteration edges are followed
            // and only data or DFA_HELPER edges are recorded as reads.
            if (op.type == ICdfgOpStyle.START
                    || (e.maxIterDist == 0
                    && (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER))) {
                if (e.maxIterDist == 0)
                    _updateVLT(varLife, e.prod, inst, ict, edgesRead, varToTotalReads);

                if (e.maxIterDist == 0
                        && (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER)) {
                    CdfgVariable v = e.value;
                    if (v != null
                            && !v.isWire()
                            && e.prod.type != ICdfgOpStyle.VALUE
                            && !edgesRead.contains(e)) {
                        // A read is recorded at the consumer's start time; wires and values
                        // produced by VALUE ops are not tracked as variable reads.
                        varLife.readVar(v, SchedulerUtils.computeOst(ict, op));
                        edgesRead.add(e);
                    }
                }
            }
        }

        _checkLiveOp(op);
        _checkStartOp(op);

        if (op.targets.length > 0 && op.targetLocations.length > 0) {
            // Checked before writes are recorded: a zero-length op that writes a target location
            // is rejected unless its type is on the allowed list.
            _exitIfCombinatorial(op);
            int oct = SchedulerUtils.computeOct(ict, op);
            // A write becomes visible the cycle after a multi-cycle op completes, but in its own
            // cycle for a zero-length op, so completing at 8 gives 8 for length 0 and 9 otherwise.
            int vpt = op.length == 0 ? oct : oct + 1; // need to add cycle if length is 0
            if (op.type != ICdfgOpStyle.READ &&
                    op.type != ICdfgOpStyle.VALUE)
                for (int i = 0; i < op.targets.length; ++i) {
                    CdfgVariable target = op.targets[i];
                    // A target with no recorded reads is written with a count of zero.
                    Integer totalReads = varToTotalReads.get(target);
                    if (totalReads == null) {
                        totalReads = new Integer(0);
                    }
                    varLife.writeVar(target,
                            totalReads, op.targetLocations[i], vpt);
                }
        }
    }

    public static void updateVLT(IVariableLife varLife, ISchedule schedule) {

        CuspLogger log = CuspLogger.getLogger();

        // Read counts come from the whole block, not from the schedule, so every instruction of
        // the block is counted.
        Map<CdfgVariable, Integer> varToTotalReads = computeTotalReads(schedule.getBlock());

        // The pass works over the finished schedule, one cycle at a time: writes come from ops
        // completing at that time and reads from ops issued at that time.
        for (int time = 0; time < schedule.getScheduleLength(); time++) {
            List<SchedulerOp> ops = schedule.getCompletingOps(time);
            for (SchedulerOp op : ops) {
                if (op.targets.length == 0 || op.targetLocations.length == 0 || op.type == ICdfgOpStyle.READ || op.type == ICdfgOpStyle.VALUE) {
                    //If no variable writes then nothing to do.
                    //If this is a read then it would appear in the VarRead's list, none to do here
                    //VALUES don't write anything, they update the defining operation.
                } else {
                    //are targets and targetLocations the same length?
                    if (op.targetLocations.length != op.targets.length) {
                        log.upset("I was expecting the number of targets and target locations to be the same");
                    }
                    for (int n = 0; n < op.targets.length; n++) {
                        //ensure write op has a target and a target location.
                        if (op.targetLocations[n] == null || op.targets[n] == null) {
                            // do nothing
                        } else {
                            // The same visibility rule as the per-instruction pass, with the
                            // completion cycle taken from the schedule.
                            int vpt = op.length == 0 ? time : time + 1; //add a cycle if length is 0
                            int totalReads = varToTotalReads.get(op.targets[n]) == null ? 0 : varToTotalReads.get(op.targets[n]);
                            varLife.writeVar(op.targets[n], totalReads, op.targetLocations[n], vpt);
                        }
                    }
                }
            }
            // Get pushed variables
            SchedulerOp[] issuedOps = schedule.getIssuedOps(time);
            for (SchedulerOp op : issuedOps) {
                for (SchedulerEdge e : op.inEdges) {
                    if (e.maxIterDist == 0 && (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER)) {
                        CdfgVariable v = e.value;
                        if (v != null && !v.isWire() && e.prod != null && e.prod.type != ICdfgOpStyle.VALUE) {
                            // Unlike the per-instruction pass, no edge set is kept here, so an
                            // edge is read once for each time its consumer is issued.
                            varLife.readVar(v, time);
                        }
                    }
                }

            }

        }
    }


    private static void _checkLiveOp(SchedulerOp op) {
        CuspLogger log = CuspLogger.getLogger();

        if (op.type == ICdfgOpStyle.LIVE) {
            if (op.targets.length == 0 && op.targetLocations.length == 0) {
                String msg = "Live op \"" + op.string + "has neither target nor target Location";
                log.upset(msg, op.location);
            } else if (op.targets.length == 0) {
                String msg = "Live op \"" + op.string + "has no target";
                log.upset(msg, op.location);
            } else if (op.targetLocations.length == 0) {
                String msg = "Live op \"" + op.string + "has no target Location";
                log.upset(msg);
            }
            // Live ops must take zero cycles.
            if (op.length != 0) {
                String msg = "Live op \"" + op.string + "has a length of "
                        + op.length;
                log.upset(msg);
            }
        }
    }

    private static void _checkStartOp(SchedulerOp op) {
        CuspLogger log = CuspLogger.getLogger();

        // Start ops must take zero cycles.
        if (op.type == ICdfgOpStyle.START && op.length != 0) {
            String msg = "Start op \"" + op.string + "has a length of "
                    + op.length;
            log.upset(msg, op.location);
        }
    }

    private static void _exitIfCombinatorial(SchedulerOp op) {
        CuspLogger log = CuspLogger.getLogger();

        if (op.length == 0 && op.type != ICdfgOpStyle.LIVE
                && op.type != ICdfgOpStyle.START
                && op.type != ICdfgOpStyle.END
                && op.type != ICdfgOpStyle.BARRIER0
                && op.type != ICdfgOpStyle.BARRIER1
                && op.type != ICdfgOpStyle.MODULOBARRIER
                && op.type != ICdfgOpStyle.VALUE) {
            StringBuffer msg = new StringBuffer();
            msg.append("Combinatorial operation \"" + op.string + "\" has ");
            if (op.targets.length == 1) {
                msg.append("a target \"").append(op.targets[0].getEntryName());
            } else {
                msg.append("targets \"");
                for (CdfgVariable target: op.targets) {
                    msg.append(target.getEntryName()).append(", ") ;
                }
                // Drops the trailing separator after the last name; with no targets this would cut
                // into the text already built.
                msg.setLength(msg.length() - 2);
            }
            msg.append("\" and a target location");
            log.upset(msg.toString(), op.location);
        }
    }

    public static Map<CdfgVariable, Integer> computeTotalReads(SchedulerBasicBlock  sbb) {
        CuspLogger.getLogger();
        Hashtable<CdfgVariable, Integer> valToReads = new Hashtable<CdfgVariable, Integer>();

        Iterator<SchedulerInstruction> instItr = sbb.instructions.iterator();
        while (instItr.hasNext()) {
            SchedulerInstruction inst = instItr.next();
            Iterator<SchedulerOp> opItr = inst.ops.iterator();
            while (opItr.hasNext()) {
                SchedulerOp op = opItr.next();
                Iterator<SchedulerEdge> edgeItr = op.inEdges.iterator();
                while (edgeItr.hasNext()) {
                    SchedulerEdge e = edgeItr.next();
                    // Only same-iteration data or DFA_HELPER edges that carry a value count as
                    // reads, one per edge.
                    if (e.value != null &&
                            (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER)
                            && (e.maxIterDist == 0)) {
                        Integer reads = valToReads.get(e.value);
                        if (reads != null) {
                            int r = reads.intValue();
                            r++;
                            valToReads.remove(e.value);
                            valToReads.put(e.value, new Integer(r));
                        } else {
                            valToReads.put(e.value, new Integer(1));
                        }
                    }
                }
            }
        }

        /* Add the liveout vars to the list */
        Iterator<CdfgVariable> liveOutItr = sbb.liveOutVar.iterator();

        while (liveOutItr.hasNext()) {
            CdfgVariable v = liveOutItr.next();
            Integer reads = valToReads.get(v);
            if (reads != null) {
                int r = reads.intValue();
                r++;
                valToReads.remove(v);
                valToReads.put(v, new Integer(r));
            } else {
                valToReads.put(v, new Integer(1));
            }
        }
        return valToReads;
    }

    public static void exitIfRootNull(SchedulerInstruction inst) {
        CuspLogger log = CuspLogger.getLogger();

        if (inst.rootOp == null) {
            String msg = "Instruction \""
                    + ((inst.stmt == null) ? "" : inst.stmt.getString())
                    + "\" doesn't have a root operation";
            log.upset(msg);
        }
    }

    public static void setAllOffsets(SchedulerInstruction inst) {
        exitIfRootNull(inst);
        _setOffset(inst.rootOp, null, inst);
    }

    // This is straightforward program analysis using a depth-first search
    // from the root op through the same-iteration input edges.
    // Root offset is 0; the other ops get offsets relative to their consumers.
    private static void _setOffset(SchedulerOp op, SchedulerEdge edge,
            SchedulerInstruction inst) {
        // The offset defaults to 1 when no rule below applies; as it is only ever kept when lower,
        // such a value cannot raise an offset that is already set.
        int offset = 1;

        // Offsets are only set within this instruction; producers in other instructions are left
        // untouched.
        if (SchedulerUtils.isForeignOp(op, inst))
            return;

        if (inst.rootOp == op) {
            offset = 0;
        } else if (edge.isDataStyle()) {
            // On a data edge the producer must complete before the consumer starts; when both are
            // multi-cycle, a consumer with offset 0 and length 2 gives the producer offset -2.
            if (edge.prod.length == 0 && edge.cons.length == 0) {
                offset = edge.cons.offset;
            } else if (edge.prod.length == 0 && edge.cons.length != 0) {
                offset = edge.cons.offset - edge.cons.length + 1;
            } else if (edge.prod.length != 0 && edge.cons.length == 0) {
                offset = edge.cons.offset - 1;
            } else if (edge.prod.length != 0 && edge.cons.length != 0) {
                offset = edge.cons.offset - edge.cons.length;
            }
        } else {
            int extra;

            if (edge.cons.length == 0 && edge.prod.length == 0) {
                extra = 0;
            } else if (edge.cons.length == 0 && edge.prod.length != 0) {
                extra = 1;
            } else if (edge.cons.length != 0 && edge.prod.length == 0) {
                extra = -1;
            } else {
                extra = 0;
            }
            // On other edges the gap is the difference in lengths plus minIniDist plus a one-cycle
            // correction when exactly one side has zero length.
            int of = edge.cons.length - edge.prod.length + edge.minIniDist
                    + extra;
            offset = edge.cons.offset - of;
        }
        // An op reached along several paths keeps the smallest, earliest offset; this assumes
        // offsets start at or above any value computed here.
        if (op.offset > offset)
            op.offset = offset;
        for (Iterator<SchedulerEdge> e_it = op.inEdges.iterator(); e_it
                .hasNext();) {
            SchedulerEdge e = e_it.next();
            // Only same-iteration producers are visited; edges carried across iterations are
            // checked by checkModDependencyViolations instead.
            if (e.maxIterDist == 0)
                _setOffset(e.prod, e, inst);
        }
    }

    /***
     * This method will detect the presence of a GoToIf and a GoTo.
     * @param inst the SchedulerInstruction
     * @return true if present, false otherwise
     */
    public static boolean hasGotoGotoIfPair(SchedulerInstruction inst) {
        boolean hasGoto = false;
        boolean hasGotoIf = false;

        Iterator<SchedulerOp> op_it = inst.ops.iterator();
        while (op_it.hasNext()) {
            SchedulerOp op = op_it.next();
            if ((op.boundFU != null)
                    && (op.boundFU.isPC())
                    && (op.string.equals(ClangOpKind.OP_GOTO.getName())))
                hasGoto = true;

            if ((op.boundFU != null)
                    && (op.boundFU.isPC())
                    && (op.string.equals(ClangOpKind.OP_GOTO_IF.getName())))
                hasGotoIf = true;
        }

        if (hasGoto && hasGotoIf)
            return true;

        return false;
    }

    /***
     * This method is used to determine the worst possible time it would take to schedule the basic block if you would assume to
     * have no adjacent operations scheduled in parallel.
     *
     * @param bb the SchedulerBasicBlock containing the instructions to be scheduled
     * @return the virtual maximum instruction execution time
     */
    public static int computeGiveUpTime(SchedulerBasicBlock bb) {

        CuspLogger log = CuspLogger.getLogger();

        int length = 0;
        Iterator<SchedulerInstruction> inst_it = bb.instructions.iterator();
        while (inst_it.hasNext()) {
            SchedulerInstruction inst = inst_it.next();
            Iterator<SchedulerOp> op_it = inst.ops.iterator();
            while (op_it.hasNext()) {
                SchedulerOp op = op_it.next();
                // A negative restart interval is only reported for ops that have a bound resource,
                // while a negative length is reported for all ops.
                if (op.boundResource != null && op.restartInterval < 0) {
                    StringBuffer s = new StringBuffer("Operation ");
                    s.append(op.string);
                    s.append(" has a restart interval of ");
                    s.append(op.restartInterval);
                    s.append(". Restart interval must be 0 or higher ");
                    log.upset(s.toString(), op.location);
                }

                if (op.length < 0) {
                    StringBuffer s = new StringBuffer("Operation ");
                    s.append(op.string);
                    s.append(" has a length of ");
                    s.append(op.length);
                    s.append(". Length must be 0 or higher ");
                    log.upset(s.toString(), op.location);
                }

                // Each op adds the larger of its length and restart interval, which gives an upper
                // bound that assumes no two ops overlap.
                length += op.length > op.restartInterval ? op.length
                        : op.restartInterval;
            }
        }

        return length;

    }

    /***
     * This method makes sure the END operation appears in the last time slot. It dynamically changes the underlying schedule.
     *
     * @param sched     the ISchedule to be altered
     */
    public static void adjustEndOpInSchedule(ISchedule sched) {
        CuspLogger log = CuspLogger.getLogger();

        if (_isEndOpInLastTimeSlot(sched) == false) {
            SchedulerOp[] ops;
            for (int t = 0; t < sched.getScheduleLength(); t++) {
                ops = sched.getIssuedOps(t);
                for (int i = 0; i < ops.length; i++) {
                    if (ops[i].type == ICdfgOpStyle.END) {
                        // Moves the first END op found to the last cycle, with zero cycles
                        // remaining, and stops.
                        sched.removeOp(t, ops[i], 0);
                        sched.addOp(sched.getScheduleLength() - 1, ops[i], 0);
                        return;
                    }
                }
            }
        } else {
            if (_isEndOpAloneInTheLastTimeSlot(sched)) {
                SchedulerOp[] endOp = sched.getIssuedOps(sched.getScheduleLength() - 1);
                // The END op is taken out of the last cycle to see whether the cycle holds
                // anything else.
                sched.removeOp(sched.getScheduleLength() - 1, endOp[0], 0);
                // The slot index in the message assumes removing the END op shortened the schedule
                // by one.
                if (sched.getNodes(sched.getScheduleLength() - 1).size() == 0) {
                    log.upset("There should be an operation in time slot "
                            + (sched.getScheduleLength() - 2));
                } else {
                    // The END op is put back into the last cycle that remains.
                    sched.addOp(sched.getScheduleLength() - 1, endOp[0], 0);
                }
            }
        }
    }

    // Checks if the END op is in the last time slot
    private static boolean _isEndOpInLastTimeSlot(ISchedule sched) {
        SchedulerOp[] ops;

        // An empty schedule has no last slot, so it is treated as not holding the END op.
        if (sched.getScheduleLength() < 1)
            return false;

        ops = sched.getIssuedOps(sched.getScheduleLength() - 1);
        for (int i = 0; i < ops.length; i++) {
            if (ops[i].type == ICdfgOpStyle.END) {
                return true;
            }
        }
        return false;
    }

    // Checks if the END op is the only op in the last time slot
    private static boolean _isEndOpAloneInTheLastTimeSlot(ISchedule sched) {
        SchedulerOp[] ops = sched
                .getIssuedOps(sched.getScheduleLength() - 1);
        if ((ops.length == 1) && (ops[0].type == ICdfgOpStyle.END)) {
            return true;
        }
        return false;
    }

    public static boolean isDFAEquivalentEdge(SchedulerEdge e){
        // True when the edge feeds a parameter of the consumer's method that is an FU variable
        SchedulerOp op = e.cons;
        if (op == null) return false;

        FUMethod method = op.method;
        if (method == null) return false;

        int i = 0;
        while (i<op.inEdges.size() && op.inEdges.get(i)!=e) ++i;

        if (method.getMethodParams().length <= i) return false;

        return method.getMethodParams()[i].isFuVar();
    }

    /**
     * This method checks whether the incoming SchedulerInstruction creates a data dependency violation met in
     * a module scheduling process.
     *
     * @param inst          The instruction rendering to be checked
     * @param mod           The target modulo applied to the current instruction
     *
     * @return The structure containing information regarding the edge that violates the timing, or null if there is none
     */
    public static SchedulerErrorInfoDataDependencyViolation checkModDependencyViolations(SchedulerInstruction inst, int mod) {

        SchedulerErrorInfoDataDependencyViolation dataDependencyViolationInfo = 
            new SchedulerErrorInfoDataDependencyViolation();

        Iterator<SchedulerOp> op_it = inst.ops.iterator();
        while (op_it.hasNext()) {
            SchedulerOp op = op_it.next();
            Iterator<SchedulerEdge> e_it = op.inEdges.iterator();
            while (e_it.hasNext()) {
                SchedulerEdge edge = e_it.next();
                if (edge.maxIterDist > 0) {
                    // For an edge carried over k iterations, the producer-to-consumer distance
                    // grows by k times the modulo; with consumer start 2, producer start 5, k of 1
                    // and modulo 4 the distance is 1.
                    int actualModIniDist = edge.cons.ost + edge.maxIterDist * mod - edge.prod.ost;
                    if (actualModIniDist < edge.minIniDist) {
                        dataDependencyViolationInfo.edge = edge;
                        dataDependencyViolationInfo.actualModIniDist = actualModIniDist;
                        // Only the first violating edge found is reported; ops are scanned in
                        // instruction order.
                        return dataDependencyViolationInfo;
                    }
                }
            }
        }

        return null;
    }

}
