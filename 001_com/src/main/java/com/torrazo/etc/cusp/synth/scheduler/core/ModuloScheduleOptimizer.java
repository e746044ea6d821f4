package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerDriver;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Fixes data clobbering in modulo schedules by delaying producing operations
 * or by inserting staging registers that shorten the lifetime of a value.
 */
public class ModuloScheduleOptimizer {
	// DBG/VERBOSE Constants
	public final static boolean DBG = true;
	public final static boolean VERBOSE = true;

	private static final class ActionType {
		// Kinds of action taken to fix data clobbering
		public static final ActionType DELAY_TO_FIX_DATA_CLOBBERING = new ActionType(0);
		public static final ActionType STAGE_TO_FIX_DATA_CLOBBERING = new ActionType(1);
	
		
		private int _instanceId;
	    private ActionType(int id) {
	        _instanceId = id;
	    }
	  
	    // This method is needed to preserve single instances through serialization
	    private Object readResolve() throws ObjectStreamException {
	        // Maps the deserialized id back to the shared constant, so identity comparisons with
	        // == keep working after serialization.
	        switch (_instanceId) {
	            case 0: return DELAY_TO_FIX_DATA_CLOBBERING;
	            case 1: return STAGE_TO_FIX_DATA_CLOBBERING;
	            default: throw new CuspInternalError("Can not resolve ActionType instance");
	        }
	    }
	}

	// A single action taken, kept in the history so it can be undone if necessary
	private static class Action {
		public ActionType actionType;
		private int _delay;
		public SchedulerInstruction delayedInst;
		public ICdfgEdge conflictEdge;
		public SymbolTableSSAEntry var;
		public SchedulerInstruction[] stagingAssignments;	
		public boolean isUndone = false;
		
		private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
		
		//Default constructor
		public Action() {
			isUndone = false;
			_delay = 0;
		}
		
		public void setDelay(int delay) { 
			_log.fine("Delay changed from " + _delay + " to " +  delay);
			_delay = delay;
		}
		public int getDelay() { return _delay; }
	}

	private static class ActionHistory {		
		private LinkedList _history = new LinkedList();
		private int _maxDepth;
		
		public ActionHistory(int depth) {
			_maxDepth = depth;
		}
		
		public void add(Action a) {			
			_history.addFirst(a);	
			// Newest actions sit at the head. When the depth is exceeded, the oldest actions are
			// discarded from the tail.
			while (_history.size() > _maxDepth) {
				_history.removeLast();
			}
		}
		public Action last() {
			if (_history.size()>0) {
				return (Action)_history.getFirst();
			} else {
				return null;
			}
		}
		
		public Iterator iterator() {
			return _history.iterator();
		}
		public Iterator listIterator() {
			return _history.listIterator();
		}
		
		public Action lastDelay() {
			ListIterator itr = _history.listIterator();
			while (itr.hasNext()) {
				Action a = (Action) itr.next();
				if (a.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING) {
					return a;
				}
			}
			
			return null;
		}
		public Action lastActiveDelay() {
			ListIterator itr = _history.listIterator();
			while (itr.hasNext()) {
				Action a = (Action) itr.next();
				if (a.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING && !a.isUndone) {
					return a;
				}
			}
			
			return null;
		}

		/**
		 * Matches on the target SSA entry by identity, which is the var recorded in the action.
		 */
		public Action lastDelay(SchedulerOp op) {
			ListIterator itr = _history.listIterator();
			while (itr.hasNext()) {
				Action a = (Action) itr.next();
				if (a.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING && a.var == op.target) {
					return a;
				}
			}
			
			return null;
		}		
		public Action lastActiveDelay(SchedulerOp op) {
			ListIterator itr = _history.listIterator();
			while (itr.hasNext()) {
				Action a = (Action) itr.next();
				if (a.actionType == ActionType.DELAY_TO_FIX_DATA_CLOBBERING && a.var == op.target && !a.isUndone) {
					return a;
				}
			}
			
			return null;
		}
	}
		
	private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
	private SymbolTable _st;
	private Hashtable _prodOpToStagingInsts;
	
	private int _numAttempts;
	private int _timeToStopTrying;
	private Scheduler _scheduler;
	private SchedulerBasicBlock _bb;
	private Set _rsrcSet;
	private Set _locSet;
	private ActionHistory _actionHistory;
	private Set _dontStageFirstTime;
	
	public ModuloScheduleOptimizer() {
		reset();
	}
	
