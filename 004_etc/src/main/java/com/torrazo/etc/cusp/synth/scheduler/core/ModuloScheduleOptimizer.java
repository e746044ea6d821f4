/*
 * Repairs a modulo schedule after the scheduler reports an error, by changing the basic block so
 * that the next scheduling run can succeed. It has two kinds of remedy. One adds a forced delay to
 * an instruction. The other inserts a chain of staging register assignments after a producer and
 * moves that producer's consumers onto the chain. Each remedy is pushed onto a history stack with
 * enough bookkeeping to roll it back, and when a fix fails the latest active delay and every later
 * action are undone. Past half the attempt budget, or at once when configured, relaxed
 * anti-dependence checking is switched on once per block and all actions are undone.
 * _prodOpToStagingInsts records each staging chain and is read by the eligibility checks, the undo
 * logic and printSummary.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerDriver;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ESchedulerError;
import com.torrazo.etc.cusp.synth.scheduler.model.IScheduler;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class ModuloScheduleOptimizer {

	public static final boolean DBG = true;

	public static final boolean VERBOSE = true;

	/**
	 * Kinds of history entries. In _undoActions, the two DELAY_* kinds are reversed by subtracting
	 * the delay, and DONT_STAGE_FIRST_TIME by removing its edge marker. Every other kind is
	 * reversed as a staging action. UNDEFINED is the value an entry holds until it is filled in.
	 */
	private enum ActionType {
		DELAY_TO_FIX_DATA_CLOBBERING, STAGE_TO_FIX_DATA_CLOBBERING, DELAY_TO_FIX_DATA_FLOW, STAGE_TO_FIX_DATA_FLOW, STAGE_TO_FIX_RESOURCE_CONFLICT, DONT_STAGE_FIRST_TIME, UNDEFINED
	}

	/**
	 * One entry in the action history. delay and delayedInst describe a delay action, and
	 * stagingAssignments lists only the instructions this action created, not reused ones.
	 * removedDelays holds how much forced delay the action took away from other instructions, and
	 * undo adds it back. addedEdges and removedEdges are reversed on undo.
	 */
	private static class Action {
		public ActionType actionType = ActionType.UNDEFINED;
		public int delay = 0;
		public SchedulerInstruction delayedInst = null;
		public SchedulerEdge conflictEdge = null;
		public CdfgVariable var = null;
		public CdfgVariable clobberedVar = null;
		public List<SchedulerInstruction> stagingAssignments = null;
		public boolean isUndone = false;
		/**
		 * Amounts are accumulated per instruction, so several reductions of the same instruction
		 * within one action undo as one sum.
		 */
		public HashMap<SchedulerInstruction, Integer> removedDelays = new HashMap<SchedulerInstruction, Integer>();
		public HashSet<SchedulerEdge> removedEdges = new HashSet<SchedulerEdge>();
		public HashSet<SchedulerEdge> addedEdges = new HashSet<SchedulerEdge>();
		public SchedulerEdge dontStageFirstTimeEdge = null;
	}

	/**
	 * Counts calls to fixSchedule that get past the from-start clobbering check, and is compared
	 * against _timeToStopTrying, which defaults to 200.
	 */
	private int _numAttempts;
	private int _timeToStopTrying;
	private Scheduler _scheduler;
	private SchedulerBasicBlock _bb;
	/**
	 * Oldest action at the bottom. Undone actions stay in the stack with isUndone set, so
	 * _lastDelay and _isUndoPattern still see them. Only turnOnRelaxedClobberingCheck clears the
	 * stack.
	 */
	private Stack<Action> _actionHistory;
	private CuspLogger _log;
	// memorize all the pairs of producer and target that are staged
	private LinkedHashMap<StagedSocket, List<SchedulerInstruction>> _prodOpToStagingInsts;
	// memorize all the edges that were left unstaged on their first staging
	// attempt
	private Set<SchedulerEdge> _dontStageFirstTime;
	// control bits
	private boolean _doAddDelayToFixLifeTimeConflicts;
	private boolean _doAddDelayToFixDataFlowViolations;
	private boolean _doFixModDataFlowViolations;
	private boolean _reduceStagingRegisters;
	private boolean _doAddRegistersToFixResourceConflicts;
	private boolean _doAllowClobbering;
	private boolean _allowClobberingFromStart;

	/**
	 * Remembers the block for which relaxed anti-dependence checking was last switched on, so the
	 * switch happens at most once per block.
	 */
	private SchedulerBasicBlock _lastClobberingAllowedBasicBlock = null;

	/**
	 * Starts from the defaults set by reset.
	 */
	public ModuloScheduleOptimizer() {
		_log = CuspLogger.getLogger();
		reset();
	}

	/**
	 * Inspects the scheduler's current error and its error info and applies, or undoes, one
	 * corrective step. A true result reports that a change was made; the WAR_NOT_CHECKED path
	 * returns true whatever its staging calls report. False means no remedy was found or the
	 * attempt budget is used up. Every helper reads the error info through _scheduler, and the
	 * live-in and live-out checks use _bb, so both fields must be set here before anything else.
	 */
	public boolean fixSchedule(IScheduler scheduler, SchedulerBasicBlock bb) {
		if (scheduler instanceof Scheduler) {
			_scheduler = (Scheduler) scheduler;
		} else {
			_log.upset(
					"ModuloSchedulerOptimizer does not work with this type of scheduler");
		}

		_bb = bb;

		// Checked before the counter is incremented, so turning on relaxed checking from the start
		// does not use up an attempt.
		if (_allowClobberingFromStart && turnOnRelaxedClobberingCheck())
			return true;

		_numAttempts++;

		// With the default budget of 200, the relaxed check is first tried on attempt 101. It
		// succeeds only once per block, so later attempts fall through to the normal handling.
		if (_numAttempts > (_timeToStopTrying / 2)
				&& turnOnRelaxedClobberingCheck())
			return true;

		if (_numAttempts > _timeToStopTrying) {
			_log.info("Try setting pragma tryHarder to yes");
			return false;
		}

		// Data-flow violation handling, in this order. First delay the consumer of the violated
		// edge. Otherwise undo an active delay on that consumer's instruction. Otherwise, if the
		// most recent delay of all was a data-flow delay on this same edge and it has already been
		// undone, stage the producer. Failing all of that, undo the last active delay.
		if (scheduler.getError() == ESchedulerError.MOD_DATA_FLOW) {
			if (!_doFixModDataFlowViolations)
				return false;

			if (_addDelayToFixDataFlow(_getViolatedEdge()))
				return true;

			if (_undoActionsIfActiveDelayExists(_getViolatedEdge().cons.inst))
				return true;

			Action lastDelayAction = _lastDelay(null, false);
			if (lastDelayAction == null)
				return _undoLastDelay();

			// Together these conditions mean that delaying this edge was already tried and rolled
			// back, so staging the producer is the remaining remedy.
			if (lastDelayAction.actionType == ActionType.DELAY_TO_FIX_DATA_FLOW
					&& lastDelayAction.conflictEdge == _getViolatedEdge()
					&& lastDelayAction.isUndone) {

				SchedulerEdge violatedEdge = _getViolatedEdge();
				if (violatedEdge.prod.targets.length == 0) {
					// nothing to stage
					return _undoLastDelay();
				}

				if (violatedEdge.isDataStyle() && violatedEdge.value == null) {
					_log.upset("Data style edges must have a value on them");
				}

				// A data edge names the value it carries. For other edge kinds the value is
				// inferred only when the producer has exactly one target.
				CdfgVariable var = null;
				if (violatedEdge.isDataStyle()) {
					var = violatedEdge.value.getOriginalVar();
				} else {
					// if the producer op has more than one target,
					// give up, otherwise the algorithm wouldn't know which one
					// to stage
					if (violatedEdge.prod.targets.length == 1)
						var = violatedEdge.prod.targets[0]
								.getOriginalVar();
					else
						return _undoLastDelay();
				}

				// Finds the producer of the exact value on the consumer's in-edge whose original
				// variable is var. That may be a different op from violatedEdge.prod.
				SchedulerOp prod = _findProducer(violatedEdge.cons, var);
				// if the producer op has more than one target,
				// give up, otherwise the algorithm wouldn't know which one to
				// stage
				if (prod.targets.length != 1)
					return _undoLastDelay();

				if (_addStagingRegistersToFixDataFlowViolation(prod,
						prod.targets[0]))
					return true;

			}

			return _undoLastDelay();
		}

		else if (scheduler
				.getError() == ESchedulerError.MOD_DATA_CLOBBERING) {

			if (_isClobberingItSelf()) {
				if (!_addDelayToShortenLifeTime(_getClobberingOp(),
						_getClobberingVar(), _getClobberingVar()))
					return _addStagingRegistersToShortenLifeTime(
							_getClobberingOp(), _getClobberingVar(), true);
			} else {
				if (!_addDelayToShortenLifeTime(_getClobberingOp(),
						_getClobberingVar(), _getClobberedVar()))
					if (!_addDelayToShortenLifeTime(
							_findProducer(_getClobberedVar()),
							_getClobberedVar(), _getClobberingVar())) {

						StagedSocket pts = _findProducerToStage();
						return _addStagingRegistersToShortenLifeTime(pts.getOp(),
								pts.getTarget(), true);
					}
			}
		}

		else if (scheduler
				.getError() == ESchedulerError.MOD_RESOURCE_CONFLICT) {

			if (_addStagingRegistersToFixResourceConflict(_getScheduledOp()))
				return true;

			return _undoLastDelay();
		}

		else if (scheduler.getError() == ESchedulerError.WAR_NOT_CHECKED) {
			SchedulerErrorInfoWARNotChecked errInfo = (SchedulerErrorInfoWARNotChecked) _scheduler
					.getErrorInfo();

			for (CdfgVariable v : errInfo.varsToBeStaged) {
				_addStagingRegistersToShortenLifeTime(_findProducer(v), v,
						false);
			}
			_scheduler.setRelaxedAntiDependenceChecking(false);
		}

		// for any other error, undo the last delay
		else
			return _undoLastDelay();

		return true;

	}

	/**
	 * Restores the default budget and switches and empties the history, the staging map and the
	 * first-time exemptions. _allowClobberingFromStart and _lastClobberingAllowedBasicBlock keep
	 * their values.
	 */
	public void reset() {
		_numAttempts = 0;
		_timeToStopTrying = 200;

		_doAddDelayToFixLifeTimeConflicts = true;
		_doAddDelayToFixDataFlowViolations = true;

		_doFixModDataFlowViolations = true;
		_reduceStagingRegisters = true;
		_doAddRegistersToFixResourceConflicts = true;

		_doAllowClobbering = true;

		_actionHistory = new Stack<Action>();
		_prodOpToStagingInsts = new LinkedHashMap<StagedSocket, List<SchedulerInstruction>>();
		_dontStageFirstTime = new HashSet<SchedulerEdge>();
	}

	/**
	 * Also moves the point at which relaxed checking is tried, since that happens at half this
	 * value.
	 */
	public void setMaxAttempts(int maxAttempts) {
		_timeToStopTrying = maxAttempts;
	}

	public void doAddRegistersToFixResourceConflicts(boolean addRegs) {
		_doAddRegistersToFixResourceConflicts = addRegs;
	}

	public void doAddDelayToFixLifeTimeConflicts(boolean addDelay) {
		_doAddDelayToFixLifeTimeConflicts = addDelay;
	}

	public void doAddDelayToFixDataFlowViolations(boolean addDelay) {
		_doAddDelayToFixDataFlowViolations = addDelay;
	}

	public void doFixModDataFlowViolations(boolean doFix) {
		_doFixModDataFlowViolations = doFix;
	}

	public void reducingStagingRegisters(boolean doReduce) {
		_reduceStagingRegisters = doReduce;
	}

	public void allowClobberingFromStart(boolean allowClobberingFromStart) {
		_allowClobberingFromStart = allowClobberingFromStart;
	}

	/**
	 * Logs each staging chain with its register count and bit cost. The width comes from the WIDTH
	 * parameter of the FU of the chain's first instruction. For example, 3 registers of width 16
	 * are reported as 16 x 3 = 48 bits and added to the total. Nothing is printed if fixSchedule
	 * was never counted.
	 */
	public void printSummary() {
		if (_numAttempts < 1)
			return;

		if (_prodOpToStagingInsts.size() > 0) {
			_log.info("The following registers were inserted to achieve the specified modulo target of "
					+ _scheduler.getModuloTarget());

			int totalBits = 0;
			for (StagedSocket key : _prodOpToStagingInsts.keySet()) {
				CdfgVariable target = key.getTarget();
				List<SchedulerInstruction> insts = _prodOpToStagingInsts
						.get(key);
				int numReg = insts.size();
				int width = insts.get(0).rootOp.boundFU
						.findParameter("WIDTH").getValue();
				_log.info("    Inserted " + numReg
						+ " staging registers for " + target.getEntryName()
						+ " (" + width + " x " + numReg + " = "
						+ (width * numReg) + " bits)");
				totalBits += (width * numReg);
			}

			_log.info("        Total of " + totalBits + " bits");
		}
	}

	/**
	 * Chooses which of the two clobbering producers gets staged. If one of them produces exactly
	 * at the clobbering step, the other one is staged. Otherwise the one whose live range reaches
	 * the lower modulo slot is staged, and a tie goes to the producer of the clobbered value.
	 */
	private StagedSocket _findProducerToStage() {
		SchedulerOp opOne = _getClobberingOp();
		SchedulerOp opTwo = _findProducer(_getClobberedVar());
		int clobberingTime = _getClobberingTime();

		if (_calculateVarProdTime(opOne) == clobberingTime) {
			return new StagedSocket(opTwo, _getClobberedVar());
		} else if (_calculateVarProdTime(opTwo) == clobberingTime) {
			return new StagedSocket(opOne, _getClobberingVar());
		}

		if (_calculateEarliestModLiveTime(opOne,
				_getClobberingVar()) < _calculateEarliestModLiveTime(opTwo,
						_getClobberedVar())) {
			return new StagedSocket(opOne, _getClobberingVar());
		} else {
			return new StagedSocket(opTwo, _getClobberedVar());

		}

	}

	/**
	 * These accessors read the typed error info. When the info is of another type they return
	 * null, or -1 for the time step.
	 */
	private CdfgVariable _getClobberedVar() {
		if (_scheduler.getErrorInfo() instanceof SchedulerErrorInfoDataClobbering)
			return ((SchedulerErrorInfoDataClobbering) _scheduler
					.getErrorInfo()).clobberedVar;
		else
			return null;
	}

	private CdfgVariable _getClobberingVar() {
		if (_scheduler.getErrorInfo() instanceof SchedulerErrorInfoDataClobbering)
			return ((SchedulerErrorInfoDataClobbering) _scheduler
					.getErrorInfo()).clobberingVar;
		else
			return null;
	}

	private SchedulerOp _getClobberingOp() {
		if (_scheduler.getErrorInfo() instanceof SchedulerErrorInfoDataClobbering)
			return ((SchedulerErrorInfoDataClobbering) _scheduler
					.getErrorInfo()).op;
		else
			return null;
	}

	private int _getClobberingTime() {
		if (_scheduler.getErrorInfo() instanceof SchedulerErrorInfoDataClobbering)
			return ((SchedulerErrorInfoDataClobbering) _scheduler
					.getErrorInfo()).timeStep;
		else
			return -1;
	}

	private SchedulerEdge _getViolatedEdge() {
		if (_scheduler
				.getErrorInfo() instanceof SchedulerErrorInfoDataDependencyViolation)
			return ((SchedulerErrorInfoDataDependencyViolation) _scheduler
					.getErrorInfo()).edge;
		else
			return null;
	}

	private SchedulerOp _getScheduledOp() {
		if (_scheduler
				.getErrorInfo() instanceof SchedulerErrorInfoResourceConflict)
			return ((SchedulerErrorInfoResourceConflict) _scheduler
					.getErrorInfo()).scheduledOp;
		else
			return null;
	}

	/**
	 * -10000 is returned when the error info is not a data-dependency violation.
	 */
	private int _getActualModIniDist() {
		if (_scheduler
				.getErrorInfo() instanceof SchedulerErrorInfoDataDependencyViolation)
			return ((SchedulerErrorInfoDataDependencyViolation) _scheduler
					.getErrorInfo()).actualModIniDist;
		else
			return -10000;
	}

	/**
	 * Switches relaxed checking on only when clobbering is allowed, the current schedule's block
	 * is not the one it was last switched on for, and it is not already on. It then undoes every
	 * action and clears the history. Undoing the staging actions also removes their instructions
	 * and empties the staging map, so the block goes back to its unmodified state.
	 */
	private boolean turnOnRelaxedClobberingCheck() {
		if (!_doAllowClobbering)
			return false;

		if ((_lastClobberingAllowedBasicBlock != _scheduler.getSchedule()
				.getBlock())
				&& !_scheduler.isRelaxedAntiDependenceChecking()) {
			_scheduler.setRelaxedAntiDependenceChecking(true);
			_lastClobberingAllowedBasicBlock = _scheduler.getSchedule()
					.getBlock();

			_undoAllActions();
			_actionHistory.clear();
			return true;
		} else
			return false;
	}

	/**
	 * Scans forward from the production step until the target's location no longer holds var, no
	 * reads are left, or a single read is left and var is live-out of the producing block. The
	 * step before that is the last live step. It returns the smallest step modulo the target over
	 * that range. Example: produced at 5, live through 7, modulo target 4 gives 1, 2, 3, so the
	 * result is 1. If the first step already ends the life, the range is empty and startStep - 1
	 * is returned.
	 */
	private int _calculateEarliestModLiveTime(SchedulerOp op,
			CdfgVariable var) {
		IVariableLife vlt = _scheduler.getVariableLife();
		int timeStep = _calculateVarProdTime(op);
		int startStep = timeStep;

		// Calculate the OST where no values are read any more
		while (true) {
			boolean done = false;

			for (int i = 0; i < op.targets.length; i++) {
				CdfgVariable target = op.targets[i];

				if (target == var) {
					FULocation loc = op.targetLocations[i];

					if (vlt.getLiveVar(loc, timeStep) != target) {
						done = true;
					} else if (vlt.getReadsLeft(loc, timeStep) == 0)
						done = true;
					else if ((vlt.getReadsLeft(loc, timeStep) == 1)
							&& op.inst.block.liveOutVar.contains(target))
						done = true;
				}
			}

			if (done) {
				timeStep -= 1;
				break;
			}
			timeStep += 1;
		}

		int endStep = timeStep;
		int earliestModStep = endStep;

		for (int t = startStep; t <= endStep; t++) {
			int mt = t % _scheduler.getModuloTarget();
			if (mt < earliestModStep) {
				earliestModStep = mt;
			}
		}

		return earliestModStep;

	}

	/**
	 * A zero-length op's result exists at its completion step, and any other op's result one step
	 * later. For example, oct 3 with length 2 gives 4.
	 */
	private int _calculateVarProdTime(SchedulerOp op) {
		return (op.length == 0) ? op.oct : (op.oct + 1);
	}

	/**
	 * Checks whether it's safe to undo the actions. Undo is performed from the
	 * latest action to the given one (act). The function checks that these
	 * undone actions are the same as the last actions of the same sequence
	 * length.
	 */
	private boolean _isUndoPattern(Action act) {
		List<Action> undoneActionList = new LinkedList<Action>();

		// When the first loop stops, i is the index of act, or -1 if act is not in the history.
		int i;
		for (i = _actionHistory.size() - 1; i >= 0; i--) {
			undoneActionList.add(_actionHistory.get(i));
			if (_actionHistory.get(i) == act)
				break;
		}

		// Compares the collected actions, newest first, with the same number of actions directly
		// before act, going backwards. Example: with history A, B, A2, B2 and act = A2, B2 is
		// compared with B and A2 with A. Instructions, edges and variables are compared by
		// identity, staging lists only by size.
		for (Action undoneAct : undoneActionList) {
			if (--i < 0)
				return false;

			Action candidateAct = _actionHistory.get(i);

			boolean equiv = (undoneAct.actionType == candidateAct.actionType)
					&& (undoneAct.isUndone == candidateAct.isUndone)
					&& (undoneAct.delay == candidateAct.delay)
					&& (undoneAct.delayedInst == candidateAct.delayedInst)
					&& (undoneAct.conflictEdge == candidateAct.conflictEdge)
					&& (undoneAct.var == candidateAct.var)
					&& ((undoneAct.stagingAssignments == null
							&& candidateAct.stagingAssignments == null)
							|| undoneAct.stagingAssignments
									.size() == candidateAct.stagingAssignments.size());

			if (!equiv)
				return false;
		}

		return true;
	}

	/**
	 * Undoes the most recent active delay together with every action after it. When no active
	 * delay remains, the only option left is to turn on relaxed checking, which may return false.
	 */
	private boolean _undoLastDelay() {

		// Find the last delay action that hasn't been undone yet
		// The call to _undoActions would undo all the actions up to and
		// including it

		Action lastAction = _lastDelay(null, true);

		if (lastAction != null) {
			_undoActions(lastAction);
			_printActionHistory();
			return true;
		}

		return turnOnRelaxedClobberingCheck();
	}

	/**
	 * After undoing the active delay on inst, one more active delay is undone if the undone
	 * stretch of history exactly repeats the stretch just before it.
	 */
	private boolean _undoActionsIfActiveDelayExists(
			SchedulerInstruction inst) {
		Action ld = _lastDelay(inst, true);

		if (ld != null) {
			_undoActions(ld);

			// Go back and undo the previous action too if there is sort of a
			// pattern that is undoable
			if (_isUndoPattern(ld)) {
				_undoActions(_lastDelay(null, true));
			}

			_printActionHistory();
			return true;
		}
		return false;
	}

	/**
	 * Rolls back the whole history, starting from the oldest entry.
	 */
	private void _undoAllActions() {
		if (_actionHistory.size() == 0)
			return;

		_undoActions(_actionHistory.firstElement());
	}

	/**
	 * Walks the history from newest to oldest and reverses every action not yet undone, marking it
	 * as undone, and stops after earliest. Entries are never removed here. A delay is reversed by
	 * subtracting it and giving back any delays it removed. A staging action is reversed by
	 * detaching its chain, returning its consumers' edges and deleting its instructions.
	 */
	private void _undoActions(Action earliest) {
		if (earliest == null)
			return;

		for (int index = (_actionHistory.size() - 1); index >= 0; index--) {
			Action act = _actionHistory.get(index);

			if (act.isUndone)
				continue;

			if (_isDelay(act)) // Undo a delay
			{
				act.delayedInst.forcedDelay = act.delayedInst.forcedDelay
						- act.delay;

				for (SchedulerInstruction inst : act.removedDelays.keySet()) {
					inst.forcedDelay += act.removedDelays.get(inst);

				}
			} else if (act.actionType == ActionType.DONT_STAGE_FIRST_TIME) // Undo a dont-stage marker
			{
				_dontStageFirstTime.remove(act.dontStageFirstTimeEdge);
			} else {

				// Undo staging registers
				if (act.stagingAssignments.size() > 0) {
					// stagingAssignments holds only the instructions this action created. When the
					// action extended an existing chain, its first instruction is fed by the
					// previous end of the chain, so the edges go back to that staging op and not
					// to the original producer.
					SchedulerOp firstStageOp = act.stagingAssignments.get(0).rootOp;

					// note that there should be only one inEdge that it's not
					// loop carried
					SchedulerEdge inEdge = null;
					int inEdgeCnt = 0;
					for (SchedulerEdge e : firstStageOp.inEdges) {
						if ((e.type == ICdfgEdgeKind.TDATA)
								&& (e.maxIterDist == 0)) {
							inEdge = e;
							inEdgeCnt++;
						}
					}

					if (inEdgeCnt != 1) {
						_log.upset("Staging must have one TDATA edge");
					}

					inEdge.prod.outEdges.remove(inEdge);

					// Move the out edges of the staging instructions back to
					// the original producer
					List<SchedulerEdge> outEdges = new LinkedList<SchedulerEdge>();
					for (SchedulerInstruction i : act.stagingAssignments) {

						// skip edges between the staging instructions
						// themselves

						for (SchedulerEdge e : i.rootOp.outEdges) {
							if ((e.cons != null) && act.stagingAssignments
									.contains(e.cons.inst))
								continue;
							else
								outEdges.add(e);

						}
					}
					for (SchedulerEdge e : outEdges) {
						inEdge.prod.outEdges.add(e);
						e.prod = inEdge.prod;
						e.value = inEdge.value;
						e.minIniDist = SchedulerDriver.computeMinIniDist(e);
					}

					// This lookup has to run before the loop below removes the instructions from
					// the map, because it finds the key by searching the lists for the op.
					StagedSocket prodOp = _getStagedVarProd(
							act.stagingAssignments.get(0).rootOp, null);
					for (SchedulerInstruction inst : act.stagingAssignments) {
						inst.block.instructions.remove(inst);
						_prodOpToStagingInsts.get(prodOp).remove(inst);

						if (_prodOpToStagingInsts.get(prodOp).size() == 0) {
							_prodOpToStagingInsts.remove(prodOp);
						}

					}

				}

				// undo added edges
				for (SchedulerEdge e : act.addedEdges) {
					e.prod.outEdges.remove(e);
					e.cons.inEdges.remove(e);
				}

				// undo removed edges
				for (SchedulerEdge e : act.removedEdges) {
					e.prod.outEdges.add(e);
					e.cons.inEdges.add(e);
				}

				// undo removing delays
				for (SchedulerInstruction inst : act.removedDelays.keySet()) {
					inst.forcedDelay += act.removedDelays.get(inst);

				}
			}

			act.isUndone = true;

			if (act == earliest) {
				break;
			}
		}
	}

	private boolean _isDelay(Action act) {
		return ((act.actionType == ActionType.DELAY_TO_FIX_DATA_FLOW)
				|| (act.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING));
	}

	/**
	 * Producers of scalar register file writes bound to a memory FU are refused; every other op
	 * may be staged.
	 */
	private boolean _canStageToFixLifeTimeConflict(SchedulerOp op) {
		if ((op.boundFU != null) && op.boundFU.isMem()
				&& (CSYNTH.isScalarRFWriteOp(op.string))) {
			_log.info(
					"Life times of variables produced by scalar register file writes cannot be reduced at the moment");
			return false;
		} else
			return true;
	}

	/**
	 * A consumer may be delayed only if all of these hold: the option is on, it is not a staging
	 * op, none of its targets is live-in or already staged, and none of its intra-iteration inputs
	 * come from a staging op or a staged value.
	 */
	private boolean _canAddDelayToFixDataFlow(SchedulerEdge edge) {
		if (!_doAddDelayToFixDataFlowViolations)
			return false;

		// Staging ops themselves are not delayed
		if (_isStagingOp(edge.cons.inst.rootOp))
			return false;

		for (CdfgVariable target : edge.cons.inst.rootOp.targets) {
			// Delaying a producer of a live-in var isn't allowed; it has to
			// be staged instead
			if (_isLiveIn(target))
				return false;

			StagedSocket stageKey = new StagedSocket(edge.cons.inst.rootOp,
					target);

			if (_prodOpToStagingInsts.containsKey(stageKey)) {
				return false;
			}
		}

		if (_isDependentOnStagingOp(edge.cons.inst.rootOp.inst))
			return false;

		if (_isDependentOnStagedOp(edge.cons.inst.rootOp.inst))
			return false;

		// Don't delay again on the same edge as the last action
		if (!_actionHistory.isEmpty()) {
			if ((_actionHistory.peek().actionType == ActionType.DELAY_TO_FIX_DATA_FLOW)
					&& (_actionHistory.peek().conflictEdge == edge))
				return false;
		}

		return true;

	}

	private boolean _canAddDelayToShortenLifeTime(SchedulerOp op,
			CdfgVariable clobberingVar, CdfgVariable clobberedVar) {
		if (!_doAddDelayToFixLifeTimeConflicts)
			return false;

		// Delaying a producer of a live-in var isn't allowed; it has to be
		// staged instead
		if (_isLiveIn(clobberingVar))
			return false;

		// Staging ops themselves are not delayed
		if (_isStagingOp(op))
			return false;

		StagedSocket stageKey = new StagedSocket(op, clobberedVar);

		if (_prodOpToStagingInsts.containsKey(stageKey)) {
			return false;
		}

		if (_isDependentOnStagingOp(op.inst))
			return false;

		if (_isDependentOnStagedOp(op.inst))
			return false;

		// Don't delay the same instruction twice for the same variables
		Action act = _lastDelay(op.inst, false);

		if ((act != null)
				&& (act.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING)) {
			if ((act.var == clobberingVar) && (act.clobberedVar == clobberedVar))
				return false;
		}

		return true;
	}

	/**
	 * True for an edge that carries a value or condition to a real consumer within the same
	 * iteration.
	 */
	boolean _isEdgeTrueDataNotLoopCarriedWithConsumer(SchedulerEdge e) {
		return (((e.type == ICdfgEdgeKind.TDATA)
				|| (e.type == ICdfgEdgeKind.TCOND)) && (e.maxIterDist == 0)
				&& (e.cons != null));
	}

	/**
	 * Delays the consumer by exactly the missing distance: minIniDist 3 and an actual distance of
	 * 1 give a delay of 2. Already-delayed successors and the loop-carried producer are relieved
	 * first, so their removed delays are recorded in this same action and are restored together on
	 * undo.
	 */
	private boolean _addDelayToFixDataFlow(SchedulerEdge edge) {
		if (!_canAddDelayToFixDataFlow(edge)) {
			return false;
		}

		int delay = edge.minIniDist - _getActualModIniDist();

		if (delay < 0)
			_log.upset("Unexpected negative delay");

		if (delay == 0)
			_log.upset("Delaying by 0 cycles");

		Action act = new Action();

		_adjustDelays(edge.cons.inst, delay, act);

		_adjustDelays(edge, delay, act);

		edge.cons.inst.forcedDelay = edge.cons.inst.forcedDelay + delay;

		act.actionType = ActionType.DELAY_TO_FIX_DATA_FLOW;
		act.delay = delay;
		act.conflictEdge = edge;
		act.delayedInst = edge.cons.inst;
		_actionHistory.push(act);
		_printActionHistory();

		CdfgVariable[] vars = edge.cons.inst.rootOp.targets;
		if (vars.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (CdfgVariable var : vars) {
				sb.append(var.getEntryName()).append(", ");
			}
			// Drops the trailing separator.
			sb.setLength(sb.length() - 2);

			_log.fine("Delayed production of " + sb.toString() + " by " + delay
					+ " cycles.");
		}

		return true;
	}

	/**
	 * Delays the producer so its result appears just as its earliest consumer starts, which
	 * shortens the value's life. Example: oct 2, length 1 and earliest consumer at 6 give delay 3,
	 * so the result appears at 5 + 1 = 6. A zero-length op with the same numbers gets delay 4.
	 * Without any consumer the schedule length is used instead. A delay below 1 means nothing can
	 * be gained, and the method returns false.
	 */
	private boolean _addDelayToShortenLifeTime(SchedulerOp prodOp,
			CdfgVariable clobberingVar, CdfgVariable clobberedVar) {
		if (!_canAddDelayToShortenLifeTime(prodOp, clobberingVar,
				clobberedVar))
			return false;

		CdfgVariable v = clobberingVar;

		SchedulerOp op = prodOp;
		int earliestConsumerStartTime = _scheduler.getSchedule()
				.getScheduleLength();
		List<SchedulerOp> earliestConsumers = new LinkedList<SchedulerOp>();

		// Calculate the earliest consumer of the variable
		for (SchedulerEdge e : op.outEdges) {
			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)) {
				if (e.cons.ost < earliestConsumerStartTime) {
					earliestConsumerStartTime = e.cons.ost;
					earliestConsumers.add(e.cons);
				}
			}
		}

		SchedulerInstruction inst = op.inst;

		int delay = (earliestConsumerStartTime - op.oct - 1);
		if (op.length == 0)
			delay += 1;

		if (delay < 0)
			_log.upset("Unexpected negative delay");

		if (delay < 1)
			return false;

		Action act = new Action();

		_adjustDelays(op.inst, delay, act);

		op.inst.forcedDelay = op.inst.forcedDelay + delay;

		act.actionType = ActionType.DELAY_TO_FIX_DATA_CLOBBERING;
		act.delay = delay;
		act.delayedInst = inst;
		act.var = v;
		act.clobberedVar = clobberedVar;
		_actionHistory.push(act);
		_printActionHistory();

		_log.fine("Delayed production of " + v.getEntryName() + " by " + delay
				+ " cycles.");

		return true;

	}

	private boolean _addStagingRegistersToFixDataFlowViolation(
			SchedulerOp prodOp, CdfgVariable var) {
		return _addStagingRegisters(prodOp, var,
				ActionType.STAGE_TO_FIX_DATA_FLOW, true);
	}

	/**
	 * dontStageFirstTime lets the first qualifying edge that redefines the same variable stay on
	 * the producer for one attempt.
	 */
	private boolean _addStagingRegistersToShortenLifeTime(SchedulerOp prodOp,
			CdfgVariable var, boolean dontStageFirstTime) {
		return _addStagingRegisters(prodOp, var,
				ActionType.STAGE_TO_FIX_DATA_CLOBBERING, dontStageFirstTime);
	}

	/**
	 * Applies only to ops bound to the ALT_MULT FU type that take longer than one step, and stages
	 * the first target of prodOp.
	 */
	private boolean _addStagingRegistersToFixResourceConflict(
			SchedulerOp prodOp) {
		if (!_doAddRegistersToFixResourceConflicts)
			return false;

		SchedulerOp op = _getScheduledOp();

		if ((op != null) && op.boundFU.getTypeName().equals("ALT_MULT")) {
			if (op.length > 1)
				return _addStagingRegisters(prodOp, prodOp.targets[0],
						ActionType.STAGE_TO_FIX_RESOURCE_CONFLICT, true);

		}

		return false;
	}

	/**
	 * Stages var produced by prodOp. If prodOp is itself a staging op, the chain grows beyond its
	 * position. Then each consumer edge that qualifies is moved onto the staging op whose value is
	 * ready by the time that consumer starts. Returns false only when staging is refused or fewer
	 * than one register is needed. A staging action is pushed even if no edge ended up being
	 * moved.
	 */
	private boolean _addStagingRegisters(SchedulerOp prodOp, CdfgVariable var,
			ActionType at, boolean dontStageFirstTime) {
		if (!_canStageToFixLifeTimeConflict(prodOp))
			return false;

		StagedSocket stageKey = new StagedSocket(prodOp, var);

		if (_computeReqNumOfStagingRegs(stageKey, at) < 1)
			return false;

		Action act = new Action();
		act.stagingAssignments = new ArrayList<SchedulerInstruction>();

		// For a staging op this is its 1-based place in its chain, so the chain is sized relative
		// to the original producer.
		int stagingRegNum = _getStagingRegNum(prodOp);
		int totalStagingRegs = _computeReqNumOfStagingRegs(stageKey, at)
				+ stagingRegNum;

		// A snapshot is taken because the loop below removes edges from prodOp.outEdges.
		SchedulerEdge[] outEdges = prodOp.outEdges.toArray(new SchedulerEdge[0]);

		StagedSocket originalProdOp = _getStagedVarProd(prodOp, var);

		List<SchedulerInstruction> stageInsts = _insertAssignments(originalProdOp,
				totalStagingRegs, act);

		// if the var clobbers itself, space the staging registers out
		// according to the modulo target
		if (_isClobberingItSelf() && _reduceStagingRegisters) {
			boolean first = true;
			boolean second = false;
			for (SchedulerInstruction s : stageInsts) {
				if (first) {
					// first does not have delay
					first = false;
					second = true;
				} else if (second) {
					//if the modulotarget is 1, the next has no delay
					s.forcedDelay = (_scheduler.getModuloTarget() == 1) ? 0 
							: (_scheduler.getModuloTarget() - 2);
					second = false;
				} else {
					s.forcedDelay = _scheduler.getModuloTarget() - 1;
				}
			}

		}

		_log.fine("There are " + stageInsts.size() + " staging registers for "
				+ var.getEntryName());

		int modTarget = _scheduler.getModuloTarget();
		int vpt = 0;

		// For a live-in value, vpt is the first read time. The first time it is staged, a SEQ edge
		// with distance 0 keeps the first staging op from starting before that first reader.
		if (_isLiveIn(var)) {

			if (stagingRegNum == 0) {

				// control edge to ensure that it's still live in throughout all
				// its consumers
				SchedulerOp firstReadOp = _findFirstReadOp(originalProdOp);

				SchedulerEdge e = new SchedulerEdge();
				e.prod = firstReadOp;
				e.cons = stageInsts.get(0).rootOp;
				e.maxIterDist = 0;
				e.minIniDist = 0;
				e.type = ICdfgEdgeKind.SEQ;
				firstReadOp.outEdges.add(e);
				e.cons.inEdges.add(e);
				act.addedEdges.add(e);
			}

			vpt = _findFirstReadOp(originalProdOp).ost;
		} else {
			vpt = _calculateVarProdTime(originalProdOp.getOp());
		}

		// Reconnect the producer of each edge to the appropriate staging
		// instruction
		// if the producer gets clobbered itself, there is no need to stage its
		// first consumers as they lie in the same modulo time slot
		for (SchedulerEdge outEdge : outEdges) {
			// if the targeted var is livein and its first consumer is the same
			// time slot as the prodOp, then no need to reconnect it
			if ((((outEdge.type == ICdfgEdgeKind.TDATA)
					|| (outEdge.type == ICdfgEdgeKind.TCOND))
					&& (outEdge.maxIterDist == 0) && (outEdge.value == var)
					&& (outEdge.cons != null)) &&
			// is live in and is clobbered itself
					(!_isLiveIn(var) || !_isClobberingItSelf()
							|| ((outEdge.cons.ost
									- (vpt % modTarget)) >= modTarget))
					// is clobbered itself and is consumed right away
					&& (!_isClobberingItSelf()
							|| ((outEdge.cons.ost - vpt) >= modTarget))
					// skip consumers that read at the production time
					&& ((outEdge.cons.ost - vpt) != 0)) {

				// The flag "dontStageFirstTime" is a convenient way to reduce
				// the life time further
				// without considering where the read op is located
				if (dontStageFirstTime && !_dontStageFirstTime.contains(outEdge)) {

					// The first time a qualifying edge's consumer redefines the same original
					// variable, the edge is left in place and marked. A DONT_STAGE_FIRST_TIME
					// entry is pushed ahead of this action so that undo clears the mark.
					boolean match = false;
					// Add a dontStage action for every consumer target that
					// redefines the staged variable
					for (CdfgVariable target : outEdge.cons.inst.rootOp.targets) {
						if (target.getOriginalVar() == outEdge.value.getOriginalVar()) {

							Action a = new Action();
							a.actionType = ActionType.DONT_STAGE_FIRST_TIME;
							a.dontStageFirstTimeEdge = outEdge;
							_dontStageFirstTime.add(outEdge);
							_actionHistory.push(a);
							match = true;
						}
					}
					if (match)

						continue;
				}

				prodOp.outEdges.remove(outEdge);

				// divide the edges between the staging ops
				int dist = (outEdge.cons.ost - vpt);

				SchedulerOp prod = getStagingInstructioon(stageInsts, dist).rootOp;

				outEdge.prod = prod;
				prod.outEdges.add(outEdge);

				outEdge.value = prod.targets[0];
				outEdge.minIniDist = SchedulerDriver
						.computeMinIniDist(outEdge);

				// reconnect loop carried edges of var into the same consumer
				// to the first staging op
				List<SchedulerEdge> loopTdataEdgesToReconnect = new LinkedList<SchedulerEdge>();

				// Loop-carried edges of var into the same consumer are replaced by copies that
				// feed the first staging op. The originals are recorded for undo.
				List<SchedulerEdge> inEdgesToCons = outEdge.cons.inEdges;
				for (SchedulerEdge e : inEdgesToCons) {
					if ((((e.type != ICdfgEdgeKind.TDATA)
							&& (e.type != ICdfgEdgeKind.TCOND))
							|| (e.maxIterDist <= 0)))
						continue;

					if (var == e.value) {
						loopTdataEdgesToReconnect.add(e);
						continue;
					}
				}

				for (SchedulerEdge e : loopTdataEdgesToReconnect) {
					act.removedEdges.add(e);
					e.cons.inEdges.remove(e);
					e.prod.outEdges.remove(e);
					SchedulerEdge newEdge = e.copy();
					newEdge.prod = e.prod;
					newEdge.cons = stageInsts.get(0).rootOp;
					newEdge.prod.outEdges.add(newEdge);
					newEdge.cons.inEdges.add(newEdge);
					act.addedEdges.add(newEdge);

				}

				_adjustDelays(outEdge, act);
			}
		}

		// var is set to the original producer's target so that the history print and
		// _isUndoPattern see the staged variable.
		act.actionType = at;
		act.var = originalProdOp.target;
		_actionHistory.push(act);
		_printActionHistory();

		return true;
	}

	/**
	 * Stage k's value is ready after the sum, over stages 1 to k, of forced delay plus 1, with a
	 * zero or negative delay counting as 1. The latest stage ready no later than dist is returned.
	 * Example: delays 0, 2, 3 give ready times 1, 4, 8, and dist 5 picks the second stage. These
	 * times strictly increase, so indexOf finds the right entry. A dist below 1 logs an error and
	 * returns null.
	 */
	private SchedulerInstruction getStagingInstructioon(
			List<SchedulerInstruction> stageInsts, int dist) {

		LinkedList<Integer> vpts = new LinkedList<Integer>();
		int t = 0;
		for (SchedulerInstruction inst : stageInsts) {
			t += (inst.forcedDelay > 0) ? inst.forcedDelay + 1 : 1;
			vpts.addFirst(t); // add to the front so that it's in the right order
		}

		for (Integer vpt : vpts) {
			if (dist >= vpt) {
				int i = vpts.size() - vpts.indexOf(vpt) - 1;
				return stageInsts.get(i);
			}
		}

		_log.severe("Couldn't find a staging register");
		return null;
	}

	/**
	 * This function adjusts the edge if its consumer is being delayed
	 */
	private void _adjustDelays(SchedulerEdge edge, int delay, Action currAct) {
		// Only distance-1 loop-carried edges whose producer still has a forced delay are affected.
		if ((edge.maxIterDist != 1)) {
			return;
		}

		if (edge.prod.inst.forcedDelay < 1)
			return;

		Action a = _lastDelay(edge.prod.inst, false);

		int oldDelay = edge.prod.inst.forcedDelay;

		// The producer's forced delay is reduced by the consumer's new delay, but not below 0. For
		// example, 3 minus a delay of 5 becomes 0 and 3 is recorded as removed.
		edge.prod.inst.forcedDelay = ((edge.prod.inst.forcedDelay < delay) ? 0
				: (edge.prod.inst.forcedDelay - delay));

		if (currAct.removedDelays.get(edge.prod.inst) != null) {
			int d = currAct.removedDelays.get(edge.prod.inst).intValue();

			currAct.removedDelays.put(edge.prod.inst,
					d + (oldDelay - edge.prod.inst.forcedDelay));

		} else {
			currAct.removedDelays.put(edge.prod.inst,
					oldDelay - edge.prod.inst.forcedDelay);

		}

		// The message is printed only when no delay action has ever targeted the producer.
		if (a == null) // Only print if corrective action is taken for the first time
		{
			_log.info("Reduced user specified forced delay to "
					+ edge.prod.inst.forcedDelay,
					edge.cons.inst.rootOp.location);
		}
	}

	/**
	 * This function adjusts the edge if its producer is being staged
	 */
	private void _adjustDelays(SchedulerEdge edge, Action currAct) {
		// Reduces the consumer's forced delay by the delay the staging op adds to the path: its
		// cumulative chain delay when reducing registers, and otherwise its chain position. This
		// only happens if the edge's minIniDist would fall short of the consumer's distance from
		// the original producer plus that delay.
		if (edge.cons == null) // Nothing to adjust without a consumer
			return;

		if (edge.cons.inst.forcedDelay < 1)
			return;

		StagedSocket prodOp = _getStagedVarProd(edge.prod, edge.value);

		if (prodOp.getOp() == edge.prod)
			_log.upset("The producer of the edge must be a staged op");

		int delay = _reduceStagingRegisters
				? _calcStagingRegDelay(edge.prod, edge.value)
				: _getStagingRegNum(edge.prod);
		int prodOst;

		// A live-in value counts as produced one step before its first read.
		if (_isLiveIn(prodOp.getTarget()))
			prodOst = _findFirstReadOp(prodOp).ost - 1;
		else
			prodOst = prodOp.getOp().ost;

		if (edge.minIniDist >= (edge.cons.ost - prodOst + delay))
			return;

		int oldDelay = edge.cons.inst.forcedDelay;

		edge.cons.inst.forcedDelay = (edge.cons.inst.forcedDelay < delay) ? 0
				: (edge.cons.inst.forcedDelay - delay);

		if (_lastDelay(edge.cons.inst, false) == null) // Only print if
			// corrective action is
			// taken for the first time
			_log.info("Reduced user specified forced delay from " + oldDelay
					+ " to "
					+ (edge.cons.inst.forcedDelay));

		if (currAct.removedDelays.get(edge.cons.inst) != null) {
			int d = currAct.removedDelays.get(edge.cons.inst).intValue();

			currAct.removedDelays.put(edge.cons.inst,
					d + (oldDelay - edge.cons.inst.forcedDelay));

		} else {
			currAct.removedDelays.put(edge.cons.inst,
					oldDelay - edge.cons.inst.forcedDelay);

		}

		if (edge.cons.inst.rootOp.targets.length > 0)
			_log.fine("Reduced delay on production of "
					+ allTargetNames(edge.cons.inst.rootOp) + " to " +
					edge.cons.inst.forcedDelay);
	}

	/**
	 * Joins the target names with commas and returns an empty string for an op without targets.
	 */
	private String allTargetNames(SchedulerOp op) {
		StringBuffer sb = new StringBuffer();
		for (CdfgVariable target : op.targets) {
			sb.append(target.getEntryName()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Before inst is delayed, every already-delayed successor that would end up too close loses
	 * delay. Successors never touched by a delay action lose their whole, user-specified forced
	 * delay; the others lose the new delay, but not below 0. Each removed amount is recorded. The
	 * check then repeats until no successor violates.
	 */
	private void _adjustDelays(SchedulerInstruction inst, int delay,
			Action currAct) {
		List<SchedulerInstruction> l = _checkDepedencyViolationsWithAlreadyDelayedOps(
				inst, delay);

		if (l.size() == 0)
			return;
		else {
			for (SchedulerInstruction i : l) {
				Action a = _lastDelay(i, false);

				int oldDelay = i.forcedDelay;

				if (a == null) {
					i.forcedDelay = 0;
					_log.info("Removed user specified forced delay");
				} else {
					i.forcedDelay = ((i.forcedDelay < delay) ? 0
							: i.forcedDelay - delay);
				}

				if (currAct.removedDelays.get(i) != null) {
					int d = currAct.removedDelays.get(i).intValue();

					currAct.removedDelays.put(i, d + (oldDelay - i.forcedDelay));

				} else {
					currAct.removedDelays.put(i, oldDelay - i.forcedDelay);

				}

				_log.fine("Reduced delay on production of "
						+ allTargetNames(i.rootOp) + " to " +
						i.forcedDelay);
			}
			_adjustDelays(inst, delay, currAct);
		}
	}

	/**
	 * Collects, without duplicates, the instructions of intra-iteration, non-memory consumers in
	 * other instructions that have a forced delay and would violate it once inst is delayed.
	 * Example: producer at 2, consumer at 6 and a delay of 3 give an actual distance of 1, which
	 * is less than minIniDist 1 plus forced delay 2.
	 */
	private List<SchedulerInstruction> _checkDepedencyViolationsWithAlreadyDelayedOps(
			SchedulerInstruction inst, int delay) {
		List<SchedulerInstruction> insts = new LinkedList<SchedulerInstruction>();
		for (SchedulerOp op : inst.ops) {
			for (SchedulerEdge e : op.outEdges) {
				if (e.cons == null)
					continue;

				if ((e.type == ICdfgEdgeKind.MEM)
						|| (e.type == ICdfgEdgeKind.UNDEF)
						|| (e.maxIterDist != 0)) {
					continue;
				}

				if (!SchedulerUtils.isForeignOp(e.cons, inst)) {
					continue;
				}

				if (e.cons.inst
						.forcedDelay > 0) {
					if ((_computeActualIniDist(e, delay) < e.minIniDist
							+ e.cons.inst.forcedDelay)
							&& !insts.contains(e.cons.inst)) {
						insts.add(e.cons.inst);
					}
				}
			}
		}

		return insts;
	}

	/**
	 * The distance left between producer and consumer start steps once the producer moves later by
	 * delay.
	 */
	private int _computeActualIniDist(SchedulerEdge e, int delay) {
		if (e.cons == null) {
			_log.upset(
					"Edge's Consumer is null (type " + e.type + ")",
					e.location);
		}
		if (e.prod == null)
			_log.upset(
					"Edge's Producer is null (type " + e.type + ")",
					e.location);

		return (e.cons.ost - e.prod.ost - delay);
	}

	private boolean _isStagingOp(SchedulerOp op) {
		if (_getStagingRegNum(op) != 0)
			return true;

		return false;
	}

	/**
	 * Returns the op's 1-based position in whichever staging chain holds it, or 0 if it is in no
	 * chain. Every chain is scanned linearly.
	 */
	private int _getStagingRegNum(SchedulerOp stagingOp) {
		for (StagedSocket stageKey : _prodOpToStagingInsts.keySet()) {
			List<SchedulerInstruction> stagingInsts = _prodOpToStagingInsts
					.get(stageKey);

			for (SchedulerInstruction inst : stagingInsts) {
				if (inst.ops.size() != 1)
					_log.upset("Staging Instruction must have only one operation");

				if (inst.rootOp == stagingOp) {
					return stagingInsts.indexOf(inst) + 1;
				}
			}
		}

		return 0;
	}

	/**
	 * Sums, along the chain up to and including stagingOp, each stage's forced delay, counting 1
	 * when it is 0. Example: delays 0, 2, 3 give 6 for the third stage. Returns 0 for an op that
	 * is not a staging op.
	 */
	private int _calcStagingRegDelay(SchedulerOp stagingOp, CdfgVariable var) {

		int delay = 0;
		StagedSocket origProd = _getStagedVarProd(stagingOp, var);

		if (origProd.getOp() == stagingOp)
			return 0;

		for (SchedulerInstruction inst : _prodOpToStagingInsts.get(origProd)) {
			if (inst.rootOp == stagingOp) {
				delay += ((inst.forcedDelay > 0) ? inst.forcedDelay : 1);
				return delay;

			}
			delay += ((inst.forcedDelay > 0) ? inst.forcedDelay : 1);

		}

		return 0;
	}

	/**
	 * Maps a staging op back to the key of its chain, that is the original producer and its
	 * target. Any other op is returned paired with var.
	 */
	private StagedSocket _getStagedVarProd(SchedulerOp stagingOp,
			CdfgVariable var) {
		for (StagedSocket stageKey : _prodOpToStagingInsts.keySet()) {
			for (SchedulerInstruction inst : _prodOpToStagingInsts
					.get(stageKey)) {
				if (inst.ops.size() != 1)
					_log.upset("Staging Instruction must have only one operation");

				if (inst.rootOp == stagingOp) {
					return stageKey;
				}
			}
		}

		return new StagedSocket(stagingOp, var);
	}

	/**
	 * Memory, undefined and loop-carried edges are ignored. Only a direct intra-iteration input
	 * from a staging op counts.
	 */
	private boolean _isDependentOnStagingOp(SchedulerInstruction cons) {
		for (SchedulerOp op : cons.ops) {
			for (SchedulerEdge e : op.inEdges) {

				// Ignore memory, undefined and loop carried edges
				if ((e.type == ICdfgEdgeKind.MEM)
						|| (e.type == ICdfgEdgeKind.UNDEF)
						|| (e.maxIterDist != 0)) {
					continue;
				}

				if (_isStagingOp(e.prod))
					return true;
			}
		}

		return false;

	}

	/**
	 * True when any intra-iteration input comes from a producer and value pair that already has a
	 * staging chain.
	 */
	private boolean _isDependentOnStagedOp(
			SchedulerInstruction prodInst) {
		for (SchedulerOp op : prodInst.ops) {
			for (SchedulerEdge e : op.inEdges) {

				// Ignore memory, undefined and loop carried edges
				if ((e.type == ICdfgEdgeKind.MEM)
						|| (e.type == ICdfgEdgeKind.UNDEF)
						|| (e.maxIterDist != 0)) {
					continue;
				}

				StagedSocket stageKey = new StagedSocket(e.prod,
						e.value);

				if (_prodOpToStagingInsts.containsKey(stageKey))
					return true;
			}
		}

		return false;

	}

	/**
	 * The span is the last read minus the first read for a live-in value, otherwise the last read
	 * minus the production time. A negative span for a value that is not live-out is returned as
	 * it is, so callers see fewer than 1 and do not stage. For a self-clobbering value with
	 * reduction on, span 7 and target 3 give 7 / 3 + 1 = 3; with reduction off they give 7 - 3 + 1
	 * = 5. Any other positive span needs 1 register.
	 */
	private int _computeReqNumOfStagingRegs(StagedSocket prodOfVar, ActionType at) {
		int reqNum = 0;

		if (_isLiveIn(prodOfVar.getTarget())) {
			reqNum = _findLastReadTime(prodOfVar.getOp(), prodOfVar.getTarget())
					- _findFirstReadTime(prodOfVar);
		} else {
			reqNum = _findLastReadTime(prodOfVar.getOp(), prodOfVar.getTarget())
					- _calculateVarProdTime(prodOfVar.getOp());
		}

		if ((reqNum < 0) && !_isLiveOut(prodOfVar.target)) {
			return reqNum;
		}

		if (_isClobberingItSelf()) {

			if (_reduceStagingRegisters) {
				reqNum = (reqNum / _scheduler.getModuloTarget())
						+ (((_scheduler.getModuloTarget() == 1)
								|| _isStagingOp(prodOfVar.getOp())) ? 0
								: 1);
			} else {
				reqNum = reqNum - _scheduler.getModuloTarget() + 1;
			}
		} else if (reqNum > 0)
			reqNum = 1; // one staging register suffices if the var doesn't clobber itself

		return reqNum;
	}

	/**
	 * Both live checks use the block passed to fixSchedule.
	 */
	private boolean _isLiveIn(CdfgVariable v) {
		return _bb.liveInVar.contains(v);
	}

	private boolean _isLiveOut(CdfgVariable v) {
		return _bb.liveOutVar.contains(v);
	}

	/**
	 * True only for clobbering error info whose two variables are the same object, and never while
	 * handling WAR_NOT_CHECKED.
	 */
	private boolean _isClobberingItSelf() {
		if ((_getClobberedVar() != null)
				&& _scheduler.getError() != ESchedulerError.WAR_NOT_CHECKED)
			return (_getClobberedVar() == _getClobberingVar());
		else
			return false;
	}

	private SchedulerOp _findFirstReadOp(StagedSocket prodKey) {
		return (SchedulerOp) _findFirstRead(prodKey, true);
	}

	/**
	 * Finds the earliest non-negative start step among the same-iteration consumers of the key's
	 * target. With no consumer, the op is null and the time is the schedule length plus 1. The
	 * result is returned as either the op or a boxed time, depending on findOp.
	 */
	private Object _findFirstRead(StagedSocket stageKey, boolean findOp) {
		int timeOfFirstRead = _scheduler.getSchedule().getScheduleLength() + 1;
		SchedulerOp firstReadOp = null;

		for (SchedulerEdge e : stageKey.getOp().outEdges) {

			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)) {
				if ((e.cons.ost < timeOfFirstRead) && (e.cons.ost >= 0)
						&& (e.value == stageKey.getTarget())) {
					timeOfFirstRead = e.cons.ost;
					firstReadOp = e.cons;
				}
			}
		}

		Object obj = (findOp ? firstReadOp : Integer.valueOf(timeOfFirstRead));

		return obj;
	}

	private int _findFirstReadTime(StagedSocket stageKey) {
		return ((Integer) _findFirstRead(stageKey, false)).intValue();
	}

	/**
	 * Latest start step among same-iteration consumers of v, or 0 if there are none.
	 */
	private int _findLastReadTime(SchedulerOp prodOfVar, CdfgVariable v) {
		int timeOfLastRead = 0;

		for (SchedulerEdge e : prodOfVar.outEdges) {
			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)) {
				if ((e.cons.ost > timeOfLastRead) && (e.value == v))
					timeOfLastRead = e.cons.ost;
			}
		}
		return timeOfLastRead;
	}

	/**
	 * Reuses the chain for stageKey if it already has numStages instructions; otherwise it appends
	 * the missing ones after the chain's tail, or after the producer. Each new instruction holds
	 * one LOAD-style assignment op writing a new variable bound to a new ALT_REG FU, and is linked
	 * to its predecessor by a TDATA edge. Only the new instructions go into currAct, and the whole
	 * chain is returned.
	 */
	private List<SchedulerInstruction> _insertAssignments(StagedSocket stageKey,
			int numStages, Action currAct) {
		List<SchedulerInstruction> stageStmts = null;

		if (_prodOpToStagingInsts.containsKey(stageKey)) {
			stageStmts = _prodOpToStagingInsts.get(stageKey);

			if (stageStmts.size() >= numStages) {
				return stageStmts; // Staging instructions already exists for
				// this op
			}
		} else {
			stageStmts = new ArrayList<SchedulerInstruction>();
			// The chain list is stored in the map before it is filled, so it grows in place.
			_prodOpToStagingInsts.put(stageKey, stageStmts);
		}

		SchedulerOp prodOp = stageKey.getOp();

		CdfgVariable stagedVar = stageKey.getTarget();
		currAct.var = stagedVar;

		int initialSize = stageStmts.size();
		SchedulerInstruction insertAtInst = (initialSize > 0)
				? stageStmts.get(initialSize - 1) : prodOp.inst;

		for (int i = initialSize; i < numStages; i++) {
			SchedulerInstruction newInst = SchedulerUtils.newInstAfter(
					insertAtInst, _bb);

			insertAtInst = newInst;
			
			SchedulerOp newOp = new SchedulerOp("=");
			newInst.ops.add(newOp);
			newOp.inst = newInst;
			newOp.type = ICdfgOpStyle.LOAD;
			newInst.rootOp = newOp;

			// Stage names are 1-based and keep counting from the existing chain, for example
			// x_stage_1, x_stage_2.
			String targetName = stagedVar.getEntryName() + "_stage_" + (i + 1);
			CdfgVariable target = new CdfgVariable(targetName,
					stagedVar.getType());
			target.setLocation(null);

			FunctionUnit fu = null;

			fu = SchedulerUtils.createFU("ALT_REG", null,
					_bb.node.getFunc().getModule());

			// cloned FU entry names must be unique; rename this one

			fu.setEntryName(target.getEntryName().replace('#', '_')
					+ fu.getEntryName() +
					((target.getLocation() == null
							|| target.getLocation().line == -1) ? "" :
									("_line" + target.getLocation().line)));

			CdfgType type = stagedVar.getType();
			// The register width is the staged type's bit width, or the producer method's hardware
			// output width when the type is not a basic type.
			if (type instanceof BasicType) {
				BasicType bt = (BasicType) type;
				fu.findParameter("WIDTH")
						.setValue(bt.getBitWidth());
			} else {
				fu.findParameter("WIDTH")
						.setValue(prodOp.method
								.getHardwareOutputWidth());
			}

			target.setBoundFU(fu);

			CdfgVariable ssaVar = new CdfgVariable(target);
			newOp.targets = new CdfgVariable[] { ssaVar };
			newOp.targetLocations = new FULocation[] {
					ssaVar.getFULocation() };
			newOp.boundFU = fu;
			newOp.method = newOp.boundFU
					.findMethod(newOp.string);
			if (newOp.method == null) {
				String msg = "No FU Method for Operation " + newOp.string +
						" in FU " + newOp.boundFU.getTypeName();

				_log.upset(msg, newOp.location);
			}
			FUResource[] fur = newOp.method.findUsableResources();
			if (fur == null || fur.length == 0) {
				String msg = "No Resources for FU Method " + newOp.method.getMethodName() +
						" in FU " + newOp.boundFU.getTypeName();
				_log.upset(msg, newOp.location);
			}
			newOp.availableResources = fur;
			newOp.boundResource = null;
			// Length and restart interval are taken from the first usable resource of the
			// assignment method.
			FUMethodResource fuMR = newOp.method.getMethodResource(newOp.availableResources[0]);
			newOp.length = fuMR.getLength();
			if (newOp.length < 0) {
				String msg = "Operation length must not be negative";
				_log.upset(msg, newOp.location);
			}
			newOp.restartInterval = fuMR.getRestartInterval();
			if (newOp.restartInterval < 0) {
				String msg =
						"Operation restart interval must not be negative";
				_log.upset(msg, newOp.location);
			}
			
			// i equals the current size of the list here, so this appends.
			stageStmts.add(i, newInst);

		}

		for (int i = initialSize; i < numStages; i++) {
			SchedulerEdge e = new SchedulerEdge();

			SchedulerOp cons = stageStmts.get(i).rootOp;
			SchedulerOp prod = null;

			// The first new stage is fed by the producer with the staged value; each later one is
			// fed by the target of the stage before it.
			if (i == 0)
				prod = prodOp;
			else
				prod = stageStmts.get(i - 1).rootOp;

			CdfgVariable var = (i == 0) ? stagedVar : prod.targets[0];

			e.type = ICdfgEdgeKind.TDATA;
			e.prod = prod;
			e.cons = cons;
			e.value = var;
			e.maxIterDist = 0;

			prod.outEdges.add(e);
			cons.inEdges.add(e);

			e.minIniDist = SchedulerDriver.computeMinIniDist(e);
		}

		if (currAct.stagingAssignments == null)
			currAct.stagingAssignments = new ArrayList<SchedulerInstruction>();

		for (SchedulerInstruction inst : stageStmts.subList(initialSize,
				numStages)) {
			currAct.stagingAssignments.add(inst);
		}

		return stageStmts;
	}

	/**
	 * Returns the first op in the block whose target is the very same object as v, or null.
	 */
	private SchedulerOp _findProducer(CdfgVariable v) {
		for (SchedulerInstruction inst : _bb.instructions) {
			for (SchedulerOp op : inst.ops) {
				for (CdfgVariable target : op.targets) {
					if (target == v)
						return op;
				}
			}
		}
		return null;
	}

	/**
	 * Follows the first in-edge whose value has var as its original variable, and returns the
	 * producer of that exact value in the block.
	 */
	private SchedulerOp _findProducer(SchedulerOp op, CdfgVariable var) {
		Iterator<SchedulerEdge> itr = op.inEdges.iterator();
		while (itr.hasNext()) {
			SchedulerEdge edge = itr.next();
			if ((edge.value != null) && (edge.value.getOriginalVar() == var))
				return _findProducer(edge.value);
		}

		return null;
	}

	/**
	 * Walks the history from newest to oldest. With isActive false it returns the latest delay
	 * action, on inst or on any instruction when inst is null, undone or not. With isActive true
	 * it skips undone delays. It also requires that the delay plus the net effect of later active
	 * actions on that instruction, accumulated in the map, stays positive.
	 */
	private Action _lastDelay(SchedulerInstruction inst,
			boolean isActive) {

		// Delays of later active actions, accumulated per instruction
		HashMap<SchedulerInstruction, Integer> instToLaterDelay = new HashMap<SchedulerInstruction, Integer>();

		for (int i = _actionHistory.size() - 1; i >= 0; i--) {
			Action a = _actionHistory.get(i);

			if (_isDelay(a)) {
				if (inst == null) {
					if (!isActive)
						return a;
					else if (!a.isUndone) {
						if ((instToLaterDelay.get(inst) == null)
								|| ((instToLaterDelay.get(inst) + a.delay) > 0))
							return a;
					}
				} else {
					if (isActive) {
						if (!a.isUndone
								&& ((instToLaterDelay.get(inst) == null)
										|| ((instToLaterDelay.get(inst) + a.delay) > 0))
								&& (inst == a.delayedInst)) {
							return a;
						}
					} else if (inst == a.delayedInst) {
						return a;
					}
				}
			}

			// Record the delays added and removed by actions still in effect

			if (!a.isUndone) {
				if (_isDelay(a)) {
					if (instToLaterDelay.get(a.delayedInst) == null)
						instToLaterDelay.put(a.delayedInst, Integer
								.valueOf(a.delayedInst.forcedDelay));
					else {
						int d = instToLaterDelay.get(a.delayedInst).intValue();
						instToLaterDelay.put(a.delayedInst, Integer.valueOf(
								d + a.delayedInst.forcedDelay));

					}
				}

				for (SchedulerInstruction rmInst : a.removedDelays.keySet()) {
					if (instToLaterDelay.get(rmInst) == null)
						instToLaterDelay.put(rmInst,
								Integer.valueOf(-a.removedDelays.get(rmInst)));

					else {
						int d = instToLaterDelay.get(rmInst);
						instToLaterDelay.put(rmInst, Integer.valueOf(
								d - a.removedDelays.get(rmInst)));
					}
				}
			}
		}

		return null;
	}

	/**
	 * Logs the history newest first: delays with their targets and amount, staging actions with
	 * their variable and number of new registers, and an undone marker where it applies.
	 */
	private void _printActionHistory() {
		_log.fine("Action History (latest first):");

		for (int i = _actionHistory.size() - 1; i >= 0; i--) {
			Action a = _actionHistory.get(i);

			if (_isDelay(a)) {
				StringBuffer sb = new StringBuffer();

				for (CdfgVariable target : a.delayedInst.rootOp.targets) {
					sb.append(target.toString()).append(' ');
				}

				_log.fine(
						"   " + a.actionType + " " + sb.toString() + "("
								+ a.delay + ") "
								+ ((a.isUndone) ? " undone " : ""),
						a.delayedInst.rootOp.location);
			} else if (a.actionType == ActionType.DONT_STAGE_FIRST_TIME) {
				_log.fine("   " + a.actionType + " "
						+ ((a.isUndone) ? " undone " : ""));
			} else
				_log.fine("   " + a.actionType + " " + a.var + " ("
						+ a.stagingAssignments.size() + ") "
						+ ((a.isUndone) ? " undone " : ""),
						a.var.getLocation());
		}
	}
}
