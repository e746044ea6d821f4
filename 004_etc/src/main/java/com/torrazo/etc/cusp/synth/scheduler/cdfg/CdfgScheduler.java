/*
 * Schedules the instructions of a CDFG's basic blocks and collects one schedule, variable-life
 * table and resource-usage table per resulting block. makeBasicBlocks must run first to fill bbs;
 * scheduleBasicBlocks then picks a scheduler per block, tries modulo scheduling on modulo loops
 * when properties allow, and falls back to linear scheduling. Accepted modulo loops are cut by
 * _moduloSlicer into prolog, kernel and postamble blocks, which are spliced into bbs and the
 * control-flow targets. Loops whose minimum iteration count is too small get a decision block that
 * chooses at run time between the modulo loop and a linear copy. Results are read afterwards
 * through the array getters.
 */
package com.torrazo.etc.cusp.synth.scheduler.cdfg;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.LoopBoundsDetector;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgOp;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgNode;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.fromedg.TypeUtils;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.binder.Binder;
import com.torrazo.etc.cusp.synth.scheduler.core.ILPScheduler;
import com.torrazo.etc.cusp.synth.scheduler.core.ModuloScheduleOptimizer;
import com.torrazo.etc.cusp.synth.scheduler.core.Schedule;
import com.torrazo.etc.cusp.synth.scheduler.core.Scheduler;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerDriver;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.io.ScheduleDottyDumper;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IScheduler;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.wire.WireFolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The CdfgScheduler is responsible for scheduling instructions to basic
 * blocks.  The criteria for scheduling are based off of the Variables and
 * FunctionUnits of the instruction and the dependencies (data, control,
 * etc).
 */
public class CdfgScheduler {

    /********************************************************************/
    /**
     * Constructor
     */
    public CdfgScheduler()
    {
        // Keeps the shared logger for messages and fatal errors, and the instrumentation object
        // whose start/end pairs time named phases such as "schedule_block".
        _log     = CuspLogger.getLogger();
        _inst    = CuspInstrumentation.getInstrumentation();
    }

    // groups instructions into basic blocks

    /********************************************************************/
    /**
     * Groups instructions into basic blocks
     * @param graph the cdfg
     */
    public void makeBasicBlocks(ICdfg graph)
    {
        // Reset on every call, because extra increment blocks made by _repeatIncrement belong to
        // one graph; _fixSmallMinIterProblem checks this map to learn whether a loop's entry block
        // is such a block.
        _extraIncrementBlocks = new HashMap();
        // Every later method works on this list and inserts new blocks into it (prolog, postamble,
        // decision, linear copy and extra increment blocks), so it must be filled before dumping
        // or scheduling.
        bbs = SchedulerDriver.makeBasicBlocks(graph);
    }

    /********************************************************************/
    /**
     * Dumps the basic blocks in the form of dotty files
     * @param osf Factory of Writers for output files
     * @param preFix Prefix of the output file names
     */
    public void dumpBasicBlocks(OutputStreamFactory osf, String preFix) {

        // Writes one dot file per block, named prefix plus block label plus ".dot", then one
        // "controlflow.dot" for the whole list; bbs must already be set by makeBasicBlocks.
        Iterator itr = bbs.iterator();
        while (itr.hasNext()) {
            SchedulerBasicBlock bb = (SchedulerBasicBlock)itr.next();

            // A new dumper per block; an IOException from the writer factory or the dumper is
            // passed to _log.die together with its message.
            ScheduleDottyDumper sdd = new ScheduleDottyDumper();
            try {
                sdd.dumpSchedule(bb, osf.getDumpWriter(preFix + bb.blockLabel +
                        ".dot"));
            } catch (IOException e) {
                String errorMessage = "IO Exception while dumping dotty graphs of scheduler blocks: " +
                        e.getMessage();
                _log.die(errorMessage, e);
            }
        }

        // The control-flow dump covers all blocks in bbs at the time of the call, including any
        // blocks the scheduling steps have added.
        ScheduleDottyDumper sdd = new ScheduleDottyDumper();
        try {
            sdd.dumpScheduleControlFlow(bbs,
                osf.getDumpWriter(preFix + "controlflow.dot"));
        } catch (IOException e) {
            String errorMessage = "IO Exception while dumping dotty graphs of scheduler blocks: " +
                    e.getMessage();
            _log.die(errorMessage, e);
        }
    }

    // for each basic block, creates the internal representation of the
    // instructions and the dependencies between them