	public boolean fixSchedule(Scheduler scheduler, Set rsrcSet, Set locSet, SchedulerBasicBlock bb) {
		_numAttempts++;
		// The attempt counter only resets in reset(), so setMaxAttempts changes the limit for the
		// attempts still left, not a fresh budget. At the default of 100, the 101st call returns
		// false.
		if (_numAttempts > _timeToStopTrying) {
			return false;
		}
			
		// Initialize instance variables
		_scheduler = scheduler;
		_bb = bb;
		_rsrcSet = rsrcSet;
		_locSet = locSet;
		_st = _bb.cdfg.getSymbolTable();
		
		// Error code 1 takes the clobbering-repair path. Any other error code undoes the most
		// recent delay that is still active.
		if (scheduler.getError()==1) {
			if (_isClobberingItSelf()) {
				// Try delaying the clobbering op first, then fall back to staging registers
				if (!_addDelayToShortenLifeTime(_scheduler.getClobberingOp())) {
					_addStagingRegistersToShortenLifeTime(_scheduler.getClobberingOp());
				}
				
				return true;
			} else {					
				// Try delaying, then staging, the clobbering op and the producer of the clobbered var in order
				if (!_addDelayToShortenLifeTime(_scheduler.getClobberingOp())) {
					if (!_addDelayToShortenLifeTime(_findProducer(_scheduler.getClobberedVar()))) {
						if (!_addStagingRegistersToShortenLifeTime(_scheduler.getClobberingOp())) {
							if (!_addStagingRegistersToShortenLifeTime(_findProducer(_scheduler.getClobberedVar()))) {
								return false;
							}
						}
					}
				}					
		
				return true;
			}
		} else {
			// Undo the last active delay (if there is nothing to undo, fail)
			Action lastAction = _actionHistory.lastActiveDelay();
			if (lastAction==null) {
				return false;
			}
	
			// The recorded delay is subtracted rather than zeroed, because the instruction may
			// also hold delay from other actions or from the user. The result is clamped at 0
			// below.
			lastAction.delayedInst.forcedDelay = lastAction.delayedInst.forcedDelay - lastAction.getDelay();
			
			// Make sure the delay is not below 0
			if (lastAction.delayedInst.forcedDelay < 0) {
				lastAction.delayedInst.forcedDelay = 0;
			}
			// A delay marked undone is never chosen again by lastActiveDelay. It also blocks any
			// later delay of the same variable in _canAddDelayToShortenLifeTime.
			lastAction.isUndone = true;
			_log.fine("Reduced delay on production of " + lastAction.var.getEntryName() + " to " + lastAction.delayedInst.forcedDelay + " cycles.");
			return true;
		}
	}

	// This method will completely reset this object
	public void reset() {
		_numAttempts = 0;
		_timeToStopTrying = 100;
		// The history depth is fixed to the attempt limit at reset time. A later setMaxAttempts
		// does not resize it, so older actions may be dropped once more attempts than that are
		// allowed.
		_actionHistory = new ActionHistory(_timeToStopTrying); 
		_prodOpToStagingInsts = new Hashtable();
		_dontStageFirstTime = new HashSet();
	}
	
	public void setMaxAttempts(int maxAttempts) {
		_timeToStopTrying = maxAttempts;
	}
	
	public void printSummary() {
		if (_numAttempts < 1) return;
		if (_prodOpToStagingInsts.size() > 0) {
			_log.info("The following registers were inserted to achieve the specified modulo target of " + _scheduler.getModuloTarget());
			Iterator itr = _prodOpToStagingInsts.keySet().iterator();
			while (itr.hasNext()) {
				SchedulerOp op = (SchedulerOp)itr.next();
				// The reported width is taken from the WIDTH parameter of the first staging
				// register's FU. All registers in a chain are assumed to share that width.
				int width = ((SchedulerInstruction)((ArrayList)_prodOpToStagingInsts.get(op)).get(0)).rootOp.target.getFULocation().getFU().findParameter("WIDTH").getValue();
				int numReg = ((ArrayList)_prodOpToStagingInsts.get(op)).size();
				_log.info("    Inserted " + numReg + " staging registers for " + op.target.getEntryName() + 
				" (" + width + " x " + numReg + " = " + (width * numReg) + " bits)"); 
			}
		}
	}

