/*
 * Modulo-schedules one loop basic block at a fixed initiation interval (the modulo target) by
 * building integer linear programs for lp_solve and reading start times back from the solution.
 * Each op, or each cluster of ops feeding a single zero-distance data edge, gets one binary x
 * column per modulo row and one integer stage column k, so its start time is k times the interval
 * plus its row. schedule() numbers the ops and solves once for the smallest sum of stages. If that
 * model is infeasible, it solves again with resource-overflow columns to report conflicts and
 * fails; otherwise it solves a third model between the earliest and as-late-as-possible stages to
 * shorten weighted value lifetimes. The model builders share the op numbering, the column layout
 * of _getColNo and the list of past solutions, so they must run in the order _buildAndSolveLpModel
 * calls them. The last solution becomes a schedule and a resource usage table, memory ports are
 * bound, and register lifetimes are adjusted afterwards.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.CuspNative;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ESchedulerError;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IScheduler;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

/**
 * An ILP based modulo scheduler. It does not do linear scheduling at the
 * moment.
 */
public class ILPScheduler implements IScheduler
{
  // Input Parameters
  private int                           _moduloTarget;
  /**
   * Read once at the top of schedule(); false leads to an upset log call because only modulo
   * scheduling is modelled here.
   */
  private boolean                       _doModuloSchedule;
  /**
   * When true, schedule() first computes the recurrence-bound minimum interval and fails with
   * MII_TOO_LARGE, without building any model, if it exceeds the modulo target.
   */
  private boolean                       _doMIICalc;

  // Input Basic block for scheduling
  private SchedulerBasicBlock           _bb;

  // Output fields of schedule
  private ISchedule                     _schedule;
  /**
   * Filled from the final solution; unlike the schedule, it includes the end op at its solved
   * start row.
   */
  private IResourceUsage                _resourceUsage;
  /**
   * Only assigned once the ILP part has succeeded, from the post-scheduling register inserter.
   */
  private IVariableLife                 _varLife;

  /**
   * Reset to null at each schedule() call; the MII check and the solver outcomes INFEASIBLE,
   * TIMEOUT and other failures set it.
   */
  private ESchedulerError               _error;

  // LP Solve fields
  private Map<SchedulerOp, Integer>     _opToNumber;
  /**
   * Ops folded into their consumer's number by _addToPiggyBackingOps; they share the consumer's x
   * and k columns and are skipped where one term per cluster is wanted, as in the sum-of-stages
   * objective.
   */
  private Set<SchedulerOp>              _piggyBackingOps;
  /**
   * Count of distinct op numbers, N: x columns occupy 1..N*II and k columns N*II+1..N*II+N, so
   * every column index is derived from it.
   */
  private int                           _numOpsInModel;

  // Control parameters
  private CuspLogger                    _log;
  private CuspInstrumentation           _instrumentation;

  /**
   * Maps each resource key that received overflow columns to a dense index 0, 1, 2, ... used as
   * the op number in group-2 column lookups; it stays empty while overflow columns are not being
   * added.
   */
  private Map<Object, Integer>          _resTypeToNumber;
  /**
   * Rebuilt by each _addResourceConstraints: resource key (an FUResource or a memory-port
   * FUParameter) to the ops competing for it, in block order; the conflict reporters read it
   * afterwards.
   */
  private HashMap<Object, List<SchedulerOp>> _resourceTypeToOps;
  /**
   * Units per resource key: 1 for a bound FUResource, the port parameter's value for memory ports;
   * it is the right-hand side of each resource row.
   */
  private HashMap<Object, Integer>      _resourceTypeToCount;
  
  /**
   * The one live model; each build deletes the previous model before making a new one, so results
   * of earlier models survive only through _solutions.
   */
  private LpSolve                       _solver;
  /**
   * Every solve appends its variable values whatever its status, indexed by column - 1; size()-1
   * is the latest model and size()-2 the one before.
   */
  private List<double[]>                _solutions = new LinkedList<double[]>();

  /**
   * Reset to zero for each model's dependence pass.
   */
  private int                           _redundantEdgeCnt;

  // Data structure for all pairs longest paths
  private HashMap<Integer, HashMap<Integer, Integer>> _paths;

  // ---------------------//
  // Tuning constants //
  // ---------------------//
  private final boolean                 USE_STRUCTURED_FORM                          = true;
  private final boolean                 REMOVE_REDUNDANT_EDGES                       = false;
  /**
   * Gates _areOpsClustered; with it false, edges between ops of one cluster are kept as
   * dependences and their shared k terms cancel to zero coefficients.
   */
  private final boolean                 CLUSTER_OPERATIONS                           = true;
  /**
   * Gates the write-after-write ordering rows added to every model.
   */
  private final boolean                 ADD_WAW_CONSTRAINTS                          = true;
  /**
   * Gates both objective calls in _buildAndSolveLpModel; with it false each model only tests
   * feasibility.
   */
  private final boolean                 ADD_OBJ_FUNC                                 = true;
  private final boolean                 ADD_TIMEOUT                                  = false;

  private final boolean                 DBG                                          = false;

  // ---------------------//
  // Constants //
  // ---------------------//
  private final int                     NEGATIVE_INFINITY                            = -1000000;

  // ---------------------//
  // Tuning constants //
  // ---------------------//
  private final int                     MAX_ATTEMPTS                                 = 2;
  /**
   * False for the first attempt; _buildAndSolveLpModel sets it on an infeasible result, so the
   * next build appends one integer overflow column per resource row and minimises their sum.
   */
  private boolean                       _addExtraVarsToResourceConstraints;

  // ---------------------//
  // User defined constants //
  // ---------------------//
  private final int                     TIMEOUT_IN_SEC                               = 3600;                      // 60 minutes

