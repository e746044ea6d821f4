/*
 * Schedules the instructions of one basic block into time steps, binding ops to function-unit
 * resources and tracking which SSA value sits in each storage location. It can also search for a
 * modulo distance at which overlapping iterations still fit. scheduleBlock picks
 * _linearScheduleBlock or _moduloScheduleBlock; both walk bb.instructions in order and, per
 * instruction, set op offsets, push the instruction completion time (ict) later until data-flow,
 * barrier, resource, clobbering and aliveness rules hold, then record it in the Schedule,
 * ResourceUsageTable and VariableLifeTable. Those tables, the barrier and ict counters and the
 * lifetime maps are instance fields rebuilt per pass, and the getters return null tables until a
 * pass has run. Failure details pass through static fields of nested info classes that the checks
 * fill and the report methods read.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;

/**
 * Settings given through the public setters persist across scheduleBlock calls, except that
 * _moduloScheduleBlock clears _doModuloCheck and leaves it cleared; the tables and counters are
 * recreated at the start of every pass, so one instance can schedule several blocks in turn.
 */
public final class Scheduler
{

    final public boolean DBG = false;

    /**
     ************************************************************************************
     * Stucture for storing error infromation
     * Maybe it'd be a good idea to put it in a separate class?
     ************************************************************************************
     */
    private static class DataAlivenessErrorInfo
    {
        /**
         * Every field is static, so one record is shared by all Scheduler instances;
         * _checkDataAliveness fills it and _reportDataAlivenessError reads it right after, so only
         * the latest aliveness failure is kept.
         */
        public static String reqVar;
        public static String foundVar;
        /**
         * Holds the producer whose value was missing, not the consuming op, and its location is
         * where the failure message is attached.
         */
        public static SchedulerOp op;
        public static FULocation location;
        /**
         * Start step of the consuming op at which the producer's value was expected in the
         * location.
         */
        public static int timeStep;
    }

    /**
     * Filled by _checkModDataClobbering, _checkDataClobbering and _canWriteToLocation, and read by
     * both clobbering report methods and by getClobberedVar and getClobberingOp.
     */
    private static class DataClobberingErrorInfo
    {
        /**
         * NOT_MODULO and MODULO are 0 and 1 in this class and in the two classes below, so a
         * report method compares equal whichever class supplies the mode argument.
         */
        public static final int NOT_MODULO = 0;
        public static final int MODULO = 1;

        /**
         * The value already in the location that a write would overwrite; in the linear check it
         * is set by _canWriteToLocation, not by _checkDataClobbering.
         */
        public static SymbolTableSSAEntry clobberedVar;
        /**
         * Reads still pending for the clobbered value at the failing step, copied from the
         * variable life table.
         */
        public static int readsLeft;
        /**
         * In the modulo check this is either the folded step modVpt of a too-long lifetime or the
         * absolute step of an overlap with another value.
         */
        public static int timeStep;
        public static SchedulerOp op;
    }

    /**
     * scheduledOp is the op already holding the resource and may be null when the clash is with an
     * earlier op of the same instruction or no specific holder; resource is null when every
     * available resource was rejected.
     */
    private static class ResourceConflictErrorInfo
    {
        public static final int NOT_MODULO = 0;
        public static final int MODULO = 1;

        public static SchedulerOp scheduledOp;
        public static SchedulerOp contendingOp;
        public static FUResource resource;
    }

    /**
     * edge is the in-edge whose distance rule failed, recorded by both the linear and the modulo
     * dependency checks and read by the dependency report methods.
     */
    private static class DataDependencyViolationInfo
    {
        public static final int NOT_MODULO = 0;
        public static final int MODULO = 1;

        public static SchedulerEdge edge;
    }

    /**
     * Span during which a value must stay in its location, used only by the modulo clobbering
     * check: aliveFrom and aliveTo are absolute steps of the linear schedule and lifeTime their
     * inclusive length.
     */
    private static class LifeTime
    {
        public int aliveFrom;
        public int aliveTo;
        public int lifeTime;
        /**
         * All three values start at -1; _computeModLiveOutLifeTimes overwrites each of them for a
         * live-out value that is never read.
         */
        public LifeTime()
        {
            aliveFrom = -1;
            aliveTo = -1;
            lifeTime = -1;
        }
        /**
         * Only the length is given, so aliveFrom and aliveTo keep Java's default of 0, not -1;
         * _checkModDataClobbering therefore reads aliveFrom 0 for values built this way, such as
         * those both live-in and live-out.
         */
        public LifeTime(int time)
        {
            _log = 
                CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

            lifeTime = time;
            if (lifeTime < 0)
            {
                _log.upset("Found a negative variable life time. Life times of variables must be greater than one");
            }
        }
        /**
         * Field initialisers run before a constructor body, so neverAlive is still false here and
         * lifeTime is always aliveTo - aliveFrom + 1: from 2 to 4 gives 3, while from 4 to 2 gives
         * -1 and is reported through upset.
         */
        public LifeTime(int from, int to)
        {
            _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

            aliveFrom = from; 
            aliveTo = to; 
            lifeTime = 
                (neverAlive ? 0 : 
                 aliveTo - aliveFrom + 1);

            if (lifeTime < 0)
            {
                _log.upset("Found a negative variable life time. Life times of variables must be greater than one");
            }
        }
        /**
         * Set to true only after construction, by _computeModLiveOutLifeTimes for a live-out value
         * whose read count never changes.
         */
        public boolean neverAlive = false;
        private CuspLogger _log;
    }

    /**
     * _schedule, _RUT and _VLT are replaced at the start of every pass, so the getters return the
     * tables of the last pass run; in a distance search that is the last distance tried, which is
     * the passing one on success.
     */
    private ISchedule _schedule;
    private IResourceUsage _RUT;
    private IVariableLife _VLT;

    /**
     * Upper bound for every ict search and the number of steps in the resource and variable
     * tables; computed by _computeGiveUpTime before the tables are built.
     */
    private int _giveUpTime;

    /**
     * In out-of-order mode each instruction's search starts from this floor, which every barrier
     * op raises to its own ict.
     */
    private int _earliestIctAllowdDueToLastBarrier;
    /**
     * Largest ict of any instruction placed so far in the current pass; it is reset only at the
     * start of a pass, and barrier ops must complete relative to it.
     */
    private int _latestIctSinceLastBarrier;
    /**
     * ict of the previously placed instruction, the starting point of the search in both in-order
     * modes.
     */
    private int _prevIct;
    /**
     * Candidate ict carried between the successive searches for one instruction;
     * _findEarliestIctDueToResourceBinding reads it as its starting point instead of taking an
     * argument.
     */
    private int _currIct;

    /**
     * Maps each SSA value to the number of same-iteration reads in the block, plus one if the
     * value is live-out; _updateVLT writes this count with the value.
     */
    private Hashtable _valToTotalReads;

    /**
     * Distance that passed; _moduloScheduleBlock resets it to 0 before searching, while the linear
     * path assigns it only when a distance passes.
     */
    private int _modVal;

    /**
     * A positive value restricts both distance searches to that one distance; any value of 0 or
     * below lets them try 1 up to the length of the plain schedule.
     */
    private int _moduloTarget = -1; 
    /**
     * Matters only when _inOrder is also true; it then starts each instruction's search a whole
     * instruction length after the previous ict.
     */
    private boolean _linearInOrder = false;
    private boolean _inOrder = false;
    private boolean _doOpEquivalencyCheck = false;
    private boolean _doResourceBinding = false;
    private boolean _doModuloCheck = false;
    private boolean _doModuloSchedule = false;
    /**
     * Gates only the clobbering part of _checkModuloSchedule; the dependency and resource parts
     * are always applied there.
     */
    private boolean _doModDataClobberingCheck = true;
    /**
     * When set, each instruction's forcedDelay is added to its ict after the first resource
     * search, and the search is then repeated from the delayed step.
     */
    private boolean _doAltDelay = false;
    /**
     * Selects which branch of _canWriteToLocation judges an occupied location; no setter in this
     * class changes it.
     */
    private boolean _dataFlowKnowsAboutResourceBinding = true; 

    /**
     * Lifetime maps keyed by SSA entry and holding LifeTime objects; rebuilt by every _moduloCheck
     * call and read by _checkModDataClobbering and the live-in and live-out helpers, which
     * therefore need a prior _moduloCheck.
     */
    private Hashtable _modLiveInLifeTimes;
    private Hashtable _modLiveOutLifeTimes;
    /**
     * Set to 1 by a modulo clobbering failure and to 2 by every other recorded failure; nothing
     * resets it, so it keeps the last failure of any pass.
     */
    private int _error;

    private CuspLogger _log;

    /**
     * Passed as the failed flag of _FoundIct so failure results read as such at the call site.
     */
    private static final boolean _FAILED = true;

    public Scheduler()
    {
        _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
    }

    /**
     * Returns whether the block could be scheduled; rsrcSet seeds the resource usage table and
     * locSet the variable life table of every pass, and on success the final tables are left for
     * the getters and checked for multiplier clobbering.
     */
    public boolean scheduleBlock(SchedulerBasicBlock bb, 
                                 Set rsrcSet, Set locSet)
    {
        _log.fine("Scheduling block " + bb.blockLabel + " " +
                  "with the following settings...");
        if (bb.node != null)
        {
            _log.fine("Cdfg Block : " + bb.node.getId());
        }
        _log.fine("Modulo scheduling : " + 
                  (_doModuloSchedule ? "yes" : "no"));
        // The modulo check setting is logged only without modulo scheduling, because
        // _moduloScheduleBlock clears it before its search.
        if (! _doModuloSchedule)
        {
            _log.fine("Modulo scheduling check : " + 
                      (_doModuloCheck ? "yes" : "no"));
        }
        _log.fine("Modulo scheduling Target : " + 
                  _moduloTarget);
        _log.fine("Out of order scheduling : " +
                  (_inOrder ? "no" : "yes"));
        if (_inOrder)
        {
            _log.fine("Linear in-order scheduling : " +
                      (_inOrder && _linearInOrder ? "yes" : "no"));
        }
        _log.fine("Redundant operation elimination : " + 
                  (_doOpEquivalencyCheck ? "yes" : "no"));
        _log.fine("Automatic resource binding : " +
                  (_doResourceBinding ? "yes" : "no"));
        _log.fine("Modulo Data Clobbering Check : " + 
                  (_doModDataClobberingCheck ? "yes" : "no"));
        boolean isSuccessfull = false;

        // Both paths leave the chosen schedule and tables in _schedule, _RUT and _VLT, which the
        // multiplier check below reads through the getters.
        if (_doModuloSchedule)
        {
            isSuccessfull = _moduloScheduleBlock(bb, rsrcSet, locSet);
        }
        else
        {
            isSuccessfull = _linearScheduleBlock(bb, rsrcSet, locSet);
        }

        // Since this method stops the compilation if there is an error, it's only called when there is an error free 
        // schedule.
        if ( isSuccessfull == true ) {
            // getResourceUsage and getVariableLife return the same _RUT and _VLT fields, so this
            // checks exactly the tables of the successful pass.
            _checkForBlockMultiplierProblems(bb, getResourceUsage(), _schedule, getVariableLife());
        }

        return isSuccessfull;
    }

    public void setResourceBinding(boolean doResourceBinding)
    {
        _doResourceBinding = doResourceBinding;
    }

    public void setModuloSchedule(boolean doModuloSchedule)
    {
        _doModuloSchedule = doModuloSchedule;
    }

    public void setModuloCheck(boolean doModuloCheck)
    {
        _doModuloCheck = doModuloCheck;
    }

    public void setEquivalenyCheck(boolean doEquivalency)
    {
        _doOpEquivalencyCheck = doEquivalency;
    }

    /**
     * Stored inverted: _inOrder is true when out-of-order scheduling is off, and in that mode both
     * resource searches skip the data clobbering check.
     */
    public void setOutOfOrder(boolean doOutofOrder)
    {
        _inOrder = ! doOutofOrder;
    }

    /**
     * Has an effect only when out-of-order scheduling is off.
     */
    public void setLinearInOrder(boolean linearInOrder)
    {
        _linearInOrder = linearInOrder;
    }

    public void setDoModDataClobberingCheck(boolean modDataClobber)
    {
        _doModDataClobberingCheck = modDataClobber;
    }

    public void setDoAltDelay(boolean doAltDelay)
    {
        _doAltDelay = doAltDelay;
    }

    /**
     * 1 after a modulo clobbering failure, 2 after any other recorded failure, and 0 only if no
     * failure was ever recorded by this instance.
     */
    public int getError()
    {
        return _error;
    }

    /**
     * Reads the shared static record, so the result reflects the latest clobbering failure
     * recorded by any Scheduler instance.
     */
    protected SymbolTableSSAEntry getClobberedVar()
    {
        return DataClobberingErrorInfo.clobberedVar;
    }

    protected SchedulerOp getClobberingOp()
    {
        return DataClobberingErrorInfo.op;
    }

    /**
     * Builds a plain schedule first; if the modulo check is on, it then rebuilds the schedule for
     * each candidate distance with _adjustIctForModDist applied and keeps the first distance for
     * which both the rebuild and _moduloCheck pass.
     */
    private boolean _linearScheduleBlock(SchedulerBasicBlock bb, 
                                         Set rsrcSet, Set locSet)
    {
        
        // First just schedule the basic block without doing the
        // modulo check.
        boolean modc = _doModuloCheck;
        // Clearing the flag makes the first pass give type-10 ops barrier handling in
        // _findEarliestIctDueToDataFlow; it is restored only after that pass succeeds.
        _doModuloCheck = false;
        if (! _scheduleBlock(bb, rsrcSet, locSet, 0))
        {
            return false;
        }
        _doModuloCheck = modc;

        // Check the modulo distance and try to find one that works. 
        // Just checking up to the schedule length can be conservative
        // since it is possible that the distance value is larger than
        // the schedule length in the linear schedule
        if (_doModuloCheck)
        {
            boolean modCheckPassed = false;
            // Length of the plain schedule, read before the rebuilds below replace _schedule, and
            // used as the largest distance tried.
            int len = _schedule.getScheduleLength();
            
            _log.fine("Starting modulo check...");

            int modMin = 1;
            int modMax = len;
            if (_moduloTarget > 0)
            {
                modMin = _moduloTarget;
                modMax = _moduloTarget;
            }

            // Distances from 2 to bb.pcLatency - 1 are skipped: with pcLatency 3 and a plain
            // schedule of length 5, the distances tried are 1, 3, 4 and 5.
            for (int mod = modMin; mod <= modMax; mod++)
            {
                
                if ((mod <= 1) || (mod >= bb.pcLatency))
                {
                    // Each try rebuilds all tables with the distance folded into the ict search;
                    // if either the rebuild or the check fails, the loop moves on to the next
                    // distance.
                    boolean ok = 
                        _scheduleBlock(bb, rsrcSet, locSet, mod);
                    
                    if (ok && (_moduloCheck(bb, mod)))
                    {
                        modCheckPassed = true;
                        _log.info("Modulo distance " + mod + " " +
                                           "was successful for basic " +
                                           "block " + bb.blockLabel);
                        _modVal = mod;
                        break;
                    }
                }
            }
            // No candidate distance passed, or the only allowed distance (a positive target)
            // failed.
            if (! modCheckPassed)
            {
                return false;
            }
            return true;
        }
        else
        {
            return true;
        }
    }