	// Returns true if this operation may be delayed to shorten the life time of its value
	private boolean _canAddDelayToShortenLifeTime(SchedulerOp op) {
		
		// If the operation produces a live-in variable, do not consider that as a candidate for delay
		if (_isLiveIn(op.target)) {
			return false;
		}
	
		// If the operation is a staging instruction, do not consider that as a candidate for delay
		if (_isStagingOp(op)) {
			return false;
		}
		
		// If the operation value has been staged, do not consider that as a candidate for delay
		if (_prodOpToStagingInsts.containsKey(op)) {
			return false;
		}
		
		// If the operation is dependant on a staging operation, do not consider that as a candidate for delay
		if (_isDependentOnStagingOp(op.inst)) {
			return false;
		}
		
		// If the operation is dependant on an already staged operation do not consider that as a candidate for delay
		if (_isDependentOnStagedOp(op.inst)) {
			return false;
		}
		
		// If a delay of this op has already been tried and undone, do not delay it again
		if (_actionHistory.lastDelay(op) != null) {
			if (_actionHistory.lastDelay(op).isUndone == true) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Accepts only edges of type 0 or 9 that stay within one iteration and have a consumer. Edges
	 * to a null consumer are excluded here.
	 */
	boolean _isEdgeTrueDataNotLoopCarriedWithConsumer(SchedulerEdge e) {
		return (e.type == 0 || e.type == 9)
			&& e.maxIterDist == 0
			&& e.cons != null;
	}
	
	private boolean _addDelayToShortenLifeTime(SchedulerOp prodOp) {
		if (!_canAddDelayToShortenLifeTime(prodOp)) {
			return false;
		}
		
		SymbolTableSSAEntry v = prodOp.target;
		
		// Find the earliest read op
		SchedulerOp op = prodOp;
		// The search starts at the schedule length. If no qualifying consumer exists, the delay
		// stretches the op to the end of the schedule.
		int earliestConsumerStartTime = _scheduler.getSchedule().getScheduleLength();
		List earliestConsumers = new LinkedList();
			
		Iterator outEdgesItr = op.outEdges.iterator();
		while (outEdgesItr.hasNext()) {
			SchedulerEdge e = (SchedulerEdge)outEdgesItr.next();
			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)
			&& e.cons.ost < earliestConsumerStartTime) {
				earliestConsumerStartTime = e.cons.ost;
				earliestConsumers.add(e.cons);
			}
		}

		SchedulerInstruction inst = op.inst;
		// This places the op's completion one cycle before the earliest read. Example: the
		// consumer starts at 7 and the op completes at 3, giving a delay of 7 - 3 - 1 = 3. The op
		// then completes at 6 and its value is ready at 7.
		int delay = earliestConsumerStartTime - op.oct - 1;
		
		// If it has a length of 0, it must start on the cycle in which the read happens to be
		// able to write on a cycle that is earlier than the earliest read
		if (op.length == 0) {
			// A zero-length op produces in its completion cycle, so it may complete on the read
			// cycle itself. In the example above the delay becomes 4.
			delay = delay + 1; 
		}

		// This should never happen!
		if (delay < 0) {
			_log.upset("Unexpected negative delay");
		}
		// A delay of 0 would not shorten the lifetime, so this candidate is rejected and the
		// caller falls back to the next option.
		if (delay < 1) {
			return false;
		}

		// This must run before forcedDelay is raised. It checks already-delayed consumers against
		// the new delay and cuts back their delays where dependencies would be violated.
		_adjustDelays(op.inst, delay);				
		
		// If no error occurs, commit the "delay" action 
		op.inst.forcedDelay = op.inst.forcedDelay + delay;
		
		// Prepare "Delay" action for insertion into action history
		Action act = new Action();		
		act.actionType = ActionType.DELAY_TO_FIX_DATA_CLOBBERING;
		act.setDelay(delay);
		act.delayedInst = inst;
		act.var = v;

		// Store the action in history
		_actionHistory.add(act);
		_log.fine("Delayed production of " + v.getEntryName() + " by " + delay + " cycles.");
		
		return true;
	}
	