    /********************************************************************/
    /**
     * For each basic block, create the internal representation of the
     * instructions and the dependencies between them
     */
    public void scheduleBasicBlocks()
    {
        int       modSchedCount, linSchedCount, failSchedCount;
        boolean   scheduledOK;
        IScheduler   ip;

        // The counters are used only for statistics and for the final failure check;
        // failSchedCount is the only one that changes the outcome.
        modSchedCount     = 0;
        linSchedCount     = 0;
        failSchedCount    = 0;
        // All six result lists are created anew, so a second call discards the results of the
        // first; the three main lists always gain or change entries together, so one index refers
        // to the same block's schedule in each.
        schedules         = new Vector();
        varLifes          = new Vector();
        resUsage          = new Vector();
        _linearSchedulesofModuloScheduledLoops = new Vector();
        _linearResourceUsagesofModuloScheduledLoops = new Vector();
        _linearVariableLifeTimesofModuloScheduledLoops = new Vector();

        // The loop walks a snapshot because _moduloSlicer and _fixSmallMinIterProblem insert
        // blocks into bbs while it runs; blocks added that way are not visited here and get their
        // schedules from the code that made them.
        SchedulerBasicBlock[] bbArray = bbs.toArray(new SchedulerBasicBlock[bbs.size()]);

        _log.fine("Scheduling instructions...");

        // Blocks outside any loop have a null loop, so they use ATTR_ASAP, which _getNewScheduler
        // treats as "no algorithm chosen" and answers with the default Scheduler.
        for (SchedulerBasicBlock bb: bbArray) {

           // modulo scheduling

           int schedAlgo = (bb.loop != null) ?
               bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM) :
               ICfgNodeAttributes.ATTR_ASAP;

           // A fresh scheduler per block, so settings such as the modulo target never leak from
           // one block to the next.
           ip = _getNewScheduler(schedAlgo, bb);

           try
           {
               ModuloScheduleOptimizer mso = new ModuloScheduleOptimizer();
               boolean      moduloSchedule;
               boolean moduloCheck;
               boolean      modulo = ( bb.node.getKind() == ICfgNodeKind.MODULO_LOOP );
               boolean      moduloOne;
               boolean      doOptimizeModuloSchedule;
               boolean      doAddDelayToFixLifeTimeConflicts;
               boolean      doAddDelayToFixDataFlowViolations;
               boolean      doFixModDataFlowViolations;
               boolean      doAddRegistersToFixResourceConflicts;
               boolean      reduceStagingRegisters;
               boolean      allowClobberingFromStart;

               // are we going to modulo schedule this block?
               moduloSchedule = CuspProperties.getBool(SynthFlow.class,
                   "doModuloScheduling", false);

               moduloCheck = CuspProperties.getBool(SynthFlow.class,
                   "doModuloCheck", false);

	            modulo        &= moduloCheck || moduloSchedule;
               moduloOne      = CuspProperties.getBool(SynthFlow.class,
                   "doModuloOne", false);
               doOptimizeModuloSchedule = CuspProperties.getBool(SynthFlow.class,
                   "doOptimizeModuloSchedule", false);

               doAddDelayToFixLifeTimeConflicts = CuspProperties.getBool(
                   SynthFlow.class, "doAddDelayToFixLifeTimeConflicts", false);

               doAddDelayToFixDataFlowViolations = CuspProperties.getBool(
                   SynthFlow.class, "doAddDelayToFixDataFlowViolations", false);

               doFixModDataFlowViolations = CuspProperties.getBool(
                   SynthFlow.class, "doFixModDataFlowViolations", false);

               doAddRegistersToFixResourceConflicts = CuspProperties.getBool(
                   SynthFlow.class, "doAddRegistersToFixResourceConflicts", false);

               reduceStagingRegisters = CuspProperties.getBool(
                   SynthFlow.class, "reduceStagingRegisters", false);

               allowClobberingFromStart = CuspProperties.getBool(
                   SynthFlow.class, "allowClobberingFromStart", false);

               // Read into a field on every block so that _moduloSlicer and _repeatIncrement,
               // which run later for this block, see the current property value; it defaults to
               // true.
               _fixSmallMinIterProblem = CuspProperties.getBool(
                   SynthFlow.class, "fixSmallMinIterProblem", true);

               // Modulo path; bb.loop is read without a null check, so a MODULO_LOOP block is
               // expected to carry loop attributes.
               if( modulo )
               {
		            // The target comes from the loop attribute; a value of zero or less means no
		            // explicit target, which the retry loops below test with getModuloTarget() >
		            // 0.
		            ip.setModuloTarget(bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET));
		            // The PC "hold" attempt stays enabled only when no target is given or the
		            // target is exactly 1; a target of 2, for example, clears moduloOne and goes
		            // straight to the normal-PC branch.
		            moduloOne &= ( ( ip.getModuloTarget() <= 0 ) ||
                      ( ip.getModuloTarget() == 1 ) );

		            _log.fine("Attempting to Modulo Schedule " + bb.blockLabel +
                        "/" + bb.node.getId(), bb.node.getLocation());

                  SchedulerBasicBlock bbAfter = bb.targetAlways;

                  if( moduloOne )
                  {
			                      // try modulo 1 using hold
		                           _log.fine("Attempting to Modulo Schedule " + bb.blockLabel +
                                 "/" + bb.node.getId() + " using PC 'hold'",
                                 bb.node.getLocation());
                           ip.setModuloSchedule(moduloSchedule);
                           if(ip instanceof Scheduler){
                              ((Scheduler)ip).setModuloCheck(moduloCheck);
                           }
                           // The return value replaces moduloOne, so if the conditional goto
                           // cannot be turned into the hold form the normal-PC branch below runs
                           // instead.
                           moduloOne = SchedulerDriver.changeConditionalGotoOp(bb, true);
                  }

	                 if( moduloOne )
	                 {
	                      // try modulo 1 using hold
	                      modulo = ip.schedule( bb );

	                      // The if guards only the log call that follows; the tryHarder check
	                      // after it runs in every case and raises the optimizer's attempt limit
	                      // to 1000.
	                      if( ip.getModuloTarget() < 1)
                         _log.fine("Modulo using PC 'hold' is " +
                                  ip.getModVal()
                                  );
                         if (CuspProperties.getBool(
                                 SynthFlow.class, "tryHarder", false)) {
                             mso.setMaxAttempts(1000);
                         }

                       // The optimizer is configured from the properties read above before it is
                       // used; each flag enables one kind of repair that fixSchedule may apply.
                       mso.doAddRegistersToFixResourceConflicts(
                           doAddRegistersToFixResourceConflicts);
                       mso.doAddDelayToFixLifeTimeConflicts(
                           doAddDelayToFixLifeTimeConflicts);
                       mso.doAddDelayToFixDataFlowViolations(
                           doAddDelayToFixDataFlowViolations);
                       mso.doFixModDataFlowViolations(doFixModDataFlowViolations);
                       mso.reducingStagingRegisters(reduceStagingRegisters);
                       mso.allowClobberingFromStart(allowClobberingFromStart);

                       // Repeats while an explicit target exists and the last schedule either
                       // failed or reached a different modulo value; e.g. target 1 but getModVal()
                       // 2 keeps looping until fixSchedule fails (fatal) or a reschedule hits 1.
                       while(  (  ip.getModuloTarget() > 0 ) && // asked for an explicit modulo
                             ( ( ! modulo) ||         // couldn't schedule at any mod val
                               ( ( ip.getModVal() != ip.getModuloTarget() ) && // but not at the one asked for
                                 true )
                                 )    // reschedule
                         )
                       {
                           // fixed stays false for any scheduler that is not a Scheduler, such as
                           // the ILP one, and also when doOptimizeModuloSchedule is off, so either
                           // case leads straight to the fatal message.
                           boolean fixed = false;
			                     if(ip instanceof Scheduler)
			                     {
                              if(doOptimizeModuloSchedule == true)
                              {
                                _log.fine("Trying to fix scheduler error...");
                                fixed = mso.fixSchedule(ip, bb);
                              } else
		                           _log.fine("Try setting com.torrazo.etc.cusp.synth.SynthFlow.doOptimizeModuloSchedule = yes");
			                     }

                           if( ! fixed )
                           {
		                         String simpleString = "Modulo Target of " +
                                ip.getModuloTarget() +
				   			              " was specified, but it could not be achieved";
		                         _log.die(simpleString, bb.node.getLocation());
                           }

				             _inst.start("schedule_block");
	                        // Each repair is followed by a full reschedule, whose result feeds the
	                        // loop condition again.
	                        modulo = ip.schedule( bb );
				             _inst.end("schedule_block");

	                      }

                       mso.printSummary();

			                // Falls back to the normal PC when the hold-based schedule did not
			                // reach modulo 1, or when _prepareForModuloOneTwoThree cannot adjust
			                // the increment; the call only runs when getModVal() is 1 because of
			                // short-circuit evaluation.
			                if( ( ip.getModVal() != 1 ) ||
				               !(_prepareForModuloOneTwoThree(bb, ip.getSchedule(), true, ip.getModVal())) )
	                      {
	                         _log.fine("Can't schedule to one clock, so "+
		                      "attempting to use normal PC");
	                         // Restores the conditional goto form and schedules again; from here a
	                         // missed explicit target is fatal at once, with no optimizer retry.
	                         SchedulerDriver.changeConditionalGotoOp(bb, false);
				                modulo = ip.schedule( bb );

                          _log.info("Modulo using normal PC is " +
                                    ip.getModVal() );
		                      if( (( ip.getModuloTarget() > 0 ) && // asked for an explicit modulo
                                ( ip.getModVal()     != ip.getModuloTarget() )) // but not at the one asked for
			              )
			                {

				                 String simpleString = "Modulo Target of " +
                                ip.getModuloTarget() +
				   			              " was specified, but it could not be achieved";
			                      _log.die(simpleString,bb.node.getLocation() );
			                }
	                      }

	                 }
	                 else
	                 {
		                     // Normal-PC branch: the modulo flags are passed in before scheduling,
		                     // the Scheduler-only check flag through a cast guarded by instanceof.
		                     ip.setModuloSchedule(moduloSchedule );
                           if(ip instanceof Scheduler){
                              ((Scheduler)ip).setModuloCheck(moduloCheck);
                           }
		                     modulo = ip.schedule( bb );
		                     if( ip.getModuloTarget() < 1)
                         {
                               _log.fine("Modulo using normal PC is " +
                                        ip.getModVal()
                                        );
                         }
	                        // The optimizer is reset before it is configured; its options are then
	                        // set the same way as in the hold branch.
	                        mso.reset();

                           if (CuspProperties.getBool(
                                   SynthFlow.class, "tryHarder", false)) {
                               mso.setMaxAttempts(1000);
                           }

                          mso.doAddRegistersToFixResourceConflicts(
                              doAddRegistersToFixResourceConflicts);
                          mso.doAddDelayToFixLifeTimeConflicts(
                              doAddDelayToFixLifeTimeConflicts);
                          mso.doAddDelayToFixDataFlowViolations(
                              doAddDelayToFixDataFlowViolations);
                          mso.doFixModDataFlowViolations(
                              doFixModDataFlowViolations);
                          mso.reducingStagingRegisters(reduceStagingRegisters);
                          mso.allowClobberingFromStart(allowClobberingFromStart);

                          // Same retry rule as the hold branch: an explicit target that is missed
                          // must be repaired by fixSchedule or compilation dies.
                          while( ( ip.getModuloTarget() > 0 ) && // asked for an explicit modulo
                                 (( ! modulo ) ||         // couldn't schedule at any mod val
          ( ( ip.getModVal() != ip.getModuloTarget() ) && // but not at the one asked for
	    true
                                        )
                                 )    // reschedule
                            )
                          {
                               boolean fixed = false;
			                      if(ip instanceof Scheduler)
			                      {
                                if(doOptimizeModuloSchedule == true)
                                {
                                   _log.fine("Trying to fix scheduler error...");
                                  fixed = mso.fixSchedule(ip, bb);
                                } else
			                          _log.fine("Try setting com.torrazo.etc.cusp.synth.SynthFlow.doOptimizeModuloSchedule = yes");
			                      }

                             if( ! fixed )
                             {
				                         // the only modulo specified
		                               String simpleString = "Modulo Target of " +
                                      ip.getModuloTarget() +
				   			                    " was specified, but it could not be achieved";
		                            _log.die(simpleString, bb.node.getLocation());
                             }

	                          modulo = ip.schedule( bb );
	                        }

                            mso.printSummary();
                        }

                        // Puts back the exit target saved before scheduling, so _moduloSlicer sees
                        // the loop's real successor.
                        bb.targetAlways = bbAfter;

                       }

                     if( modulo ) // succeded
                     {
	                       int mod = ip.getModVal();

                         // Modulo scheduling pays only if the initiation interval is shorter than
                         // one iteration; e.g. length 7 with mod 3 is sliced, while mod 7 with
                         // length 7 gives no overlap and falls back to linear.
                         if( mod < ip.getSchedule().getScheduleLength() )
                         {
                             // Modulo values 2 and 3 need the increment adjustment made by
                             // _prepareForModuloOneTwoThree with isModOne false; failure there is
                             // fatal.
                             if( ( mod == 3 || mod == 2 ) &&
                                 ! _prepareForModuloOneTwoThree( bb, ip.getSchedule(), false, ip.getModVal() ) )
			                        {
				                         _log.die("Scheduler internal error : Mod 2 or 3 failed");
			                        }
                             _inst.start("bb_modulo_slicer");
                             // _moduloSlicer returns false when a loop with too few iterations
                             // could not be fixed, which sends this block to the linear fallback
                             // below.
                             modulo = _moduloSlicer( ip, bb, mod );
                             _inst.end("bb_modulo_slicer");
                             ++modSchedCount;
                         }
		                  else
		                  {
                        modulo = false;
		                      _log.fine("Unable to Modulo Schedule loop " +
                              "in any time less than the full run length " +
                              "of the loop");
		                  }
                      }

                     // Linear fallback; an ILP scheduler is replaced by a new ASAP Scheduler
                     // because the cast on the next line needs a Scheduler.
                     if( ! modulo )
                     {
                         if( ! ( ip instanceof Scheduler ) ) {
                             ip = _getNewScheduler( ICfgNodeAttributes.ATTR_ASAP,
                                 bb );
                         }
                      ((Scheduler)ip).setModuloCheck(false);
                      // Both modulo flags are cleared so the same scheduler produces a plain
                      // linear schedule of the whole block.
                      ip.setModuloSchedule(false);
	                     scheduledOK = false;
		               scheduledOK = ip.schedule( bb );
                      if( scheduledOK )
                      {
			                 ++linSchedCount;
                         // Only successful linear schedules are appended here; modulo blocks add
                         // their schedules inside _moduloSlicer.
                         schedules.add( ip.getSchedule() );
                         varLifes.add( ip.getVariableLife() );
                         resUsage.add( ip.getResourceUsage() );
                      }
	                     else
	                     {
	                        ++failSchedCount;
                          // A single block that cannot be scheduled stops compilation with the
                          // block's id and location.
                          _log.die("Abandoning compilation as block " +
                              bb.node.getId() + " failed to schedule",
                              bb.node.getLocation());
                      }
	                 }
               } catch (CuspError e) {
                   // On a CuspError the partial results of the failing block are still appended
                   // before the error is rethrown, so the lists reflect the block that failed.
                   schedules.add( ip.getSchedule() );
                   varLifes.add( ip.getVariableLife() );
                   resUsage.add( ip.getResourceUsage() );
                   throw e;
               }
         }
        // Reports the failures out of the blocks present at the start, e.g. "2 of 10 blocks".
        if (failSchedCount > 0) {
            _log.die("Abandoning Compilation as " + failSchedCount + " of " + bbArray.length + " blocks failed to schedule");
        }
        _log.fine("Scheduling done!");

    }

    /********************************************************************/
    /**
     * Gets the schedule array
     * @return schedules of the basic blocks
     */
    public ISchedule[] getScheduleArray()
    {
        // Copies the list into a new array in list order; the lists exist only after
        // scheduleBasicBlocks has run.
        return schedules.toArray( new ISchedule[schedules.size()] );
    }

    /********************************************************************/
    /**
     * Gets the schedules of the loops which have been
     * modulo scheduled with respect to the modulo schedule
     * @return schedules linearly
     */
    public ISchedule[] getLinearSchedulesOfModuloScheduledLoops ()
    {
        // One entry per loop accepted by _moduloSlicer: the full, unsliced schedule as it was
        // before the prolog, kernel and postamble were cut from it.
        return _linearSchedulesofModuloScheduledLoops.toArray( new ISchedule[_linearSchedulesofModuloScheduledLoops.size()] );
    }

    /********************************************************************/
    /**
     * Gets the resource usage of the loops which have been
     * modulo scheduled with respect to the modulo schedule
     * @return resource usages linearly
     */
    public IResourceUsage[] getLinearResourceUsagesOfModuloScheduledLoops()
    {
        // Resource usage of each accepted modulo loop before slicing, at the same index as its
        // schedule in the previous getter.
        return _linearResourceUsagesofModuloScheduledLoops.toArray( new IResourceUsage[_linearResourceUsagesofModuloScheduledLoops.size()] );
    }

    /********************************************************************/
    /**
     * Gets the variable live time of the loops which have been
     * modulo scheduled with respect to the modulo schedule
     * @return Variable life times linearly
     */
    public IVariableLife[] getLinearVariableLifeTimesOfModuloScheduledLoops()
    {
        // Variable lives of each accepted modulo loop before slicing, at the same index as its
        // schedule and resource usage.
        return _linearVariableLifeTimesofModuloScheduledLoops.toArray( new IVariableLife[_linearVariableLifeTimesofModuloScheduledLoops.size()] );
    }

    /********************************************************************/
    /**
     * Get the array of variable life times
     * @return Array of the livetimes of the variables
     */
    public IVariableLife[] getVarLifeArray()
    {
        // Same order as getScheduleArray, since entries of the three main lists are always added
        // or set together.
        return varLifes.toArray( new IVariableLife[varLifes.size()] );
    }

    /********************************************************************/
    /**
     * Get the resource usage array
     * @return ResourceUsage table of the schedule
     */
    public IResourceUsage[] getResUsageArray()
    {
        // Same order as getScheduleArray and getVarLifeArray.
        return resUsage.toArray( new IResourceUsage[resUsage.size()] );
    }

    /********************************************************************/
    /**
     * Gets the array of SchedulerBasicBlock's
     * @return array of SchedulerBasicBlock's
     */
    public SchedulerBasicBlock[] getBasicBlockArray()
    {
        // Includes every block the scheduling steps inserted, such as the "_pre" and "_post"
        // blocks and decision blocks.
        return bbs.toArray( new SchedulerBasicBlock[bbs.size()] );
    }

    /********************************************************************/
    /**
     * Sets the default scheduler
     * @param kind kind of scheduler
     */
    public void setDefaultScheduler( int kind )
    {
        // _getNewScheduler reads this only for blocks whose algorithm is not ATTR_ASAP and only
        // compares it with ATTR_ILP; the defaultModuloSchedulerIsILP property overrides it.
        _defaultSchedulerKind = kind;
    }

    //adjusts length of modulo schedule to account for the goto in conditional-goto-goto pairs
    /********************************************************************/
    /**
     * Adjusts length of modulo schedule to account for the goto in
     * conditional-goto-goto pairs
     * @param s the schedule
     * @return the removed goto op, or null if nothing was removed
     */
    private SchedulerOp _adjustScheduleLenIfGotoGotoIfPairIsPresent(ISchedule s) {

        // First pass: scans every time step for ops bound to a PC unit and notes whether both an
        // OP_GOTO and an OP_GOTO_IF occur anywhere in the schedule.
        int l = s.getScheduleLength();
        boolean isGotoInSchedule = false;
        boolean isGotoIfInSchedule = false;
        SchedulerOp gotoOp = null;
        for (int t = 0; t < l; t++) {
            for (ISchedule.ScheduleNode node : s.getNodes(t)) {
                if (node.op.boundFU != null && node.op.boundFU.isPC()) {
                    if (node.op.string.equals(ClangOpKind.OP_GOTO.getName())) {
                        isGotoInSchedule = true;
                    }
                    if (node.op.string.equals(ClangOpKind.OP_GOTO_IF.getName())) {
                        isGotoIfInSchedule = true;
                    }
                }
            }
        }
        // Only when both are present is every PC-bound OP_GOTO removed through the node iterator;
        // if there are several, the last one removed is returned, otherwise null.
        if (isGotoInSchedule && isGotoIfInSchedule) {
            for (int t = 0; t < l; t++) {
                Iterator<ISchedule.ScheduleNode> itr = s.getNodes(t).iterator();
                while (itr.hasNext()) {
                    ISchedule.ScheduleNode node = itr.next();
                    if (node.op.boundFU != null && node.op.boundFU.isPC()) {
                        if (node.op.string.equals(ClangOpKind.OP_GOTO.getName())) {
                            s.removeOp(t, itr);
                            gotoOp = node.op;
                        }
                    }
                }
            }
            return gotoOp;
        }
        return null;
    }

    /********************************************************************/
    /**
     * Cuts the overlapping regions of the modulo schedule.
     * Careful with DFAs. Also creates an prolog if called, and a postamble if
     * the modulo schedule is not an infinite loop.
     * @param ip Scheduler family
     * @param bb SchedulerBasicBlock
     * @param mod Modulo Value
     * @return Success or failure
     */
    private boolean _moduloSlicer( IScheduler ip, SchedulerBasicBlock bb,
           int mod )
    {

      // Works on the scheduler's full single-iteration results; the goto removal must come first
      // because the length and slice count below are read after it.
      ISchedule schedule = ip.getSchedule();
      IResourceUsage res    = ip.getResourceUsage();
      IVariableLife var    = ip.getVariableLife();
      SchedulerOp removedGoto = _adjustScheduleLenIfGotoGotoIfPairIsPresent(schedule);
      int len = schedule.getScheduleLength();
      // Slices is the length divided by mod, rounded up; e.g. length 7, mod 3 gives (7+2)/3 = 3,
      // and length 6, mod 3 gives 2.
      int slices = (len + (mod-1)) / mod;
      // A block whose unconditional target is itself never exits, so it gets no postamble and its
      // targets are rewired differently below.
      boolean alwaysLoop = (bb.targetAlways == bb);
      // The prolog is built unless the loop's ATTR_MOD_SCHED attribute is
      // ATTR_MOD_SCHED_ON_NOPROLOG.
      boolean doProlog = (bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) != ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG);
      // merging the prolog, loop and epilog could save schedule storage

        _log.fine("Modulo Scheduling loop");
        _log.fine("Modulo "+mod);
        _log.fine("Length "+len);
        _log.fine("Slices "+slices);

        // check running window, if possible
        if(bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SKIDDING) != ICfgNodeAttributes.ATTR_ON)
        {
          // A statically known iteration count wins over the ATTR_MIN_ITER attribute.
          int minIter = (bb.loop.getLoopIterationCount() != ICfgNodeAttributes.ATTR_UNDEFINED) ? bb.loop.getLoopIterationCount() :
             bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER);

          // minIter may be either
          //  an integer (the min number of iterations of the loop) or
          //  -1 (unknown) or
          //  -2 (pipeline termination will be used, so the loop can always be modulo scheduled)

          if( ( minIter == ICfgNodeAttributes.ATTR_UNDEFINED ) || ( ( minIter != ICfgNodeAttributes.ATTR_LOOP_INFINITY ) && ( slices > minIter ) ) )
          {
         	// When the fix fails the slicer gives up and the caller schedules the block linearly.
         	boolean fixed = _fixSmallMinIterProblem(bb, minIter, slices);
         	if(!fixed) return false;
          }
          }

       // The full schedule is recorded only after the iteration check passes, so these lists hold
       // just the loops that are actually sliced.
       _linearSchedulesofModuloScheduledLoops.add(schedule);
       _linearResourceUsagesofModuloScheduledLoops.add(res);
       _linearVariableLifeTimesofModuloScheduledLoops.add(var);

       // do prolog
       SchedulerBasicBlock preBB = null;
       String instKey = "modulo_slicer(" + slices + ")";

       _inst.start(instKey + "-prolog");
       if(doProlog)
       {
         ISchedule preAmble = new Schedule();
         IResourceUsage preRes = null;
         IVariableLife preVar = null;

      // Runs slices-1 times, for s from -(slices-2) to 0, each window being (slices-1)*mod steps
      // long; with mod 3 and 3 slices, s=-1 copies [-3,2] with offset 3 and s=0 copies [0,5] with
      // offset 0.
      for( int s = - ( slices - 2); s < 1; ++s )
	{
             int tFrom = s*mod;
             int tTo = (slices-1)*mod-1 +s*mod;
             int offset = -s*mod;
	  preAmble.copyOpsFrom(schedule, 0, tFrom, tTo);
	  // The first window creates the prolog's resource and variable tables; later windows are
	  // merged into them.
	  if( preRes == null )
	     {
          preRes = res.copyTimeSlots(tFrom, tTo);
	     }
	  else
	     {
          preRes.mergeWith(res, tFrom, tTo);
	     }
	  if( preVar == null )
	     {
          preVar = var.copyTimeSlots(tFrom, tTo, offset);
	     }
	  else
	     {
          preVar.mergeWith(var, tFrom, tTo, offset);
	     }
	}

      schedules.add(preAmble);
      varLifes.add(preVar);
      resUsage.add(preRes);
      // The prolog block shares the loop's CFG node, and each variable live into the loop is both
      // live in and live out of it.
      preBB = new SchedulerBasicBlock(bb.node);
      preBB.blockLabel = bb.blockLabel + "_pre";
      Iterator itr = bb.liveInVar.iterator();

      while(itr.hasNext())
      {
         CdfgVariable ssaVar = (CdfgVariable)itr.next();
         preBB.liveInVar.add(ssaVar);
         preBB.liveOutVar.add(ssaVar);
      }

      preAmble.setBlock(preBB);
      // Inserted just before the loop block in bbs, while its schedule is appended to the end of
      // the schedule lists.
      bbs.add(bbs.indexOf(bb), preBB);

      // everything lands in PC so we can't have PC disabled for op placement
      _removePCOps(preAmble, mod);
    }
       _inst.end(instKey + "-prolog");

       // loop
       _inst.start(instKey + "-loop");
       ISchedule modLoop = new Schedule();
       modLoop.setBlock(bb);
       IResourceUsage modRes = null;
       IVariableLife modVar = null;

      // The kernel folds every slice into one schedule; with mod 3 and 3 slices the windows are
      // [0,2], [3,5] and [6,8].
      for( int s = 0; s < slices; ++s )
	{
            // Sub-step timing is only recorded when there are more than 25 slices.
            if (slices > 25)
                _inst.start(instKey + "-loop-internal1");
            int tFrom = s*mod;
            int tTo = (s+1)*mod-1;
	  modLoop.copyOpsFrom(schedule, 0, tFrom, tTo);
            if (slices > 25)
                _inst.end(instKey + "-loop-internal1");

            if (slices > 25)
                _inst.start(instKey + "-loop-internal2");
            if( modRes == null )
	     {
              modRes = res.copyTimeSlots(tFrom, tTo);
	     }
	  else
	     {
              modRes.mergeWith(res, tFrom, tTo);
	     }
            if (slices > 25)
                _inst.end(instKey + "-loop-internal2");

            if (slices > 25)
                _inst.start(instKey + "-loop-internal3");
            if( modVar == null )
	     {
              modVar = var.copyTimeSlots(tFrom, tTo, 0);
	     }
	  else
	     {
              modVar.mergeWith(var, tFrom, tTo, 0);
	     }
            if (slices > 25)
                _inst.end(instKey + "-loop-internal3");

      }

      varLifes.add(modVar);
      resUsage.add(modRes);
      schedules.add(modLoop);

       _inst.end(instKey + "-loop");

       // add postamble
      ISchedule postAmble = null;
      IResourceUsage postRes = null;
      IVariableLife postVar = null;


      SchedulerBasicBlock postBB = null;
      // Only a loop that can exit gets a postamble, which drains the iterations still in flight.
      if( ! alwaysLoop )
      {
           _inst.start(instKey + "-postamble");

         postAmble = new Schedule();
	  // Runs slices-1 times with windows [(1+s)*mod, len-1+s*mod]; with length 7 and mod 3 they
	  // are [3,6] and [6,9].
	  for( int s = 0; s < slices-1; ++s )
	  {
                 int tFrom = (1+s)*mod;
                 int tTo = len-1+s*mod;
		      postAmble.copyOpsFrom(schedule, 0, 
          (1+s)*mod,
          len-1+s*mod     );
		      if( postRes == null )
		      {
                   postRes = res.copyTimeSlots(tFrom, tTo);
		      }
		      else
		      {
                   postRes.mergeWith(res, tFrom, tTo);
		      }
		      if( postVar == null )
		      {
                   postVar = var.copyTimeSlots(tFrom, tTo, 0);
		      }
		      else
		      {
                   postVar.mergeWith(var, tFrom, tTo, 0);
		      }
	   }

              schedules.add( postAmble );
              varLifes.add( postVar );
              resUsage.add( postRes );

              _inst.end(instKey + "-postamble");

              _inst.start(instKey + "-postpostamble");

              // Like the prolog, the postamble block shares the loop's CFG node; each live-out
              // variable of the loop passes straight through it.
              postBB = new SchedulerBasicBlock(bb.node);
              postBB.blockLabel = bb.blockLabel + "_post";
              Iterator itr = bb.liveOutVar.iterator();

              while(itr.hasNext())
              {
                 CdfgVariable ssaVar = (CdfgVariable)itr.next();
                 postBB.liveInVar.add(ssaVar);
                 postBB.liveOutVar.add(ssaVar);
              }

              postAmble.setBlock(postBB);
              // Inserted right after the loop block in bbs.
              bbs.add(bbs.indexOf(bb)+1, postBB);

              // everything lands in PC so we can't have PC disabled for op placement
              _removePCOps(postAmble, mod);

                   //Pushes GOTO to the end of schedule if conditional-goto + goto pairs are present
      if (removedGoto != null) {
          int postAmbleLen = postAmble.getScheduleLength();
          int timeToComplete = 0;
          //if postAmble is longer than the goto's execution time, put goto at the end of postAmble
          int postAmbleTime = (postAmbleLen > removedGoto.length) ? (postAmbleLen-1) : (removedGoto.length-1);
          //clears any data dependencies from scheduler
          removedGoto.inEdges.clear();
          //if the goto's latency extends into the postAmble section, continue placing the goto further
          while (timeToComplete < removedGoto.length) {
              // E.g. a postamble of length 5 and a goto of length 2 place copies at step 4 (index
              // 0) and step 3 (index 1).
              postAmble.addOp(postAmbleTime--, removedGoto.copy(), timeToComplete++);
          }

      }
          _inst.end(instKey + "-postpostamble");
    }

      // set the next blocks

      if( ! alwaysLoop )
      {
          if (doProlog) {
              preBB.targetAlways = bb;
              preBB.targetTrue = bb;
          }
          postBB.targetAlways = bb.targetAlways;
          bb.targetTrue = bb;
          bb.targetAlways = postBB;
      }
      else
      {


          if (doProlog) {
              preBB.targetAlways = bb;
              preBB.targetTrue = bb;
          }

          // An endless loop targets itself on both edges, and the prolog, if any, flows into it.
          bb.targetTrue = bb;
          bb.targetAlways = bb; // clear out
      }

      // map nodes into SchedulerBasicBlocks, not ISchedules, as the
      // targets of each block would be changed

      if( doProlog )
      {
       Iterator<SchedulerBasicBlock> fbs = bbs.iterator();
        while(fbs.hasNext())
        {
            SchedulerBasicBlock block = fbs.next();
            if( ( block != preBB ) && ( block != bb ) )
            {
                if (block.targetAlways == bb) {
                    _log.fine("found block " + block.blockLabel +
                       " with targetAlways set to a modulo loop " +
                       bb.blockLabel + ". Moving it to " +
                       preBB.blockLabel);
                    block.targetAlways = preBB;
                }

                if (block.targetTrue == bb) {
                    _log.fine("found block " + block.blockLabel +
                       " with targetTrue set to a modulo loop " +
                       bb.blockLabel + ". Moving it to " +
                       preBB.blockLabel);
                    block.targetTrue = preBB;
                }
            }
        }
        }

      return true;
    }

    /********************************************************************/
    /**
     * Tries to make very small loops modulo schedulable.
     * <p>The changes made have to be subsequently propagated to the CDFG
     *
     * @param modLoop
     * @param minIter
     * @param slices
     * @return true if we made changes, false otherwise.
     */
    private boolean _fixSmallMinIterProblem(SchedulerBasicBlock modLoop, int minIter, int slices)
    {
        // With fixing disabled the problem is reported through _log.die, giving the slice count as
        // the number of iterations needed.
        if(!_fixSmallMinIterProblem)
        {
     	 _log.info("Can not modulo schedule because the minimum number of iteration of the loop is too small.", modLoop.instructions.get(0).rootOp.location);
     	 _log.die("   There must be at least " + slices + " iterations to modulo schedule.", modLoop.instructions.get(0).rootOp.location);
        }

        // A static iteration count cannot be guarded at run time, so it is reported the same way.
        if( modLoop.loop.getLoopIterationCount() != ICfgNodeAttributes.ATTR_UNDEFINED )
        {
     	 // the iteration count is static, so nothing can be fixed here
     	 _log.info("Can not modulo schedule because the minimum number of iteration of the loop is too small.", modLoop.instructions.get(0).rootOp.location);
     	 _log.die("   There must be at least " + slices + " iterations to modulo schedule.", modLoop.instructions.get(0).rootOp.location);
        }

        ICdfg cdfg = modLoop.node.getFunc().getModule().getCdfg();
        FunctionUnit builtinFU = cdfg.getSymbolTable().getBuiltinFu();
        // The branch instruction is the second-to-last instruction of the loop, holding the
        // OP_GOTO_IF; the comparison is searched among its ops.
        SchedulerInstruction bInstLoop = _getBranchStatement( modLoop);
        SchedulerOp compOp = _getComparion( bInstLoop);
        if(compOp == null)
        {
        	_printTriedToFixButFailedMsg(0);
        }
        // Inputs of the branch instruction from outside it, plus constants, are sorted next: a
        // LIVE or VALUE producer gives the loop bound, any other producer gives the induction
        // variable and the instruction that computes it.
        Set<SchedulerEdge> testInEdges = _getInEdges(bInstLoop);
        // find the loop bound

        ICdfgValue loopBound = null;
        CdfgVariable inductionVarIntoComparison = null;
        SchedulerInstruction stmtInc = null;
        Location decisionNodeLoc = null;

        Iterator itr = testInEdges.iterator();
        while(itr.hasNext())
        {
            SchedulerEdge e = (SchedulerEdge)itr.next();
            if( ( e.prod.type == ICdfgOpStyle.LIVE ) || ( e.prod.type == ICdfgOpStyle.VALUE ) )
            {
                // A second bound or a second induction input means the test is not of the simple
                // form handled here, so the fix is abandoned.
                if(loopBound != null)
                {
                _printTriedToFixButFailedMsg(0);
                return false;
                }

                // A constant value on the edge is preferred; otherwise the bound is the variable
                // carried by the edge.
                loopBound = e.constantValue;
                if(loopBound == null)
                {
                loopBound = e.value;
                }
                decisionNodeLoc = e.location;
           }
            else
            {
                if(inductionVarIntoComparison != null)
                {
                _printTriedToFixButFailedMsg(0);
                return false;
                }

                inductionVarIntoComparison = e.value;
                stmtInc = e.prod.inst;
           }
        }

        // The loop must have exactly two CFG in-edges, one from its entry and one from its own
        // back edge.
        if(modLoop.node.getInEdgeCount() != 2)
        {
        	// the loop needs exactly one entry edge besides its back edge
        	_printTriedToFixButFailedMsg(99);
        	return false;
        }

        // find the entry point block to the loop
        SchedulerBasicBlock entryBlock = null;
        // The entry block is the first block other than the loop that jumps to it on either
        // target.
        Iterator bbsItr = bbs.iterator();
        while(bbsItr.hasNext())
        {
            SchedulerBasicBlock aBB = (SchedulerBasicBlock)bbsItr.next();
            if( ( aBB.targetAlways == modLoop) || ( aBB.targetTrue == modLoop) )
            {
                if(aBB != modLoop)
                {
                    entryBlock = aBB;
                break;
           }
        }
        }

        SchedulerBasicBlock extraIncBlock = null;
        // If the entry block is an extra increment block made by _repeatIncrement, it is
        // remembered and the entry becomes the block that jumps to it, so the guard is placed
        // ahead of the extra increment.
        if (_extraIncrementBlocks.containsKey(entryBlock)) {

            extraIncBlock = entryBlock;
            Iterator itr2 = bbs.iterator();
            while(itr2.hasNext())
            {
                SchedulerBasicBlock aBB = (SchedulerBasicBlock)itr2.next();
                if (aBB.targetAlways == entryBlock) {
                    entryBlock = aBB;
                    break;
                }
            }
        }

        // The step and, below, the induction value are both read from the increment instruction
        // found through the branch's inputs.
        VariantNumber step = _findStep( stmtInc, entryBlock);
        if(( step == null ) || !step.isInteger())
        {
        	// no constant step or a non-integer step in the loop
        	_printTriedToFixButFailedMsg(1);
        }

        // Checks the comparison has the shape the guard supports and may replace the bound with
        // zero for a single-operand test.
        loopBound = _checkBranchComparison( compOp, inductionVarIntoComparison, loopBound, step);

        if((loopBound instanceof VariantNumber) &&
          ( !((VariantNumber)loopBound).isInteger() ))
        {
        	// found a non-integer loop bound for our loop
       	_printTriedToFixButFailedMsg(0);
        }

        // The guard must compare the induction variable's value as it leaves the entry block, not
        // the value inside the loop.
        CdfgVariable inductionVarAtEntryBlockExit = _findInductionVar(stmtInc, entryBlock);
        if(( inductionVarAtEntryBlockExit == null )
        		||
         !( inductionVarAtEntryBlockExit.getType() instanceof BasicType)
        	||
        	(!((BasicType)inductionVarAtEntryBlockExit.getType()).getKind().isInteger())
         )
        {
        	// couldn't find an integer induction variable
        	_printTriedToFixButFailedMsg(0);
        }

        // The guard is a new CFG node in the same function, placed at the location of the bound's
        // edge.
        ICfgNode decisionNode = modLoop.node.getFunc().newCfgNode( decisionNodeLoc);
        ICdfgStmt decisionStmt = decisionNode.newStmt( decisionNodeLoc);

        // control

        // bit test by default
        ICdfgOp bitTestOp = decisionStmt.newOp();
        bitTestOp.setClangOp( ClangOpKind.TEST_OP_NAME);
        bitTestOp.setLocation( decisionNodeLoc);
        builtinFU.updateMethod( bitTestOp, new CdfgType[] {TypeUtils.getBoolType()});

        if(bitTestOp.getMethod() == null)
        {
        	// the built-in FU has no bit test method
        	_log.upset("No Built-in method called 'bit_test' found");
        }

        ICdfgOp decisionOp = null;

        // The iteration distance needed before the modulo loop may run; e.g. 3 slices, step 2 and
        // "lt" gives 6, while "lte" gives 5.
        VariantNumber adjReqMinIterValue = _computeAdjReqMinIter(slices, true, compOp, step);

        // With a zero bound the induction value is compared directly; otherwise the distance to
        // the bound is computed first.
        if((loopBound instanceof VariantNumber) &&
            (((VariantNumber)loopBound).isZero()))
        {
            // we have a loop bound with a zero in it
            decisionOp = CdfgHelper.createBinaryOp( decisionStmt, ClangOpKind.GTE, inductionVarAtEntryBlockExit, adjReqMinIterValue, decisionNodeLoc);
        }
        else
        {
            // there will be a subtraction
            ICdfgOp itrCntExpr;
            // Ascending loops use bound minus induction value; e.g. i=0, bound 10 gives 10, and 10
            // >= 6 picks the modulo loop.
            if(step.longValue() > 0)
            {
                // ascending to loop bound Int-(loopBound-ind)
                itrCntExpr = CdfgHelper.createBinaryOp( decisionStmt, ClangOpKind.SUB, loopBound, inductionVarAtEntryBlockExit, decisionNodeLoc);
            }else
            {
            	// Descending loops use induction value minus bound; a zero step cannot be guarded
            	// and is reported as a failure.
            	if( step.longValue() < 0)
            	{
                // descending to loop bound Int-(ind-loopBound)
                itrCntExpr = CdfgHelper.createBinaryOp( decisionStmt, ClangOpKind.SUB, inductionVarAtEntryBlockExit, loopBound, decisionNodeLoc);
            	}
            	else
            	{
            		// no loop control will allow infinite loops
            		itrCntExpr = null; //dummy assignment needed to compile
            		_printTriedToFixButFailedMsg(99);
            	}

            }

            //now we have the lhs of the gte, make the decision

            decisionOp = CdfgHelper.createBinaryOp( decisionStmt, ClangOpKind.GTE, itrCntExpr, adjReqMinIterValue, decisionNodeLoc);
            itrCntExpr.setTarget( null); // the target of the subtraction is not important, this op is not real
            // The subtraction's output edges lose their variable, so the difference only feeds the
            // comparison.
            Iterator itrIE = itrCntExpr.getOutEdgesIterable().iterator();
            while(itrIE.hasNext())
            {
                ICdfgEdge e = (ICdfgEdge)itrIE.next();
                e.setVariable( null);
            }
            // Every edge around the subtraction and the comparison gets iteration distance 0, as
            // all these values belong to the same pass through the guard.
            itrIE = itrCntExpr.getOutEdgesIterable().iterator();
            while(itrIE.hasNext())
            {
                ICdfgEdge e = (ICdfgEdge)itrIE.next();
                e.setMaxIterDist( 0);
            }
            itrIE = decisionOp.getInEdgesIterable().iterator();
            while(itrIE.hasNext())
            {
                ICdfgEdge e = (ICdfgEdge)itrIE.next();
                e.setMaxIterDist( 0);
            }
            itrIE = itrCntExpr.getInEdgesIterable().iterator();
            while(itrIE.hasNext())
            {
                ICdfgEdge e = (ICdfgEdge)itrIE.next();
                e.setMaxIterDist( 0);
            }

            }

       // Links the comparison result to the bit test as a same-iteration data edge.
       ICdfgEdge decisionToBitTest = new CdfgEdge();

       decisionToBitTest.changeConsumer( bitTestOp);
       decisionToBitTest.changeProducer( decisionOp);
       decisionToBitTest.setMaxIterDist( 0);
       decisionToBitTest.setMinIniDist( 0);
       decisionToBitTest.setKind( ICdfgEdgeKind.TDATA);

       // A Binder pass runs over the whole CDFG after the new ops exist and before the guard's
       // block is built from its node.
       Binder bndr = new Binder();
       bndr.runPass( cdfg);

       WireFolder wf = new WireFolder();
       wf.fold(decisionNode); // replace the bit extract

       // connect up live ins to decision

       Iterator itrIE = decisionStmt.getInEdgesIterable().iterator();
       while(itrIE.hasNext())
       {
           ICdfgEdge e = (ICdfgEdge)itrIE.next();
           decisionNode.addLiveInEdge(e);
       }

       // Each live-out of the entry block passes through the guard as a fresh edge that is both
       // live in and live out, so both successors see the same values.
       itr = entryBlock.node.getLiveOutEdgesAsCollection().iterator();

       while(itr.hasNext())
       {
           ICdfgEdge e = (ICdfgEdge)itr.next();
           ICdfgEdge ie = new CdfgEdge();

           ie.setVariable( e.getVariable()); // point at live out
           ie.setKind( e.getKind());
           ie.setLocation( e.getLocation());

           decisionNode.addLiveInEdge(ie);
           decisionNode.addLiveOutEdge( ie);

       }

       // linear loop

       ICfgNode linLoop = modLoop.node;

       // The linear copy is built from the same CFG node as the modulo loop; it repeats itself
       // through targetTrue and leaves to the loop's current exit.
       SchedulerBasicBlock linBlock = SchedulerDriver.makeBasicBlock( linLoop, cdfg);
       bbs.add( linBlock);

       SchedulerBasicBlock exitBlock = modLoop.targetAlways;

       linBlock.targetAlways = exitBlock;
       linBlock.targetTrue = linBlock;
       linBlock.blockLabel = modLoop.blockLabel;
       linBlock.node = linLoop;

       // need to wire up gotos

       FunctionUnit pc = linLoop.getFunc().getThread().getPc();
       // The linear copy's PC latency comes from the PC unit's LATENCY parameter.
       linBlock.pcLatency = pc.findParameter( "LATENCY").getValue();
       // insert goto
       // add the goto mid way

       SchedulerInstruction gotoInst = linBlock.instructions.get(linBlock.instructions.size() - 2);
       ICdfgOp cdfgGotoOp = new CdfgOp();
       cdfgGotoOp.setClangOp( ClangOpKind.OP_GOTO);
       cdfgGotoOp.setLocation( linLoop.getLocation());
       cdfgGotoOp.setBoundFU( pc);
       pc.updateMethod( cdfgGotoOp, new CdfgType[0]);
       SchedulerOp gotoOp = newSchedulerOp( cdfgGotoOp);
       gotoInst.ops.add( 0, gotoOp);
       gotoOp.restartInterval = pc.getMaxLatency();
       gotoOp.length = pc.getMaxLatency();
       gotoOp.availableResources = gotoOp.method.findUsableResources();
       gotoOp.type = ICdfgOpStyle.LOAD;

       // connect to barrier - there is already one

       SchedulerEdge modBarrier2Goto = new SchedulerEdge();
       modBarrier2Goto.type = ICdfgEdgeKind.SEQ;
       modBarrier2Goto.cons = gotoOp;
       modBarrier2Goto.prod = gotoInst.rootOp;
       modBarrier2Goto.maxIterDist = 0;
       modBarrier2Goto.minIniDist = 1;
       gotoOp.inEdges.add(modBarrier2Goto);
       gotoInst.rootOp.outEdges.add(modBarrier2Goto);
       gotoInst.rootOp = gotoOp;

       // connect the goto to the top of the loop and the decision node
       SchedulerDriver.addControlFlow( decisionNode, builtinFU, false, ClangOpKind.OP_GOTO, ClangOpKind.OP_GOTO_IF);
       SchedulerBasicBlock decisionBlock = SchedulerDriver.makeBasicBlock( decisionNode, cdfg);
       // True leads to the modulo loop, or to the extra increment block in front of it; the other
       // path leads to the linear copy.
       decisionBlock.targetTrue = (extraIncBlock == null) ?  modLoop : extraIncBlock;
       decisionBlock.targetAlways = linBlock; // link down to the linear code
       bbs.add( decisionBlock);

       // The label uses the list size after insertion; e.g. 12 blocks give "block_12".
       decisionBlock.blockLabel = "block_" + bbs.size();

       // The entry's edges that led to the loop, or to the extra increment block, now lead to the
       // guard.
       if (extraIncBlock == null) {
           if(entryBlock.targetAlways == modLoop) {
              entryBlock.targetAlways = decisionBlock;
           }
           if(entryBlock.targetTrue == modLoop) {
              entryBlock.targetTrue = decisionBlock;
           }

       } else {
           if(entryBlock.targetAlways == extraIncBlock) {
              entryBlock.targetAlways = decisionBlock;
           }
           if(entryBlock.targetTrue == extraIncBlock) {
              entryBlock.targetTrue = decisionBlock;
           }
       }


       // One ASAP scheduler schedules the guard and then the linear copy; each result is read
       // right after its schedule call.
       IScheduler ip = _getNewScheduler(ICfgNodeAttributes.ATTR_ASAP, decisionBlock);

       ip.schedule( decisionBlock);

       // With an extra increment block, the guard goes at the index of that block's schedule and
       // the linear copy right after it; e.g. index 4 gives guard at 4, linear copy at 5, extra
       // increment moved to 6.
       int idx = -1;
       if (extraIncBlock != null) {
           idx = schedules.indexOf(_extraIncrementBlocks.get(extraIncBlock));
           schedules.add(idx, ip.getSchedule() );
           varLifes.add(idx, ip.getVariableLife() );
           resUsage.add( idx, ip.getResourceUsage() );
       } else {
           schedules.add(ip.getSchedule() );
           varLifes.add(ip.getVariableLife() );
           resUsage.add( ip.getResourceUsage() );
       }


       ip.schedule( linBlock);
       if (extraIncBlock != null) {
           ++idx;
           schedules.add( idx, ip.getSchedule() );
           varLifes.add( idx, ip.getVariableLife() );
           resUsage.add( idx, ip.getResourceUsage() );
       } else {
           schedules.add(ip.getSchedule() );
           varLifes.add(ip.getVariableLife() );
           resUsage.add( ip.getResourceUsage() );
       }
       // don't schedule the modLoop - wasn't modified

       _log.info("Minimum number of iterations for the loop is too small to modulo schedule.",
	     decisionNodeLoc);

       _log.info("  I fixed it by creating two versions of the loop one modulo scheduled and one linear scheduled " +
	     "to be executed when the minimum number of iterations "+
	     "is sufficient and not sufficient respectively.",decisionNodeLoc);

       // Returning true lets _moduloSlicer carry on and slice the modulo version of the loop.
       return true;
    }

    /********************************************************************/
    /**
     * Creates a new scheduler operation based on a visited CDFG operation.
     * @param cdfgOp
     * @return a newly create SchedulerOp
     */
    private static SchedulerOp newSchedulerOp( ICdfgOp cdfgOp )
    {
        // Copies the fields the scheduler needs from the CDFG op; the op must already have a
        // method, as updateMethod gives the new goto.
        SchedulerOp schOp = new SchedulerOp();
        schOp.cOp = cdfgOp;
        schOp.boundFU = cdfgOp.getBoundFU();
        schOp.method = cdfgOp.getMethod().getMethod();
        schOp.location = cdfgOp.getLocation();
        return schOp;
    }

    /**
     * Checks operand order by identity against the direction of the step: ascending needs "lt…" as
     * ind op bound, otherwise bound op ind; descending needs "gt…" as ind op bound, "lt…" as bound
     * op ind, or a single-operand test on ind.
     */
    private ICdfgValue _checkBranchComparison( SchedulerOp compOp, CdfgVariable inductionVar, ICdfgValue loopBound, VariantNumber step)
    {
        ICdfgValue varLeft  = LoopBoundsDetector.getOperand( compOp.cOp, 0);
        ICdfgValue varRight = LoopBoundsDetector.getOperand( compOp.cOp, 1);

        // the operand order expected depends on the step direction and the comparison

        if( step.longValue() > 0 )
        {
            if( compOp.string.startsWith( "lt") )
            {
                if( ( varLeft != inductionVar ) || (varRight != loopBound) )
                {
                    _printTriedToFixButFailedMsg(0);
                }
            }
            else
            {
                if( ( varRight != inductionVar ) || (varLeft != loopBound) )
                {
                    _printTriedToFixButFailedMsg(0);
                }
            }
        }
        else if( step.longValue() < 0)
        {
            if( compOp.string.startsWith( "gt") )
            {
                if( ( varLeft != inductionVar ) || (varRight != loopBound) )
                {
                    _printTriedToFixButFailedMsg(0);
                }
            }
            else if( compOp.string.startsWith( "lt") )
            {
                if( ( varRight != inductionVar ) || (varLeft != loopBound) )
                {
                    _printTriedToFixButFailedMsg(0);
                }
            }
            else
            {
                if( ( varRight != null ) || (varLeft != inductionVar) )
                {
                    _printTriedToFixButFailedMsg(0);
                }

                // The single-operand case becomes a compare against zero, which later selects the
                // direct comparison in the guard.
                loopBound = VariantNumber.fromLong( 0);   // x != 0
            }
        } else
        {
            _printTriedToFixButFailedMsg(0);// can't modulo a loop that doesn't step
        }

        // The comparison must feed exactly one op, and that op must be a conditional goto, goto or
        // hold.
        if( compOp.outEdges.size() != 1 )
        {
            // too many control paths
            _printTriedToFixButFailedMsg(0);
        }

        SchedulerOp ctrlOp = compOp.outEdges.get(0).cons;
        if( ! (    ctrlOp.string.equals(CSYNTH.OP_GOTO_IF)
                || ctrlOp.string.equals(CSYNTH.OP_GOTO)
                || ctrlOp.string.equals(CSYNTH.OP_HOLD)
                ))
        {
            _printTriedToFixButFailedMsg(0);
        }

        return loopBound;
    }

    /**
     * Inclusive comparisons ("gte", "lte") need one less; e.g. 4 slices, step -2 and "gte" give
     * 4*2-1 = 7; the boolean parameter is not read.
     */
    private VariantNumber _computeAdjReqMinIter( int slices, boolean isInductionVarOnLeft, SchedulerOp compOp, VariantNumber step)
    {
        int adj = 0;
        if( compOp.string.startsWith( "gte") ||
            compOp.string.startsWith( "lte"))
        {
            adj = 1;
        }
        return VariantNumber.fromLong( slices * step.abs().longValue() - adj);
    }

    private FunctionUnit _getBuiltInFu(SchedulerBasicBlock bb)
    {
        // Follows block, function, module, CDFG and symbol table to the built-in function unit.
        return bb.node.getFunc().getModule().getCdfg().getSymbolTable().getBuiltinFu();
    }

    private void _printTriedToFixButFailedMsg(int errCase)
    {
        // Each failure of the guard construction ends here; case 99 omits the list of supported
        // loop shapes, and every case finishes with _log.die.
        _log.info("Minimum number of iterations for the loop is too small to modulo schedule. I tried to fix it but failed.");
        if(errCase != 99)
        {
			 _log.info("   I can only handle the following semantic cases: ");
			 _log.info("       loopCondition: loopCntVar < loopBoundVar, loopIncrement: +constant");
			 _log.info("       loopCondition: loopCntVar <= loopBoundVar, loopIncrement: +constant");
			 _log.info("       loopCondition: loopCntVar > loopBoundVar, loopIncrement: -constant");
			 _log.info("       loopCondition: loopCntVar >= loopBoundVar, loopIncrement: -constant");
        }
        _log.die("Can not continue.");
    }

    private VariantNumber _findStep( SchedulerInstruction stmtInc, SchedulerBasicBlock entryBlock)
    {
        // The increment is expected to be a two-operand add or sub with a constant operand; any
        // other shape returns null.
        Object varOne = LoopBoundsDetector.getOperand( stmtInc.rootOp.cOp, 0);
        Object varTwo = LoopBoundsDetector.getOperand( stmtInc.rootOp.cOp, 1);

        if( (varOne == null) || (varTwo == null) )
        {
            return null;
        }

        // The first operand that is a constant wins; e.g. i - 2 gives 2, negated to -2 below.
        VariantNumber step =   ( varOne instanceof VariantNumber) ? (VariantNumber)varOne : ( varTwo instanceof VariantNumber) ? (VariantNumber)varTwo : null;

        if(step == null)
        {
            return null;
        }

        // The method name decides the direction: names starting with "sub" flip the sign of the
        // constant.
        boolean add = stmtInc.rootOp.method.getMethodName().startsWith( "add");
        boolean sub = stmtInc.rootOp.method.getMethodName().startsWith( "sub");

        if( !(add || sub) )
        {
            return null;
        }

        if( sub )
        {
            step = step.negate();
        }

        return step;
    }

    private CdfgVariable _findInductionVar(SchedulerInstruction stmtInc, SchedulerBasicBlock entryBlock)
    {
        // The variable operand of the increment is the loop-carried value inside the loop.
        Object varOne = LoopBoundsDetector.getOperand( stmtInc.rootOp.cOp, 0);
        Object varTwo = LoopBoundsDetector.getOperand( stmtInc.rootOp.cOp, 1);

        CdfgVariable inductionVar =   ( varOne instanceof CdfgVariable) ? (CdfgVariable)varOne : ( varTwo instanceof CdfgVariable) ? (CdfgVariable)varTwo : null;

        if( inductionVar == null )
            {
            return null;
            }

        // scan the inst for the op that produces this

        SchedulerOp liveOp = null;
        // Finds, in the block's first instruction, the op that produces that variable, whose
        // inputs come one per CFG in-edge.
        for( SchedulerOp op : stmtInc.block.instructions.get(0).ops )
        {
            for( CdfgVariable target : op.targets )
            {
                if( target == inductionVar )
                {
                    liveOp = op;
                    break;
                }
            }
            if( liveOp != null)
            {
                break;
            }
        }

        if(liveOp == null)
            {
            return null;
            }

        // find the inEdge that corresponds to the entryBlock

        ICfgEdge[] ctrlEdge = stmtInc.block.node.getInEdges();

        // Picks the input at the same index as the CFG edge from the entry block; if no edge
        // matches, the loop-side variable is returned unchanged.
        for(int i = 0; i < stmtInc.block.node.getInEdgeCount(); ++i)
        {
            if(ctrlEdge[i].getProducer() == entryBlock.node)
            {
                inductionVar = liveOp.inEdges.get(i).value;
            break;
           }
        }

        return inductionVar;
    }

    private Set<SchedulerEdge> _getInEdges(SchedulerInstruction inst)
    {
        // The set removes repeated edges; edges from ops inside the same instruction are skipped
        // unless the producer is a constant VALUE op.
        Set<SchedulerEdge> inEdges = new HashSet();

        for(SchedulerOp op : inst.ops)
        {
            for( SchedulerEdge e : op.inEdges )
            {
            // skip edges between ops of this instruction, except constant values
            if( ( e.prod != null ) && inst.ops.contains(e.prod) && (e.prod.type != ICdfgOpStyle.VALUE) )
            {
            continue;
            }
            inEdges.add(e);

      }

        }

        return inEdges;
    }

    private SchedulerOp _getComparion( SchedulerInstruction inst)
    {
        // also confirms this has a branch that takes us out of the loop

        SchedulerOp returnOp = null;
        // A comparison is an op named "gt…" or "lt…", or a wire op whose WIRES text is "not a("
        // plus WIDTH_A minus one plus ")", e.g. WIDTH_A 16 gives "not a(15)".
        for(SchedulerOp op : inst.ops)
        {
            if( op.string.startsWith( "gt") || op.string.startsWith( "lt"))
                {
                // More than one candidate comparison is reported as a failure.
                if(returnOp != null)
                    {
                    _printTriedToFixButFailedMsg(0);
                }
                returnOp = op;
            }

            if( op.type == ICdfgOpStyle.WIRE)
            {
                FUParameter wires = op.boundFU.findParameter( "WIRES");
                FUParameter width_a  = op.boundFU.findParameter( "WIDTH_A");
                if( wires.getString().equals( "not a(" + ( width_a.getValue() - 1 ) + ")") )
                {
                    if(returnOp != null)
                    {
                        _printTriedToFixButFailedMsg(0);
                    }
                    // The wire form needs a single input, and an input of unsigned basic type is
                    // rejected.
                    if(op.inEdges.size() != 1)
                    {
                        _printTriedToFixButFailedMsg(0);
                    }

                    if((op.inEdges.get(0).value != null) && (op.inEdges.get(0).value.getType() instanceof BasicType) && (!((BasicType)op.inEdges.get(0).value.getType()).getKind().isSigned()) )
                    {
                        _printTriedToFixButFailedMsg(0);
                    }
                returnOp = op;
            }
            }
            }

        // Null when no comparison op is found, which the caller reports as a failure.
        return returnOp;
    }

    /********************************************************************/
    /**
     * Return the SchedulerInstruction that branches outside the loop.
     * @param node
     */
    private SchedulerInstruction _getBranchStatement(SchedulerBasicBlock node)
    {
        // Only blocks with more than two instructions yield a candidate: the second-to-last one,
        // returned when it contains an OP_GOTO_IF op.
        SchedulerInstruction bStmt = null;

        if (node != null)
            if (node.instructions.size() != 0)
                if (node.instructions.size()>2)
                 bStmt = node.instructions.get(node.instructions.size() - 2);

       boolean checked = false;
       SchedulerOp loopCmp = null;
       for(SchedulerOp op : bStmt.ops)
       {
           if(op.cOp.getClangOp() == ClangOpKind.OP_GOTO_IF )
           {
        	   return bStmt;
           }
       }

       if(!checked)
       {
           return null;
       }

      if( loopCmp.inEdges.size() != 2 )
      {
    	  return null;
      }

      return null;
        }

    /********************************************************************/
    /**
     * _removePCOps
     * <p>
     * Removes branch ops from a modulo FU.
     *
     * @param sch
     * @param mod
     */
    private void _removePCOps( ISchedule sch, int mod)
    {
        // Removes every PC-bound op, except that with mod 2 those in the last time step stay; e.g.
        // length 4, mod 2 removes at steps 0 to 2 and keeps step 3.
        int l = sch.getScheduleLength();
        for( int t = 0; t < l; ++t )
        {
            Iterator<ISchedule.ScheduleNode> itr = sch.getNodes(t).iterator();

            while(itr.hasNext())
            {
                ISchedule.ScheduleNode node = itr.next();
                if( ( node.op.boundFU != null ) && node.op.boundFU.isPC()
                	&& ( ( mod != 2 ) || ( ( t != l-1 ) && (mod == 2) ) ) )
                {
                    sch.removeOp( t, itr);
                }
            }
        }
    }

    /********************************************************************/
    /**
     * Basic blocks can be modulo scheduled even if they don't meet the
     * requirements if they are modulo 2 or modulo 3. We just need to
     * make sure they start high.
     *
     * <p>Updated to deal with modulo ones as well with case for infinite loop.
     * @param bb
     * @param sch
     * @param isModOne
     * @param modTarget
     */
    private boolean _prepareForModuloOneTwoThree( SchedulerBasicBlock bb, ISchedule sch, boolean isModOne, int modTarget )
    {
        ICfgNode node = bb.node;

        // A block with no conditional target is an endless loop and needs no change to its test.
        if( bb.targetTrue == null )
        {

            _log.fine("Basic Block " + bb.blockLabel + " is an infinite loop, so does not need condition changes",
                      bb.node.getLocation() );
            return true;
        }

        // With skidding on, no change is made and only a warning is logged.
        if( bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SKIDDING) == ICfgNodeAttributes.ATTR_ON )
        {

            _log.warning("Allowing loop skid -- host simulation and hardware behaviour WILL DIFFER.",
                         bb.node.getLocation() );
            return true;
        }

        // find clock of PC

        int pos = _getPCPosition( sch );

        if( pos < 0 )
        {
            _log.upset("No PC found in Basic Block " + bb.blockLabel);
        }

        // find the increment

        ICdfg cdfg = node.getFunc().getModule().getCdfg();
        // The repeat count is the PC step divided by the modulo value; e.g. PC at step 4 with mod
        // 2 gives 2, at step 2 with mod 3 gives 0.
        boolean ok = _repeatIncrement( node, pos/modTarget, cdfg );

        return ok;
    }

    /********************************************************************/
    /**
     * _getPCPosition
     * <p>
     * Returns the instruction position of the PC function unit in the
     * schedule.
     * @param sch
     */
    private int _getPCPosition( ISchedule sch )
    {
        // Scans time steps in order and returns the first with an issued op bound to a PC unit.
        int len = sch.getScheduleLength();
        for( int t = 0; t < len; ++t )
        {
            for( SchedulerOp op : sch.getIssuedOps(t) )
            {
                if( ( op.boundFU != null ) && op.boundFU.isPC() )
                {
                    return t;
                }
            }
        }

        return -1;
    }

    /********************************************************************/
    /**
     * _repeatIncrement
     * <p>
     * Repeat the test and increment this many times, in order to reduce the
     * pointless scheduling overhead and make better use of the PC function
     * unit.  Returns false if we don't think we should reschedule.
     */
    private boolean _repeatIncrement( ICfgNode node, int repeatCount, ICdfg cdfg )
    {
        ICdfgStmt prevStmt;
        if(cdfg == null)
        {
            _log.upset("_repeatIncrement: no CDFG Supplied");
        }

        _log.fine("Adding " + repeatCount +" extra increments to the iterator");
        // assume modulo barrier is the last statement

        ICdfgStmt[] stmts = node.getStmts();
        // The last statement must be the modulo barrier or a goto; its inputs lead to the
        // increment.
        ICdfgStmt stmtTest = stmts[stmts.length-1];
        ICdfgOp modOp   = stmtTest.getRootOp();

        if( !( modOp.getString().equals(CSYNTH.MODULOBARRIER) ||
	     modOp.getString().equals(CSYNTH.OP_GOTO) ) )
        {
            _log.upset("Last statement in " + node.getId() +
                       " didn't contain a Modulo Barrier",
                       modOp.getLocation() );
        }

        // find the increment statement
        ICdfgStmt stmtInc = null;
        // Exactly one input of the test may come from an op in the loop; that op's statement is
        // the increment, and two such inputs or none return false.
        for (ICdfgEdge e : stmtTest.getInEdgesIterable()) {
            ICdfgOp producer = e.getProducer();
            if (producer != null) {

               if(stmtInc != null)
               {
                  _log.warning("Cannot prepare for modulo scheduling because the " +
		                  "\"test\" operation has two or more operands which " +
                        "are modified within the loop body.",
		                  stmtTest.getLocation());
                  return false;
               }

               stmtInc = producer.getStmt();
            }
        }

      if (stmtInc == null)
      {
          _log.warning("Cannot prepare for modulo scheduling because the " +
		"\"test\" operation only has a live-in edge.",
		stmtTest.getLocation());
          return false;
      }

      ICdfgOp incOp  = stmtInc.getRootOp();

      // check instruction only has one target
      if(incOp.getTargets().length > 1) {
          _log.warning("Cannot prepare for modulo scheduling because the " +
                       "\"increment\" operation has more than one target." , incOp.getLocation() );
         return false;
      }
        ICdfgEdge[] incOut = stmtInc.getOutEdges();
        if(incOut.length != 2) {
      _log.upset("Cannot prepare for modulo scheduling because the " +
                       "\"increment\" operation has 2 out edges",
               stmtInc.getLocation());
        }
        CdfgVariable var = null;
        for(ICdfgEdge incOutEdge: incOut){
          if(incOutEdge.getOriginalVariable() == null){_log.upset("Edges from this statement should not be null");}
          if(var == null)
            var = incOutEdge.getOriginalVariable();
            else if(var != incOutEdge.getOriginalVariable()){_log.upset("Edges from this statement should all be the same");}
        }

        // the loop variable must come into the increment live at start or from a phi

        for (ICdfgEdge incInEdge : stmtInc.getInEdgesIterable()) {
        	if(incInEdge.getOriginalVariable() != var) continue;

            if( !node.isLiveAtStart(incInEdge) && (incInEdge.getProducer().getClangOp() != ClangOpKind.PHI)) {
                _log.warning("Loop variable " + var.getEntryName()+" should not be modified in the loop body before the increment",
                        incInEdge.getLocation());
                return false;
            }
        }

        //check the loop variable isn't used elsewhere in the loop body

        for(ICdfgStmt phiStmt: node.getPhiFunctions())
        {
          ICdfgOp  phiOp = phiStmt.getRootOp();
          if( phiOp.getTargets()[0].getOriginalVar() != var ) continue;
          if(phiOp.getOutEdgeCount() != 1){
            _log.warning("The variable " +var.getEntryName()+ " is used in the body of the loop that should be modulo scheduled" ,incOp.getLocation());
            for(ICdfgEdge outEdge : phiOp.getOutEdgesIterable()){
              ICdfgOp consumer = outEdge.getConsumer();
              if(consumer == null) continue;
              _log.warning("Variable " +var.getEntryName() + " used here."  ,consumer.getLocation());
            }

            return false;
          }
          break;
        }

      // check initialisation node
      ICfgNode prevNode = node;

      ICdfgEdge outVar = null;
      do{
        ICfgNode prevPrevNode = null;

        for (ICfgEdge inPrevNode : prevNode.getInEdgesIterable()) {
            ICfgNode producer = inPrevNode.getProducer();
            if(producer == null  || producer == prevNode) continue;

            if((outVar = producer.getLiveAtEnd( var ))!= null)
            {
                if(prevPrevNode != null)
            {
                _log.warning("Cannot find single control path to initialisation of " + var.getEntryName()+"." +
			     "Please move initialisation of this variable to the \"for\" statement.",
			     stmtTest.getLocation());
                return false;
            }
                // must be out put from prevNode
                prevPrevNode = inPrevNode.getProducer();
            }

            }

            // no init found
        if(prevPrevNode == null) {
          _log.upset("Var "+ var.getEntryName()+" is not live out from any previous node");
          return false;
        }
        prevNode = prevPrevNode;
      } while(outVar.getProducer() == null);

      // The producer of var's value as it leaves the found node is where the repeated increments
      // are attached.
      prevStmt = outVar.getProducer().getStmt();

       // found a value - seems OK -

       if( _fixSmallMinIterProblem && ( repeatCount > 0 ) )
       {
       	ICfgNode extraIncrementNode = new CfgNode(prevNode.getFunc(), prevNode.getLocation());

        if( repeatCount > 1 )
        {
            _log.upset("Can only handle a repeat count of one. Report this error to CusP team.");
        }

        ICdfgStmt newStmt = extraIncrementNode.newStmt(stmtInc.getLocation());
        stmtInc.copyTree(incOp, newStmt, null, true);

        ICdfgEdge liveOutEdge = new CdfgEdge();
        liveOutEdge.changeProducer(newStmt.getRootOp());
        liveOutEdge.setVariable(newStmt.getRootOp().getTargets()[0]);

        Set<CdfgVariable> dontAddFlowThrough = new HashSet();

        // Inputs coming from outside the copied statement lose their producer and become live-ins
        // of the new node.
        for (ICdfgEdge e: newStmt.getInEdgesIterable()) {
        	if( (e.getProducer() == null) || ((e.getProducer() != null) && (e.getProducer().getStmt() != newStmt) ) )
        	{
	        	e.changeProducer(null);
	            extraIncrementNode.addLiveInEdge(e);
        	}
        }
        // The copy's outputs become live-outs, and their variables are kept off the pass-through
        // list below.
        Iterator itr = newStmt.getOutEdgesIterable().iterator();
        while(itr.hasNext())
        {
        	ICdfgEdge e = (ICdfgEdge)itr.next();
        	dontAddFlowThrough.add( e.getOriginalVariable());
        	extraIncrementNode.addLiveOutEdge(e);
        }

        //add extra live edges

        itr = _findEntryNode( node).getLiveOutEdgesAsCollection().iterator();

        while(itr.hasNext())
        {
           ICdfgEdge e = (ICdfgEdge)itr.next();
           if(!dontAddFlowThrough.contains( e.getOriginalVariable()))
           {
	        ICdfgEdge ie = new CdfgEdge();
	        ie.setVariable( e.getVariable()); // point at live out
	        ie.setKind( e.getKind());
	        ie.setLocation( e.getLocation());

	        extraIncrementNode.addLiveInEdge(ie);
	        extraIncrementNode.addLiveOutEdge( ie);
          }
        }

        // The new block is labelled from the list size after insertion and scheduled with its own
        // scheduler.
        SchedulerBasicBlock extraIncrementBlock = SchedulerDriver.makeBasicBlock( extraIncrementNode, cdfg);
 	bbs.add( extraIncrementBlock);
	extraIncrementBlock.blockLabel = "block_" + bbs.size();

        int schedAlgo = (extraIncrementBlock.loop != null) ?
           extraIncrementBlock.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM) :
         ICfgNodeAttributes.ATTR_ASAP;

        IScheduler   ip = _getNewScheduler(schedAlgo, extraIncrementBlock);
        boolean scheduledOK = false;

        try
        {
        scheduledOK = ip.schedule( extraIncrementBlock);
  	        }
        catch (CuspInternalError e)
        {

        // As in scheduleBasicBlocks, partial results are appended before the internal error is
        // rethrown.
        schedules.add(ip.getSchedule() );
        varLifes.add(ip.getVariableLife() );
        resUsage.add(ip.getResourceUsage() );
        throw e;
       }

       if( !scheduledOK )
       {
      _log.upset("Failed to reschedule " + extraIncrementBlock.node.getId() + " despite scheduling it last time",
                 extraIncrementBlock.node.getLocation() );
       }

       // fix up control flow

       if( node.getInEdgeCount() !=  2 )
       {
               // need a single predecessor that isn't this node to be extracted by extra increment
         _log.upset("Cannot find a single initialization path into the loop" ,
                         node.getLocation() );
       }

       // find the control pred of the modulo loop

        ICfgNode entryNode = null;
        // The entry node is the first predecessor of the loop that is not the loop itself.
        itr = node.getInEdgesIterable().iterator();
        while(itr.hasNext())
        {
           ICfgEdge e = (ICfgEdge)itr.next();
           if(e.getProducer() != node)
              {
                 entryNode = e.getProducer();
              break;
           }
        }

      SchedulerBasicBlock entryBlock = _findBlockForNode( entryNode);

      SchedulerBasicBlock loopBlock = _findBlockForNode( node);

      // The entry block now jumps to the extra increment block, which in turn jumps to the loop.
      if( entryBlock.targetAlways == loopBlock )
      {
         entryBlock.targetAlways = extraIncrementBlock;
      }

	 if( entryBlock.targetTrue == loopBlock )
	 {
	     entryBlock.targetTrue = extraIncrementBlock;
	 }

      extraIncrementBlock.targetAlways = loopBlock;
	  // put the schedule into the list

      int idx = _findBlockInScheduleList( entryBlock) + 1;

      schedules.add( idx, ip.getSchedule() );
      varLifes.add( idx, ip.getVariableLife() );
      resUsage.add( idx, ip.getResourceUsage() );
      // Recorded so that _fixSmallMinIterProblem can later find this schedule's index and place
      // the guard before it.
      _extraIncrementBlocks.put(extraIncrementBlock, ip.getSchedule());

       } else
       {

       // go repeatCount times repeatedly adding the new statement
       // using statement prevStmt as the previous statement

       for( int j = 0; j < repeatCount; ++j )
       {
               // create a new pair of stmt + rootop
           ICdfgStmt newStmt = prevNode.newStmtAfter( prevStmt, stmtInc.getLocation());
               stmtInc.copyTree( incOp, newStmt, null, true);

               ICdfgEdge[]  prevOut = prevStmt.getOutEdges();
               ICdfgEdge[]  prevIn  = newStmt.getInEdges();

               for( int po = 0; po < prevOut.length; ++po )
               {
                   _log.fine("prevOut " +  prevOut[po].getOriginalVariable());
               }

               for( int pi = 0; pi < prevIn.length;  ++pi )
               {
                   _log.fine("prevIn " +  prevIn[pi].getOriginalVariable());
               }

               // Each input of the copy is fed from the matching output of the previous statement
               // by original variable, else from the node's live-at-end value, which becomes a
               // live-in when it has no producer.
               for( int pi = 0; pi < prevIn.length;  ++pi )
               {
                   ICdfgEdge out = null;

                   for( int po = 0; po < prevOut.length;  ++po )
                   {
                       if( prevIn[pi].getOriginalVariable() == prevOut[po].getOriginalVariable() )
                           out = prevOut[po];
                   }

                   if( out == null )
                   {
                       // search from live at end of previous node
                       ICdfgEdge liveEdg = prevNode.getLiveAtEnd( prevIn[pi].getOriginalVariable() );
                       if( liveEdg != null )
                       {
                           if( liveEdg.getProducer() != null )
                           {
                               prevIn[pi].changeProducer( liveEdg.getProducer() );
                               prevIn[pi].setSSAVariable(prevIn[pi].getProducer().getSSATarget());
                           }
                           else
                               prevNode.addLiveInEdge(prevIn[pi]);
                       }
                       else
                       {
                           _log.upset("Variable " +  prevIn[pi].getOriginalVariable() + " was not live in or out in " +  prevNode.getId() );
                       }
                   }
                   else
                   {
                       prevIn[pi].changeProducer( out.getProducer() );
                       prevIn[pi].setSSAVariable( out.getSSAVariable() );
                   }

               }

               // capture all the out edges

               for( int po = 0; po < prevOut.length;  ++po )
               {
                   prevOut[po].changeProducer( null );

                   if( prevNode.getLiveAtEnd( prevOut[po].getOriginalVariable() ) == prevOut[po] )
                   {
                       // this was live at end, so it must be out of date now
                       prevNode.removeLiveOutEdge(prevOut[po]);
                   }

                   if( prevOut[po].getConsumer() != null )
                   {
                       ICdfgOp prod = newStmt.findProducerOf( prevOut[po].getOriginalVariable() );

                       if( prod == null )
                       {
                           _log.upset( "No producer for " +  prevOut[po].getOriginalVariable() + " found" );
                       }

                       prevOut[po].changeProducer( prod );
                       prod.setSSATarget(new CdfgVariable(prod.getOriginalTarget()));
                       prevOut[po].setSSAVariable( prod.getSSATarget() );
                   }
               }

               prevStmt = newStmt;

       }

	// now re-schedule prevNode

	SchedulerBasicBlock bb = SchedulerDriver.makeBasicBlock( prevNode, cdfg);

	SchedulerBasicBlock oldBB = _findBlockForNode( prevNode);
	bb.blockLabel = oldBB.blockLabel;

    int schedAlgo = (bb.loop != null) ?
        bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM) :
        ICfgNodeAttributes.ATTR_ASAP;

    IScheduler ip = _getNewScheduler(schedAlgo, bb);

        boolean scheduledOK = false;

	try
	{
	scheduledOK = ip.schedule( bb);
	}
	catch (CuspInternalError e)
	{
	    schedules.add(ip.getSchedule() );
	    varLifes.add(ip.getVariableLife() );
	    resUsage.add(ip.getResourceUsage() );
	    throw e;
	}

	if( !scheduledOK )
	{
	    _log.upset("Failed to reschedule " + bb.node.getId() + " despite scheduling it last time",
		    bb.node.getLocation() );
	}

       int idx = bbs.indexOf( oldBB);
       schedules.set( idx, ip.getSchedule() );
       varLifes.set( idx, ip.getVariableLife() );
       resUsage.set( idx, ip.getResourceUsage() );
       bbs.set( idx, bb);

	// the new block takes over the control flow of the old one
	bb.targetAlways = oldBB.targetAlways;
	bb.targetTrue = oldBB.targetTrue;

       Iterator<SchedulerBasicBlock> itrOldBBs = bbs.iterator();
       while(itrOldBBs.hasNext())
       {
            SchedulerBasicBlock block = itrOldBBs.next();
            if( block.targetTrue == oldBB )
                {
                block.targetTrue = bb;
            }
            if( block.targetAlways == oldBB )
                {
                block.targetAlways = bb;
            }
       }

       }
       return true;
    }

    private ICfgNode _findEntryNode(ICfgNode node)
    {
        // Returns the first predecessor that is not the node itself, or null when it has only
        // self-edges.
        for (ICfgEdge e : node.getInEdgesIterable()) {
            if (e.getProducer() != node) {
                return e.getProducer();
            }
        }
        return null;
    }

    private int _findBlockInScheduleList(SchedulerBasicBlock bb)
    {
    // Index of the first schedule whose block is bb, or -1 if there is none.
    for(int i = 0; i < schedules.size(); ++i)
    {
    if( schedules.get(i).getBlock() == bb)
    {
    return i;
    }
    }

    return -1;
    }

    private SchedulerBasicBlock _findBlockForNode(ICfgNode node)
    {
    // Prolog, postamble and linear-copy blocks share their loop's CFG node, so the first such
    // block in bbs order is returned.
    Iterator<SchedulerBasicBlock> itr = bbs.iterator();
    while(itr.hasNext())
    {
      SchedulerBasicBlock bb = itr.next();
      if( bb.node ==  node)
        {

          return bb;
        }
    }
    return null;
    }

    private IScheduler _getNewScheduler(int algorithm, SchedulerBasicBlock bb)
    {
        // the default kind can be set with setDefaultScheduler, and a
        // property can force the ILP scheduler as default

        int defaultScheduler;

        // The property forces ATTR_ILP as the default, overriding setDefaultScheduler.
        if (CuspProperties.getBool(
                SynthFlow.class, "defaultModuloSchedulerIsILP", false)) {
            defaultScheduler = ICfgNodeAttributes.ATTR_ILP;
        } else {
            defaultScheduler = _defaultSchedulerKind;
        }
        IScheduler        ip    = null;
        // ATTR_ASAP always gets a Scheduler configured from the properties, even when the default
        // is ILP.
        if( algorithm == ICfgNodeAttributes.ATTR_ASAP) // scheduler not explicitly selected
        {
        // create default scheduler
        Scheduler sched = new Scheduler();

        sched.setOutOfOrder( CuspProperties.getBool(SynthFlow.class,
                            "doOutofOrderScheduling",
                            true) );
                sched.setEquivalenyCheck( CuspProperties.getBool(SynthFlow.class,
                                  "doOpEquivalenceChecking",
                                  true) );
                sched.setResourceBinding( CuspProperties.getBool(SynthFlow.class,
                                  "doAutomaticResourceBinding",
                                  true) );
        sched.setLinearInOrder( CuspProperties.getBool(SynthFlow.class,
                                               "doLinearScheduling",
                                               false) );

        // if setting is true, alternate delay is applied.
        sched.setDoAltDelay(CuspProperties.getBool(SynthFlow.class,
            "doAltDelay",
            false));
        ip = sched;
        } else
        {
        // ILP is chosen only when it is requested or the default, the block is a MODULO_LOOP, and
        // its modulo target is positive; every other case gets the same configured Scheduler.
        if (    ( ( algorithm == ICfgNodeAttributes.ATTR_ILP ) || ( defaultScheduler == ICfgNodeAttributes.ATTR_ILP ) ) &&
                     ( bb.node.getKind() == ICfgNodeKind.MODULO_LOOP ) && (bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET) > 0) ) // ILP only works for modulo with a target
        {
            ip = new ILPScheduler();
        } else
        { // defaults to IMS
        // create default scheduler
        Scheduler sched = new Scheduler();

        sched.setOutOfOrder( CuspProperties.getBool(SynthFlow.class,
                            "doOutofOrderScheduling",
                            true) );
                sched.setEquivalenyCheck( CuspProperties.getBool(SynthFlow.class,
                                  "doOpEquivalenceChecking",
                                  true) );
                sched.setResourceBinding( CuspProperties.getBool(SynthFlow.class,
                                  "doAutomaticResourceBinding",
                                  true) );
        sched.setLinearInOrder( CuspProperties.getBool(SynthFlow.class,
                                               "doLinearScheduling",
                                               false) );
        sched.setDoAltDelay(CuspProperties.getBool(SynthFlow.class,
            "doAltDelay",
            false));
        ip = sched;
    }
    }

    // The MII setting applies to every scheduler returned, whichever kind.
    ip.setMIICalc( CuspProperties.getBool(SynthFlow.class,
                   "doMIICalc",
                   true) );
    return ip;
    }

    // fields ---------------------------------------------------------

    /** the basic structure of the scheduling */
    private List<SchedulerBasicBlock>  bbs;

    /** logging system */
    private CuspLogger                 _log;
    /**
     * Used to time phases by name, always as start/end pairs.
     */
    private CuspInstrumentation        _inst;

    /** Schedules */
    private List<ISchedule>            schedules;

    /** Variable life */
    private List<IVariableLife>        varLifes;

    /** Resource usage */
    private List<IResourceUsage>       resUsage;

   /** linear representations of modulo schedules */
   private List<ISchedule>       _linearSchedulesofModuloScheduledLoops;
   /**
    * Resource usage of each sliced loop, kept at the same index as its schedule in the list above.
    */
   private List<IResourceUsage>       _linearResourceUsagesofModuloScheduledLoops;
   /**
    * Variable lives of each sliced loop, kept at the same index as its schedule and resource
    * usage.
    */
   private List<IVariableLife>          _linearVariableLifeTimesofModuloScheduledLoops;

    /** whether loops with too few iterations get a linear fallback version */
    private boolean _fixSmallMinIterProblem;
    /**
     * Maps each extra increment block to its schedule; filled by _repeatIncrement and read by
     * _fixSmallMinIterProblem.
     */
    private HashMap<SchedulerBasicBlock, ISchedule> _extraIncrementBlocks;

    /** the default kind of scheduler */
    private int _defaultSchedulerKind = ICfgNodeAttributes.ATTR_ASAP;
}