    /**
     * Unlike the linear path, places every instruction with modulo-aware resource binding for each
     * candidate distance and abandons a distance at its first failing instruction through the
     * labelled continue; the first distance whose full schedule passes _moduloCheck is kept.
     */
    private boolean _moduloScheduleBlock(SchedulerBasicBlock bb, 
                                         Set rsrcSet, Set locSet)
    {
        // Both modulo flags are cleared for the sizing pass; only _doModuloSchedule is restored
        // afterwards, so _doModuloCheck stays false during the search and after it.
        boolean modS = _doModuloSchedule;
        _doModuloSchedule = false;
        _doModuloCheck = false;

        // First just schedule the block to compute 
        // the length of the schedule. We may want instead to 
        // compute a lower bound for the modulo schedule 
        // here for increased performance.
        if (! _scheduleBlock(bb, rsrcSet, locSet, 0))
        {
            return false;
        }
        _doModuloSchedule = modS;
        
        // Length of the plain schedule, the upper bound for the candidate distances below.
        int len = _schedule.getScheduleLength();

        int modMin = 1;
        int modMax = len;
        if (_moduloTarget > 0)
        {
            modMin = _moduloTarget;
            modMax = _moduloTarget;
        }

        // Reset so that a search in which no distance passes leaves 0 in _modVal.
        _modVal = 0;
        modLoop:
        for (int mod = modMin; mod <= modMax; mod++)
        {
            if ((mod <= 1) || (mod >= bb.pcLatency))
            {
                
                // Same per-pass reset as at the start of _scheduleBlock: the give-up time sizes
                // fresh tables, the barrier and ict counters return to 0, and read counts are
                // recomputed.
                _giveUpTime = _computeGiveUpTime(bb);
                
                _earliestIctAllowdDueToLastBarrier = 0;
                _latestIctSinceLastBarrier = 0;
                _prevIct = 0;
                
                _schedule = new Schedule();
                _schedule.setBlock(bb);
                _RUT = new ResourceUsageTable(rsrcSet, _giveUpTime);
                _VLT = new VariableLifeTable(locSet, _giveUpTime);
                _valToTotalReads = _computeTotalReads(bb);
                
                Iterator itrInst = bb.instructions.iterator();
                
                while (itrInst.hasNext())
                {
                    SchedulerInstruction inst = 
                        (SchedulerInstruction) itrInst.next();
                    
                    // Offsets must be set before any ict is computed, since every op's start and
                    // completion step is the ict plus its offset.
                    _setAllOffsets(inst);
                    
                    _FoundIct foundIct = _findEarliestIctDueToDataFlow(inst);
                    
                    _currIct = foundIct.ict;
                    // A failed data-flow search returns ict -1, so _currIct is only trusted when
                    // this check passes.
                    if (foundIct.failed)
                    {
                        _reportDataDependencyFailure(DataDependencyViolationInfo.MODULO, mod);
                        continue modLoop;
                    }
                    
                    // For type-10 ops this pins the ict to a step derived from mod, possibly
                    // earlier than the data-flow result, and rejects placements outside the
                    // tables.
                    foundIct = _adjustIctForModDist(inst, _currIct, mod);
                    
                    _currIct = foundIct.ict;
                    if (foundIct.failed)
                    {
                        _log.info("Modulo distance " + mod + " failed while adjusting ict for modulo distance");
                        continue modLoop;
                    }
                    
                    // Resource search that also rejects resources whose steps congruent to the
                    // op's start modulo mod are busy in other iterations.
                    foundIct = _findEarliestModIctDueToResourceBinding(inst, mod);
                    
                    _currIct = foundIct.ict;
                    
                    if (foundIct.failed)
                    {
                        // An aliveness failure carries errMode DATA_ALIVENESS and gets no modulo
                        // report here; _reportDataAlivenessError has already logged it.
                        if (foundIct.errMode ==  
                            _FoundIct.RESOURCE_BINDING)
                        {
                            _reportResourceConflictFailure(DataDependencyViolationInfo.MODULO, mod);
                        }
                        else if (foundIct.errMode ==
                                 _FoundIct.DATA_CLOBBERING)
                        {
                            _reportDataClobberingFailure(DataDependencyViolationInfo.MODULO, mod);
                        }
                        continue modLoop;
                    }
                    
                    // The delayed ict may fall on a busy resource or a clobbering write, so the
                    // same search is repeated from it.
                    if (_doAltDelay)
                    {
                        _currIct += inst.forcedDelay;
                    }
                    
                    foundIct = _findEarliestModIctDueToResourceBinding(inst, mod);                    
                    
                    _currIct = foundIct.ict;
                    
                    if (foundIct.failed)
                    {
                        if (foundIct.errMode ==  
                            _FoundIct.RESOURCE_BINDING)
                        {
                            _reportResourceConflictFailure(DataDependencyViolationInfo.MODULO, mod);
                        }
                        else if (foundIct.errMode ==
                                 _FoundIct.DATA_CLOBBERING)
                        {
                            _reportDataClobberingFailure(DataDependencyViolationInfo.MODULO, mod);
                        }
                        continue modLoop;
                        
                    }
                    
                    // Raises the latest ict seen, which later barrier ops compare against, and
                    // remembers this ict as the in-order starting point.
                    if (_latestIctSinceLastBarrier < _currIct)
                    {
                        _latestIctSinceLastBarrier = _currIct;
                    }
                    _prevIct = _currIct;
                    
                    // _updateSchedule stores op.ost and op.oct, which later dependency and
                    // iteration-distance checks read through edge producers, so it runs before the
                    // other table updates.
                    _updateSchedule(inst, _currIct);
                    
                    _updateRUT(inst, _currIct);
                    
                    _updateVLT(inst, _currIct);
                    
                }
                
                // All instructions are placed; the complete schedule must still pass the
                // dependency, resource and clobbering rules at this distance.
                if (_moduloCheck(bb, mod))
                {
                    
                    _log.info("Modulo distance " + mod + " " +
                              "was successful for basic block " + 
                              bb.blockLabel);
                    _modVal = mod;
                    // The distance is recorded on the CDFG node, so bb.node must be non-null on
                    // this path.
                    bb.node.setModDistance(mod);
                    _adjustEndOpInSchedule();
                    return true;
                }
            }   
        }
        return false;
    }
    

    /**
     * Result of an ict search: report methods return ict -1 with failed set, and errMode tells
     * which rule failed, -1 when none was given.
     */
    private static class _FoundIct
    {
        public boolean failed;
        public int ict;
        public int errMode;

        _FoundIct(int _ict, boolean _failed, int _errMode)
        {
            ict = _ict;
            failed = _failed;
            errMode = _errMode;
        }
        _FoundIct(int _ict, boolean _failed)
        {
            ict = _ict;
            failed = _failed;
            errMode = -1;
        }

        _FoundIct(int _ict)
        {
            ict = _ict;
            failed = false;
            errMode = -1;
        }

        public static final int RESOURCE_BINDING = 0;
        public static final int DATA_CLOBBERING = 1;
        public static final int DATA_ALIVENESS = 3;
        
    }

    /**
     * Finds the earliest ict that satisfies start-time, dependency and barrier rules, in that
     * order; resource, clobbering and aliveness rules are left to the searches that follow.
     * Barrier ops also raise _earliestIctAllowdDueToLastBarrier as a side effect.
     */
    private _FoundIct _findEarliestIctDueToDataFlow(SchedulerInstruction i)
    {
        int ict; // instruction completion time

        // if linear in-order scheduling is turned on then the earliest
        // instruction completion time is the previous ict plus the length
        // of the current instruction
        if (_inOrder && _linearInOrder)
        {
            ict = _prevIct + _computeInstructionLength(i);
        }
        else if (_inOrder)
        {
            // Plain in-order mode starts at the previous ict, so two consecutive instructions may
            // complete in the same step if resources allow.
            ict = _prevIct;
        }
        // otherwise start from the earliest time allowed by the 
        // last barrier
        else
        {
            ict = _earliestIctAllowdDueToLastBarrier;
        }

        // Increment ict until no operation has a negative start time
        Iterator itrOp = i.ops.iterator();
        while (itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            // A sequential op starts at ict + offset - length + 1: with offset -2 and length 3 the
            // start at ict 0 is -4, so the ict rises to 4 before this op's start reaches 0.
            while (_computeOst(ict, op) < 0){
                ict++;

                // Exceeding _giveUpTime means no ict up to the bound lets this op start at step 0
                // or later.
                if (ict > _giveUpTime)
                {
                    StringBuffer s = 
                        new StringBuffer("Can't schedule instruction due " + 
                                         "to negative operation start " +
                                         "times ");
                    _log.fine(s.toString(), op.location);
                    return new _FoundIct(-1, _FAILED);
                }
            }
        }

        // Increment ict until no dependency to other instructions is violated
        while(!_checkDependencyViolations(i, ict)){
            // Dependency checks compare this instruction's consumers only with producers already
            // placed, whose ost was stored by _updateSchedule.
            ict++;
            // With NOT_MODULO this report returns without logging, so the retries here are silent.
            _reportDataDependencyFailure(DataDependencyViolationInfo.NOT_MODULO, ict);
            if (ict > _giveUpTime)
            {
                return _reportDataDependencyError();
            }
        }

        // Delay the instruction for barrier operations
        itrOp = i.ops.iterator();
        while (itrOp.hasNext()) 
        {
            
            SchedulerOp op = (SchedulerOp) itrOp.next();
            
            // A type-5 op must complete no earlier than the latest ict placed so far and a type-6
            // op strictly after it; either one then becomes the floor for later out-of-order
            // searches. These loops do not compare against _giveUpTime.
            if (op.type == 5)
            {
                
                while(_computeOct(ict, op) < _latestIctSinceLastBarrier)
                {
                    ict++;
                }
                
                _earliestIctAllowdDueToLastBarrier = ict;
            }
            else if (op.type == 6)
            {
                while(_computeOct(ict, op) <= _latestIctSinceLastBarrier)
                {
                    ict++;
                }
                _earliestIctAllowdDueToLastBarrier = ict;
            }
            else if (op.type == 10 &&
                     !_doModuloCheck && !_doModuloSchedule)
            {
                // Type-10 ops get barrier handling here only in a plain pass; with the modulo
                // check or modulo scheduling on, _adjustIctForModDist places them instead.
                while(_computeOct(ict, op) < _latestIctSinceLastBarrier)
                {
                    ict++;
                }
                _earliestIctAllowdDueToLastBarrier = ict;
            }
        }
        return new _FoundIct(ict);
    }

    /**
     * Starting from _currIct, steps the ict forward until every op can be bound to a resource and,
     * out of order, no write clobbers a live value. An aliveness failure ends the search at once
     * instead of trying later steps.
     */
    private _FoundIct _findEarliestIctDueToResourceBinding(SchedulerInstruction i)
    {
        int ict = _currIct;

        boolean rcchk = _checkResourceConflicts(i, ict);
        boolean dcchk;

        if (_inOrder)
        {
           // In-order scheduling skips the clobbering check both here and in the retry loop below.
           dcchk = true; 
        }
        else
        {
            dcchk = _checkDataClobbering(i, ict);
        }

        if (! _checkDataAliveness(i, ict))
        {
            return _reportDataAlivenessError();
        }

        boolean cond = rcchk && dcchk;

        while (! cond)
        {
            ict++;
            
            // Bindings and proxy links from the failed attempt are cleared before the retry;
            // _checkResourceConflicts itself clears only the proxy links.
            _resetResourceBindings(i);
            _resetProxyOps(i);
            
            if (! rcchk)
            {
                _reportResourceConflictFailure(DataClobberingErrorInfo.NOT_MODULO, ict);
            }
            else
            {
                _reportDataClobberingFailure(DataClobberingErrorInfo.NOT_MODULO, ict);
            }
            
            // At the bound the failure is reported as a resource conflict if resources failed at
            // the last step tried, otherwise as clobbering.
            if (ict >= _giveUpTime)
            {
                if (! rcchk)
                {
                    return _reportResourceConflictError();
                }
                else
                {
                    return _reportDataClobberingError();
                }
            }

            // Aliveness is rechecked at every new step because the needed value may no longer be
            // in its location at the later start time.
            if (! _checkDataAliveness(i, ict))
            {
                return _reportDataAlivenessError();
            }

            rcchk = _checkResourceConflicts(i, ict);
            if (!_inOrder)
            {
                dcchk = _checkDataClobbering(i, ict);
            }
            
            cond = rcchk && dcchk;
        }

        return new _FoundIct(ict);
    }

    /**
     * Same search as _findEarliestIctDueToResourceBinding, but resource conflicts are judged by
     * _checkModSchedResourceConflicts, which also tests steps congruent modulo mod; mod must be at
     * least 1 because it divides start times.
     */
    private _FoundIct _findEarliestModIctDueToResourceBinding(SchedulerInstruction inst, int mod)
    {
        int ict = _currIct;

        boolean rcchk = _checkModSchedResourceConflicts(inst, ict, mod);
        boolean dcchk;

        if (_inOrder)
        {
            dcchk = true; 
        }
        else
        {
            dcchk = _checkDataClobbering(inst, ict);
        }

        if (! _checkDataAliveness(inst, ict))
        {
            return _reportDataAlivenessError();
        }

        boolean cond = rcchk && dcchk;

        while (! cond)
        {
            ict++;
            
            _resetResourceBindings(inst);
            _resetProxyOps(inst);
            
            if (! rcchk)
            {
                // Mode NOT_MODULO makes these per-step reports silent.
                _reportResourceConflictFailure(DataClobberingErrorInfo.NOT_MODULO, ict);
            }
            else
            {
                _reportDataClobberingFailure(DataClobberingErrorInfo.NOT_MODULO, ict);
            }
            
            if (ict >= _giveUpTime)
            {
                if (! rcchk)
                {
                    return _reportResourceConflictError();
                }
                else
                {
                    return _reportDataClobberingError();
                }
            }

            if (! _checkDataAliveness(inst, ict))
            {
                return _reportDataAlivenessError();
            }

            rcchk = _checkModSchedResourceConflicts(inst, ict, mod);
            if (!_inOrder)
            {
                dcchk = _checkDataClobbering(inst, ict);
            }
            
            cond = rcchk && dcchk;
        }

        return new _FoundIct(ict);
    }

    /**
     * Adjusts the ict for type-10 ops, then checks that every op of the instruction starts at step
     * 0 or later and completes inside the resource table; a failure returns the unchanged currIct
     * with failed set.
     */
    private _FoundIct _adjustIctForModDist(SchedulerInstruction inst, 
                                           int currIct, int mod)
    {
        int ict = currIct;

        Iterator itrOp = inst.ops.iterator();
        while (itrOp.hasNext()) 
        {  
            SchedulerOp op = (SchedulerOp) itrOp.next();
            if (op.type == 10)
            {
                // In a plain pass the type-10 op gets the same barrier handling as in
                // _findEarliestIctDueToDataFlow.
                if (!_doModuloCheck && !_doModuloSchedule
                    )
                {
                    while(_computeOct(ict, op) < _latestIctSinceLastBarrier)
                {
                    ict++;
                }
                    _earliestIctAllowdDueToLastBarrier = ict;
                }
                else
                {
                    // Pins the op's completion step to mod - 1, or to 1 when mod is 1 or less:
                    // with mod 4 and offset -1 the ict becomes 4 and the op completes at step 3.
                    // The ict may move earlier than currIct.
                    if (mod > 1)
                    {
                        ict = mod - 1 - op.offset;
                        
                    }
                    else
                    {
                        ict = 1 - op.offset;
                    }
                    // A negative start for the pinned op means the distance leaves no room to hold
                    // it.
                    if (_computeOst(ict, op) < 0)
                    {
                        return new _FoundIct(currIct, _FAILED);
                    }
                    else{
                        // A root op named MODULOBARRIER must have offset 0, and a non-zero offset
                        // is accepted only when the root op is a goto.
                        if (op.offset != 0 && 
                            inst.rootOp.string.equals("MODULOBARRIER"))
                        {
                            _log.upset("Root op must have an offset of 0");
                        }
                        else if (op.offset != 0 && !inst.rootOp.string.equals("goto"))
                        {
                            _log.upset("If Modulo Barrier op is not the root op, then the root op must be goto op");
                        }
                    }
                }
            }
        }

        // Check if we found a negative offset from the assignment of offsets during initialization
        itrOp = inst.ops.iterator();
        // Every op is checked because pinning can move any of them below step 0 or beyond the last
        // step of the resource table.
        while (itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            if (_computeOst(ict, op) < 0)
            {
                return new _FoundIct(currIct, _FAILED);
            }
            if (_computeOct(ict, op) >= _RUT.getNumberOfTimeSteps())
            {
                return new _FoundIct(currIct, _FAILED);
            }
        }

        return new _FoundIct(ict);
    }