	private boolean _addStagingRegistersToShortenLifeTime(SchedulerOp prodOp) {
		// Nothing to do if no staging registers are required
		if (_computeReqNumOfStagingRegs(prodOp) < 1) {
			return false;
		}
		
		// Compute the total number of needed staging registers
		int stagingRegNum = _getStagingRegNum(prodOp);
		// stagingRegNum is nonzero only when prodOp is itself a staging op. The chain of the
		// original producer must then grow past that op's own position. Example: prodOp is stage 2
		// and needs 3 more registers, so the chain is extended to 5.
		int totalStagingRegs = _computeReqNumOfStagingRegs(prodOp) + stagingRegNum;
		
		// Create or extend the staging registers of the original producer
		SchedulerEdge[] outEdges = prodOp.outEdges.toArray(new SchedulerEdge[0]);
		SchedulerOp originalProdOp = _getStagedVarProd(prodOp);
		ArrayList stageInsts = _insertAssignments(originalProdOp, totalStagingRegs);
		_log.fine("There are " + stageInsts.size() + " staging registers for " + originalProdOp.target.getEntryName());
		
		int modTarget = _scheduler.getModuloTarget();
		
		// Cycle in which the value becomes available
		int vpt = 0;
		if (_isLiveIn(originalProdOp.target)) {
			// Only on the first staging of a live-in value: a type-4 edge from the first reader to
			// the first staging op orders the copy after the first read.
			if (stagingRegNum == 0) {
				SchedulerOp firstReadOp = _findFirstReadOp(originalProdOp);
				SchedulerEdge e = new SchedulerEdge();
				e.prod = firstReadOp;
				e.cons = ((SchedulerInstruction)stageInsts.get(0)).rootOp;
				e.maxIterDist = 0;
				e.minIniDist = 0;
				e.type = 4;
				firstReadOp.outEdges.add(e);
				e.cons.inEdges.add(e);
			}
			// For a live-in value, the value counts as available from its first read, not from a
			// production cycle.
			vpt = _findFirstReadOp(originalProdOp).ost;
		} else {
			// A produced value is available in the cycle after the producer completes.
			vpt = originalProdOp.oct + 1;
		}
		
		// Every read op of the clobbered value must be modified to read off the staging register
		// matching its distance from the production of the value.
		for (int i = 0; i < outEdges.length; i++) {
			if ((outEdges[i].type == 0 || outEdges[i].type == 9) 
					&& outEdges[i].maxIterDist == 0
					&& outEdges[i].cons != null
					&& !(_isLiveIn(originalProdOp.target) && _isClobberingItSelf() && (outEdges[i].cons.ost - (vpt % modTarget)) < modTarget)
					&& !(_isClobberingItSelf() && (outEdges[i].cons.ost - vpt) < modTarget)
					&& ((outEdges[i].cons.ost - vpt) != 0)
					) {
					// If the consumer writes the same variable, skip staging this edge the first time it is seen
					if (outEdges[i].cons.inst.rootOp.target!=null && outEdges[i].cons.inst.rootOp.target.getVar() == outEdges[i].value.getVar()
							&& !_dontStageFirstTime.contains(outEdges[i])) {
						_dontStageFirstTime.add(outEdges[i]);
						continue;
					}
					// Disconnect read edge
					prodOp.outEdges.remove(outEdges[i]);
					
					// Connect read edge to the staging register matching its distance (or the last one)
					int dist = outEdges[i].cons.ost - vpt;
					SchedulerOp prod;
					if (stageInsts.size() > dist) {
						prod = ((SchedulerInstruction)stageInsts.get(dist-1)).rootOp;
					} else {
						prod = ((SchedulerInstruction)stageInsts.get(stageInsts.size()-1)).rootOp;
					}					
					outEdges[i].prod = prod;
					prod.outEdges.add(outEdges[i]);

					outEdges[i].value = prod.target;
					// The minimum distance is recomputed because the producer of the edge is now a
					// register op rather than the original producer.
					outEdges[i].minIniDist = SchedulerDriver.computeMinIniDist(outEdges[i]);
					
					// Remove loop carried true data dependencies into the consumer
					List loopTdataEdgesToRemove = new LinkedList();
					List inEdgesToCons = outEdges[i].cons.inEdges;
					Iterator inEdgesToConsItr = inEdgesToCons.iterator();
					while (inEdgesToConsItr.hasNext()) {	
						SchedulerEdge e = (SchedulerEdge)inEdgesToConsItr.next();
						if ((e.type == 0 || e.type == 9) && (e.maxIterDist > 0)) {
							loopTdataEdgesToRemove.add(e);
						}
					}
					Iterator loopTdataEdgesToRemoveItr = loopTdataEdgesToRemove.iterator();
					while (loopTdataEdgesToRemoveItr.hasNext()) {
						SchedulerEdge e = (SchedulerEdge)loopTdataEdgesToRemoveItr.next();
						e.cons.inEdges.remove(e);
						e.prod.outEdges.remove(e);
					}

					// Rewiring may leave a delayed consumer too close to its new producer. This
					// reduces that consumer's forced delay until the distance fits.
					_adjustDelays(outEdges[i]);						
			}
		}
		
		// Prepare "STAGE" action for insertion into action history
		Action act = new Action();		
		act.actionType = ActionType.STAGE_TO_FIX_DATA_CLOBBERING;
		act.var = originalProdOp.target;
		act.stagingAssignments = (SchedulerInstruction[]) stageInsts.toArray(new SchedulerInstruction[0]);

		// Store the action in history		
		_actionHistory.add(act);
		
		return true;
	}
	
	/**
	 * Recurses until the edge's minIniDist is within the distance between producer and consumer
	 * plus the stage number, or until the consumer has no forced delay left.
	 */
	private void _adjustDelays(SchedulerEdge edge) {
		// The consumer could be set to null if it is a live out variable
		if (edge.cons == null) return;
			
		if (edge.cons.inst.forcedDelay < 1) return;
			
		// Find the original producer of the staged value
		SchedulerOp prodOp = _getStagedVarProd(edge.prod);
		// The edge must come from a staging op here. Otherwise the stage number below would be 0.
		if (prodOp==edge.prod) _log.upset("The producer of the edge must be a staged op");
			
		int delay = _getStagingRegNum(edge.prod);
			
		int prodOst;
		if (_isLiveIn(prodOp.target)) {
			// For a live-in value, the production cycle is taken as one cycle before its first
			// read.
			prodOst = _findFirstReadOp(prodOp).ost - 1;
		} else {
			prodOst = prodOp.ost;
		}
			
		if (edge.minIniDist >= (edge.cons.ost - prodOst) + delay) {
			return;
		}
			
		Action a = _actionHistory.lastActiveDelay(edge.cons.inst.rootOp);
		if (a==null) {
			// With no active delay recorded for the consumer, its forced delay is user-specified
			// and is dropped entirely.
			edge.cons.inst.forcedDelay = 0;
			_log.info("Removed user specified forced delay");
		} else {
			edge.cons.inst.forcedDelay = edge.cons.inst.forcedDelay - delay;
			a.setDelay(0);
			a.isUndone = true;
		}
			
		_log.fine("Reduced delay on production of " + edge.cons.inst.rootOp.target.getEntryName() + " to " + edge.cons.inst.forcedDelay);
			
		_adjustDelays(edge);
	}