  /**
   * Runs the whole pipeline for one block and returns true only when a schedule was produced;
   * getSchedule, getResourceUsage, getVariableLife and getError expose the outcome. The modulo
   * target must be set before the call, since every column index and constraint depends on it.
   */
  @Override
  public boolean schedule(SchedulerBasicBlock bb)
  {
    _log = CuspLogger.getLogger();
    // The lp_solve native library has to be loaded before any LpSolve call below.
    CuspNative.loadLpSolveNativeLibrary(_log);
    _instrumentation = CuspInstrumentation.getInstrumentation();
    // Check preconditions
    _bb = bb;
    _error = null;

    if (!_doModuloSchedule)
    {
      _log.upset("ILP Scheduler is a modulo scheduler. It does not linear schedule at the moment.");
    }

    if (_moduloTarget < 1)
    {
      _log.upset("ILP Scheduler currently expects the user to set a modulo target.");
    }

    // Check feasibility by calculating the recurrence constrained
    // minimum initiation interval. If this calculation is enabled
    // and MII_Rec is > _moduloTarget, ILP solution can be skipped.
    if (_doMIICalc)
    {
      _instrumentation.start("mii_calculator");
      MIICalculator miiCalc = new MIICalculator();
      int mii = miiCalc.findRecMII(bb);
      _instrumentation.end("mii_calculator");
      if (mii > _moduloTarget)
      {
        _error = ESchedulerError.MII_TOO_LARGE;
        return false;
      }
    }

    // Map ops to ILP index number used for variable look up
    _opToNumber = new HashMap<SchedulerOp, Integer>();
    _piggyBackingOps = new HashSet<SchedulerOp>();

    // Ops that can piggy-back never get a number of their own here; each remaining op takes the
    // next number and _addToPiggyBackingOps gives the same number to its chain of single-use
    // producers. Example: if b is a non-live op whose only out edge is a zero-distance data edge
    // into a, and a is the fourth numbered op, both get number 3.
    int uid = 0;
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        if (!_piggyBackingOps.contains(op) && !_canOpPiggyBack(op))
        {
          _opToNumber.put(op, uid);
          _addToPiggyBackingOps(op, uid);
          uid++;
        }

      }

    }
    // N is fixed before any model is built; all later column arithmetic assumes it.
    _numOpsInModel = uid;

    try
    {
      // At attempt 1, we make sure we are not adding
      // resource conflict variables in any resource
      // constraints. This allows us to test infeasibility of
      // scheduling under couple of resource constraints. If
      // this fails, we jump to attempt 2, where we
      // look at which resource constraints are conflicting
      // and report them to the user.
      _addExtraVarsToResourceConstraints = false;

      // timeElapsed is an int, so each compound += truncates that solve's seconds and solves under
      // one second add nothing.
      int timeElapsed = 0;
      int attempts = 0;

      int status = LpSolve.INFEASIBLE;
      _solver = null;
      do
      {
        // True only at the start of the second pass, after the first model came back infeasible
        // and just before the conflict-reporting model is built.
        if ((status == LpSolve.INFEASIBLE) && (attempts == 1))
        {
          _log.info("Impossible to modulo schedule to an initiation interval of " + _moduloTarget + " under the given constraints. More details will follow...");
        }

        attempts++;

        // The flag is flipped by _buildAndSolveLpModel on infeasibility, so the first pass
        // minimises the sum of stages and the second minimises total resource overflow.
        EObjFunc obfn = _addExtraVarsToResourceConstraints ? EObjFunc.MIN_RESOURCE_CONFLICT : EObjFunc.MIN_SUM_STAGES;

        status = _buildAndSolveLpModel(obfn);

        timeElapsed += _solver.timeElapsed();
        // TIMEOUT and any other status without a solution abort the run; INFEASIBLE falls through
        // to the loop test.
        if (status != LpSolve.OPTIMAL && status != LpSolve.SUBOPTIMAL && status != LpSolve.INFEASIBLE)
        {
          if (_solver != null)
          {
            _solver.deleteLp();
          }
          return false;
        }

      } while ((status == LpSolve.INFEASIBLE) && (attempts < MAX_ATTEMPTS));

      // Reaching two attempts means the first model was infeasible; whatever the overflow model
      // found, the run reports the conflicting resources from its solution and fails. When no
      // overflow variable is positive, the remaining explanation logged is the write ordering on
      // registers.
      if (attempts == MAX_ATTEMPTS)
      {
        boolean resourceConflict = _reportResourceConflict(_solver);
        if (!resourceConflict)
        {
          _log.info("Looks like scheduling failed because of the sequential write order imposed on the registers.");
        }
        _solver.deleteLp();
        return false;
      }

      // The first attempt was feasible; optimise the schedule
      // to lower register pressure.

      _log.info("Schedule found, now optimising the schedule.");

      // Third model: each stage is bounded below by the earliest-stage solution just found and
      // above by an ALAP pass over it, and weighted lifetimes are minimised; any status other than
      // OPTIMAL or SUBOPTIMAL fails the run.
      status = _buildAndSolveLpModel(EObjFunc.MIN_LIFE_AFTER_SIMPLE_ALAP);
      timeElapsed += _solver.timeElapsed();
      if (status != LpSolve.OPTIMAL && status != LpSolve.SUBOPTIMAL)
      {
        _solver.deleteLp();
        return false;
      }
      if (timeElapsed < 1)
      {
        _log.info("ILP solver took less than 1 second.");
      }
      else
      {
        _log.info("ILP solver took " + timeElapsed + " seconds.");
      }
      // find resource bindings for memory ports
      _bindMemoryPorts(_solver);

      // Port binding has to come first: this check walks boundResource for every op, and memory
      // ops with several available resources get theirs only from _bindMemoryPorts.
      _checkResourceUsage(_solver);

      // Translate _solution to schedule
      _schedule = new Schedule();
      _schedule.setBlock(_bb);
      // The end op is held back and placed on the last cycle of the schedule formed by every other
      // op.
      SchedulerOp endOp = null;

      for (SchedulerInstruction inst : _bb.instructions)
      {
        for (SchedulerOp op : inst.ops)
        {
          if (op.type == ICdfgOpStyle.END)
          {
            endOp = op;
            continue;
          }
          // Start times are read from the final model still held in _solver, not from _solutions.
          int startT = _computeStartT(op, _solver);
          int endT = _computeEndT(op, startT);
          SchedulerUtils.updateSchedule(_schedule, op, startT, endT);
        }
      }
      SchedulerUtils.updateSchedule(_schedule, endOp, _schedule.getScheduleLength() - 1, _schedule.getScheduleLength() - 1);

      // Populate the RUT
      _resourceUsage = new ResourceUsageTable();
      // This walk has no end-op exception, so the end op is entered at its solved start time.
      for (SchedulerInstruction inst : _bb.instructions)
      {
        for (SchedulerOp op : inst.ops)
        {
          int startT = _computeStartT(op, _solver);
          SchedulerUtils.updateRUT(_resourceUsage, op, startT, false);
        }
      }
      _solver.deleteLp();
    }
    catch (LpSolveException e)
    {
      // Any lp_solve exception marks the run as OTHER and fails it.
      e.printStackTrace();
      _error = ESchedulerError.OTHER;
      return false;
    }

    // This runs only after _schedule and _resourceUsage have been set by this call.
    PostSchedulingRegisterInserter psri = new PostSchedulingRegisterInserter();
    // Fix register intervals that have been gobbled up

    _varLife = psri.fixConflictingLifeTimes(_schedule, _resourceUsage, _moduloTarget, _bb);

    // Check modulo dependencies again on the fixed schedule.
    SchedulerErrorInfoDataDependencyViolation dataDependencyViolationInfo = null;
    // Re-checks each instruction's modulo dependencies on the schedule after register insertion; a
    // violation is only logged and true is still returned.
    for (SchedulerInstruction inst : _bb.instructions)
    {
      dataDependencyViolationInfo = SchedulerUtils.checkModDependencyViolations(inst, _moduloTarget);
      if (dataDependencyViolationInfo != null)
      {
        _log.upset("Post scheduling register insertion has broken modulo data dependencies. Please report this to the CusP team.");
      }
    }

    return true;
  }

  /**
   * Forward pass in block order that sets each op's ost to the latest producer start plus minimum
   * distance over its same-iteration in-edges, ignoring edges into the end op.
   * _setBoundsOnIntegers turns ost / II into the lower stage bound, e.g. ost 9 with II 4 gives
   * minimum stage 2, and then resets ost. Producers must already carry their ost, which relies on
   * the block order of instructions and ops.
   */
  private void _doASAP()
  {
    // Set the ost
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.getOpsInOrder())
      {
        int ost = 0;

        for (SchedulerEdge e : op.inEdges)
        {
          // Only same-iteration edges with a known producer raise the start; loop-carried edges
          // refer to earlier iterations.
          if (e.prod != null && e.maxIterDist == 0)
          {
            int minIniDist = e.minIniDist;

            // Skip edges into the end op
            if (e.cons.type == ICdfgOpStyle.END) continue;

            ost = e.prod.ost + minIniDist;
            if (ost > op.ost) op.ost = ost;
          }
        }
        if (ost > op.ost) op.ost = ost;
        if (op.ost < 0) _log.upset("ILP Scheduler computed a negative start time for an operation. Please report this to Altera");
      }
    }
  }

  /**
   * Backward pass that sets each op's ost as late as the largest stage of the latest solution
   * allows. From the last cycle of that stage, oct = maxStage*II + II - 1, an op's default start
   * leaves room for its length, and same-iteration out-edges pull it earlier to consumer start
   * minus minimum distance. Example: maxStage 2 and II 4 give oct 11, and an op of length 3
   * defaults to start 9. Walking instructions and ops in reverse sees consumers before their
   * producers.
   */
  private void _doALAP()
  {
    int maxStage = _findLargestStageNo();

    List<SchedulerInstruction> insts = _bb.instructions;
    for (int i = insts.size() - 1; i >= 0; i--)
    {
      SchedulerOp[] ops = insts.get(i).getOpsInOrder();
      for (int o = ops.length - 1; o >= 0; o--)
      {
        SchedulerOp op = ops[o];
        int oct = (maxStage * _moduloTarget) + _moduloTarget - 1;
        int ost = oct - (op.length == 0 ? 0 : op.length - 1);

        for (SchedulerEdge e : op.outEdges)
        {
          if (e.cons != null && e.maxIterDist == 0 && e.cons.type != ICdfgOpStyle.END)
          {
            ost = e.cons.ost - e.minIniDist;
            // A negative op.ost marks an op not yet given a time in this pass, since _resetTimes
            // leaves -1.
            if (op.ost < 0 || ost < op.ost)
            {
              op.ost = ost;
            }
          }
        }
        if (op.ost < 0 || ost < op.ost) op.ost = ost;
        if (op.ost < 0) _log.upset("ILP Scheduler computed a negative start time for an operation. Please report this to Altera");
      }
    }
  }

  /**
   * Largest k over all numbered ops in the latest stored solution; the row argument -1 is ignored
   * for group-1 columns.
   */
  private int _findLargestStageNo()
  {

    int largestStage = 0;
    for (SchedulerOp op : _opToNumber.keySet())
    {
      int k = (int) _solutions.get(_solutions.size() - 1)[_getColNo(_opToNumber.get(op), -1, 1) - 1];
      if (k > largestStage)
      {
        largestStage = k;
      }
    }
    return largestStage;
  }

  /**
   * Sets ost and oct to -1 so the next ASAP or ALAP pass starts fresh; _doALAP treats a negative
   * ost as unset.
   */
  private void _resetTimes()
  {
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        op.ost = -1;
        op.oct = -1;
      }
    }
  }

  /**
   * Walks the producers of op recursively and gives each producer that can piggy-back the number
   * id, so a chain p1 -> p2 -> root ends up sharing root's columns. Recursion stops at a producer
   * with more than one use, a live op, or an edge that is not data-style or has a nonzero
   * distance.
   */
  private void _addToPiggyBackingOps(SchedulerOp op, int id)
  {
    for (SchedulerEdge e : op.inEdges)
    {
      if (_canOpPiggyBack(e.prod))
      {
        _piggyBackingOps.add(e.prod);
        _opToNumber.put(e.prod, id);
        _addToPiggyBackingOps(e.prod, id);
      }
    }
  }

  /**
   * An op may share its consumer's variables only when it has exactly one out edge, is not LIVE,
   * and that edge is a data edge with zero minimum distance and zero iteration distance, so
   * forcing both to the same start time keeps the edge satisfied.
   */
  private boolean _canOpPiggyBack(SchedulerOp op)
  {
    if (op == null) return false;

    if (op.outEdges.size() != 1) return false;

    if (op.type == ICdfgOpStyle.LIVE) return false;

    SchedulerEdge e = op.outEdges.get(0);

    if (e.isDataStyle() && e.minIniDist == 0 && e.maxIterDist == 0) return true;

    return false;
  }

  /**
   * Builds a fresh model for one objective, solves it and records the solution. Columns come
   * first: stage bounds from ASAP, ALAP or earlier solutions, then pinned placements of the modulo
   * barrier, looping op and start instruction; rows are then added in row mode. Returns lp_solve's
   * status, and INFEASIBLE also turns on overflow columns for the next build.
   */
  private int _buildAndSolveLpModel(EObjFunc objFun) throws LpSolveException
  {
    if (_solver != null) _solver.deleteLp();

    // Starts with 0 rows and N*II + N columns; overflow columns are appended later by
    // _addResourceConstraints.
    _solver = LpSolve.makeLp(0, _calcInitialNumVars());

    _nameVariables(_solver);

    _declareBinaryVars(_solver);

    _declareIntegers(_solver);

    _setBoundsOnIntegers(_solver, objFun);

    // These pin bounds on specific x and k columns, so they must run after _setBoundsOnIntegers,
    // or its stage ranges would replace the pinned stages.
    _addModBarrierConstraint(_solver);
    _addStartConstraint(_solver);

    // Row mode lets lp_solve take the objective and constraint rows in bulk; it is switched off
    // again before solving.
    _solver.setAddRowmode(true);

    // Only these two objectives are maximised; every other one, including the three schedule()
    // uses, is minimised.
    if (objFun == EObjFunc.MAX_SUM_STAGES_AFTER_MIN_SUM_STAGES || objFun == EObjFunc.ALAP)
    {
      _solver.setMaxim();
    }
    else
    {
      _solver.setMinim();
    }
    if (ADD_OBJ_FUNC) _addObjFunc(_solver, objFun);

    _addAssignmentConstraints(_solver);

    _addDependenceConstraints(_solver);

    if (ADD_WAW_CONSTRAINTS) _addWAWConstraints(_solver);

    _addResourceConstraints(_solver);

    // The overflow columns only exist once _addResourceConstraints has run, so the
    // resource-conflict objective is set again here to include them; the call before the
    // constraints saw the type map left by the previous build.
    if (objFun == EObjFunc.MIN_RESOURCE_CONFLICT && ADD_OBJ_FUNC) _addObjFunc(_solver, objFun);

    _solver.setAddRowmode(false);

    _solver.setVerbose(2);

    _log.fine("ILP model has " + _solver.getNorigRows() + " constraints and " + _solver.getNorigColumns() + " variables");

    // Values are stored even for infeasible or failed solves, so the solution list grows by one
    // per build.
    int status = _solver.solve();
    _solutions.add(_getVariableValues(_solver));
    switch (status)
    {
      case LpSolve.OPTIMAL:
        break;
      case LpSolve.SUBOPTIMAL:
        _log.info("Modulo scheduler found a sub-optimal solution");
        break;
      // Not an error return: the flag change makes the caller's next build add overflow variables.
      case LpSolve.INFEASIBLE:
        _error = ESchedulerError.OTHER;
        _addExtraVarsToResourceConstraints = true;
        break;
      case LpSolve.TIMEOUT:
        _error = ESchedulerError.TIMEOUT;
        _log.info("ILP Scheduler timed out");
        return status;
      default:
        _log.info("Modulo scheduling failed");
        _error = ESchedulerError.OTHER;
        return status;
    }

    return status;
  }

  private void _printSolution(LpSolve solver) throws LpSolveException
  {
  }

  /**
   * N ops times II rows of x plus one k per op: N = 5 and II = 3 give 20 columns.
   */
  private int _calcInitialNumVars()
  {
    return (_numOpsInModel * _moduloTarget) + _numOpsInModel;
  }

  /**
   * Names columns x_row_op and k_op for lp_solve's output; cluster members revisit their shared
   * columns with the same name.
   */
  private void _nameVariables(LpSolve solver) throws LpSolveException
  {
    for (int r = 0; r < _moduloTarget; r++)
    {
      for (SchedulerOp op : _opToNumber.keySet())
      {
        int i = _opToNumber.get(op);
        int cn = _getColNo(i, r, 0);
        solver.setColName(cn, "x_" + r + "_" + i);
      }
    }

    // Set variable names for k's
    for (SchedulerOp op : _opToNumber.keySet())
    {

      int i = _opToNumber.get(op);
      int cn = _getColNo(i, 0, 1);
      solver.setColName(cn, "k_" + i);
    }
  }

  /**
   * Sets each k column's range from objective-specific minimum and maximum stages. The ASAP or
   * ALAP pass fills ost first because the stage helpers read it, and _resetTimes runs last so the
   * next pass starts from -1. For the lifetime model, an op at stage 1 in the earliest solution
   * with ALAP start 9 and II 4 gets k in [1, 2].
   */
  private void _setBoundsOnIntegers(LpSolve solver, EObjFunc objFunc) throws LpSolveException
  {
    if (objFunc == EObjFunc.MIN_LIFE_AFTER_SIMPLE_ALAP)
    {
      _doALAP();
    }
    else if (objFunc == EObjFunc.MIN_SUM_STAGES || objFunc == EObjFunc.MIN_RESOURCE_CONFLICT)
    {
      _doASAP();
    }

    for (SchedulerOp op : _opToNumber.keySet())
    {
      int i = _opToNumber.get(op);

      // Set lower bound.
      int minStage = _computeMinStage(objFunc, op);

      // Set upper bound.
      int maxStage = _computeMaxStage(objFunc, op);

      // The two bounds come from separate passes and can cross; the bound is still set as
      // computed.
      if (minStage > maxStage)
      {
        _log.upset("ILP scheduler internal error, minStage is greater than maxStage");
      }

      solver.setBounds(_getColNo(i, -1, 1), minStage, maxStage);
    }
    _resetTimes();
  }

  /**
   * Upper stage bound: ALAP start / II for the lifetime model, the latest solution's stage or its
   * largest stage for the other follow-up models, and otherwise the block's give-up time / II.
   */
  private int _computeMaxStage(EObjFunc objFunc, SchedulerOp op)
  {
    int maxStage;
    if (objFunc == EObjFunc.MIN_LIFE_AFTER_SIMPLE_ALAP)
    {
      maxStage = op.ost / _moduloTarget;
    }
    else if (objFunc == EObjFunc.MIN_LIFE_AFTER_MAX_SUM_STAGES || objFunc == EObjFunc.ALAP)
    {
      maxStage = _getStage(op);
    }
    else if (objFunc == EObjFunc.MAX_SUM_STAGES_AFTER_MIN_SUM_STAGES)
    {
      maxStage = _findLargestStageNo();
    }
    else
    {
      maxStage = SchedulerUtils.computeGiveUpTime(_bb) / _moduloTarget;
    }
    return maxStage;
  }

  /**
   * Lower stage bound: ASAP start / II for the first two models, a stage from an earlier solution
   * for the follow-up models, otherwise 0.
   */
  private int _computeMinStage(EObjFunc objFunc, SchedulerOp op)
  {
    int minStage;
    if (objFunc == EObjFunc.MIN_SUM_STAGES || objFunc == EObjFunc.MIN_RESOURCE_CONFLICT)
    {
      minStage = op.ost / _moduloTarget;
    }
    else if (objFunc == EObjFunc.MIN_LIFE_AFTER_MAX_SUM_STAGES || objFunc == EObjFunc.ALAP)
    {
      // size()-2 reads the solution before the latest one.
      minStage = _getStage(op, _solutions.size() - 2);
    }
    else if (objFunc == EObjFunc.MAX_SUM_STAGES_AFTER_MIN_SUM_STAGES || objFunc == EObjFunc.MIN_LIFE_AFTER_SIMPLE_ALAP)
    {
      minStage = _getStage(op);
    }
    else
    {
      minStage = 0;
    }
    return minStage;
  }

  /**
   * Forces exactly one x per op number to 1, so each op or cluster starts in exactly one modulo
   * row; numbers repeat for cluster members, which adds identical copies of the same row.
   */
  private void _addAssignmentConstraints(LpSolve solver) throws LpSolveException
  {
    for (int i : _opToNumber.values())
    {
      int[] colNo = new int[_moduloTarget];
      double[] sparseRow = new double[_moduloTarget];

      for (int r = 0; r < _moduloTarget; r++)
      {
        colNo[r] = _getColNo(i, r, 0);
        sparseRow[r] = 1d;
      }
      solver.addConstraintex(_moduloTarget, sparseRow, colNo, LpSolve.EQ, 1d);
    }
  }

  /**
   * x columns are 0/1 row selectors, one per op number and row.
   */
  private void _declareBinaryVars(LpSolve solver) throws LpSolveException
  {
    // Declare x variables to be binary
    for (int r = 0; r < _moduloTarget; r++)
    {
      for (SchedulerOp op : _opToNumber.keySet())
      {
        int i = _opToNumber.get(op);
        int cn = _getColNo(i, r, 0);
        solver.setBinary(cn, true);
      }
    }
  }

  /**
   * Stages must be integers; their ranges come from _setBoundsOnIntegers.
   */
  private void _declareIntegers(LpSolve solver) throws LpSolveException
  {
    for (SchedulerOp op : _opToNumber.keySet())
    {
      int i = _opToNumber.get(op);

      // Integer k.
      int cn = _getColNo(i, 0, 1);
      solver.setInt(cn, true);
    }
  }

  /**
   * Pins every op in the START op's instruction to start time 0: row 0 selected, all other rows
   * cleared and stage 0. The START op is looked for only in the block's first instruction.
   */
  private void _addStartConstraint(LpSolve solver) throws LpSolveException
  {
    SchedulerInstruction startInst = _bb.instructions.get(0);
    SchedulerOp startOp = null;
    for (SchedulerOp op : startInst.ops)
    {
      if (op.type == ICdfgOpStyle.START)
      {
        startOp = op;
        break;
      }
    }
    if (startOp == null)
    {
      _log.upset("Couldn't find start instruction");
    }

    for (SchedulerOp op : startOp.inst.ops)
    {
      // Bounding x for row 0 to exactly 1, together with the assignment row, already forces the
      // other rows to 0; the loop also bounds them explicitly.
      solver.setBounds(_getColNo(_opToNumber.get(op), 0, 0), 1, 1);
      for (int i = 1; i < _moduloTarget; i++)
      {
        solver.setBounds(_getColNo(_opToNumber.get(op), i, 0), 0, 0);
      }
      solver.setBounds(_getColNo(_opToNumber.get(op), 0, 1), 0, 0);
    }
  }

  // Variable group 0 = x's, group 1 = k's, group 2 = resource conflict variables.
  private int _getColNo(int opNo, int rowNo, int groupNo)
  {

    // lp_solve columns are 1-based, hence the +1. Example with N = 5 and II = 3: x for op 2 in row
    // 1 is 1*5 + 2 + 1 = 8, and k for op 2 is 15 + 2 + 1 = 18; the row argument is ignored for k,
    // which is why callers pass -1 or 0.
    if (groupNo == 0) return (rowNo * _numOpsInModel) + opNo + 1;

    if (groupNo == 1) return (_numOpsInModel * _moduloTarget) + opNo + 1;

    // Resource-overflow columns start after the x and k block, one block of II columns per
    // resource type number, so each (type, row) pair maps to its own column.
    if (groupNo == 2) return _calcInitialNumVars() + (opNo * _moduloTarget) + rowNo + 1;

    _log.upset("Variable group number is not supported.");
    return -1;
  }

  /**
   * Appends a coefficient for a column or, if the column is already in this row, adds to the
   * existing one, so each column appears once per row. Example: two ops of one cluster each adding
   * +1 for x in row 2 give a single entry of 2.
   */
  private void _updateColNoSparseRow(LinkedList<Integer> colNo, LinkedList<Double> sparseRow, int cn, double rv)
  {
    if (cn < 0)
    {
      _log.upset("Column number is negative. Something's gone wrong");
    }
    if (!colNo.contains(cn))
    {
      colNo.add(cn);
      sparseRow.add(rv);
    }
    else
    {
      int i = colNo.indexOf(cn);
      Double d = sparseRow.remove(i);
      sparseRow.add(i, d + rv);
    }
  }

  /**
   * Adds structured dependence rows for each out-edge that _getRequiredEdges keeps, over every op
   * of every instruction.
   */
  private void _addDependenceConstraints(LpSolve solver) throws LpSolveException
  {
    _redundantEdgeCnt = 0;
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        for (SchedulerEdge e : _getRequiredEdges(op.outEdges))
        {
          _addDependenceConstraint(solver, e.prod, e.cons, e.minIniDist, e.maxIterDist);
        }
      }
    }

  }

  /**
   * For each instruction other than START and END whose root op only feeds the end op or later
   * iterations, adds a dependence from that root to the end op with distance length - 1, so the
   * end op cannot start before such a sink finishes; a root of length 3 gives distance 2.
   */
  private void _addEndConstraints(LpSolve solver, EObjFunc objFunc) throws LpSolveException
  {
    SchedulerOp endOp = _findEndOp();
    Ops: for (SchedulerInstruction inst : _bb.instructions)
    {
      if (inst.rootOp.type == ICdfgOpStyle.END || inst.rootOp.type == ICdfgOpStyle.START) continue;

      for (SchedulerEdge e : inst.rootOp.outEdges)
      {
        // A same-iteration edge to any op other than the end op means the instruction has a
        // successor within the iteration, so it is skipped.
        if (!(e.maxIterDist != 0 || e.cons.type == ICdfgOpStyle.END)) continue Ops;
      }

      int minIniDist = inst.rootOp.length == 0 ? 0 : inst.rootOp.length - 1;
      _addDependenceConstraint(solver, inst.rootOp, endOp, minIniDist, 0);
    }
  }

  /**
   * Pins where the loop branch lands: the MODULOBARRIER op in the second-to-last instruction goes
   * on the last row of a stage, and the op feeding it is placed so that it finishes on that same
   * cycle.
   */
  private void _addModBarrierConstraint(LpSolve solver) throws LpSolveException
  {
    int lowerBound, upperBound;
    SchedulerInstruction jumpInst = _bb.instructions.get(_bb.instructions.size() - 2);

    SchedulerOp modBarrier = null;
    for (SchedulerOp op : jumpInst.ops)
    {
      if (op.type == ICdfgOpStyle.MODULOBARRIER)
      {
        modBarrier = op;
        break;
      }
    }
    if (modBarrier == null)
    {
      _log.upset("Couldn't find loop branch instruction");
    }

    SchedulerOp loopingOp = null;

    for (SchedulerOp op : jumpInst.ops)
    {
      for (SchedulerEdge e : op.outEdges)
      {
        if (e.cons == modBarrier)
        {
          loopingOp = op;
          break;
        }
      }
    }
    if (loopingOp == null)
    {
      _log.upset("Couldn't find loop branch instruction");

    }

    int mB, lOp;

    // For small modulo targets the barrier is placed in the second stage
    if (_moduloTarget == 1 || _moduloTarget == 2 || _moduloTarget == 3)
    {
      // II of 1, 2 or 3 puts the barrier at 2*II - 1, the last cycle of stage 1; II 3 gives cycle
      // 5.
      mB = _moduloTarget * 2 - 1;
    }
    else
    {
      // Otherwise it sits on the last cycle of stage 0; II 4 gives cycle 3.
      mB = _moduloTarget - 1;
    }

    if (mB < 0)
    {
      _log.upset("Negative start times are not allowed.");
    }
    // Both cases give row II - 1.
    int mBRow = mB % _moduloTarget;

    solver.setBounds(_getColNo(_opToNumber.get(modBarrier), mBRow, 0), 1, 1);
    lowerBound = upperBound = (_moduloTarget == 1 || _moduloTarget == 2 || _moduloTarget == 3) ? 1 : 0;
    // Group 1 ignores the row argument, so this bounds the barrier's stage to 1 for II up to 3 and
    // to 0 otherwise.
    solver.setBounds(_getColNo(_opToNumber.get(modBarrier), mBRow, 1), lowerBound, upperBound);

    // The looping op starts at mB - length + 1 so it ends on mB. Example: II 4, mB 3 and length 2
    // give row 2 at stage 0, covering cycles 2 and 3; with II 1 every op is in row 0.
    lOp = _moduloTarget == 1 ? mBRow : (mB - loopingOp.length + 1) % _moduloTarget;
    // With II 2 the looping op's stage is forced to 0 while the barrier stays at stage 1.
    if (_moduloTarget == 2)
    {
      upperBound = lowerBound = 0;
    }
    solver.setBounds(_getColNo(_opToNumber.get(loopingOp), lOp, 0), 1, 1);
    solver.setBounds(_getColNo(_opToNumber.get(loopingOp), lOp, 1), lowerBound, upperBound);

  }

  /**
   * Dispatches to the objective builder for objFun; an objective not listed here leaves the
   * objective unset.
   */
  private void _addObjFunc(LpSolve solver, EObjFunc objFun) throws LpSolveException
  {
    if (objFun == EObjFunc.MIN_STAGE)
    {
      _addMinStageCountObjFunc(solver);
    }
    else if (objFun == EObjFunc.MIN_LIFE || objFun == EObjFunc.MIN_LIFE_AFTER_MIN_STAGE || objFun == EObjFunc.MIN_LIFE_AFTER_MAX_SUM_STAGES || objFun == EObjFunc.MIN_LIFE_AFTER_SIMPLE_ALAP)
    {
      _addWeightedMinLifeObjFunc(solver);
    }
    else if (objFun == EObjFunc.MIN_SUM_STAGES || objFun == EObjFunc.MAX_SUM_STAGES_AFTER_MIN_SUM_STAGES)
    {
      _addMinSumStagesObjFunc(solver);
    }
    else if (objFun == EObjFunc.ALAP)
    {
      _addSumOfTimesObjFunc(solver);
    }
    else if (objFun == EObjFunc.MIN_RESOURCE_CONFLICT)
    {
      _addSumResourceConflictsObjFunc(solver);
    }
  }

  /**
   * Copies the merged lists into the arrays lp_solve's sparse objective setter takes; columns not
   * listed get coefficient 0.
   */
  private void _setObjFunc(LpSolve solver, LinkedList<Integer> objColNo, LinkedList<Double> objSparseRow) throws LpSolveException
  {
    int[] colNoArray = new int[objColNo.size()];
    double[] sparseRowArray = new double[objSparseRow.size()];
    for (int i = 0; i < colNoArray.length; i++)
    {
      colNoArray[i] = objColNo.get(i);
      sparseRowArray[i] = objSparseRow.get(i);
    }
    solver.setObjFnex(colNoArray.length, sparseRowArray, colNoArray);
  }

  /**
   * Objective for the overflow model: the sum of all overflow columns, one per numbered resource
   * type and row.
   */
  private void _addSumResourceConflictsObjFunc(LpSolve solver) throws LpSolveException
  {
    LinkedList<Integer> objColNo = new LinkedList<Integer>();
    LinkedList<Double> objSparseRow = new LinkedList<Double>();

    for (Object resType : _resTypeToNumber.keySet())
    {
      for (int r = 0; r < _moduloTarget; r++)
      {
        int cn = _getColNo(_resTypeToNumber.get(resType), r, 2);
        _updateColNoSparseRow(objColNo, objSparseRow, cn, 1);
      }
    }

    _setObjFunc(solver, objColNo, objSparseRow);
  }

  /**
   * Sum of stage variables over ops that are not piggy-backing; those share their root's k and are
   * skipped so each cluster counts once.
   */
  private void _addMinSumStagesObjFunc(LpSolve solver) throws LpSolveException
  {
    LinkedList<Integer> objColNo = new LinkedList<Integer>();
    LinkedList<Double> objSparseRow = new LinkedList<Double>();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        if (_piggyBackingOps.contains(op))
        {
          continue;
        }

        _updateColNoSparseRow(objColNo, objSparseRow, _getColNo(_opToNumber.get(op), -1, 1), 1);
      }
    }
    _setObjFunc(solver, objColNo, objSparseRow);
  }

  // Functionally equivalent to min-sum-of-start-times.
  private void _addSumOfTimesObjFunc(LpSolve solver) throws LpSolveException
  {
    // Each op adds II*k plus r*x_r, its start time, and row 0 adds nothing; cluster members hit
    // the same columns, so a cluster's time is weighted by its size.
    LinkedList<Integer> objColNo = new LinkedList<Integer>();
    LinkedList<Double> objSparseRow = new LinkedList<Double>();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {

        _updateColNoSparseRow(objColNo, objSparseRow, _getColNo(_opToNumber.get(op), -1, 1), _moduloTarget);

        for (int i = 1; i < _moduloTarget; i++)
        {
          _updateColNoSparseRow(objColNo, objSparseRow, _getColNo(_opToNumber.get(op), i, 0), i);
        }
      }
    }
    _setObjFunc(solver, objColNo, objSparseRow);
  }

  /**
   * The objective is the end op's start time, II*k_end + sum r*x_r, with weight 1.
   */
  private void _addMinStageCountObjFunc(LpSolve solver) throws LpSolveException
  {
    LinkedList<Integer> objColNo = new LinkedList<Integer>();
    LinkedList<Double> objSparseRow = new LinkedList<Double>();

    SchedulerOp endOp = _findEndOp();

    // Objective function is min schedule length
    int weight = 1;
    _updateColNoSparseRow(objColNo, objSparseRow, _getColNo(_opToNumber.get(endOp), -1, 1), _moduloTarget * weight);
    for (int i = 1; i < _moduloTarget; i++)
    {
      _updateColNoSparseRow(objColNo, objSparseRow, _getColNo(_opToNumber.get(endOp), i, 0), i * weight);
    }
    _setObjFunc(solver, objColNo, objSparseRow);
  }

  /**
   * Sums weight * (consumer start - producer start) over data and DFA helper edges, which the
   * lifetime model minimises; each start time is expanded as II*k + r*x_r. Live producers and
   * edges inside one cluster add nothing.
   */
  private void _addWeightedMinLifeObjFunc(LpSolve solver) throws LpSolveException
  {
    LinkedList<Integer> objColNo = new LinkedList<Integer>();
    LinkedList<Double> objSparseRow = new LinkedList<Double>();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        for (SchedulerEdge e : op.outEdges)
        {
          if (!(e.isDataStyle() || (e.type == ICdfgEdgeKind.DFA_HELPER)) || e.prod.type == ICdfgOpStyle.LIVE)
          {
            continue;
          }
          // An edge inside a cluster would add +w and -w to the same columns and cancel out.
          if (_opToNumber.get(e.prod).intValue() == _opToNumber.get(e.cons).intValue())
          {
            continue;
          }
          int bitWidth = 0;
          // The width comes from the edge's value type, or from the producer's method return type
          // when the edge carries no value.
          CdfgType varType = (e.value != null) ? e.value.getType() : e.prod.cOp.getMethod().getReturnType();

          if (varType instanceof BasicType && varType != BasicType.VOID)
          {
            BasicType bt = (BasicType) varType;
            bitWidth = bt.getBitWidth();
          }
          else
          {
            bitWidth = op.method.getHardwareOutputWidth();
          }

          // First match wins: DFA helper or DFA-equivalent edges 200; zero-length producers, array
          // or scalar register-file reads and ALT_MULT-bound ops 100; same-instruction edges 50;
          // otherwise the bit width. Example: a 32-bit edge between instructions whose consumer
          // starts 3 cycles after its producer adds 96.
          int weight = 1;
          if (!(!(e.type == ICdfgEdgeKind.DFA_HELPER) && !SchedulerUtils.isDFAEquivalentEdge(e)))
          {
            weight = 200;
          }
          else if ((e.prod.length == 0 && e.prod.type != ICdfgOpStyle.LIVE))
          {
            weight = 100;
          }
          else if (CSYNTH.isArrayReadOp(op.string) || CSYNTH.isScalarRFReadOp(op.string))
          {
            weight = 100;
          }
          else if (op.boundFU != null && op.boundFU.getTypeName().equals("ALT_MULT"))
          {
            weight = 100;
          }
          else if (e.prod.inst == e.cons.inst)
          {
            weight = 50;
          }
          else
          {
            weight = bitWidth;
          }

          int cn;
          // With II 4 and weight 32, the consumer's x columns get 0, 32, 64, 96 and the producer's
          // the negatives; the k columns below get +128 and -128.
          for (int r = 0; r < _moduloTarget; r++)
          {
            cn = _getColNo(_opToNumber.get(e.cons), r, 0);
            _updateColNoSparseRow(objColNo, objSparseRow, cn, r * weight);
            cn = _getColNo(_opToNumber.get(e.prod), r, 0);
            _updateColNoSparseRow(objColNo, objSparseRow, cn, -(r * weight));
          }

          cn = _getColNo(_opToNumber.get(e.cons), 0, 1);
          _updateColNoSparseRow(objColNo, objSparseRow, cn, _moduloTarget * weight);
          cn = _getColNo(_opToNumber.get(e.prod), 0, 1);
          _updateColNoSparseRow(objColNo, objSparseRow, cn, -_moduloTarget * weight);

        }
      }
    }
    _setObjFunc(solver, objColNo, objSparseRow);
  }

  // One constraint for every pair of successive writes
  // to a particular fu location like a store port or register
  private void _addWAWConstraints(LpSolve solver) throws LpSolveException
  {
    // Location to writers, in block and op order; LinkedHashMap keeps location order stable, so
    // the rows are added in a repeatable order.
    LinkedHashMap<FULocation, List<SchedulerOp>> writeOrderMap = new LinkedHashMap<FULocation, List<SchedulerOp>>();

    // Bucket the ops by location
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.getOpsInOrder())
      {
        // Live ops and ops without targets are not counted as writes here.
        if (op.targets.length == 0 || op.targetLocations.length == 0 || op.type == ICdfgOpStyle.LIVE)
        {
          continue;
        }

        if (op.targetLocations.length != op.targets.length)
        {
          _log.upset("Number of targets and target locations do not map");
        }

        for (int i = 0; i < op.targets.length; i++)
        {
          if (op.targets[i] == null || op.targetLocations[i] == null)
          {
            continue;
          }
          if (writeOrderMap.get(op.targetLocations[i]) == null)
          {
            writeOrderMap.put(op.targetLocations[i], new LinkedList<SchedulerOp>());
          }
          writeOrderMap.get(op.targetLocations[i]).add(op);
        }
      }
    }

    for (FULocation ful : writeOrderMap.keySet())
    {
      List<SchedulerOp> writeOrder = writeOrderMap.get(ful);
      SchedulerOp cons;
      SchedulerOp prod;
      if (writeOrder.size() < 2)
      {
        continue;
      }
      // Each consecutive pair of writers gets a dependence with minimum distance 1 within the
      // iteration, so writes to one location start in program order on distinct cycles; three
      // writers give w0 before w1 and w1 before w2.
      for (int i = 0; i < writeOrder.size() - 1; i++)
      {
        prod = writeOrder.get(i % writeOrder.size());
        cons = writeOrder.get((i + 1) % writeOrder.size());
        _addDependenceConstraint(solver, prod, cons, 1, 0);
      }
    }
  }

  /**
   * Groups ops by the resource they contend for and adds, for every modulo row, a row capping how
   * many ops occupy it at the resource's unit count. Memory ops can land in two groups: their
   * single available resource when there is only one, and their read, write or read-write port
   * parameter. It also records boundResource on non-memory ops and single-resource memory ops.
   */
  private void _addResourceConstraints(LpSolve solver) throws LpSolveException
  {
    _resourceTypeToOps = new LinkedHashMap<Object, List<SchedulerOp>>();
    _resourceTypeToCount = new HashMap<Object, Integer>();
    _resTypeToNumber = new LinkedHashMap<Object, Integer>();
    int resTypeCnt = 0;

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        FunctionUnit fu = op.boundFU;
        if (fu == null)
        {
          continue;
        }
        if (fu.isMem())
        {

          FUParameter rp = fu.findParameter("READ_PORTS");
          FUParameter wp = fu.findParameter("WRITE_PORTS");
          FUParameter rwp = fu.findParameter("READ_WRITE_PORTS");

          // Read-write ports mixed with dedicated read or write ports are not modelled.
          if (rwp.getValue() > 0 && (rp.getValue() != 0 || wp.getValue() != 0))
          {
            _log.upset("ILP Scheduler can't handle this memory configuartion");
          }

          if (op.availableResources.length == 1)
          {
            op.boundResource = op.availableResources[0];
            _resourceTypeToCount.put(op.boundResource, 1);
            if (!_resourceTypeToOps.containsKey(op.boundResource)) _resourceTypeToOps.put(op.boundResource, new LinkedList<SchedulerOp>());
            _resourceTypeToOps.get(op.boundResource).add(op);
          }

          // Find the resource name and count for memory
          FUParameter rt;
          // Reads count against read-write ports when there are any, else read ports; writes count
          // against read-write or write ports.
          if (CSYNTH.isArrayReadOp(op.string) || CSYNTH.isScalarRFReadOp(op.string))
          {
            rt = rwp.getValue() > 0 ? rwp : rp;
          }
          else
          {
            rt = rwp.getValue() > 0 ? rwp : wp;
          }
          // Keyed by the parameter object itself, so ops whose findParameter returns the same
          // object share one group, with the port count as its limit.
          _resourceTypeToCount.put(rt, rt.getValue());

          if (!_resourceTypeToOps.containsKey(rt)) _resourceTypeToOps.put(rt, new LinkedList<SchedulerOp>());
          _resourceTypeToOps.get(rt).add(op);
        }
        else
        // Default case
        {
          // Non-memory ops are expected to have exactly one resource, which is bound directly.
          if (op.availableResources.length != 1)
          {
            _log.upset("Expected exactly one availabe resources for op " + op.string + " but got " + op.availableResources.length, op.location);
          }
          op.boundResource = op.availableResources[0];

          if (fu.isPC())
          {
            // PC ops are left out of the resource rows for a GOTO in a goto/goto-if pair, and all
            // PC ops are left out when II is 2; _checkResourceUsage tolerates the same cases.
            if (op.string.equals(ClangOpKind.OP_GOTO.getName()) && SchedulerUtils.hasGotoGotoIfPair(inst) || _moduloTarget == 2)
            {
              continue;
            }
          }
          if (!_resourceTypeToOps.containsKey(op.boundResource)) _resourceTypeToOps.put(op.boundResource, new LinkedList<SchedulerOp>());
          _resourceTypeToOps.get(op.boundResource).add(op);
          _resourceTypeToCount.put(op.boundResource, 1);
        }
      }
    }

    // Add resource constraints
    int numResourceConstraints = 0;
    // For row r, an op with restart interval p occupies rows start..start+p-1, so it is counted
    // when its start row is r, r-1, ..., r-p+1 modulo II; with II 4 and interval 2, row 0 counts
    // starts in rows 0 and 3.
    for (Object rt : _resourceTypeToOps.keySet())
    {
      for (int r = 0; r < _moduloTarget; r++)
      {
        List<SchedulerOp> listOfOps = _resourceTypeToOps.get(rt);
        LinkedList<Integer> colNo = new LinkedList<Integer>();
        LinkedList<Double> sparseRow = new LinkedList<Double>();

        int numOpsPerResource = 0;
        for (SchedulerOp op : listOfOps)
        {
          for (int p = 0; p < op.restartInterval; p++)
          {
            numOpsPerResource++;
            int opNo = _opToNumber.get(op);
            int rowNo = (r - p) % _moduloTarget;
            // Java's % keeps the dividend's sign, so -1 % 4 is -1 and is wrapped to 3.
            if (rowNo < 0) rowNo = _moduloTarget + rowNo;

            int cn = _getColNo(opNo, rowNo, 0);
            _updateColNoSparseRow(colNo, sparseRow, cn, 1);
          }
        }

        // Rows are only added when at least two terms compete; a single op with restart interval 1
        // gets none.
        if (numOpsPerResource > 1)
        {
          // Create a column for this resource overflow
          // variable
          if (_addExtraVarsToResourceConstraints)
          {
            // Appends an empty column. numOpsPerResource does not depend on r, so each qualifying
            // type appends II columns in a row, in the order types are numbered, which is exactly
            // the index _getColNo(type, r, 2) computes.
            int[] rowNoArray = new int[1];
            double[] sparseColArray = new double[1];

            rowNoArray[0] = 0;
            sparseColArray[0] = 0;
            solver.addColumnex(1, sparseColArray, rowNoArray);

            if (!_resTypeToNumber.containsKey(rt))
            {
              _resTypeToNumber.put(rt, resTypeCnt++);
            }
            // The type just numbered is the current one, because all rows of one type are handled
            // before the next type.
            int i = resTypeCnt - 1;

            int cn = _getColNo(i, r, 2);
            solver.setColName(cn, "r_" + r + "_" + i);
            solver.setInt(cn, true);

            // Overflow ranges from 0 to the group size and enters the row with -1, relaxing the
            // limit to count plus overflow.
            solver.setBounds(cn, 0, _resourceTypeToOps.get(rt).size());
            _updateColNoSparseRow(colNo, sparseRow, cn, -1);
          }

          int[] colNoArray = new int[colNo.size()];
          double[] sparseRowArray = new double[sparseRow.size()];
          for (int i = 0; i < colNoArray.length; i++)
          {
            colNoArray[i] = colNo.get(i);
            sparseRowArray[i] = sparseRow.get(i);
          }
          // The right-hand side is the unit count; two read ports allow two reads starting in or
          // occupying one row.
          solver.addConstraintex(colNoArray.length, sparseRowArray, colNoArray, LpSolve.LE, _resourceTypeToCount.get(rt));
          numResourceConstraints++;
        }
      }
    }
  }

  /**
   * Every dependence is added in the structured form.
   */
  private void _addDependenceConstraint(LpSolve solver, SchedulerOp prod, SchedulerOp cons, int minIni, int maxIter) throws LpSolveException
  {
    _addStructuredDependenceConstraint(solver, prod, cons, minIni, maxIter);
  }

  /**
   * Encodes start(cons) >= start(prod) + minIni - maxIter*II with only 0/1 coefficients, one row
   * per producer row r. Example with II 4, minIni 2, maxIter 0 and r 2: producer rows 2..3 and all
   * consumer rows 0..3 appear and the bound is 1, so a producer in row 2 or 3 forces k_cons >=
   * k_prod + 1.
   */
  private void _addStructuredDependenceConstraint(LpSolve solver, SchedulerOp prod, SchedulerOp cons, int minIni, int maxIter) throws LpSolveException
  {
    for (int r = 0; r < _moduloTarget; r++)
    {
      LinkedList<Integer> colNo = new LinkedList<Integer>();
      LinkedList<Double> sparseRow = new LinkedList<Double>();
      for (int x = r; x < _moduloTarget; x++)
      {
        int cn = _getColNo(_opToNumber.get(prod), x, 0);
        _updateColNoSparseRow(colNo, sparseRow, cn, 1);
      }
      for (int x = 0; x <= (r + minIni - 1) % _moduloTarget; x++)
      {
        int cn = _getColNo(_opToNumber.get(cons), x, 0);
        _updateColNoSparseRow(colNo, sparseRow, cn, 1);
      }
      int cn = _getColNo(_opToNumber.get(prod), 0, 1);
      _updateColNoSparseRow(colNo, sparseRow, cn, 1);
      cn = _getColNo(_opToNumber.get(cons), 0, 1);
      _updateColNoSparseRow(colNo, sparseRow, cn, -1);

      int[] colNoArray = new int[colNo.size()];
      double[] sparseRowArray = new double[sparseRow.size()];
      for (int i = 0; i < colNoArray.length; i++)
      {
        colNoArray[i] = colNo.get(i);
        sparseRowArray[i] = sparseRow.get(i);
        // A zero means prod and cons share a number and their k terms cancelled, and a coefficient
        // above 1 means overlapping x columns from one cluster; _isEdgeUseful filters clustered
        // pairs out for this reason.
        if (sparseRowArray[i] == 0)
        {
          _log.upset("Zero valued coefficients");
        }
        if (sparseRowArray[i] > 1)
          _log.upset("Not in structured form");

      }
      // ist counts the stages crossed by r + minIni - 1; with r 3, minIni 2 and II 4 it is 1,
      // lowering the bound to maxIter.
      int ist = (r + minIni - 1) / _moduloTarget;
      solver.addConstraintex(colNoArray.length, sparseRowArray, colNoArray, LpSolve.LE, (maxIter - ist) + 1);
    }
  }

  /**
   * Single-row form of the same dependence: II*k_c + sum r*x_c_r - (II*k_p + sum r*x_p_r) >=
   * minIni - maxIter*II, with coefficients up to II.
   */
  private void _addNonStructuredDependenceConstraint(LpSolve solver, SchedulerOp prod, SchedulerOp cons, int minIni, int maxIter) throws LpSolveException
  {

    LinkedList<Integer> colNo = new LinkedList<Integer>();
    LinkedList<Double> sparseRow = new LinkedList<Double>();

    for (int r = 1; r < _moduloTarget; r++)
    {
      int cn = _getColNo(_opToNumber.get(cons), r, 0);
      _updateColNoSparseRow(colNo, sparseRow, cn, r);
      cn = _getColNo(_opToNumber.get(prod), r, 0);
      _updateColNoSparseRow(colNo, sparseRow, cn, -r);
    }

    int cn = _getColNo(_opToNumber.get(cons), 0, 1);
    _updateColNoSparseRow(colNo, sparseRow, cn, _moduloTarget);
    cn = _getColNo(_opToNumber.get(prod), 0, 1);
    _updateColNoSparseRow(colNo, sparseRow, cn, -_moduloTarget);

    int[] colNoArray = new int[colNo.size()];
    double[] sparseRowArray = new double[sparseRow.size()];
    for (int i = 0; i < colNoArray.length; i++)
    {
      colNoArray[i] = colNo.get(i);
      sparseRowArray[i] = sparseRow.get(i);
      if (sparseRowArray[i] == 0)
      {
        _log.upset("Zero valued coefficients");
      }
    }
    solver.addConstraintex(colNoArray.length, sparseRowArray, colNoArray, LpSolve.GE, minIni - (maxIter * _moduloTarget));
  }

  private boolean _isEdgeGoingToEndOp(SchedulerEdge e)
  {
    if (e.cons.type == ICdfgOpStyle.END)
    {
      return true;
    }
    return false;
  }

  /**
   * Only for II 1: logs a resource whose competing ops outnumber its units, listing each op.
   */
  private void _analyseResourceConstraint(Object resType)
  {
    // Only analyse non-pipelined schedules
    if (_moduloTarget != 1) return;

    if (_resourceTypeToOps.get(resType).size() > _resourceTypeToCount.get(resType))
    {

      FunctionUnit fu = _resourceTypeToOps.get(resType).get(0).boundFU;
      if (resType instanceof FUResource)
      {
        _log.info("Resource constraint on function unit named " + fu.getEntryName() + " of type " + fu.getTypeName() + " looks impossible to achieve");
      }
      else if (resType instanceof FUParameter)
      {
        FUParameter fup = (FUParameter) resType;
        _log.info("Resource constraint on " + fup.getParamName() + " on function unit named " + fu.getEntryName() + " of type " + fu.getTypeName() + " looks impossible to achieve");
      }

      StringBuffer msg = new StringBuffer();
      msg.append("   " + _resourceTypeToOps.get(resType).size() + " operations competing for " + _resourceTypeToCount.get(resType) + " resource(s):");
      for (SchedulerOp op : _resourceTypeToOps.get(resType))
      {
        msg.append(" " + op.getStringShort() + op.getLocationShort());
      }
      _log.info(msg.toString());
    }
  }

  /**
   * Reads the overflow columns of the model just solved, logs each resource and row whose value is
   * positive, and returns whether any was found; _resTypeToNumber holds only types that got
   * columns, so the lookups stay within the appended block.
   */
  private boolean _reportResourceConflict(LpSolve solver) throws LpSolveException
  {
    boolean resourceConflict = false;

    double[] var = this._getVariableValues(solver);
    for (Object resType : _resTypeToNumber.keySet())
    {
      for (int r = 0; r < _moduloTarget; r++)
      {
        int cn = _getColNo(_resTypeToNumber.get(resType), r, 2);
        if (var[cn - 1] > 0)
        {
          resourceConflict = true;
          /* Code below prints out what resources were in conflict */
          FunctionUnit fu = _resourceTypeToOps.get(resType).get(0).boundFU;
          if (resType instanceof FUResource)
          {
            _log.info("Resource constraint on function unit named " + fu.getEntryName() + " of type " + fu.getTypeName() + " looks impossible to achieve");
          }
          else if (resType instanceof FUParameter)
          {
            FUParameter fup = (FUParameter) resType;
            _log.info("Resource constraint on " + fup.getParamName() + " on function unit named " + fu.getEntryName() + " of type " + fu.getTypeName() + " looks impossible to achieve");
          }

          StringBuffer msg = new StringBuffer();
          msg.append("   " + _resourceTypeToOps.get(resType).size() + " operations competing for " + _resourceTypeToCount.get(resType) + " resource(s) in modulo time step " + r + ":");
          for (SchedulerOp op : _resourceTypeToOps.get(resType))
          {
            msg.append(" " + op.getStringShort() + op.getLocationShort());
          }
          _log.info(msg.toString());
        }
      }
    }
    return resourceConflict;
  }

  /**
   * Start time is k*II plus the row whose x equals 1; II 4, row 3 and stage 2 give 11.
   */
  private int _computeStartT(SchedulerOp op, LpSolve solver) throws LpSolveException
  {
    int stage = -1;
    int row = -1;

    double[] var = this._getVariableValues(solver);

    // Start time
    for (int r = 0; r < _moduloTarget; r++)
    {
      int cn = _getColNo(_opToNumber.get(op), r, 0);
      if (var[cn - 1] == 1d)
      {
        cn = _getColNo(_opToNumber.get(op), r, 1);
        stage = (int) var[cn - 1];
        row = r;
        break;
      }
    }
    int startTime = (stage * _moduloTarget) + row;

    return startTime;
  }

  /**
   * A length-0 op ends in its start cycle; otherwise the end is start + length - 1, so start 5
   * with length 3 ends at 7.
   */
  private int _computeEndT(SchedulerOp op, int startT)
  {
    return (op.length == 0) ? startT : startT + op.length - 1;
  }

  /**
   * Row of op in a stored solution, or -1 with an upset log when no x equals 1.
   */
  private int _getRow(SchedulerOp op, int solutionNo)
  {
    double[] _sol = _solutions.get(solutionNo);
    int row = -1;
    for (int r = 0; r < _moduloTarget; r++)
    {
      int cn = _getColNo(_opToNumber.get(op), r, 0);
      if (_sol[cn - 1] == 1)
      {
        row = r;
        break;
      }
    }
    if (row < 0)
    {
      _log.upset("Negative row number");
    }
    return row;
  }

  private int _getRow(SchedulerOp op)
  {
    return _getRow(op, _solutions.size() - 1);
  }

  /**
   * Stage k of op in a stored solution, truncated to int.
   */
  private int _getStage(SchedulerOp op, int solutionNo)
  {
    double[] _sol = _solutions.get(solutionNo);
    int cn = _getColNo(_opToNumber.get(op), -1, 1);
    return (int) _sol[cn - 1];
  }

  private int _getStage(SchedulerOp op)
  {
    return _getStage(op, _solutions.size() - 1);
  }

  /**
   * Values are indexed by column - 1.
   */
  private double[] _getVariableValues(LpSolve solver) throws LpSolveException
  {
    return solver.getPtrVariables();
  }

  /**
   * Gives each memory op that is not opted out, in block order, the first available resource that
   * is free in every row it occupies, tracked in a local table; II 4, row 3 and restart interval 2
   * check rows 3 and 0. If none is free, boundResource is left null.
   */
  private void _bindMemoryPorts(LpSolve solver) throws LpSolveException
  {
    // Search for a resource to bind with
    IResourceUsage ru = new ResourceUsageTable();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        if (op.optOut || op.boundFU == null)
        {
          continue;
        }
        if (!op.boundFU.isMem())
        {
          continue;
        }

        FUResource[] resources = op.availableResources;
        int count = resources.length;

        int idx = 0;
        Resources: while (idx < count)
        {
          FUResource fur = resources[idx];
          op.boundResource = fur;
          int row = _getRow(op);
          for (int i = 0; i < op.restartInterval; i++)
          {
            if (ru.getAllocatedOp(fur, (row + i) % _moduloTarget) != null)
            {
              op.boundResource = null;
              idx++;
              continue Resources;
            }
          }

          for (int i = 0; i < op.restartInterval; i++)
          {
            ru.setAllocatedOp(op, op.boundResource, (row + i) % _moduloTarget);
          }
          break;
        }
      }
    }
  }

  /**
   * Replays every non-opted-out op's bound resource into a fresh table and logs an upset on a
   * double booking, except for the PC cases _addResourceConstraints leaves out.
   */
  private void _checkResourceUsage(LpSolve solver) throws LpSolveException
  {
    // Check that no resource is allocated twice in a modulo time step
    IResourceUsage ru = new ResourceUsageTable();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        if (op.optOut)
        {
          continue;
        }

        int row = _getRow(op);
        for (int i = 0; i < op.restartInterval; i++)
        {
          if (ru.getAllocatedOp(op.boundResource, (row + i) % _moduloTarget) != null)
          {
            if (op.string.equals(ClangOpKind.OP_GOTO.getName()) && SchedulerUtils.hasGotoGotoIfPair(op.inst) || _moduloTarget == 2 && op.boundFU.isPC())
            {
              continue;
            }
            _log.upset("Resource conflict. Something's gone wrong." + op.string, op.location);
          }
          ru.setAllocatedOp(op, op.boundResource, (row + i) % _moduloTarget);
        }
      }
    }
  }

  /**
   * An edge yields dependence rows unless it is MEM or UNDEF, a self-loop, into the end op, from a
   * live op, or between ops of one cluster.
   */
  private boolean _isEdgeUseful(SchedulerEdge e)
  {
    if (e.type == ICdfgEdgeKind.MEM || e.type == ICdfgEdgeKind.UNDEF)
    {
      return false;
    }
    if (e.cons == e.prod)
    {
      return false;
    }
    if (e.cons.type == ICdfgOpStyle.END)
    {
      return false;
    }
    if (e.prod.type == ICdfgOpStyle.LIVE)
    {
      return false;
    }
    if (_areOpsClustered(e.cons, e.prod))
    {
      return false;
    }

    return true;
  }

  /**
   * Returns the useful edges in their original order, without duplicates.
   */
  private Collection<SchedulerEdge> _getRequiredEdges(Collection<SchedulerEdge> allEdges)
  {
    Set<SchedulerEdge> workingSet = new LinkedHashSet<SchedulerEdge>();
    workingSet.addAll(allEdges);

    // Remove useless edges
    Iterator<SchedulerEdge> itr = workingSet.iterator();
    while (itr.hasNext())
    {
      SchedulerEdge e = itr.next();
      if (!_isEdgeUseful(e))
      {
        itr.remove();
      }
    }

    return workingSet;
  }

  /**
   * num = (candidate.maxIterDist - ref.maxIterDist) * II + longest path from ref's consumer to
   * candidate's consumer; the candidate counts as redundant when num >= 0, which needs _paths from
   * _calculateAllPairsLongestPaths.
   */
  private boolean _isEdgeRedundant(SchedulerEdge ref, SchedulerEdge candidate)
  {
    int num = ((candidate.maxIterDist - ref.maxIterDist) * _moduloTarget) + _getPath(_opToNumber.get(ref.cons), _opToNumber.get(candidate.cons));

    if (num >= 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Longest-path table over op numbers, with weight minIni - maxIter*II per edge; minIni 2,
   * maxIter 1 and II 4 give -2. Pass k = -1 seeds the direct edges, and each later k relaxes the
   * entry for each edge's endpoints through k. Pairs never set read as NEGATIVE_INFINITY, whose
   * sums stay far below real distances.
   */
  private void _calculateAllPairsLongestPaths()
  {
    int k;

    _paths = new HashMap<Integer, HashMap<Integer, Integer>>();

    // Find all edges
    HashSet<SchedulerEdge> allEdges = new HashSet<SchedulerEdge>();

    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {
        for (SchedulerEdge e : op.outEdges)
        {
          if (e.cons == null)
          {
            continue;
          }
          if (_areOpsClustered(e.prod, e.cons))
          {
            continue;
          }

          allEdges.add(e);
        }
      }
    }

    for (k = -1; k < _opToNumber.size(); k++)
    {
      for (SchedulerEdge e : allEdges)
      {
        int i = _opToNumber.get(e.prod);
        int j = _opToNumber.get(e.cons);

        if (k < 0)
        {
          // Initialisation
          _updatePaths(i, j, e.minIniDist - (e.maxIterDist * _moduloTarget));

        }
        else
        {
          int ijDist = _getPath(i, j);
          int ikDist = _getPath(i, k);
          int kjDist = _getPath(k, j);

          if (ikDist + kjDist > ijDist)
          {
            _updatePaths(i, j, ikDist + kjDist);
          }
        }
      }
    }
  }

  /**
   * Two distinct ops are clustered when they share an op number; CLUSTER_OPERATIONS false turns
   * this off.
   */
  private boolean _areOpsClustered(SchedulerOp opOne, SchedulerOp opTwo)
  {
    if (CLUSTER_OPERATIONS && opOne != opTwo)
    {
      if (_opToNumber.get(opOne).equals(_opToNumber.get(opTwo)))
      {
        return true;
      }
    }
    return false;
  }

  private void _updatePaths(int source, int dest, int distance)
  {
    if (!_paths.containsKey(source))
    {
      _paths.put(source, new HashMap<Integer, Integer>());
    }
    _paths.get(source).put(dest, distance);
  }

  /**
   * Absent pairs read as NEGATIVE_INFINITY, so they never win a longest-path comparison.
   */
  private int _getPath(int source, int dest)
  {
    if (_paths.containsKey(source) && _paths.get(source).containsKey(dest))
    {
      return _paths.get(source).get(dest);
    }

    return NEGATIVE_INFINITY;
  }

  /**
   * Out edges of the instruction's ops whose consumer SchedulerUtils counts as foreign to that
   * instruction.
   */
  private List<SchedulerEdge> _getForeignOutEdges(SchedulerInstruction inst)
  {
    List<SchedulerEdge> foreignOutEdges = new LinkedList<SchedulerEdge>();
    for (SchedulerOp op : inst.ops)
    {
      for (SchedulerEdge e : op.outEdges)
      {
        if (SchedulerUtils.isForeignOp(e.cons, inst))
        {
          foreignOutEdges.add(e);
        }
      }
    }

    return foreignOutEdges;
  }

  /**
   * Position of inst in the block, or -1 when it is not there.
   */
  private int _getInstNum(SchedulerInstruction inst)
  {
    return _bb.instructions.indexOf(inst);
  }

  /**
   * Searches from the last instruction backwards for a root op of type END; logs and returns null
   * when none is found.
   */
  private SchedulerOp _findEndOp()
  {
    for (int i = _bb.instructions.size() - 1; i >= 0; i--)
    {
      SchedulerInstruction inst = _bb.instructions.get(i);
      if (inst.rootOp.type == ICdfgOpStyle.END)
      {
        return inst.rootOp;
      }
    }
    _log.upset("Couldn't find end op");
    return null;
  }

  private static class ResourceType
  {
    private int _numResources;

    public int getNumResources()
    {
      return _numResources;
    }

    public void setNumResources(int num)
    {
      _numResources = num;
    }

  }

  private ResourceType _getResourceType(Scheduler op)
  {
    return null;
  }

  private void _mapOpsToResourceTypes()
  {
    for (SchedulerInstruction inst : _bb.instructions)
    {
      for (SchedulerOp op : inst.ops)
      {

      }
    }
  }

  /**
   * Binding happens inside schedule(), so this setter has no effect.
   */
  public void setResourceBinding(boolean doResourceBinding)
  {
    // not needed for ILP scheduler
  }

  @Override
  public void setModuloSchedule(boolean doModuloSchedule)
  {
    _doModuloSchedule = doModuloSchedule;
  }

  @Override
  public void setMIICalc(boolean doMIICalc)
  {
    _doMIICalc = doMIICalc;
  }

  @Override
  public ESchedulerError getError()
  {
    return _error;
  }

  /**
   * No detail object is produced; only getError reports failures.
   */
  @Override
  public SchedulerErrorInfo getErrorInfo()
  {
    return null;
  }

  @Override
  public ISchedule getSchedule()
  {
    return _schedule;
  }

  @Override
  public IResourceUsage getResourceUsage()
  {
    return _resourceUsage;
  }

  @Override
  public IVariableLife getVariableLife()
  {
    return _varLife;
  }

  /**
   * Same value as getModuloTarget.
   */
  @Override
  public int getModVal()
  {
    return _moduloTarget;
  }

  @Override
  public void setModuloTarget(int t)
  {
    _moduloTarget = t;
  }

  @Override
  public int getModuloTarget()
  {
    return _moduloTarget;
  }

  /**
   * Objective choices for a model. schedule() uses MIN_SUM_STAGES, MIN_RESOURCE_CONFLICT and
   * MIN_LIFE_AFTER_SIMPLE_ALAP, and each value also selects the stage bounds in _computeMinStage
   * and _computeMaxStage.
   */
  private enum EObjFunc
  {
    MIN_LIFE,
    MIN_STAGE,
    MIN_LIFE_AFTER_MIN_STAGE,
    MIN_SUM_STAGES,
    MAX_SUM_STAGES_AFTER_MIN_SUM_STAGES,
    MIN_LIFE_AFTER_MAX_SUM_STAGES,
    ALAP,
    MIN_RESOURCE_CONFLICT,
    MIN_LIFE_AFTER_SIMPLE_ALAP
  }

}