    /**
     * Builds the lifetime maps first, since _checkModDataClobbering and the live-in and live-out
     * helpers read them, then applies _checkModuloSchedule to each instruction and stops at the
     * first failure.
     */
    private boolean _moduloCheck(SchedulerBasicBlock bb, int mod)
    {

        _modLiveInLifeTimes = 
            _computeModLiveInLifeTimes(bb, mod);

        _modLiveOutLifeTimes = 
            _computeModLiveOutLifeTimes(bb, mod);     

        _verifyFlowThruLifeTimes(_modLiveInLifeTimes, 
                                 _modLiveOutLifeTimes);
        
        Iterator itrInst = bb.instructions.iterator();
        
        while (itrInst.hasNext())
        {
            SchedulerInstruction inst = (SchedulerInstruction) 
                itrInst.next();
            
            if (! _checkModuloSchedule(inst, mod))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * One scheduling pass over the block with fresh tables; mod 0 gives a plain schedule, while a
     * mod above 0 also applies _adjustIctForModDist, with resources still checked in linear steps
     * only. Returns false at the first instruction that cannot be placed.
     */
    private boolean _scheduleBlock(SchedulerBasicBlock bb, 
                                   Set rsrcSet, Set locSet, int mod)
    {
        // The give-up time sizes the tables, so it is computed before they are built.
        _giveUpTime = _computeGiveUpTime(bb);
        
        _earliestIctAllowdDueToLastBarrier = 0;
        _latestIctSinceLastBarrier = 0;
        _prevIct = 0;
        
        _schedule = new Schedule();
        _schedule.setBlock(bb);
        _RUT = new ResourceUsageTable(rsrcSet, _giveUpTime);
        _VLT = new VariableLifeTable(locSet, _giveUpTime);

        _valToTotalReads = _computeTotalReads(bb);
        
        Iterator itrInst = bb.instructions.iterator();
        
        while (itrInst.hasNext())
        {
            SchedulerInstruction inst = 
                (SchedulerInstruction) itrInst.next();
            
            _setAllOffsets(inst);
            
            _FoundIct foundIct = _findEarliestIctDueToDataFlow(inst);
            
            if (foundIct.failed == true)
            {
                // The failure location prefers the statement's root op, then the statement itself,
                // then the instruction's own root op when there is no statement.
                ICdfgOp rootOp = (inst.stmt == null ? null : 
                                  inst.stmt.getRootOp());
                
                Location loc = (inst.stmt == null ? 
                                inst.rootOp.location :
                                (rootOp == null ? 
                                 inst.stmt.getLocation() :
                                 rootOp.getLocation()));
                String id = (inst.stmt != null ? inst.stmt.getId() : 
                             inst.id);

                // Only the plain pass logs, so failing distance tries stay quiet.
                if (mod == 0)
                {
                    _log.fine("Failed to schedule instruction " + 
                                       id + " in basic block " + bb.blockLabel, 
                                       loc);
                }
                return false;
            }

            _currIct = foundIct.ict;
            
            // The folded adjustment runs before the resource search so that resources are bound at
            // the adjusted ict.
            if (mod > 0)
            {
                foundIct = _adjustIctForModDist(inst, _currIct, mod);
                if (foundIct.failed == true)
                {
                    return false;
                }
                _currIct = foundIct.ict;
            }
            
            // The search starts from the field _currIct, so the assignment above must come before
            // this call.
            foundIct = _findEarliestIctDueToResourceBinding(inst);
            
            if (foundIct.failed == true)
            {
                ICdfgOp rootOp = (inst.stmt == null ? null : 
                                  inst.stmt.getRootOp());
                
                Location loc = (inst.stmt == null ? 
                                inst.rootOp.location :
                                (rootOp == null ? 
                                 inst.stmt.getLocation() :
                                 rootOp.getLocation()));
                String id = (inst.stmt != null ? inst.stmt.getId() : 
                             inst.id);

                if (mod == 0)
                {
                    _log.fine("Failed to schedule instruction " + 
                              id + " in basic block " + bb.blockLabel, 
                              loc);
                }
                return false;
            }

            _currIct = foundIct.ict;
            
            if (_doAltDelay)
            {
                _currIct += inst.forcedDelay;
            }
            
            foundIct = _findEarliestIctDueToResourceBinding(inst);                    
            
            if (foundIct.failed == true)
            {
                ICdfgOp rootOp = (inst.stmt == null ? null : 
                                  inst.stmt.getRootOp());
                
                Location loc = (inst.stmt == null ? 
                                inst.rootOp.location :
                                (rootOp == null ? 
                                 inst.stmt.getLocation() :
                                 rootOp.getLocation()));
                String id = (inst.stmt != null ? inst.stmt.getId() : 
                             inst.id);

                if (mod == 0)
                {
                    _log.fine("Failed to schedule instruction " + 
                                       id + " in basic block " + bb.blockLabel, 
                                       loc);
                }
                return false;
            }
            
            _currIct = foundIct.ict;
            
            if (_latestIctSinceLastBarrier < _currIct)
            {
                _latestIctSinceLastBarrier = _currIct;
            }
            _prevIct = _currIct;
            
            _updateSchedule(inst, _currIct);
            
            _updateRUT(inst, _currIct);
            
            _updateVLT(inst, _currIct);
        }
        // Runs once the whole block is placed because the end-op move depends on the final
        // schedule length.
        _adjustEndOpInSchedule();
        return true;
    }

    /**
     * Applies the dependency, resource and optional clobbering rules to one placed instruction at
     * distance mod, logging each failure in MODULO mode, which names the distance and the next
     * one.
     */
    private boolean _checkModuloSchedule(SchedulerInstruction inst, int mod)
    {
        if (! _checkModDependencyViolations(inst, mod))
        {
            _reportDataDependencyFailure(DataDependencyViolationInfo.MODULO, mod);
            return false;
        }
        if (! _checkModCheckResourceConflicts(inst, mod))
        {
            _reportResourceConflictFailure(DataDependencyViolationInfo.MODULO, mod);
            return false;
        }
        if (_doModDataClobberingCheck)
        {
            if (! _checkModDataClobbering(inst, mod))
            {
                _reportDataClobberingFailure(DataClobberingErrorInfo.MODULO, mod);
                return false;
            }
        }
        
        return true;
    }

    /**
     * Only loop-carried edges are checked. With mod 4, producer ost 2 and consumer ost 5, the
     * iteration distance is |5/4 - 2/4| = 1 and the initiation distance 5%4 - 2%4 = -1, so an edge
     * with maxIterDist 1 and minIniDist 0 fails the second test.
     */
    private boolean _checkModDependencyViolations(SchedulerInstruction inst, int mod)
    {
        Iterator opItr = inst.ops.iterator();

        while(opItr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) opItr.next();
            Iterator edgeItr = op.inEdges.iterator();
            while(edgeItr.hasNext())
            {
                SchedulerEdge edge = (SchedulerEdge) edgeItr.next();
                if (edge.maxIterDist > 0)
                {
                    if (_computeActualItrDist(edge, mod) > edge.maxIterDist)
                    {
                        _error = 2;
                        DataDependencyViolationInfo.edge = edge;
                        return false;
                    }
                    else if (_computeActualItrDist(edge, mod) != 0 &&
                             _computeActualModIniDist(edge, mod) < edge.minIniDist)
                    {
                        _error = 2;
                        DataDependencyViolationInfo.edge = edge;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks every op against the resource table and, through a shared table of claimed steps and
     * a set of placed ops, against earlier ops of the same instruction, which are not yet in the
     * resource table.
     */
    private boolean _checkModSchedResourceConflicts(SchedulerInstruction inst, int ict, int mod)
    {
        Hashtable localUsedResourceList = new Hashtable();
        Set scheduledOps = new HashSet();
        _resetProxyOps(inst);
        
        Iterator itrOp = inst.ops.iterator();
        
        while (itrOp.hasNext()) 
        {
            
            SchedulerOp op = (SchedulerOp) itrOp.next();
            
            boolean noConflicts = 
                _checkModSchedResourceConflicts(inst, op, ict, mod, 
                                                localUsedResourceList,
                                                scheduledOps);
            if (noConflicts == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds op to the first available resource whose restart-interval window is free in the
     * resource table, free at steps congruent modulo mod in other iterations, and unclaimed by
     * earlier ops of this instruction; an equivalent op may instead share a proxy's resource.
     * Returns false with the conflict recorded when no resource qualifies.
     */
    private boolean _checkModSchedResourceConflicts(SchedulerInstruction inst,  SchedulerOp op, 
                                                    int ict, int mod, Hashtable lurl, Set sops)
    {
        // Ops needing no resource, and ops with restart interval 0, occupy no slots and are
        // accepted at once.
        if (op.availableResources.length == 0)
        {
            sops.add(op);
            return true;
        }
        if (op.restartInterval == 0)
        {
            // For now we'll allow operations 
            // with restart interval of zero
            // and no proxies.
            _log.fine("Operation " + op.string + 
                               " has a restart interval of " + 
                               op.restartInterval,
                               op.location);
            sops.add(op);
            return true;
        }

        String infoMsg;
        if (_doResourceBinding)
        {
            infoMsg = new String("Automatic resource binding turned on.");
            _log.fine(infoMsg, op.location);
        }
        else 
        {
            StringBuffer msg = new StringBuffer("Automatic resource binding " + 
                                                "turned off. ");
            msg.append(". Picking resource ");
            msg.append(op.availableResources[0].getResourceName());
            msg.append("for operation ");
            msg.append(op.string);
            _log.fine(msg.toString(), op.location);
            
            // Without automatic binding the op's list is cut to its first resource, and the
            // shortened array stays on the op for all later checks and passes.
            FUResource fur = op.availableResources[0];
            op.availableResources = new FUResource[1];
            op.availableResources[0] = fur;
        }     

        if (_doOpEquivalencyCheck )
        {
            if (op.optOut){
            //If the result of this op is the same as another, don't do it again
                return true;
            }
                
            boolean isEquivalent = false;
            
            // Looks for an equivalent op of this instruction that starts in the same step; on a
            // match the op takes the proxy's bound resource and is marked optOut, and the proxy is
            // marked dontOptOut so it is never opted out itself.
            Iterator itr = sops.iterator();
            while (itr.hasNext())
            {
                SchedulerOp proxyOp = (SchedulerOp) itr.next();
                // Only do the expensive equivalency check
                // for ops that start at the same time
                if (_computeOst(ict, proxyOp) != 
                    _computeOst(ict, op))
                {
                    continue;
                }

                isEquivalent = _checkEquivalency(proxyOp, op, ict);
                
                if (isEquivalent)
                {
                    proxyOp.dontOptOut = true;
                    op.proxyOp = proxyOp;
                    op.optOut = true;
                    op.boundResource = proxyOp.boundResource;
                    sops.add(op);
                    return true; 
                }
            }
        }
        /*****************************************************************/
        /* We have to figure out here how do we resolve resource conflicts
           when _resourceBtinding is true */
        /*****************************************************************/
        int ost = _computeOst(ict, op);
        rsrLoop:
        for (int rsrCnt = 0; 
             rsrCnt < op.availableResources.length; rsrCnt++)
        {
            // Scans the window ost to ost + restartInterval - 1 on this resource; with equivalency
            // on, an op already holding a slot may serve as proxy. A busy slot on the last
            // resource fails at once, on any other it breaks out to try the next resource.
            int ts = ost;
            while (ts < op.restartInterval + ost)
            {
                boolean isEquivalent = false;
                if (_doOpEquivalencyCheck)
                {
                    
                    SchedulerOp proxyOp = null;
                    
                    proxyOp = _RUT.getAllocatedOp(op.availableResources[rsrCnt],
                                                  ts);
                    
                    isEquivalent = _checkEquivalency(proxyOp, op, ict);
                
                    if (isEquivalent)
                    {
                        proxyOp.dontOptOut = true;
                        op.proxyOp = proxyOp;
                        op.optOut = true;
                        op.boundResource = proxyOp.boundResource;
                        // If the operation was optimized away,
                        // just us the operation associated with the resource
                        // handle for future ickecking.
                        sops.add(op);
                        return true; 
                    }                        
                }
                // A free slot lets the scan advance to the next step of the window.
                if (_RUT.getAllocatedOp(op.availableResources[rsrCnt], ts) == null)
                {
                    ts++;
                    continue;
                }
                
                if (rsrCnt == op.availableResources.length - 1)
                {
                    SchedulerOp allocatedOp = 
                        _RUT.getAllocatedOp(op.availableResources[rsrCnt], ts);
                    _error = 2;
                    ResourceConflictErrorInfo.contendingOp = op;
                    ResourceConflictErrorInfo.scheduledOp = allocatedOp;
                    ResourceConflictErrorInfo.resource = op.availableResources[rsrCnt];
                    return false;
                }
                
                if (rsrCnt != op.availableResources.length - 1)
                {
                    break;
                }
            }

            // The resource is busy, try the next one
            if (ts < op.restartInterval + ost)
            {
                // The scan stopped short of the window end, so this resource is busy in linear
                // steps.
                continue;
            }
            
            // Steps congruent to ost modulo mod, other than ost itself, are the same slot in other
            // iterations: with mod 3, ost 4 and restart interval 1, steps 1, 7, 10 and so on up to
            // the current schedule length are tested.
            int linRuStartT = ost;
            int modRuStartT = linRuStartT % mod;
        
            for (int t = modRuStartT; t < _schedule.getScheduleLength(); t += mod)
            {
                if (linRuStartT == t)
                {
                    continue;
                }
                
                for (int i = 0; i < op.restartInterval; i++)
                {
                    int time = t + i;
                    if ((time >= _schedule.getScheduleLength()) ||
                        (time >= _RUT.getNumberOfTimeSteps()))
                    {
                        continue;
                    }
                    SchedulerOp sOp = 
                        _RUT.getAllocatedOp(op.availableResources[rsrCnt], time);
                    // A holder from another instruction always conflicts; a holder from the same
                    // instruction conflicts unless both ops are on function units reporting isPC.
                    if ((sOp != null) && (_isForeignOp(sOp, inst) ||
                                          (!sOp.boundFU.getFU().isPC() || !op.boundFU.getFU().isPC())))
                    {
                        _error = 2;
                        ResourceConflictErrorInfo.scheduledOp = sOp;
                        ResourceConflictErrorInfo.contendingOp = op;
                        ResourceConflictErrorInfo.resource = op.boundResource;
                        // A folded conflict moves on to the next resource; if this was the last
                        // one, the loop ends and the fallback below returns false.
                        continue rsrLoop;
                    }
                }
            }

            // lurl maps each resource to the steps already claimed by earlier ops of this
            // instruction during this check.
            int[] intr = (int[]) lurl.get(op.availableResources[rsrCnt]);
            
            if (intr != null && intr.length > 0)
            {
                boolean cont = false;
                for (int i = 0; i < intr.length; i++)
                {
                    for (int j = ost; j < op.restartInterval + ost; j++)
                        // Change this later to restart interval + same 
                        // thing for ts
                    {
                        if (intr[i] == j)
                        {
                            cont = true;
                            break;
                        }
                    }
                    if (cont)
                    {
                        break;
                    }
                }
                if (cont)
                {
                    if (rsrCnt == op.availableResources.length - 1) 
                    {
                        _error = 2;
                        ResourceConflictErrorInfo.contendingOp = op;
                        ResourceConflictErrorInfo.scheduledOp = null;
                        ResourceConflictErrorInfo.resource = op.availableResources[rsrCnt];
                        return false;
                    }
                    continue;
                }
            }
                
            // Appends this op's window to the resource's claimed steps: a resource holding {3,4}
            // becomes {3,4,6} for an op with ost 6 and restart interval 1.
            int[] existingRange = 
                (int[]) lurl.get(op.availableResources[rsrCnt]);
            int[] newRange;
            int offset = 0;
            
            if (existingRange != null)
            {
                newRange = new int[existingRange.length + op.restartInterval];
                for (int i = 0; i < existingRange.length; i++)
                {
                    newRange[i] = existingRange[i];
                    offset = existingRange.length;
                }
            }
            else
            {
                newRange = new int[op.restartInterval];
            }
            for (int ts1 = ost; ts1 < op.restartInterval + ost; ts1++)
            {
                newRange[ts1 - ost + offset] = ts1;
            }
            
            lurl.put(op.availableResources[rsrCnt], newRange);
            op.boundResource = op.availableResources[rsrCnt];
            sops.add(op);
            return true;
        }

        // Reached when every resource was busy or conflicting; the record keeps the op and clears
        // both the holder and the resource.
        _error = 2;
        ResourceConflictErrorInfo.contendingOp = op;
        ResourceConflictErrorInfo.scheduledOp = null;
        ResourceConflictErrorInfo.resource = null;

        return false;
    }

    /**
     * Checks an instruction already placed in a plain pass at distance mod, using the ost and
     * bound resource stored then; only folded steps are tested, since linear conflicts were
     * excluded when the op was bound.
     */
    private boolean _checkModCheckResourceConflicts(SchedulerInstruction inst, int mod)
    {
        Iterator opItr = inst.ops.iterator();


        while(opItr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) opItr.next();
            
            // Unbound ops and ops with restart interval 0 hold no slots in the resource table.
            if (op.boundResource == null || op.restartInterval == 0)
            {
                continue;
            }

            int linRuStartT = op.ost;

            int modRuStartT = linRuStartT % mod;
        
            for (int t = modRuStartT; t < _schedule.getScheduleLength(); t += mod)
            {
                if (linRuStartT == t)
                {
                    continue;
                }
                
                for (int i = 0; i < op.restartInterval; i++)
                {
                    int time = t + i;
                    if ((time >= _schedule.getScheduleLength()) ||
                        (time >= _RUT.getNumberOfTimeSteps()))
                    {
                        continue;
                    }
                    SchedulerOp sOp = 
                        _RUT.getAllocatedOp(op.boundResource, time);
                    if ((sOp != null) && 
                        (_isForeignOp(sOp, inst) ||
                          (!sOp.boundFU.getFU().isPC() || !op.boundFU.getFU().isPC())))
                    {
                        _error = 2;
                        ResourceConflictErrorInfo.scheduledOp = sOp;
                        ResourceConflictErrorInfo.contendingOp = op;
                        ResourceConflictErrorInfo.resource = op.boundResource;
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    // Checks for every op of the instruction that writes a location that
    // the lifetime of its value is short enough that values written in one
    // iteration do not overwrite the values of another iteration.
    private boolean _checkModDataClobbering(SchedulerInstruction inst, int mod)
    {
        int lifeTime;
        int linVpt;
        int modVpt;
        Iterator opItr = inst.ops.iterator();

        while(opItr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) opItr.next();
            // Ops of type 9, and ops that write no location, put no value in the variable life
            // table, so they cannot clobber.
            if (op.target == null || op.targetLocation == null ||
                op.type == 9)
            {
                continue;
            }
            _exitIfCombinatorial(op);

            // Determine the lifetime of the variable
            
            // If a variable is live-in and live-out then it's
            // lifetime is equal to the modulo distance.
            if (_modLiveInLifeTimes.containsKey(op.target))
            {
                // Live-in entries include values both live-in and live-out; their LifeTime(mod)
                // leaves aliveFrom at 0, so linVpt and modVpt are 0 for them.
                lifeTime = ((LifeTime) _modLiveInLifeTimes.get(op.target)).
                    lifeTime;
                linVpt = ((LifeTime) _modLiveInLifeTimes.get(op.target)).
                    aliveFrom;
                modVpt = linVpt % mod;
            }
            else
            {
                //Check to see if the variable is live out
                if (! _modLiveOutLifeTimes.containsKey(op.target))
                {
                    // A value local to the block: the lifetime counts steps from its value-present
                    // step while the location still holds it with reads pending. Written at oct 3
                    // with length 1, its vpt is 4; pending at 4 and 5 but not at 6 gives lifeTime
                    // 2.
                    lifeTime = 0;
                    modVpt = (op.length == 0 ? op.oct % mod : (op.oct + 1) % mod);
                    linVpt = (op.length == 0 ? op.oct : op.oct + 1);

                    do
                    {
                        if ((op.target != _VLT.getLiveVar(op.targetLocation, linVpt + lifeTime)) || 
                            (_VLT.getReadsLeft(op.targetLocation, linVpt + lifeTime) <= 0))
                        {
                            break;
                        }
                        lifeTime++;
                    }
                    while (linVpt + lifeTime < _VLT.getNumberOfTimeSteps());
                }
                else
                {
                    lifeTime = 
                        ((LifeTime) _modLiveOutLifeTimes.get(op.target)).
                        lifeTime;
                    linVpt = 
                        ((LifeTime) _modLiveOutLifeTimes.get(op.target)).
                        aliveFrom;
                    modVpt = linVpt % mod;
                }
            }
            
            // A zero lifetime is only logged when the value is not live-out and the block is not
            // being modulo scheduled.
            if ((lifeTime != 0) || _modLiveOutLifeTimes.containsKey(op.target)
                 || _doModuloSchedule )
            {
            }
            else
            {
                _log.fine("Variable " + op.target.getEntryName() + 
                                   " has a zero length lifetime. Variables " + 
                                   "with zero length variable life times " +
                                   "cannot exist in the VLT, unless they " +
                                   "are live outs", op.target.getLocation());           
            }
            // A lifetime longer than the distance means the next iteration writes the same
            // location before this value's last read.
            if (lifeTime > mod)
            {
                _error = 1;
                DataClobberingErrorInfo.clobberedVar = op.target;
                DataClobberingErrorInfo.op = op;
                DataClobberingErrorInfo.timeStep = modVpt;
                DataClobberingErrorInfo.readsLeft = _VLT.getReadsLeft(op.targetLocation, linVpt);
                return false;
            }
            
            // Walks the folded steps t = modVpt + k*mod, skipping the value's own step, and
            // inspects lifeTime steps from each: with mod 2 and vpt 4 the starting steps are 0, 2,
            // 6 and so on.
            for (int t = modVpt; t < _VLT.getNumberOfTimeSteps(); t += mod)
            {
                if (t == linVpt)
                {
                    continue;
                }
                
                for (int i = 0; i < lifeTime; i++)
                {
                    int time = t + i;
                    if ((time > _schedule.getScheduleLength()) ||
                        (time >= _VLT.getNumberOfTimeSteps()))
                    {
                        continue;
                    }
                    
                    SymbolTableSSAEntry v = 
                        _VLT.
                        getLiveVar(op.targetLocation, time);
                    
                    if (v == null)
                    {
                        continue;
                    }
                    int readsLeft = _VLT.getReadsLeft(op.targetLocation, time);
                
                    // Check for clobberring
                    if ((_areSSAVarsIdenticalInModSchedule(v, op.target)) || 
                        ((v == op.target) && _isLiveInOrLiveOut(v)) ||
                        (_isLiveOut(v) && _isLiveIn(v.getVar()) && (readsLeft == 1)) ||
                        (_isLiveIn(v) && _isLiveOut(v.getVar())) ||
                        (readsLeft == 0))
                    {
                        // Tolerated overlaps: entering and leaving SSA versions of one variable,
                        // the value itself when it is live-in or live-out, a live-out value whose
                        // variable is live-in with one read left, a live-in value whose variable
                        // is live-out, and any value with no reads left.
                        continue;
                    }

                    // Reaching this point with op.target itself means a value that is neither
                    // live-in nor live-out overlaps another copy of itself.
                    if (v == op.target)
                    {
                        _log.upset("Sanity check failed: Variable " +
                                   op.target.getVar().getEntryName() + " is clobbering itself.", 
                                   op.location);
                    }
                    _error = 1;
                    DataClobberingErrorInfo.clobberedVar = v;
                    DataClobberingErrorInfo.op = op;
                    DataClobberingErrorInfo.timeStep = time;
                    DataClobberingErrorInfo.readsLeft = readsLeft;
                    return false;
                    
                }
            }
        }
        return true;
    }

    /**
     * True when one entry is in the live-in map and the other in the live-out map and both are SSA
     * versions of the same variable entry.
     */
    private boolean _areSSAVarsIdenticalInModSchedule(SymbolTableSSAEntry vOne, SymbolTableSSAEntry vTwo)
    {
        if (((_modLiveInLifeTimes.containsKey(vOne) && _modLiveOutLifeTimes.containsKey(vTwo)) ||
             (_modLiveInLifeTimes.containsKey(vTwo) && _modLiveOutLifeTimes.containsKey(vOne))) && 
            (vOne.getVar() == vTwo.getVar()))
        {
            return true;
        }
        return false;
    }

    private boolean _isLiveInOrLiveOut(SymbolTableSSAEntry v)
    {
        if (_modLiveInLifeTimes.containsKey(v) || _modLiveOutLifeTimes.containsKey(v))
        {
            return true;
        }
        return false;
    }


    private boolean _isLiveOut(SymbolTableSSAEntry v)
    {
        if (_modLiveOutLifeTimes.containsKey(v))
        {
            return true;
        }
        return false;
    }

    private boolean _isLiveIn(SymbolTableSSAEntry v)
    {
        if (_modLiveInLifeTimes.containsKey(v))
        {
            return true;
        }
        return false;
    }

    /**
     * Linear scan over the live-in keys comparing the underlying variable entry by identity;
     * _isLiveOut below does the same over the live-out keys.
     */
    private boolean _isLiveIn(SymbolTableVarEntry v)
    {
        Iterator itr = _modLiveInLifeTimes.keySet().iterator();
        while (itr.hasNext())
        {
            if (((SymbolTableSSAEntry) itr.next()).getVar() == v)
            {
                return true;
            }
        }
        return false;
    }

    private boolean _isLiveOut(SymbolTableVarEntry v)
    {
        Iterator itr = _modLiveOutLifeTimes.keySet().iterator();
        while (itr.hasNext())
        {
            if (((SymbolTableSSAEntry) itr.next()).getVar() == v)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Number of mod-length stages between producer and consumer starts, with a self-edge counted
     * as 1: mod 3 with starts 7 and 1 gives |2 - 0| = 2.
     */
    private int _computeActualItrDist(SchedulerEdge e, int mod)
    {
        return ((e.cons == e.prod) ? 1 :
                Math.abs((e.cons.ost / mod) - 
                         (e.prod.ost / mod)));
    }

    /**
     * Signed distance of the two starts within one stage, with a self-edge counted as mod: mod 3
     * with consumer start 7 and producer start 1 gives 1 - 1 = 0.
     */
    private int _computeActualModIniDist(SchedulerEdge e, int mod)
    {
        return ((e.cons == e.prod) ? mod : 
                (e.cons.ost % mod) - (e.prod.ost % mod));
    }

    /**
     * Scans the values present at step 0 of the variable life table, taking index i of getLiveVars
     * to belong to index i of getLocations.
     */
    private Hashtable _computeModLiveInLifeTimes(SchedulerBasicBlock bb, 
                                                 int mod)
    {
        SymbolTableSSAEntry[] liveVar = _VLT.getLiveVars(0);
        FULocation[] location = _VLT.getLocations();
        Hashtable lifeTimes = new Hashtable();

        for (int i = 0; i < liveVar.length; i++)
        {
            if (liveVar[i] == null)
            {
                continue;
            }
            
            // If variable is both live-in and live-out
            // then it takes the whole life time of the
            // the basic block.
            if ((bb.liveInVar.contains(liveVar[i])) && 
                (bb.liveOutVar.contains(liveVar[i])))
            {
                lifeTimes.put(liveVar[i], new LifeTime(mod));
            }
            // Mark the time slot of the lifetime per live-in variable
            // since the left variables might not have the read time
            else if (bb.liveInVar.contains(liveVar[i])) 
            {
                // Walks forward from step 0: a drop in the read count, or the value leaving the
                // location, marks a read in the previous step, and the walk ends when the count
                // reaches 0. Counts 2,2,1,1,0 over steps 0 to 4 give first read 1 and last read 3,
                // so LifeTime(1,3) of length 3.
                int time = 0;
                boolean foundFirstRead = false;
                int firstReadTime = 0, lastReadTime = 0;
                int lastReadCnt = _VLT.getReadsLeft(location[i], time);

                while(time < _VLT.getNumberOfTimeSteps())
                {
                    if (_VLT.getLiveVar(location[i], time) != liveVar[i])
                    {
                        int readTime = time - 1;
                        if (! foundFirstRead)
                        {
                            firstReadTime = readTime;
                            foundFirstRead = true;
                        }
                        lastReadTime = readTime;
                        break;
                    }
                    if (_VLT.getReadsLeft(location[i], time) != 
                        lastReadCnt)
                    {
                        int readTime = time - 1;
                        if (! foundFirstRead)
                        {
                            firstReadTime = readTime;
                            foundFirstRead = true;
                        }
                        lastReadTime = readTime;
                    }
                    lastReadCnt = _VLT.getReadsLeft(location[i], time);
                    if (lastReadCnt == 0)
                    {
                        break;
                    }
                    time++;
                }
                // A value never read and never replaced keeps first and last read 0, which gives
                // lifetime 1.
                lifeTimes.put(liveVar[i], new LifeTime(firstReadTime, lastReadTime));
            }
        }
        return lifeTimes;
    }

    /**
     * Counterpart for values present at the last step; a live-out value's lifetime runs from the
     * first step holding it to the step before its last drop in read count.
     */
    private Hashtable _computeModLiveOutLifeTimes(SchedulerBasicBlock bb, int mod)
    {
        SymbolTableSSAEntry[] liveVar = 
            _VLT.getLiveVars(_VLT.getNumberOfTimeSteps() - 1);
        FULocation[] location = _VLT.getLocations();
        Hashtable lifeTimes = new Hashtable();

        for (int i = 0; i < liveVar.length; i++)
        {
            if (liveVar[i] == null)
            {
                continue;
            }
            
            // If variable is both live-in and live-out
            // then it takes the whole life time of the
            // the basic block.
            if ((bb.liveInVar.contains(liveVar[i])) && 
                (bb.liveOutVar.contains(liveVar[i])))
            {
                lifeTimes.put(liveVar[i], new LifeTime(mod));
            }
            // Mark the time slot of the lifetime per live-out variable
            else if (bb.liveOutVar.contains(liveVar[i])) 
            {
                // Finds the first step holding the value; if no step does, firstTime stays 0.
                int time = 0;
                int firstTime = 0, lastReadTime = 0;
                
                while(time < _VLT.getNumberOfTimeSteps())
                {
                    if (_VLT.getLiveVar(location[i], time) == liveVar[i])
                    {
                        firstTime = time;
                        break;
                    }
                    time++;
                }
                time = firstTime;
                // Drops in the read count mark reads; live-out values carry one extra pending read
                // from _computeTotalReads, so their count need not reach 0. First held at 2 with
                // counts 2,2,1,1 over steps 2 to 5 gives last read 3 and LifeTime(2,3) of length
                // 2.
                boolean neverRead = true;
                int lastReadCnt = _VLT.getReadsLeft(location[i], time);

                while((time < _VLT.getNumberOfTimeSteps()) &&
                      (_VLT.getLiveVar(location[i], time) == liveVar[i]))
                {
                    if (_VLT.getReadsLeft(location[i], time) != 
                        lastReadCnt)
                    {
                        int readTime = time - 1;
                        lastReadTime = readTime;
                        neverRead = false;
                    }
                    lastReadCnt = _VLT.getReadsLeft(location[i], time);
                    time++;
                }
                // A value whose count never changes gets a zero-length lifetime at its first step,
                // flagged neverAlive.
                if (neverRead)
                {
                    LifeTime lt = new LifeTime();
                    lt.aliveFrom = firstTime;
                    lt.aliveTo = firstTime;
                    lt.lifeTime = 0;
                    lt.neverAlive = true;
                    lifeTimes.put(liveVar[i], lt);
                }
                else
                {
                    lifeTimes.put(liveVar[i], new LifeTime(firstTime, lastReadTime));
                }
            }
        }
        return lifeTimes;
    }

    
    /**
     * Compares the in and out lifetimes of each value present in both maps, reporting any mismatch
     * through upset, and returns those values.
     */
    private Collection _verifyFlowThruLifeTimes(Hashtable in,
                                                Hashtable out)
    {
        Collection flowThruVars = new LinkedList();
        Iterator inVarItr = in.keySet().iterator();
        
        while(inVarItr.hasNext()){
            SymbolTableSSAEntry v = (SymbolTableSSAEntry) inVarItr.next();
            if (out.containsKey(v))
            {
                int outLt = ((LifeTime) out.get(v)).lifeTime;
                int inLt = ((LifeTime) in.get(v)).lifeTime;
                if (outLt != inLt)
                {
                    _log.upset("Variable " + v.getEntryName() + 
                                        " has a live in life time of " + 
                                        inLt + 
                                        " and live out life time of " + 
                                        outLt + "\n");
                }
                flowThruVars.add(v);
            }
        }
        return flowThruVars;
    }


    // basicBlock is the basic block, rut is the resource usage table, sch is the existing schedule,
    // and vlt is the variable life table.
    private void _checkForBlockMultiplierProblems(SchedulerBasicBlock basicBlock, IResourceUsage rut, ISchedule sch, IVariableLife vlt) {

        // Check each multiply instruction to make sure it doesn't clobber a location that is live.
        // The specific situation that can go wrong is:
        //       1. Multiply output clobbered by result from an operation result with an output residence outside of the mupliplier's latency

        int errorCount = 0;
        
        // Runs only after a successful schedule, when the tables are final; every clobber found is
        // counted and logged before the block is failed as a whole.
        _log.info("Checking basic block " + basicBlock.blockLabel + " for multiplier result clobbering");

        // First build up a list of all multiply resources and their corresponding locations
        // Note: every multiplier is expected to have a single location.

        FUResource[] fuResources = rut.getResources();
        ArrayList multiplierRes  = new ArrayList();
        ArrayList multiplierLocs = new ArrayList();

        // Multipliers are recognised by the function-unit type name ALT_MULT; the resource and
        // location lists are filled together so the two iterators below advance in step.
        for (int i=0; i < fuResources.length; i++) {            
            FUResource resource = fuResources[i];
            
            if( "ALT_MULT".equals(resource.getFu().getTypeName()) ) {
                
                multiplierRes.add(resource);

                FULocation[] locations = resource.getFu().getFULocations(); 
                
                // Exactly one location per multiplier is required, because that location is
                // treated as the multiplier's output register.
                if (locations.length != 1) {
                    _log.die("Found multiplier with " + locations.length + " locations - expected 1");
                }
                
                if (locations[0] == null) {
                    _log.upset("Multiplier resource " + fuResources[i].getResourceName() + "has a null location");
                }

                multiplierLocs.add(locations[0]);
            }
        }        

        if (multiplierRes.size() > 0) {
            _log.fine("Found " + multiplierRes.size() + " multipliers in design");
        }

        // Now step through the schedule for the block and verify that no multiply activation clobbers a 
        // live value 

        int lastStep = sch.getScheduleLength();

        Iterator multResIter = multiplierRes.iterator();
        Iterator multLocIter = multiplierLocs.iterator();
        
        // Check the lifetime based on the latency of the multiplier 
        
        while(multResIter.hasNext()) {
            FUResource multRes = (FUResource) multResIter.next();
            FULocation multLoc = (FULocation) multLocIter.next();

            // The paired resource and location come from the same index, so they should name the
            // same function unit; a mismatch is reported.
            if (multRes.getFu() != multLoc.getFU()) {
                _log.upset("The resource and location do not belong to the same multiplier");
            }
            
            // LATENCY is the step offset at which a result appears: an op issued at step 5 with
            // latency 3 is expected on the register at step 8.
            FUParameter multiplierLatency = multRes.getFu().findParameter("LATENCY");
            
            int multLatency = multiplierLatency.getValue();

            // For each scheduled time step in the block, find the op bound to the multiplier
            // and check its activations for clobbered data values
            for( int step = 0 ; step < lastStep ; step++ ) {                
                
                SchedulerOp[] schOp = sch.getIssuedOps(step);
                SchedulerOp multOp = null;

                // When several ops issued at one step are bound to this multiplier, the last one
                // in the array is the one checked.
                for (int i=0; i<schOp.length; i++) {
                
                    if(schOp[i].boundResource == multRes) {
                        multOp = schOp[i];
                    }
                }

                if (multOp != null) { // Found a multiply op - check it

                   if( (multOp.targetLocation != null) &&
                       (multOp.targetLocation != multLoc)   ) {
                       _log.upset("multiply operation doesn't target the multiplier output register ", multOp.cOp.getLocation() );
                   }            

                    // First determine if a multiply op in the given step that targets the multiply result location is actually
                    // writing the result to that location.
                    
                   int outputReadyAt = step+multLatency;
                   SymbolTableSSAEntry multResultVar = vlt.getLiveVar(multLoc, outputReadyAt);
                   int readsLeftAtOutput = vlt.getReadsLeft(multLoc, outputReadyAt);
                   
                   // Only a root multiply is probed: one with a target must find that target on
                   // the register at the ready step, and one without a target must find no pending
                   // reads there.
                   if (multOp.inst.rootOp == multOp && // Only probe the result when the multiply is the root op of its instruction
                       (( multOp.target != null && multResultVar != multOp.target) ||
                        ( multOp.target == null && readsLeftAtOutput != 0)) ) {  
                       
                       String multiplyOutputName = (multOp.target == null ? "<null>" : multOp.target.getEntryName());
                       String actualOutValue = (multResultVar == null ? "<null>" : multResultVar.getEntryName());
                       
                       _log.upset("multiply output " + multiplyOutputName + " does not appear on output register at step " + outputReadyAt + 
                                  " actual contents: " + actualOutValue + " with " + readsLeftAtOutput + " reads left",
                                  multOp.cOp.getLocation()
                                   );
                   }
                   
                   
                   // Now check repeated activations 
                   // These can be cheked at 1-clock intervals because the skid in activations clobbers value
                   for (int activationStep=0; activationStep<multLatency ; activationStep++) {

                       // Check  the vlt to see if the value on the output register is still alive (i.e., has reads left)

                       int step1 = step + activationStep;
                       // Each pair compares a step with the next: for latency 3 and issue step 5
                       // the pairs are (5,6), (6,7) and (7,8), and a value held across a pair with
                       // reads pending at both steps is counted as clobbered.
                       int step2 = step1 + 1;

                       int readsLeft =         vlt.getReadsLeft(multLoc,step1);
                       int readsLeftNext =     vlt.getReadsLeft(multLoc,step2);

                       SymbolTableSSAEntry varOnOutputReg =           vlt.getLiveVar(multLoc, step1);
                       SymbolTableSSAEntry varOnOutputRegNextClock =  vlt.getLiveVar(multLoc, step2);                       

                       if( (readsLeft != 0) && (readsLeftNext != 0) && (varOnOutputRegNextClock == varOnOutputReg)) {                           

                           String errorMessage = "Multiply " + multOp.cOp.getString() + " ("+ multOp.cOp.getId() + ") at step " + step + " clobbers data value "+
                               varOnOutputReg.getVar().getEntryName() + "(" + varOnOutputReg.getEntryName() + ")" +
                               " held on multiplier output register between step "+ step1 + " and " +step2+
                               " with " + readsLeft + " reads left";
                               
                           _log.severe(errorMessage, multOp.cOp.getLocation() );
                           errorCount++;
                       }
                   }                
                }
            }
        }
                
        if( errorCount > 0 ) {
            _log.fine("Found " + errorCount + " multiplier clobbers");
        }
        
        if(errorCount != 0) {
             _log.die("Multiply instructions are scheduled in such a way as to clobber values bound to the multiplier - remove the binding or help the scheduler");
        }

        return;
    }

    /**
     * Worst-case block length: all ops run one after another, each taking the larger of its length
     * and restart interval. Ops (length 2, interval 1), (0, 0) and (1, 3) give 2 + 0 + 3 = 5.
     */
    private int _computeGiveUpTime(SchedulerBasicBlock bb)
    {
        int length = 0;
    
        for (int i = 0; i < bb.size(); i++) 
        {
            SchedulerInstruction inst = (SchedulerInstruction)bb.get(i);
        
            for (int o = 0; o < inst.size(); o++) {
                SchedulerOp op = (SchedulerOp)inst.get(o);
        
                if (op.restartInterval < 0)
                {
                    StringBuffer s = new StringBuffer("Operation ");
                    s.append(op.string);
                    s.append(" has a restart interval of ");
                    s.append(op.restartInterval);
                    s.append(". Restart interval must be 0 or higher ");
                    _log.upset(s.toString(), op.location);
                }
                if (op.length < 0)
                {
                    StringBuffer s = new StringBuffer("Operation ");
                    s.append(op.string);
                    s.append(" has a length of ");
                    s.append(op.length);
                    s.append(". Length must be 0 or higher ");
                    _log.upset(s.toString(), op.location);
                }
                
                length += (op.length > op.restartInterval ? op.length :
                           op.restartInterval);
            }
        }
        return length;
    }

    /**
     * Formats the record filled by _checkDataAliveness; the returned failure has ict -1 and
     * errMode DATA_ALIVENESS.
     */
    private _FoundIct _reportDataAlivenessError()
    {
        StringBuffer msg = new StringBuffer("Can't schedule instruction because variable ");
        msg.append(DataAlivenessErrorInfo.reqVar);
        msg.append(" is not available in location ");
        msg.append(DataAlivenessErrorInfo.location.getId());
        msg.append(" in time step ");
        msg.append(DataAlivenessErrorInfo.timeStep);
        msg.append(" : Location has variable ");
        msg.append(DataAlivenessErrorInfo.foundVar);
        msg.append(" instead");

        _log.info(msg.toString(), DataAlivenessErrorInfo.op.location);
        return new _FoundIct(-1, _FAILED, _FoundIct.DATA_ALIVENESS);
    }

    /**
     * Message for a resource search that reached _giveUpTime; a null resource or holder in the
     * record is simply left out of the text.
     */
    private _FoundIct _reportResourceConflictError()
    {
        StringBuffer msg = new StringBuffer("Can't schedule instruction because operation ");
        msg.append(ResourceConflictErrorInfo.contendingOp.string);
        if (ResourceConflictErrorInfo.resource != null)
        {
            msg.append(" can not get resource ");
            msg.append(ResourceConflictErrorInfo.resource.getResourceName());
            msg.append(" of function unit type ");
            msg.append(ResourceConflictErrorInfo.resource.getFu().getTypeName());
        }
        else 
        {
            msg.append(" can not get any of the resources ");
        }
        if (ResourceConflictErrorInfo.scheduledOp != null)
        {
            msg.append(". Resource already used by operation ");
            msg.append(ResourceConflictErrorInfo.scheduledOp.string);
        }
        
        _log.info(msg.toString(), 
                           ResourceConflictErrorInfo.contendingOp.location);
        return new _FoundIct(-1, _FAILED, _FoundIct.RESOURCE_BINDING);
    }

    /**
     * Progress message for a failed step or distance; NOT_MODULO returns at once, so only distance
     * failures are logged. When a holder is recorded it must have a location, since its line and
     * column are read without a null check.
     */
    private void _reportResourceConflictFailure(int mode, int num)
    {
        if (mode == ResourceConflictErrorInfo.NOT_MODULO)
        {
            return;
        }
        else
        {
            
            StringBuffer msg;
            if (mode == ResourceConflictErrorInfo.NOT_MODULO)
            {
                msg = new StringBuffer("Increasing instruction completion time to ");
                msg.append(num);
                
            }
            else if (mode == ResourceConflictErrorInfo.MODULO)
            {
                msg = new StringBuffer("Modulo distance ");
                msg.append(num);
                msg.append(" failed. ");
                msg.append("Increasing modulo distance to ");
                msg.append(num + 1);
            }
            else
            {
                // An unsupported mode builds a message but returns without logging it.
                msg = new StringBuffer("Mode ");
                msg.append(mode);
                msg.append(" is not supported for resource conflict failure reporting");
                return;
            }
            
            msg.append(" because operation ");
            msg.append(ResourceConflictErrorInfo.contendingOp.string);
            if (ResourceConflictErrorInfo.contendingOp.location != null)
            {
                msg.append("(");
                msg.append(ResourceConflictErrorInfo.contendingOp.
                           location.line);
                msg.append(":");
                msg.append(ResourceConflictErrorInfo.contendingOp.
                           location.column);
                msg.append(")");
            }
            if (ResourceConflictErrorInfo.resource != null)
            {
                msg.append(" can not get resource ");
                msg.append(ResourceConflictErrorInfo.resource.getResourceName());
                msg.append(" of function unit type ");
                msg.append(ResourceConflictErrorInfo.resource.getFu().getTypeName());
            }
            else 
            {
                msg.append(" can not get any of the resources ");
            }
            if (ResourceConflictErrorInfo.scheduledOp != null)
            {
                msg.append(". Resource already used by operation ");
                msg.append(ResourceConflictErrorInfo.scheduledOp.string);
                msg.append("(");
                msg.append(ResourceConflictErrorInfo.scheduledOp.
                           location.line);
                msg.append(":");
                msg.append(ResourceConflictErrorInfo.scheduledOp.
                           location.column);
                msg.append(")");
            }
            
            _log.info(msg.toString(), 
                               ResourceConflictErrorInfo.contendingOp.location);
        }
    }

    /**
     * Reads op and clobberedVar from the shared record, so a clobbering check must have filled
     * both before this is called.
     */
    private _FoundIct _reportDataClobberingError()
    {
        StringBuffer msg = new StringBuffer("Can't schedule instruction because operation ");
        msg.append(DataClobberingErrorInfo.op.string);
        msg.append(" is clobbering variable ");
        msg.append(DataClobberingErrorInfo.clobberedVar.getEntryName());
        msg.append(" with variable ");
        msg.append(DataClobberingErrorInfo.op.target.getEntryName());
        
        _log.fine(msg.toString(), DataClobberingErrorInfo.op.location);
        return new _FoundIct(-1, _FAILED, _FoundIct.DATA_CLOBBERING);
    }

    /**
     * Logs modulo clobbering failures at fine level with both values and their source positions;
     * NOT_MODULO and unsupported modes log nothing.
     */
    private void _reportDataClobberingFailure(int mode, int num)
    {
        if (mode == DataClobberingErrorInfo.MODULO)
        {
            StringBuffer msg = new StringBuffer("Modulo distance ");
            msg.append(num);
            msg.append(" failed. ");
            msg.append("Increasing modulo distance to ");
            msg.append(num + 1);
            msg.append(" because lifetimes of variables ");
            msg.append(DataClobberingErrorInfo.clobberedVar == null ? "null" :
                       DataClobberingErrorInfo.clobberedVar.getEntryName());
            if (DataClobberingErrorInfo.clobberedVar != null &&
                DataClobberingErrorInfo.clobberedVar.getLocation() != null)
            {
                msg.append("(");
                msg.append(DataClobberingErrorInfo.clobberedVar.getLocation().line);
                msg.append(":");
                msg.append(DataClobberingErrorInfo.clobberedVar.getLocation().column);
                msg.append(")");
            }
            msg.append(" and ");
            msg.append(DataClobberingErrorInfo.op.target.getEntryName());
            if (DataClobberingErrorInfo.op.target != null &&
                DataClobberingErrorInfo.op.target.getLocation() != null)
            {
                msg.append("(");
                msg.append(DataClobberingErrorInfo.op.target.getLocation().line);
                msg.append(":");
                msg.append(DataClobberingErrorInfo.op.target.getLocation().column);
                msg.append(")");
            }
            msg.append(" are overlapping in time step ");
            msg.append(DataClobberingErrorInfo.timeStep);
            
            _log.fine(msg.toString(), DataClobberingErrorInfo.op.location);

        }
        else if (mode == DataClobberingErrorInfo.NOT_MODULO)
        {
            return;
        }
        else
        {
            StringBuffer msg = new StringBuffer("Mode ");
            msg.append(mode);
            msg.append(" is not supported for data clobbering failure reporting");
            return;
        }
    }

    /**
     * Returns a failure without an errMode; edge must have been set by _checkDependencyViolations.
     */
    private _FoundIct _reportDataDependencyError()
    {
        StringBuffer msg = new StringBuffer("Can't schedule instruction due to dependency violations. ");
            
        _log.fine(msg.toString(), DataDependencyViolationInfo.edge.location);
        return new _FoundIct(-1, _FAILED);
    }

    /**
     * NOT_MODULO is silent; MODULO describes the edge as producer(line:col)
     * ->(maxIterDist,minIniDist)-> consumer, followed by the next distance to try.
     */
    private void _reportDataDependencyFailure(int mode, int num)
    {
        if (mode == DataDependencyViolationInfo.NOT_MODULO)
        {
            return;
        }
        
        StringBuffer msg;

        if (mode == DataDependencyViolationInfo.NOT_MODULO)
        {
            msg = new StringBuffer("Instruction completion time increased to ");
            msg.append(num);
            msg.append(" due to data dependency conflicts ");
        }
        else if (mode == DataDependencyViolationInfo.MODULO)
        {
            msg = new StringBuffer("Modulo distance ");
            msg.append(num);
            msg.append(" failed. Data dependency ");
            if (DataDependencyViolationInfo.edge.prod != null)
            {
                msg.append(DataDependencyViolationInfo.edge.prod.string);
                if (DataDependencyViolationInfo.edge.prod.cOp != null)
                {
                    msg.append("(");
                    msg.append(DataDependencyViolationInfo.edge.prod.cOp.
                               getLocation().line);
                    msg.append(":");
                    msg.append(DataDependencyViolationInfo.edge.prod.cOp.
                               getLocation().column);
                    msg.append(") ->(");
                    msg.append(DataDependencyViolationInfo.edge.maxIterDist);
                    msg.append(",");
                    msg.append(DataDependencyViolationInfo.edge.minIniDist);
                    msg.append(")-> ");
                }
            }
            else 
            {
                msg.append("null");
            }
            if (DataDependencyViolationInfo.edge.cons != null)
            {
                msg.append(DataDependencyViolationInfo.edge.cons.string);
                if (DataDependencyViolationInfo.edge.cons.cOp != null)
                {
                    msg.append("(");
                    msg.append(DataDependencyViolationInfo.edge.cons.cOp.
                               getLocation().line);
                    msg.append(":");
                    msg.append(DataDependencyViolationInfo.edge.cons.cOp.
                               getLocation().column);
                    msg.append(") ");
                }
            }
            else 
            {
                msg.append("null");
            }
            msg.append("violated. Increasing modulo distance to ");
            msg.append(num + 1);
        }
        else
        {
            msg = new StringBuffer("Mode ");
            msg.append(mode);
            msg.append(" is not supported for data dependency failure reporting");
        }

        // Unlike the other failure reports, an unsupported mode still reaches the log here.
        if (DataDependencyViolationInfo.edge != null)
        {
            _log.fine(msg.toString(), DataDependencyViolationInfo.edge.location);
        }
        else 
        {
            _log.fine(msg.toString(), null);
        }
    }

    /**
     * Stores each op's start and completion, then enters the op at every step it occupies with the
     * steps still remaining: ost 3 and oct 5 give entries (3,2), (4,1) and (5,0).
     */
    private void _updateSchedule(SchedulerInstruction inst, int ict) 
    {
        Iterator itrOp = inst.ops.iterator();
        while (itrOp.hasNext()) 
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            int oct = _computeOct(ict, op);
            int ost = _computeOst(ict, op);
            op.ost = ost;
            op.oct = oct;
            for (int i = ost; i <= oct; i++) 
            {
                _schedule.addOp(i, op, oct - i);
            }
        }
    }

    /**
     * Marks each op's bound resource busy from its start for restartInterval steps; an opted-out
     * op leaves the table untouched and only logs its proxy.
     */
    private void _updateRUT(SchedulerInstruction inst, int ict)
    {
        Iterator itrOp = inst.ops.iterator();
        while (itrOp.hasNext()) 
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            
            int ost = _computeOst(ict, op);
            
            // The notice is skipped for op types 2, 3, 4, 5, 6 and 10, which may have restart
            // interval 0 without comment.
            if ((op.restartInterval == 0) && 
                (op.type != 3)  &&
                (op.type != 2)  &&
                (op.type != 4)  &&
                (op.type != 10) &&
                (op.type != 5)  &&
                (op.type != 6)
                )
            {
                String msg = "Operation " + op.string + "'s Restart " +
                    "Interval is 0. No resource will be made busy";
                _log.fine(msg, op.location);
            }
            
            for (int i = ost; i < ost + op.restartInterval; i++)
            { 
                if (op.optOut == false)
                {
                    _RUT.setAllocatedOp(op, op.boundResource, i);
                }
                else
                {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Operation ");
                    msg.append(op.string);
                    if (op.location != null)
                    {
                        msg.append("(");
                        msg.append(op.location.line);
                        msg.append(":");
                        msg.append(op.location.column);
                        msg.append(")");
                    }
                    msg.append(" has been ");
                    msg.append("optimized out. It has been substituted by ");
                    msg.append(op.proxyOp.string);
                    if (op.proxyOp.location != null)
                    {
                        msg.append("(");
                        msg.append(op.proxyOp.location.line);
                        msg.append(":");
                        msg.append(op.proxyOp.location.column);
                        msg.append(")");
                    }
                    _log.fine(msg.toString(), op.location);
                }
            }

            // Keep the resource of a multi-cycle producer that is not
            // clock-enable pipelined busy until this operation starts,
            // so that its result is not overwritten before it is read.
            Iterator inItr = op.inEdges.iterator();
            while(inItr.hasNext()) 
            {
                SchedulerEdge edg = (SchedulerEdge) inItr.next();
                // Loop-carried edges, missing producers, clock-enable pipelined producers and
                // producers of length 1 or less need no holding.
                if ((edg.maxIterDist != 0) || (edg.prod == null) 
                    || (edg.prod.isClkEnPipelined)
                    || (edg.prod.length <= 1)) 
                {
                    continue;
                }
                SchedulerOp prod = edg.prod;
                if (prod.boundResource == null)
                {
                    _log.upset("Operation " + prod.string + " does not " +
                                        "have a bound resource", prod.location);
                }
                // Filling starts only if the slot length steps before this op's start is free, and
                // runs down from ost - 1 to the first busy slot: a length-3 producer bound at step
                // 2 and a consumer start of 7 leave slot 4 free, so steps 6, 5, 4 and 3 are
                // filled.
                if (_RUT.getAllocatedOp(prod.boundResource, ost - prod.length) == null) 
                {
                    for (int t = ost-1; _RUT.getAllocatedOp(prod.boundResource, t) == null; 
                         t--)
                    {
                        _RUT.setAllocatedOp(prod, prod.boundResource, t);
                    }
                }
            }
        }
    }

    /**
     * Records the instruction's reads and writes in the variable life table by walking from the
     * root op toward its producers; edgesRead makes each edge count as one read even when reached
     * twice.
     */
    private void _updateVLT(SchedulerInstruction inst, int ict) 
    {
        Set edgesRead = new HashSet();

        _exitIfRootNull(inst);
        _updateVLT(inst.rootOp, inst, ict, edgesRead);
    }

    /**
     * Producers are handled before this op's own reads and write, so values written inside the
     * instruction are already in the table when their consumers read them.
     */
    private void _updateVLT(SchedulerOp op, SchedulerInstruction inst, int ict, 
                            Set edgesRead) 
    {
        if (_isForeignOp(op, inst)) 
        {
            return;
        }
        Iterator itrInEdge = op.inEdges.iterator();
        while(itrInEdge.hasNext()) 
        {
            SchedulerEdge e = (SchedulerEdge) itrInEdge.next();
            // Only same-iteration data edges are followed, except for
            // edges entering an op of type 2.
            if ((op.type != 2) &&
                ((e.maxIterDist != 0) ||
                 (! e.isDataStyle()))) 
            {
                continue;
            }
            
            // Producers are visited only through same-iteration edges, including those entering
            // type-2 ops.
            if (e.maxIterDist == 0) 
            {
                _updateVLT(e.prod, inst, ict, edgesRead);
            }
            
            if ((e.maxIterDist == 0) && (e.isDataStyle())) 
            {
                // Reads are recorded at the consumer's start step; values produced by type-8 ops
                // are not recorded as read.
                SymbolTableSSAEntry v = e.value;
                if (v != null && e.prod.type != 8 
                    && (! edgesRead.contains(e))) 
                {
                    _VLT.readVar(v, _computeOst(ict,op));
                    edgesRead.add(e);
                }
            } 
        }
        
        _checkLiveOp(op);
        _checkStartOp(op);
        
        if ((op.target != null) && (op.targetLocation != null))
        {
            _exitIfCombinatorial(op);

            int oct = _computeOct(ict, op);
            // A sequential op's value is present one step after its completion, a zero-length op's
            // in its completion step.
            int vpt = (op.length == 0 ? oct : oct+1);
                               
            if (op.type == 9 ||
                op.type == 8) 
            { 
                // Values of op types 8 and 9 are not written to the VLT.
            } 
            else 
            {
                // The value is written with its count from _valToTotalReads, or 0 if the block
                // never reads it and it is not live-out.
                Integer totalReads = 
                    (Integer) _valToTotalReads.get(op.target);
                if (totalReads == null) 
                {
                    totalReads = new Integer(0);
                }
                _VLT.writeVar(op.target, totalReads, op.targetLocation, vpt);
            }
        }
    }

    /**
     * Counts same-iteration data reads per value across the whole block, then adds one per
     * live-out value: a value read by two ops and live-out gets 3.
     */
    private Hashtable _computeTotalReads(SchedulerBasicBlock sbb) 
    {
        Hashtable valToReads = new Hashtable();
        
        Iterator instItr = sbb.instructions.iterator();
        while(instItr.hasNext()) 
        {
            SchedulerInstruction inst = (SchedulerInstruction) instItr.next();
            Iterator opItr = inst.ops.iterator();
            while(opItr.hasNext()) 
            {
                SchedulerOp op = (SchedulerOp) opItr.next();
                Iterator edgeItr = op.inEdges.iterator();
                while(edgeItr.hasNext()) 
                {
                    SchedulerEdge e = (SchedulerEdge) edgeItr.next();
                    if ((e.value != null) && (e.isDataStyle()) && (e.maxIterDist == 0)) 
                    {
                        Integer reads = (Integer) valToReads.get(e.value);
                        if (reads != null) 
                        {
                            int r = reads.intValue();
                            r++;
                            valToReads.remove(e.value);
                            valToReads.put(e.value, new Integer(r));
                        } 
                        else 
                        {
                            valToReads.put(e.value, new Integer(1));
                        }
                    }
                }
            }
        }

        Iterator liveOutItr = sbb.liveOutVar.iterator();
        while(liveOutItr.hasNext()) 
        {
            SymbolTableSSAEntry v = (SymbolTableSSAEntry) liveOutItr.next();
            Integer reads = (Integer) valToReads.get(v);
            if (reads != null) 
            {
                int r = reads.intValue();
                r++;
                valToReads.remove(v);
                valToReads.put(v, new Integer(r));
            } 
            else 
            {
                valToReads.put(v, new Integer(1));
            }
        }
        
        return valToReads;
    }

    /**
     * Completion step of an op: the instruction's completion step plus the op's offset, which is 0
     * for the root op.
     */
    private int _computeOct(int ict, SchedulerOp auOp)
    {
        int uct = ict + auOp.offset;
        return uct;
    }

    /**
     * Start step equals completion for zero-length ops, otherwise completion - length + 1: ict 10,
     * offset -2 and length 3 give oct 8 and ost 6.
     */
    protected int _computeOst(int ict, SchedulerOp auOp)
    {
        int uct = _computeOct(ict, auOp);
        int ust = (auOp.length == 0 ? uct : (uct - auOp.length + 1));
        
        return ust;
    }

    /**
     * Distance from an already placed producer's start to the consumer's start at ict; the
     * producer's ost must have been stored by _updateSchedule.
     */
    private int _computeActualIniDist(SchedulerEdge e, int ict)
    {
        if (e.cons == null)
            _log.fine("Edge's Consumer is null (type " + e.type +")", e.location);
        if (e.prod == null)
            _log.fine("Edge's Producer is null (type " + e.type +")", e.location);

        return _computeOst(ict, e.cons) - e.prod.ost;
    }

    /**
     * Steps from the earliest op start to the ict, the largest of length - offset over the ops: a
     * root with offset 0 and length 2 and a producer with offset -3 and length 1 give 4.
     */
    private int _computeInstructionLength(SchedulerInstruction inst)
    {
        int length = 0;
        Iterator opsIter = inst.ops.iterator();
        while (opsIter.hasNext()) 
        {
            SchedulerOp op = (SchedulerOp) opsIter.next();
            int opLen = - op.offset + op.length;
            if (opLen > length) 
            {
                length = opLen;
            }
        }

        return length;
    }

    /**
     * Edges of types 5 and 7 and loop-carried edges are ignored; for the rest coming from placed
     * producers, the consumer must start at least minIniDist steps after the producer started.
     */
    private boolean _checkDependencyViolations(SchedulerInstruction inst, int ict)
    {
        Iterator itrOp = inst.ops.iterator();

        while (itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            Iterator itrInEdge = op.inEdges.iterator();
            while (itrInEdge.hasNext())
            {
                SchedulerEdge e = (SchedulerEdge) itrInEdge.next();
                if ((e.type != 7) && 
                    (e.type != 5) && 
                    (e.maxIterDist == 0) && _isForeignOp(e.prod, inst) && 
                    _computeActualIniDist(e, ict) < e.minIniDist)
                {
                    _error = 2;
                    DataDependencyViolationInfo.edge = e;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Linear counterpart of _checkModSchedResourceConflicts, with the same local claim table and
     * placed-op set but without the folded-step test.
     */
    private boolean _checkResourceConflicts(SchedulerInstruction inst, int ict)
    {
        Hashtable localUsedResourceList = new Hashtable();
        Set scheduledOps = new HashSet();
        _resetProxyOps(inst);
        Iterator itrOp = inst.ops.iterator();
        
        while (itrOp.hasNext()) 
        {
            
            SchedulerOp op = (SchedulerOp) itrOp.next();
            boolean noConflicts = 
                _checkResourceConflicts(op, ict, localUsedResourceList,
                                        scheduledOps);
            if (noConflicts == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Same binding rules as the modulo version: the first resource whose window is free in the
     * table and unclaimed by earlier ops of this instruction, or a proxy's resource for an
     * equivalent op.
     */
    private boolean _checkResourceConflicts(SchedulerOp op, int ict, Hashtable lurl, Set sops)
    {
        if (op.availableResources.length == 0)
        {
            sops.add(op);
            return true;
        }
        if (op.restartInterval == 0)
        {
            // For now we'll allow operations 
            // with restart interval of zero
            // and no proxies.
            _log.fine("Operation " + op.string + 
                               " has a restart interval of " + 
                               op.restartInterval,
                               op.location);
            sops.add(op);
            return true;
        }

        StringBuffer infoMsg; 
        if (_doResourceBinding)
        {
            infoMsg = new StringBuffer("Automatic resource binding turned on.");
            _log.fine(infoMsg.toString(), op.location);
        }
        else 
        {
            StringBuffer msg = new StringBuffer("Automatic resource binding " + 
                                                "turned off. ");
            msg.append(". Picking resource ");
            msg.append(op.availableResources[0].getResourceName());
            msg.append("for operation ");
            msg.append(op.string);
            _log.fine(msg.toString(), op.location);
            
            FUResource fur = op.availableResources[0];
            op.availableResources = new FUResource[1];
            op.availableResources[0] = fur;
        }     

        if (_doOpEquivalencyCheck)
        {
            if (op.optOut)
            {
                return true;
            }
                
            boolean isEquivalent = false;
            
            Iterator itr = sops.iterator();
            while (itr.hasNext())
            {
                SchedulerOp proxyOp = (SchedulerOp) itr.next();
                // Only do the expensive equivalency check
                // for ops that start at the same time
                if (_computeOst(ict, proxyOp) != 
                    _computeOst(ict, op))
                {
                    continue;
                }
                
                isEquivalent = _checkEquivalency(proxyOp, op, ict);
                
                if (isEquivalent)
                {
                    proxyOp.dontOptOut = true;
                    op.proxyOp = proxyOp;
                    op.optOut = true;
                    op.boundResource = proxyOp.boundResource;
                    sops.add(op);
                    return true; 
                }
            }
        }    
        /*****************************************************************/
        /* We have to figure out here how do we resolve resource conflicts
           when _resourceBtinding is true */
        /*****************************************************************/
        int ost = _computeOst(ict, op);
        for (int rsrCnt = 0; rsrCnt < op.availableResources.length; rsrCnt++)
        {
            
            int ts = ost;
            while (ts < op.restartInterval + ost)
            {
                boolean isEquivalent = false;
                if (_doOpEquivalencyCheck)
                {
                    SchedulerOp proxyOp = null;
                    
                    proxyOp = _RUT.getAllocatedOp(op.availableResources[rsrCnt],
                                                  ts);
                    isEquivalent = _checkEquivalency(proxyOp, op, ict);
                    
                    if (isEquivalent)
                    {
                        proxyOp.dontOptOut = true;
                        // If the operation was optimized away,
                        // just us the operation associated with the resource
                        // handle for future ickecking.
                        op.proxyOp = proxyOp;
                        op.optOut = true;
                        op.boundResource = proxyOp.boundResource;
                        sops.add(op);
                        return true; 
                    }
                }
                if (_RUT.getAllocatedOp(op.availableResources[rsrCnt], ts) == null)
                {
                    ts++;
                    continue;
                }
                
                if (rsrCnt == op.availableResources.length - 1)
                {
                    SchedulerOp allocatedOp = _RUT.getAllocatedOp(op.availableResources[rsrCnt], ts);
                    _error = 2;
                    ResourceConflictErrorInfo.contendingOp = op;
                    ResourceConflictErrorInfo.scheduledOp = allocatedOp;
                    ResourceConflictErrorInfo.resource = op.availableResources[rsrCnt];
                    return false;
                }
                
                if (rsrCnt != op.availableResources.length - 1)
                {
                    break;
                }
            }

            // The resource is busy, try the next one
            if (ts < op.restartInterval + ost)
            {
                continue;
            }
            
            int[] intr = (int[]) lurl.get(op.availableResources[rsrCnt]);
            
            if (intr != null && intr.length > 0)
            {
                boolean cont = false;
                for (int i = 0; i < intr.length; i++)
                {
                    for (int j = ost; j < op.restartInterval + ost; j++)
                        // Change this later to restart interval + same 
                        // thing for ts
                    {
                        if (intr[i] == j)
                        {
                            cont = true;
                            break;
                        }
                    }
                    if (cont)
                    {
                        break;
                    }
                }
                if (cont)
                {
                    if (rsrCnt == op.availableResources.length - 1) 
                    {
                        _error = 2;
                        ResourceConflictErrorInfo.contendingOp = op;
                        ResourceConflictErrorInfo.scheduledOp = null;
                        ResourceConflictErrorInfo.resource = op.availableResources[rsrCnt];
                        return false;
                    }
                    continue;
                }
            }
            
            int[] existingRange = 
                (int[]) lurl.get(op.availableResources[rsrCnt]);
            int[] newRange;
            int offset = 0;
            
            if (existingRange != null)
            {
                newRange = new int[existingRange.length + op.restartInterval];
                for (int i = 0; i < existingRange.length; i++)
                {
                    newRange[i] = existingRange[i];
                    offset = existingRange.length;
                }
            }
            else
            {
                newRange = new int[op.restartInterval];
            }
            for (int ts1 = ost; ts1 < op.restartInterval + ost; ts1++)
            {
                newRange[ts1 - ost + offset] = ts1;
            }
            
            lurl.put(op.availableResources[rsrCnt], newRange);
            op.boundResource = op.availableResources[rsrCnt];
            sops.add(op);
            return true;
        }
        
        // If we get here we can't allocate this op
        _error = 2;
        ResourceConflictErrorInfo.contendingOp = op;
        ResourceConflictErrorInfo.scheduledOp = null;
        ResourceConflictErrorInfo.resource = null;

        return false;
    }

    /**
     * Collects, per value read inside the instruction, the start steps of its consumers, then lets
     * each writing op other than type 8 write its location only if _canWriteToLocation allows it
     * at the op's value-present step.
     */
    private boolean _checkDataClobbering(SchedulerInstruction inst, int ict)
    {
        Hashtable readVars = new Hashtable();

        // Collect the read times of every value read by this instruction
        Iterator itrOp = inst.ops.iterator();
        while(itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            Iterator inEdgeItr = op.inEdges.iterator();
            
            while(inEdgeItr.hasNext())
            {
                SchedulerEdge e = (SchedulerEdge) inEdgeItr.next();
                if (e.maxIterDist == 0 && e.isDataStyle()
                    && e.value != null)
                {
                    if (readVars.containsKey(e.value))
                    {
                        int[] oldReadTimes = (int[]) readVars.get(e.value);
                        int[] newReadTimes = new int[oldReadTimes.length + 1];
                        for (int i = 0; i < oldReadTimes.length; i++)
                        {
                            newReadTimes[i] = oldReadTimes[i];
                        }
                        newReadTimes[oldReadTimes.length] = _computeOst(ict, e.cons);
                        readVars.remove(e.cons);
                        readVars.put(e.value, newReadTimes);
                    }
                    else
                    {
                        int[] readTimes = new int[1];
                        readTimes[0] = _computeOst(ict, e.cons);
                        readVars.put(e.value, readTimes);
                    }
                }
            }
        }
        
        // Check for data clobbering from each of the ops from the current
        // instruction.
        itrOp = inst.ops.iterator();
        while(itrOp.hasNext())
        {
        
            SchedulerOp op = (SchedulerOp) itrOp.next();
            if (op.type == 8)
            {
                continue;
            }
            if ((op.target == null) || (op.targetLocation == null))
            {
                continue;
            }
            
            _exitIfCombinatorial(op);
            int oct = _computeOct(ict, op);
            int vpt = (op.length == 0 ? oct : oct+1);

            // Only op is recorded here; clobberedVar and its read count come from
            // _canWriteToLocation.
            if (! _canWriteToLocation(readVars, op.target, op.targetLocation, vpt))
            {
                _error = 2;
                DataClobberingErrorInfo.op = op;
                return false;
            }
        }
        return true;
    }

    /**
     * For each same-iteration data input from a placed producer, the producer's location must
     * still hold the producer's value at the consumer's start step.
     */
    private boolean _checkDataAliveness(SchedulerInstruction inst, int ict)
    {
        Iterator itrOp = inst.ops.iterator();
        while(itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            Iterator itrInEdge = op.inEdges.iterator();
            while (itrInEdge.hasNext()) 
            {
                SchedulerEdge edge = (SchedulerEdge) itrInEdge.next();
                if (edge.maxIterDist == 0 && edge.isDataStyle() && _isForeignOp(edge.prod, inst))
                {
                    SymbolTableSSAEntry v = 
                        _VLT.getLiveVar(edge.prod.targetLocation,
                                        _computeOst(ict, op));
                    if (v != edge.prod.target) 
                    {
                        _error = 2;
                        DataAlivenessErrorInfo.foundVar = (v != null ? v.getEntryName() : null);
                        DataAlivenessErrorInfo.reqVar = edge.prod.target.getEntryName();
                        DataAlivenessErrorInfo.op = edge.prod; 
                        DataAlivenessErrorInfo.timeStep = _computeOst(ict, op);
                        DataAlivenessErrorInfo.location = edge.prod.targetLocation;
                        return false;
                    }
                }
                else if (edge.maxIterDist == 0 && _isForeignOp(edge.prod, inst))
                {
                    // We should check that the variable is non-null, but
                    // the _VLT.getLiveVar(..) is not working properly.
                }
            }
        }
        return true;
    }

    /**
     * Decides whether target may be written to location at time: an empty slot is writable only if
     * the location stays empty to the end of the table, and an occupied slot needs the resident
     * value to stay there from time onward plus the reads rule below.
     */
    private boolean _canWriteToLocation(Hashtable readVars, SymbolTableSSAEntry target, FULocation location, int time)
    {
     
        if (_VLT.getLiveVar(location, time) == null)
        {
            for (int t = time; t < _VLT.getNumberOfTimeSteps(); t++)
            {
                if (_VLT.getLiveVar(location, t) != null)
                {
                    DataClobberingErrorInfo.clobberedVar = 
                        _VLT.getLiveVar(location, t);
                    
                    DataClobberingErrorInfo.readsLeft = 
                        _VLT.
                        getReadsLeft(location, t);
                    
                    return false;
                }
            }
        }
        else
        {
            int numReads = 0;
            
            SymbolTableSSAEntry varToOverWrite = 
                _VLT.getLiveVar(location, time);

            // A resident value that still has reads ahead skips the tests in this branch and goes
            // straight to the residency loop below.
            if ((_dataFlowKnowsAboutResourceBinding) &&
                (! _isVariableReadInTheFuture(location, time)))
            {
                // The value is not read again. It may only be overwritten
                // if it was already live in the previous time step.
                if (time == 0)
                {
                    DataClobberingErrorInfo.clobberedVar = varToOverWrite;
                    
                    DataClobberingErrorInfo.readsLeft = 
                        _VLT.
                        getReadsLeft(location, 
                                     time);
                    DataClobberingErrorInfo.timeStep = time;

                    return false;
                }
                else if (_VLT.getLiveVar(location, time - 1) != 
                         varToOverWrite)
                {
                    DataClobberingErrorInfo.clobberedVar = varToOverWrite;
                    
                    DataClobberingErrorInfo.readsLeft = 
                        _VLT.
                        getReadsLeft(location, 
                                     time);
                    DataClobberingErrorInfo.timeStep = time;

                    return false;
                }
            }

            else
            {
                // Counts this instruction's reads of the resident value that start before time;
                // the write is allowed only if they account for all its remaining reads, or if it
                // rewrites target itself.
                if (readVars.containsKey(varToOverWrite))
                {
                    int[] readTimes = (int[]) readVars.get(varToOverWrite);
                    
                    for (int i = 0; i < readTimes.length; i++)
                    {
                        if (readTimes[i] < time)
                        {
                            numReads++;
                        }
                    }
                }
                
                if (_VLT.getReadsLeft(location, time) != numReads
                    // Rewriting the target itself is allowed
                    && varToOverWrite != target) 
                {
                    
                    DataClobberingErrorInfo.clobberedVar = varToOverWrite;
                    
                    DataClobberingErrorInfo.readsLeft = 
                        _VLT.
                        getReadsLeft(location, 
                                     time);
                    DataClobberingErrorInfo.timeStep = time;
                    
                    return false;
                }
            }
            // In either branch, the resident value must occupy the location from time to the last
            // step of the table.
            for (int t = time; t < _VLT.getNumberOfTimeSteps(); t++)
            {
                if (_VLT.getLiveVar(location, t) != varToOverWrite)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offsets are assigned from the root op downward: the root gets 0 and every producer inside
     * the instruction is placed relative to its consumer.
     */
    private void _setAllOffsets(SchedulerInstruction inst)
    {
        _exitIfRootNull(inst);
        _setOffset(inst.rootOp, null, inst);
    }

    /**
     * Recursive offset assignment over same-iteration in-edges; producers in other instructions
     * are left alone, and an op's offset is only ever lowered, so a producer reached through
     * several consumers keeps the earliest placement.
     */
    private void _setOffset(SchedulerOp op, SchedulerEdge edge, SchedulerInstruction inst)
    {
        int offset = 1;

        if (_isForeignOp(op, inst))
        {
            return;
        }

        if (inst.rootOp == op)
        {
            offset = 0;
        }
        // Take view of edge to decide if we should 
        // set the left or the right end of the consumer box
        // If it is a data dependence edge, let the producer
        // take the right end of the consumer.
        else if (edge.isDataStyle())
        {
            // Offsets mark completion relative to the ict: a consumer with offset 0 and length 2
            // fed by a length-1 producer gives -2, so the producer completes at ict - 2 and its
            // value is present at ict - 1, the consumer's start.
            if ((edge.prod.length == 0) && (edge.cons.length == 0))
            {
                offset = edge.cons.offset;
                
            }
            else if ((edge.prod.length == 0) && (edge.cons.length != 0))
            {
                offset = edge.cons.offset - edge.cons.length + 1;
            }
            else if ((edge.prod.length != 0) && (edge.cons.length == 0))
            {
                offset = edge.cons.offset - 1;
            }
            else if ((edge.prod.length != 0) && (edge.cons.length != 0))
            {
                offset = edge.cons.offset - edge.cons.length;
            }
        }
        // If it is a control dependence edge, let the 
        // consumer op take the right end of the producer
        // The offset is the right end of the producer minus
        // the sum of (latency of the consumer + minimum 
        // intiation distance)
        else
        {
            // With consumer length 2, producer length 1 and minIniDist 1, extra is 0 and of is 2,
            // so the producer completes two steps before the consumer does.
            int extra = 0;
            if ((edge.cons.length == 0) && (edge.prod.length == 0))
            {
                extra = 0;
            }
            else if ((edge.cons.length == 0) && (edge.prod.length != 0))
            {
                extra = 1;
            }
            else if ((edge.cons.length != 0) && (edge.prod.length == 0))
            {
                extra = -1;
            }
            int of = edge.cons.length - edge.prod.length + 
                edge.minIniDist + extra;
            if (of < 0)
            {
                StringBuffer msg = 
                    new StringBuffer("Minimum initiation distance " +
                                     "on the edge is not sufficiently " +
                                     "large");
                _log.upset(msg.toString(), edge.location);
            }
            offset = edge.cons.offset - of;
        }

        // Keeping the smaller value also means offsets left from an earlier pass are never raised
        // by a later one.
        if (op.offset > offset)
        {
            op.offset = offset;
        } 

        Iterator itrInEdge = op.inEdges.iterator();
        while(itrInEdge.hasNext())
        {
            SchedulerEdge e = (SchedulerEdge) itrInEdge.next();
            if (e.maxIterDist == 0)
            {
                _setOffset(e.prod, e, inst);
            }
        }
    }

    /**
     * Warning-level variant of _exitIfRootNull that includes the statement text.
     */
    private void _warnIfRootNull(SchedulerInstruction inst)
    {
        if (inst.rootOp == null)
        { 
            String msg = "Instruction \"" + inst.stmt.getString() + 
                "\" does not have a root operation";
            _log.warning(msg);
        }
    }

    /**
     * Flags a zero-length op of any type other than 2, 3, 4, 5, 6, 8 and 10 that writes a
     * location; callers invoke it only after checking that target and targetLocation are set.
     */
    private void _exitIfCombinatorial(SchedulerOp op)
    {
            if ((op.length == 0) && 
                (op.type != 3) &&
                (op.type != 2) &&
                (op.type != 4) &&
                (op.type != 5) &&
                (op.type != 6) &&
                (op.type != 10) &&
                (op.type != 8))
            {
                String msg = "Combinatorial operation \"" + op.string + 
                    "\" has a target \"" + op.target.getEntryName() +
                    "\" and a target location"; 
                _log.upset(msg, op.location);
            }
    }


    /**
     * Called before offset assignment and variable-table updates, both of which start from
     * inst.rootOp.
     */
    private void _exitIfRootNull(SchedulerInstruction inst)
    {
           if (inst.rootOp == null)
            { 
                String msg = "Instruction \"" + 
                    (inst.stmt == null ? "" : inst.stmt.getString()) + 
                    "\" doesn't have a root operation";
                _log.upset(msg);
            }
    }

    /**
     * A type-2 op must have length 0.
     */
    private void _checkStartOp(SchedulerOp op)
    {
        if (op.type == 2)
        {
            if (op.length != 0)
            { 
                String msg = "Start op \"" + op.string + 
                    "has a length of " + op.length; 
                _log.upset(msg, op.location);
            }
        }
    }

    /**
     * A type-3 op must have a target, a target location and length 0; each missing part is
     * reported separately.
     */
    private void _checkLiveOp(SchedulerOp op)
    {
        if (op.type == 3)
        {
            if (op.target == null && op.targetLocation == null)
            { 
                String msg = "Live op \"" + op.string + 
                    "has neither target nor target Location";
                _log.upset(msg, op.location);
            }
            else if (op.target == null)
            { 
                String msg = "Live op \"" + op.string + 
                    "has no target";
                _log.upset(msg, op.location);
            }
            else if (op.targetLocation == null)
            { 
                String msg = "Live op \"" + op.string + 
                    "has no target Location";
                _log.upset(msg);
            }
            if (op.length != 0)
            { 
                String msg = "Live op \"" + op.string + 
                    "has a length of " + op.length; 
                _log.upset(msg);
            }
        }
    }

    /**
     * A type-7 op must not have both a target and a target location.
     */
    private void _checkOp(SchedulerOp op)
    {
        if (op.type == 7)
        {
            if (op.target != null && op.targetLocation != null)
            {
                _log.upset("Wire operations must not specify a target and a target location", op.location);
            }
        }
    }

    private void _checkOps(SchedulerInstruction inst)
    {
        Iterator itrOp = inst.ops.iterator();
        while(itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            _checkOp(op);
        }
    }

    private void _checkOps(SchedulerBasicBlock b)
    {
        Iterator itrInst = b.instructions.iterator();
        while(itrInst.hasNext())
        {
            SchedulerInstruction inst = (SchedulerInstruction) itrInst.next();
            _checkOps(inst);
        }
    }

    /**
     * -1 in maxIterDist or minIniDist marks a distance that was never set on the edge.
     */
    private void _checkEdge(SchedulerEdge edge)
    {
        if (edge.maxIterDist == -1)
        {
            _log.upset("Uninitialized Maximum  Iteration Distance on Edge.", edge.location);
        }
        if (edge.minIniDist == -1)
        {
            _log.upset("Uninitialized Minimum Initiation Distance on Edge.", edge.location);
        }
    }

    private void _checkEdges(SchedulerInstruction inst)
    {
        Iterator itrOp = inst.ops.iterator();
        while(itrOp.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itrOp.next();
            Iterator itrInEdge = op.inEdges.iterator();
            while (itrInEdge.hasNext())
            {
                _checkEdge((SchedulerEdge) itrInEdge.next());
            }
            Iterator itrOutEdge = op.outEdges.iterator();
            while (itrOutEdge.hasNext())
            {
                _checkEdge((SchedulerEdge) itrOutEdge.next());
            }
        }
    }

    private void _checkEdges(SchedulerBasicBlock b)
    {
        Iterator itrInst = b.instructions.iterator();
        while (itrInst.hasNext())
        {
            _checkEdges((SchedulerInstruction) itrInst.next());
        }
    }

    /**
     * True when op is not one of inst's ops; the comparison is by identity, so a null op counts as
     * foreign.
     */
    protected boolean _isForeignOp(SchedulerOp op, SchedulerInstruction inst)
    { 
        
        Iterator itrOp = inst.ops.iterator();

        while (itrOp.hasNext())
        {
            SchedulerOp op2 = (SchedulerOp) itrOp.next();
            if (op2 == op)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the bindings of every op in the instruction before a retry at a later step.
     */
    private void _resetResourceBindings(SchedulerInstruction i)
    {
        Iterator itr = i.ops.iterator();
        
        while(itr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itr.next();
            op.boundResource = null;
        }
    }

    /**
     * Clears opt-out state so the equivalence search starts over; both resource checks call this
     * before binding.
     */
    private void _resetProxyOps(SchedulerInstruction i)
    {
        Iterator itr = i.ops.iterator();
        
        while(itr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itr.next();
            op.optOut = false;
            op.proxyOp = null;
        }
    }

    /**
     * True if the value in location keeps its identity and its read count changes before it leaves
     * or the table ends: counts 2,2,1 at steps 5 to 7 give true from step 5, while a value
     * replaced at step 6 before any change gives false.
     */
    private boolean _isVariableReadInTheFuture(FULocation location, int currTime)
    {
        int time = currTime;
        int currReadsLeft = _VLT.getReadsLeft(location, time);
        SymbolTableSSAEntry currVar = _VLT.getLiveVar(location, time);
            

        while(time < _VLT.getNumberOfTimeSteps())
        {
            if (currVar != _VLT.getLiveVar(location, time))
            {
                return false;
            }
            if (currReadsLeft != _VLT.getReadsLeft(location, time))
            {
                return true;
            }
            time++;
        }
        return false;
    }


    /**
     * Rejects a candidate that is itself opted out and an op already serving as a proxy, then
     * compares the two op graphs; a null candidate from an empty slot compares unequal to a real
     * op.
     */
    private boolean _checkEquivalency(SchedulerOp proxyOpCandidate, 
                                      SchedulerOp opToOptimise, int ict)
    {
        Collection visitedOpsOne = new LinkedList();
        Collection visitedOpsTwo = new LinkedList();

        if (proxyOpCandidate != null && proxyOpCandidate.optOut == true)
        {
            return false;
        }
        
        if (opToOptimise != null && opToOptimise.dontOptOut == true)
        {
            return false;
        }

        return _checkOpIdenticality( proxyOpCandidate, 
                                     opToOptimise, 
                                     visitedOpsOne, 
                                     visitedOpsTwo, 
                                     true);
    }


    private boolean _checkOpIdenticality(SchedulerOp opOne, SchedulerOp opTwo,
                                         Collection visitedOpsOne,
                                         Collection visitedOpsTwo,
                                         boolean firstCall)
    {
        // Both ops are recorded as visited before any test, so the recursion below can tell
        // whether a producer was already compared.
        if (opOne != null)
        {
            visitedOpsOne.add(opOne);
        }
        if (opTwo != null)
        {
            visitedOpsTwo.add(opTwo);
        }

        // Identity also covers two null ops, which count as identical.
        if (opOne == opTwo) {
            return true;
        }

        // Do NOT optimize away non-pure functions
        // Will have to make an exception for functions which multiply. TBD.
        if ( opOne != null &&
            opOne.cOp != null &&   
            ! opOne.cOp.getMethod().getType().isPure() )
            {
                return false;
            }
        if ( opTwo != null &&
            opTwo.cOp != null &&
            ! opTwo.cOp.getMethod().getType().isPure() )
            {
                return false;
            }

        // Test for some obvious cases 
        // of non-equivalency
        else if (opOne == null ^ opTwo == null)
        {
            // Ops with different names, types, lengths or restart intervals never match.
            return false;
        }
        else if (!opOne.string.equals(opTwo.string))
        {
            return false;
        }
        else if (opOne.type != opTwo.type)
        {
            return false;
        }
        else if (opOne.length != opTwo.length)
        {
            return false;
        }
        else if (opOne.restartInterval != opTwo.restartInterval)
        {
            return false;
        }
        
        // If we are dealing with immediate load store then 
        // the criteria for identical/equivalent for the two load
        // stores is that they store the same value.
        else if (opOne.type == 8
                 && 
                 ! _checkImmLoadIdenticality(opOne, opTwo, firstCall))
        {
            // Type-8 ops match on equal constant target values alone; the bound function unit is
            // compared only at the top-level call.
            return false;
        }
	else if (opOne.type == 8
                 && 
                 _checkImmLoadIdenticality(opOne, opTwo, firstCall))
        {
            return true;
        }

        else if (opOne.type == 7 && 
                 ! _checkWireIdenticality(opOne, opTwo))
        {
            return false;
        }


        // Do some more expensive tests to 
        // determine whether the operations
        // implement sufficiently different
        // logic functions, or that they have
        // sufficiently different input parameters
        else
        {
            // Non-wire ops must share the bound function unit and have the same target, or two
            // constant targets of equal value.
            if (opOne.type != 7)
            {
                if (opOne.boundFU != opTwo.boundFU) 
                {
                    return false;
                }
                if (opOne.target != opTwo.target)
                {
                    if (opOne.target == null ^ opTwo.target == null)
                    {
                        
                        return false;
                    }
                    else if (! (opOne.target.getVar().isConstant() && 
                                opTwo.target.getVar().isConstant()))
                    {
                        return false;
                    }
                    else if (! opOne.target.getVar().getValue().
                             equals(opTwo.target.getVar().getValue()))
                    {
                        return false;
                    }
                }
            }

            // In-edges are paired in iteration order, so equivalent ops must list their inputs in
            // the same order.
            if (opOne.inEdges.size() != opTwo.inEdges.size())
            {
                return false;
            }
            
            Iterator inEdgesOneItr = opOne.inEdges.iterator();
            Iterator inEdgesTwoItr = opTwo.inEdges.iterator();
            
            while(inEdgesOneItr.hasNext())
            {
                SchedulerEdge edgeOne = (SchedulerEdge) inEdgesOneItr.next();
                SchedulerEdge edgeTwo = (SchedulerEdge) inEdgesTwoItr.next();
                
                if (edgeOne.type != edgeTwo.type)
                {
                    return false;
                }
                else if (edgeOne.prod == null ^ edgeTwo.prod == null)
                {
                    return false;
                }
                else if (edgeOne.value != edgeTwo.value)
                {
                    if (edgeOne.value == null ^ edgeTwo.value == null)
                    {
                        return false;
                    }
                    else if (edgeOne.type == 7 &&
                             edgeTwo.type == 7)
                    {
                        if (! edgeOne.value.getVar().getString().equals(edgeTwo.value.getVar().getString()))
                        {
                            return false;
                        }
                    }
                    else if (! (edgeOne.value.getVar().isConstant() && 
                                edgeTwo.value.getVar().isConstant()))
                    {
                        return false;
                    }
                    else if (! edgeOne.value.getVar().getValue().
                             equals(edgeTwo.value.getVar().getValue()))
                    {
                        return false;
                    }
                }
                // A loop-carried edge cannot pair with a same-iteration one, and a producer
                // already visited on one side must also be visited on the other.
                if ((edgeOne.maxIterDist > 0 ) ^ (edgeTwo.maxIterDist > 0))
                {
                    return false;
                }
                else if (visitedOpsOne.contains(edgeOne.prod) ^ 
                         visitedOpsTwo.contains(edgeTwo.prod))
                {
                    return false;
                }
                else if (visitedOpsOne.contains(edgeOne.prod) && 
                         visitedOpsTwo.contains(edgeTwo.prod))
                {
                    continue;
                }
                else if (! _checkOpIdenticality(edgeOne.prod, edgeTwo.prod, 
                                                visitedOpsOne, visitedOpsTwo,
                                                false))
                {
                    return false;
                }
            }
            return true;    
        }
    }

    /**
     * Both targets must be non-null constants of equal value; checkBoundFU is true only for the
     * outermost comparison.
     */
    private boolean _checkImmLoadIdenticality(SchedulerOp opOne, SchedulerOp opTwo, 
                                              boolean checkBoundFU)
    {
        if (checkBoundFU && opOne.boundFU != opTwo.boundFU)
        {
            return false;
        }
        else if (! opOne.target.getVar().isConstant())
        {
            return false;
        }
        else if (! opTwo.target.getVar().isConstant())
        {
            return false;
        }
        else if (! opOne.target.getVar().getValue().
                 equals(opTwo.target.getVar().getValue()))
        {
            return false;
        }
	// Both operations are pieces of immediate load ops
	// and their values are equivalent.
        return true;
    }

    /**
     * Wire ops match when their function units carry equal WIRES parameter strings; a missing unit
     * or parameter gives no match.
     */
    private boolean _checkWireIdenticality(SchedulerOp opOne, SchedulerOp opTwo)
    {
        FunctionUnit fuOne = opOne.boundFU.getFU();
        FunctionUnit fuTwo = opTwo.boundFU.getFU();

        if ((fuOne == null) || (fuTwo == null))
        {
            return false;
        }
        else
        {
            FUParameter fupOne = fuOne.findParameter("WIRES");
            FUParameter fupTwo = fuTwo.findParameter("WIRES");

            if ((fupOne == null) || (fupTwo == null))
            {
                return false;
            }
            else
            {
                return fupOne.getString().equals(fupTwo.getString());
            }
        }
    }

    /**
     * Moves the type-4 op, which these methods call the end op, into the last step: if it is
     * elsewhere the first one found is moved there; if it is alone in the last step it is removed
     * and re-added at whichever step getScheduleLength() - 1 names after the removal.
     */
    private void _adjustEndOpInSchedule()
    {
        if (! _isEndOpInLastTimeSlot())
        {
            for (int t = 0; t < _schedule.getScheduleLength(); t++)
            {
                SchedulerOp[] ops = _schedule.getIssuedOps(t);
                
                for (int i = 0; i < ops.length; i++)
                {
                    if (ops[i].type == 4)
                    {
                        _schedule.removeOp(t, ops[i], 0);
                        // Only the first type-4 op found is moved; the method returns right after.
                        _schedule.addOp(_schedule.getScheduleLength() - 1, ops[i], 0); 
                        return;
                    }
                }
            }
        }
        else if (_isEndOpAloneInTheLastTimeSlot())
        {
            SchedulerOp[] endOp = 
                _schedule.getIssuedOps(_schedule.getScheduleLength() - 1);
            _schedule.removeOp(_schedule.getScheduleLength() - 1, endOp[0], 0);
            if (_schedule.getOps(_schedule.getScheduleLength() - 1).length == 0)
            {
                _log.upset("There should be an operation in time slot " + (_schedule.getScheduleLength() - 2));
            }
            else
            {
                _schedule.addOp(_schedule.getScheduleLength() - 1, endOp[0], 0);
            }
        }
    }

    private boolean _isEndOpInLastTimeSlot()
    {
        SchedulerOp[] ops = 
            _schedule.getIssuedOps(_schedule.getScheduleLength() - 1);

        for (int i = 0; i < ops.length; i++)
        {
            if (ops[i].type == 4)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the last step holds exactly one op and it is of type 4.
     */
    private boolean _isEndOpAloneInTheLastTimeSlot()
    {
        SchedulerOp[] ops = 
            _schedule.getIssuedOps(_schedule.getScheduleLength() - 1);

        if ((ops.length == 1) && 
            (ops[0].type == 4))
        {
            return true;
        }
        else 
        {
            return false;
        }
    }

    /**
     * Returns null before the first scheduling pass of this instance.
     */
    public ISchedule getSchedule() 
    {
        return _schedule;
    }

    public IResourceUsage getResourceUsage() 
    {
        return _RUT;
    }

    public IVariableLife getVariableLife()
    {
        return _VLT;
    }

    public int getModVal()
    {
        return _modVal;
    }

    /**
     * A positive target limits both distance searches to that one distance.
     */
    public void setModuloTarget(int t)
    {
        _moduloTarget = t;
    }

    public int getModuloTarget()
    {
        return _moduloTarget;
    }

    /**
     * Logs each op's offset at the given level, for inspecting the result of _setAllOffsets.
     */
    private void _printOffsets(Level logLevel, 
                               SchedulerInstruction inst)
    {
        Iterator itr = inst.ops.iterator();
        while (itr.hasNext())
        {
            SchedulerOp op = (SchedulerOp) itr.next();
            _log.log(logLevel, "Operation: " + op.string + ", Offset: " + 
                              op.offset, op.location);
        }
    }
}