	/**
	 * Repeats until no already-delayed consumer of inst conflicts with the given delay. Each pass
	 * zeroes or lowers the delays it finds.
	 */
	private void _adjustDelays(SchedulerInstruction inst, int delay) {
		List l = _checkDepedencyViolationsWithAlreadyDelayedOps(inst, delay);
		if (l.size()==0) return;
		Iterator instsToFixItr = l.iterator();
		while (instsToFixItr.hasNext()) {
			SchedulerInstruction i = (SchedulerInstruction)instsToFixItr.next();
			
			Action a = _actionHistory.lastActiveDelay(i.rootOp);
			if (a==null) {
				i.forcedDelay = 0;
				_log.info("Removed user specified forced delay");
			} else {
				i.forcedDelay = i.forcedDelay - delay;
				a.setDelay(0);
				a.isUndone = true;
			}
			
			_log.fine("Reduced delay on production of " + i.rootOp.target + " to " + i.forcedDelay);
		}
		
		_adjustDelays(inst, delay);
	}
	
	private List _checkDepedencyViolationsWithAlreadyDelayedOps(SchedulerInstruction inst, int delay) {
		Iterator itrOp = inst.ops.iterator();
		List insts = new LinkedList();
		while (itrOp.hasNext()) {
			SchedulerOp op = (SchedulerOp)itrOp.next();
			
			Iterator itrOutEdge = op.outEdges.iterator();

			while (itrOutEdge.hasNext()) {
				SchedulerEdge e = (SchedulerEdge)itrOutEdge.next();
				// Only same-iteration edges count here, excluding types 7 and 5. They must lead to
				// an op of another instruction that already carries a forced delay.
				if (e.cons!=null && e.type!=7 && e.type!=5 && e.maxIterDist==0
				&&_scheduler._isForeignOp(e.cons, inst)
				&& e.cons.inst.forcedDelay > 0
				&& _computeActualIniDist(e,delay) < (e.minIniDist + e.cons.inst.forcedDelay) 
				&& !insts.contains(e.cons.inst)) {
					insts.add(e.cons.inst);
				}
			}
		}
		return insts;
	}
	
	private int _computeActualIniDist(SchedulerEdge e, int delay) {
		if (e.cons==null) {
			_log.upset("Edge's Consumer is null (type " + e.type + ")", e.location);
		}
		if (e.prod==null) {
			_log.upset("Edge's Producer is null (type " + e.type + ")", e.location);
		}

		// The actual distance shrinks by the delay added to the producer. Example: the consumer
		// starts at 8, the producer at 3, and the delay is 2, giving 3.
		int actualIniDist = (e.cons.ost - e.prod.ost) - delay;

		return actualIniDist;
	}
	
	
	// Returns true if this operation is a staging operation
	private boolean _isStagingOp(SchedulerOp op) {
		if (_getStagingRegNum(op) == 0) {
			return false;
		}
		return true;
	}
	
	// This method returns the number associated with a staging op, or 0 if not a staging op
	private int _getStagingRegNum(SchedulerOp stagingOp) {
		Iterator prodOpItr = _prodOpToStagingInsts.keySet().iterator();
		while (prodOpItr.hasNext()) {
			List stagingInsts = (ArrayList)_prodOpToStagingInsts.get(prodOpItr.next());
			Iterator instItr = stagingInsts.iterator();
			while (instItr.hasNext()) {
				SchedulerInstruction inst = (SchedulerInstruction)instItr.next();
				if (inst.ops.size()!=1) {
					_log.upset("Staging Instruction must have only one operation");
				}
				if (inst.rootOp == stagingOp) {
					// Stage numbers are 1-based, so 0 can mean "not a staging op".
					return stagingInsts.indexOf(inst) + 1;
				}
			}
		}
		return 0;
	}
	
	private SchedulerOp _getStagedVarProd(SchedulerOp stagingOp) {
		Iterator prodOpItr = _prodOpToStagingInsts.keySet().iterator();
		while (prodOpItr.hasNext()) {
			SchedulerOp prodOp = (SchedulerOp)prodOpItr.next();
			List stagingInsts = (ArrayList)_prodOpToStagingInsts.get(prodOp);
			Iterator instItr = stagingInsts.iterator();
			while (instItr.hasNext()) {
				SchedulerInstruction inst = (SchedulerInstruction)instItr.next();
				if (inst.ops.size()!=1) {
					_log.upset("Staging Instruction must have only one operation");
				}
				if (inst.rootOp == stagingOp) {
					return prodOp;
				}
			}
		}
		// An op that is not a staging op is returned unchanged, as its own original producer.
		return stagingOp;
	}
	
	// Returns true if this operation is dependant on a staging operation
	private boolean _isDependentOnStagingOp(SchedulerInstruction inst) {
		Iterator itrOp = inst.ops.iterator();
		while (itrOp.hasNext()) {
			SchedulerOp op = (SchedulerOp)itrOp.next();
			Iterator itrInEdge = op.inEdges.iterator();
			while (itrInEdge.hasNext()) {
				SchedulerEdge e = (SchedulerEdge)itrInEdge.next();
				if (e.type!=7 && e.type!=5 && e.maxIterDist==0 && _isStagingOp(e.prod)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean _isDependentOnStagedOp(SchedulerInstruction inst) {
		Iterator itrOp = inst.ops.iterator();
		while (itrOp.hasNext()) {
			SchedulerOp op = (SchedulerOp)itrOp.next();
			Iterator itrInEdge = op.inEdges.iterator();
			while (itrInEdge.hasNext()) {
				SchedulerEdge e = (SchedulerEdge)itrInEdge.next();
				if (e.type!=7 && e.type!=5 && e.maxIterDist==0 && _prodOpToStagingInsts.containsKey(e.prod)) {
					return true;
				}
			}
		}
		return false;
	}
		
	private int _computeReqNumOfStagingRegs(SchedulerOp prodOfVar) {
		int reqNum = 0;
	
		// For a live in variable the lifetime starts at its first read
		if (_isLiveIn(prodOfVar.target)) {
			// A live-in value's lifetime runs from its first read to its last read.
			reqNum = _findLastReadTime(prodOfVar) - _findFirstReadTime(prodOfVar);
		} else {
			reqNum = _findLastReadTime(prodOfVar) - _findProductionTime(prodOfVar);
		}
		
		if (reqNum < 0 && !_isLiveOut(prodOfVar.target)) {
			_log.upset("Unexpected negative number");
		}
		
		// If this is data clobbering itself, only the part of the lifetime beyond the modulo target needs staging
		if (_isClobberingItSelf()) {
			// For self-clobbering, only the part of the lifetime at or beyond the modulo target
			// needs registers. Example: a lifetime of 10 with a target of 4 needs 10 - 4 + 1 = 7.
			reqNum = reqNum - _scheduler.getModuloTarget() + 1;
		} else if (_isLiveOut(prodOfVar.target)) {
				// A live-out value must survive until the end of the schedule. Example: with
				// length 12 and completion at 5, it needs 12 - 5 - 1 = 6.
				reqNum = (_scheduler.getSchedule().getScheduleLength()) - prodOfVar.oct - 1;
		}

		return reqNum;
	}
	
	private boolean _isLiveIn(SymbolTableSSAEntry v) {
		return _bb.liveInVar.contains(v);
	}
	
	private boolean _isLiveOut(SymbolTableSSAEntry v) {
		return _bb.liveOutVar.contains(v);
	}
	
	private boolean _isClobberingItSelf() {
		// Compares SSA entries by identity.
		return _scheduler.getClobberedVar()==_scheduler.getClobberingOp().target;
	}
	
	private int _findProductionTime(SchedulerOp prodOfVar) {
		// A zero-length op produces its value in its completion cycle, otherwise one cycle later
		return (prodOfVar.length==0) ? prodOfVar.oct:prodOfVar.oct+1;
	}
	
	private SchedulerOp _findFirstReadOp(SchedulerOp prodOfVar) {
		return (SchedulerOp)_findFirstRead(prodOfVar, true);
	}
	
	private Object _findFirstRead(SchedulerOp prodOfVar, boolean findOp) {
		// Find the earliest read op
		int timeOfFirstRead = 	_scheduler.getSchedule().getScheduleLength() + 1; // A value which is always greater than the actual value
		SchedulerOp firstReadOp = null;
		
		Iterator outEdgesItr = prodOfVar.outEdges.iterator();
		while (outEdgesItr.hasNext()) {
			SchedulerEdge e = (SchedulerEdge)outEdgesItr.next();
			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)
			&& e.cons.ost < timeOfFirstRead
			&& e.cons.ost >= 0) {
				timeOfFirstRead = e.cons.ost;
				firstReadOp = e.cons;
			}
		}
		
		Object obj;
		if (findOp) {
			obj = (Object)firstReadOp;
		} else {
			obj = new Integer(timeOfFirstRead);
		}
		
		return obj;
	}
	
	private int _findFirstReadTime(SchedulerOp prodOfVar) {
		return ((Integer)_findFirstRead(prodOfVar, false)).intValue();
	}
	
	
	private int _findLastReadTime(SchedulerOp prodOfVar) {
		// Find the latest read op
		int timeOfLastRead = 0;
		
		Iterator outEdgesItr = prodOfVar.outEdges.iterator();
		while (outEdgesItr.hasNext()) {
			SchedulerEdge e = (SchedulerEdge)outEdgesItr.next();
			if (_isEdgeTrueDataNotLoopCarriedWithConsumer(e)
			&& e.cons.ost > timeOfLastRead) {
				timeOfLastRead = e.cons.ost;
			}
		}	
		return timeOfLastRead;
	}
	
	private ArrayList _insertAssignments(SchedulerOp prodOp, int numStages) {
		SymbolTableVarEntry stagedVar = prodOp.target.getVar();	
		ArrayList stageStmts;
		if (_prodOpToStagingInsts.containsKey(prodOp)) {
			stageStmts = (ArrayList)_prodOpToStagingInsts.get(prodOp); 
			// An existing chain that is already long enough is reused unchanged.
			if (stageStmts.size() >= numStages) return stageStmts; // everything is set, no need to make any changes
		} else {
			stageStmts = new ArrayList();
			_prodOpToStagingInsts.put(prodOp, stageStmts);
		}
		
		int initialSize = stageStmts.size();
		
		// Create statements that assign to the staging variables, chained after the last existing one
		SchedulerInstruction insertAtInst = (initialSize>0)?(SchedulerInstruction)stageStmts.get(initialSize-1):prodOp.inst;

		for (int i=initialSize; i<numStages; i++) {
			//Insert an instruction immediately after this one
			SchedulerInstruction newInst = _newInstAfter(insertAtInst);			
			insertAtInst = newInst; // The next instruction will be inserted after this one
			
			//Create a new operation
			SchedulerOp newOp = new SchedulerOp();
			newInst.ops.add(newOp);
			newOp.inst = newInst;
			newOp.type = 0;
			newInst.rootOp = newOp;
			newOp.string = "=";
			
			//Create a new target
			String targetName = prodOp.target.getEntryName() + "_stage_" + (i+1);
			// A suffix "x" is appended until the name is unused in the staged variable's scope.
			while (stagedVar.getScope().lookupScope(targetName)!=null) {
				targetName = targetName + "x";
			}
			SymbolTableVarEntry target = new SymbolTableVarEntry(targetName, stagedVar.getVarType());
			target.setScope(stagedVar.getScope());
			target.setLocation(null);
			newOp.target = new SymbolTableSSAEntry(target);
			
			// Create a register FU to hold the staged value
			SymbolTableFUEntry fu = null;
			fu = _createFU("ALT_REG", null, _bb.node.getFunc().getModule());
			// The location is set to null just above, so no line suffix is ever added here.
			fu.setEntryName("fu_" + target.getEntryName() + fu.getEntryName() 
					+ (target.getLocation()==null||target.getLocation().line==-1?"":"_line" + target.getLocation().line));
			SymbolTableTypeEntry type = stagedVar.getVarType();
			if (type instanceof SymbolTableBasicTypeEntry) {
				BasicType bt = ((SymbolTableBasicTypeEntry)type).getBasicType();
				fu.getFU().findParameter("WIDTH").setValue(bt.getBitWidth());
			} else {
				fu.getFU().findParameter("WIDTH").setValue(prodOp.target.getFULocation().getFU().getOutputWidth());
			}
			target.setBoundFU(fu);
			newOp.targetLocation = target.getFULocation();
			
			//Bind the op to the register FU
			newOp.boundFU = fu;
			newOp.method = newOp.boundFU.getFU().findMethod(newOp.string);
			if (newOp.method==null) {
				_log.upset("No FU Method for Operation " + newOp.string
						+ " in FU " + newOp.boundFU.getFU().getTypeName(),
						newOp.location);
			}
			FUResource [] fur = newOp.method.findUsableResources();
			if (fur==null || fur.length==0) {
				_log.upset("No Resources for FU Method " + newOp.method.getMethodName()
						+ " in FU " + newOp.boundFU.getFU().getTypeName(),
						newOp.location);
			}
			newOp.availableResources = fur;
			newOp.boundResource = null;

			// The first usable resource defines the length and restart interval. It is also
			// registered in the caller's resource and location sets.
			FUMethodResource fuMR = newOp.method.getMethodResource(newOp.availableResources[0]);
			_rsrcSet.add(fur[0]);
			_locSet.add(target.getFULocation());
	
			newOp.length = fuMR.getLength();

			if (newOp.length<0) {
				String msg = "Operation length must not be negative";
				_log.upset(msg, newOp.location);
			}
			newOp.restartInterval = fuMR.getRestartInterval();
			if (newOp.restartInterval<0) {
				String msg = "Operation restart interval must not be negative";
				_log.upset(msg, newOp.location);
			}					
			// i always equals the current size here, so this appends.
			stageStmts.add(i, newInst);
		}
		
		// Create the edges
		for (int i=initialSize; i<numStages; i++) {
			SchedulerEdge e = new SchedulerEdge();						
			SchedulerOp cons = ((SchedulerInstruction)stageStmts.get(i)).rootOp;
			SchedulerOp prod;
			// The first new stage reads the producer. Each later stage reads the stage before it,
			// forming a chain.
			if (i==0) {
				prod = prodOp;
			} else {
				prod = ((SchedulerInstruction)stageStmts.get(i-1)).rootOp;
			}
			e.type = 0;
			e.prod = prod;
			e.cons = cons;
			e.value = prod.target;
			e.maxIterDist = 0;
			prod.outEdges.add(e);
			cons.inEdges.add(e);
			e.minIniDist = SchedulerDriver.computeMinIniDist(e);
		}
	
		return stageStmts;
	}
	
	
	private SchedulerInstruction _newInstAfter(SchedulerInstruction inst) {
		//Insert an instruction immediately after this one
		int n = _bb.instructions.indexOf(inst);
		if (n < 0) {
			throw new CuspInternalError("Statement not in node");
		}
		SchedulerInstruction thisInst = new SchedulerInstruction(_bb);
		// The new instruction is placed immediately after the given one.
		_bb.instructions.add(n+1, thisInst);
		
		return thisInst;
	}
	
	private SymbolTableFUEntry _createFU(String fuType, String fuName, ICdfgModule mod) {
		SymbolTable st = mod.getCdfg().getSymbolTable();
		FUTemplate fut = st.getFUList().findUnit(fuType);
		if (fut==null) {
			_log.upset("Could not find FU class named " + fuType);
		}
		// Create a new FU entry
		FunctionUnit fu = fut.instantiate();
		SymbolTableFUTypeEntry stfut = new SymbolTableFUTypeEntry(fu);
		// addType may return an already registered equal type, which is then used instead.
		stfut = (SymbolTableFUTypeEntry)st.addType(stfut);
		SymbolTableFUEntry stfu = new SymbolTableFUEntry(fu, stfut);
		if (fuName!=null) {
			stfu.setEntryName(fuName);			
		}
		st.getRootScope().findChildScope(mod.getName()).add(stfu);
		return stfu;
	}
	
	private SchedulerOp _findProducer(SymbolTableSSAEntry v) {
		Iterator instItr = _bb.instructions.iterator();
		while (instItr.hasNext()) {
			SchedulerInstruction inst = (SchedulerInstruction)instItr.next();
			Iterator opItr = inst.ops.iterator();
			while (opItr.hasNext()) {
				SchedulerOp op = (SchedulerOp)opItr.next();
				if (op.target==v) {
					return op;
				}
			}
		}
		return null;
	}
	
	private boolean _isOutSSALoopCarried(SymbolTableSSAEntry v) {
		Iterator itr = _bb.liveInVar.iterator();
		while (itr.hasNext()) {
			SymbolTableSSAEntry inVar = (SymbolTableSSAEntry)itr.next();
			// Compares by the underlying variable, so any SSA version of it that is live-in
			// counts.
			if (inVar.getVar()==v.getVar()) {
				return true;
			}
		}

		return false;
	}
	
	private void _updateLiveOut(ArrayList stagingInsts) {
		if (stagingInsts.size() == 0) return;
		SchedulerOp stagedOp = _getStagedVarProd(((SchedulerInstruction)stagingInsts.get(0)).rootOp);
		SchedulerOp lastStagingOp = ((SchedulerInstruction)stagingInsts.get(stagingInsts.size()-1)).rootOp;
		 
		if (_isLiveOut(stagedOp.target)) {
			if (_isOutSSALoopCarried(stagedOp.target)) {
				// Nothing needs to be done because the value is really live out based on semantics
				// and is not implicitly transferred to the next iteration
				return;
			}
			
			// Move the live-out edge to the last staging op
			Iterator outEdgesItr = stagedOp.outEdges.iterator();			
			SchedulerEdge liveOutEdge = null;
			
			while (outEdgesItr.hasNext()) {
				liveOutEdge = (SchedulerEdge)outEdgesItr.next();
				// The consumer of type 4 marks the live-out edge. Only the first one found is
				// moved, along with the live-out set entry.
				if (liveOutEdge.cons!=null && liveOutEdge.cons.type==4) {
					// We have found the appropriate live out edge
					// Now fix variables that assume this is the live out
					stagedOp.outEdges.remove(liveOutEdge);
					lastStagingOp.outEdges.add(liveOutEdge);
					liveOutEdge.prod = lastStagingOp;
					
					if (!_isLiveOut(stagedOp.target)) _log.upset("Live out var expected but not found");
					_bb.liveOutVar.remove(stagedOp.target);
					_bb.liveOutVar.add(lastStagingOp.target);
					
					// There will only be one
					return;
				}
			}
		} else {		
			// If there is one edge from a staging to a live out statement
			// move that live out edge to the new assignment value...
			List liveOutEdges = new LinkedList();
			Iterator stageInstsItr = stagingInsts.iterator();
			
			while (stageInstsItr.hasNext()) {
				SchedulerOp stagingOp = ((SchedulerInstruction)stageInstsItr.next()).rootOp;
				Iterator outEdgesItr = stagingOp.outEdges.iterator();
				
				SchedulerEdge liveOutEdge = null;
				while (outEdgesItr.hasNext()) {
					liveOutEdge = (SchedulerEdge)outEdgesItr.next();
					if (liveOutEdge.cons!=null && liveOutEdge.cons.type==4) {
						// We have found the appropriate live out edge
						liveOutEdges.add(liveOutEdge);
					}
				}
			}
			
			// No staging op feeds a live-out, so nothing needs to move.
			if (liveOutEdges.size()==0) return;
			if (liveOutEdges.size()>1) {
				_log.upset("Only one staging operation must have a live out edge");
			}
			
			// Now fix variables that assume this is the live out
			SchedulerEdge liveOutEdge = (SchedulerEdge)liveOutEdges.get(0);
			SchedulerOp prod = liveOutEdge.prod;
			prod.outEdges.remove(liveOutEdge);
			lastStagingOp.outEdges.add(liveOutEdge);
			liveOutEdge.prod = lastStagingOp;
			
			if (!_isLiveOut(prod.target)) _log.upset("Live out var expected but not found");
			_bb.liveOutVar.remove(prod.target);
			_bb.liveOutVar.add(lastStagingOp.target);
		}
	}
	
}
