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
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PostSchedulingRegisterInserter {
  
  /**
   * This class records variable life times. It provides fast searches by FU location
   * (mapping from FU location to a list of variables), by variable (mapping from variable to its
   * life time) and easy iteration through the variables placed in a FU location.
   */
  private static class VariableLifeTimes {
    
    // The following map maps an FU location to back to variables
    // that get placed in that location
    public HashMap<FULocation, List<CdfgVariable>> fuLocToVars;
    
    // The following map group variables with their life times
    public HashMap<CdfgVariable, LifeTime> varToLifeTime;
    
    // The following map groups the variables and the life times
    // of those variables to the operation that produces that
    // variable
    public HashMap<CdfgVariable, SchedulerOp> varToProd;
    
    public VariableLifeTimes() {
      fuLocToVars = new HashMap<FULocation, List<CdfgVariable>>();
      varToLifeTime = new HashMap<CdfgVariable, LifeTime>();
      varToProd = new HashMap<CdfgVariable, SchedulerOp>();
    }
    
    public Set<FULocation> getFULocations() {
      return fuLocToVars.keySet();
    }
    
    public boolean containsVariable(CdfgVariable v) {
      return varToLifeTime.containsKey(v);
    }
    
    public void addVariableLifeTime(CdfgVariable v, LifeTime lt, SchedulerOp prod) {
      varToLifeTime.put(v, lt);
      varToProd.put(v, prod);
      if (fuLocToVars.containsKey(v.getFULocation())) {
        fuLocToVars.get(v.getFULocation()).add(v);
      } else {
        List<CdfgVariable> varSet = new LinkedList<CdfgVariable>();
        varSet.add(v);
        fuLocToVars.put(v.getFULocation(), varSet);
      }
    }
    
    public Set<CdfgVariable> getVariables() {
      return varToLifeTime.keySet();
    }
    
    public List<CdfgVariable> getVariables(FULocation ful) {
      return fuLocToVars.get(ful);
    }
    
    public LifeTime getLifeTime(CdfgVariable v) {
      return varToLifeTime.get(v);
    }
    
    public SchedulerOp getProducer(CdfgVariable v) {
      return varToProd.get(v);
    }
    
    public void removeVariable(CdfgVariable v) {
      if (fuLocToVars.containsKey(v.getFULocation())) {
        fuLocToVars.get(v.getFULocation()).remove(v);
      }
      
      if (varToLifeTime.containsKey(v)) {
        varToLifeTime.remove(v);
      }
      
      if (varToProd.containsKey(v)) {
        varToProd.remove(v);
      }
    }
  }
  
  //
  // The following variables define the internal state of the scheduler
  //
  
  private VariableLifeTimes _linearLifeTimes;
  private ISchedule _schedule;
  private IResourceUsage _resUsage;
  private IVariableLife _varLife;
  private SchedulerBasicBlock _bb;
  private LinkedHashMap<StagedSocket, List<SchedulerOp>> _prodSocketToStagingOps;
  
  private CuspLogger _log = CuspLogger.getLogger();
  private static final boolean DBG = false;
  
  //
  //
  // The following methods define the interface of the post scheduler register insertion process
  //
  //
  
  /**
   * This method will insert registers as necessary during the post scheduler stage to ensure that
   * all the life time requirements are satisfied
   * 
   * @param sched
   *          the current schedule for all the operations in the basic block
   * @param resUse
   *          the resource usage table that does not account for the staging resources
   * @param mod
   *          the minimum modulo value the design must achieve in order to function
   * @param bb
   *          the basic block being scheduled
   * @return IVariableLife the new variable life time information
   */
  public IVariableLife fixConflictingLifeTimes(ISchedule sched, IResourceUsage resUse, int mod,
      SchedulerBasicBlock bb) {
    _schedule = sched;
    _resUsage = resUse;
    _varLife = new VariableLifeTable();
    _prodSocketToStagingOps = new LinkedHashMap<StagedSocket, List<SchedulerOp>>();
    _bb = bb;
    
    //
    // Register combinational operations
    //
    _registerSpecialOperations();
    
    //
    // Record life times of variables
    //
    _recordLinearLifeTimes(); // record the linear life times
    
    //
    // This call fixes linear life time overlapping problems
    //
    _fixConflictingLinearLifeTimes();
    
    //
    // Now that the linear life times are fixed, lets fix the mod life times
    //
    if (mod > 0) {
      // Mod fixing runs only after linear overlaps are fixed, because it depends on the updated
      // linear life times.
      _fixConflictingModLifeTimes(mod);
    }
    
    // Update the external variable life time record
    _updateExternalVariableLifeRecord();
    
    // Print a summary of register insertion
    printSummary(mod);
    
    return this._varLife;
  }
  
  /**
   * This method detects and removes overlapping variables, by inserting register-transfer
   * operations between overlapping producers. Overlapping operations are those that produce two
   * operations to be stored in the same FU-Location during two overlapping time ranges
   */
  private void _fixConflictingLinearLifeTimes() {
    LinkedList<FULocation> fuQueue = new LinkedList<FULocation>();
    
    for (FULocation ful : _linearLifeTimes.getFULocations()) {
      fuQueue.addLast(ful);
    }
    
    while (!fuQueue.isEmpty()) {
      FULocation ful = fuQueue.removeFirst();
      
      // Queue the variables stored in this FU Location
      LinkedList<CdfgVariable> varQueue = new LinkedList<CdfgVariable>();
      for (CdfgVariable v : _linearLifeTimes.getVariables(ful)) {
        varQueue.addLast(v);
      }
      
      // Fix the life times. For every pair of variables check if they are overlapping or not
      // Fix life time overlapping problems by inserting the necessary register-transfer
      // operations. Make sure to re-connect the edges.
      while (varQueue.size() > 1) {
        CdfgVariable varOne = varQueue.removeFirst();
        CdfgVariable varTwo = varQueue.getFirst();
        LifeTime ltOne = _linearLifeTimes.getLifeTime(varOne);
        LifeTime ltTwo = _linearLifeTimes.getLifeTime(varTwo);
        
        if (_isOverlapping(ltOne, ltTwo)) {
          // Now create a register assignment operation that captures the output of the producer
          // That operation will be only active between the two consumers
          SchedulerOp producer = _linearLifeTimes.getProducer(varOne);
          
          SchedulerOp assignment = _makeAssignment(_getStagedVarProd(producer, varOne),
              varOne.getType(), varOne.getEntryName()).rootOp;
          
          // Createing instructions, insert them in the basic block, and
          // register the staging ops
          if (_isLifeTimeWithInOneInstruction(producer, varOne)) {
            assignment.inst = producer.inst;
            assignment.inst.ops.add(assignment);
          } else {
            SchedulerUtils.insertAfter(assignment.inst, producer.inst);
          }
          // The register is written in the cycle just before varTwo starts to occupy the shared
          // location. For example overlapping life times [2,8] and [5,9] put the assignment at
          // cycle 4.
          int startT = _findOverlappingCycle(ltOne, ltTwo) - 1;
          int endT = startT;
          SchedulerUtils.updateSchedule(_schedule, assignment, startT, endT);
          
          // Re-connect the edges in the graph
          _reConnectEdges(producer, assignment, varOne);
          
          // Update the resource usage table
          SchedulerUtils.updateRUT(_resUsage, assignment, assignment.ost, false); // registers
                                                                                      // don't
                                                                                      // stall
          
          // Report a message if the overlapping variables are live out, and a conflict was
          // introduced. In other words, this is a case where varTwo is overwriting varOne before
          // the live out variable is fully read.
          if (_isLiveOut(varOne)) {
            _log.upset("Variable " + varTwo.getEntryName() + " is overwriting live out variable "
                + varOne.getEntryName() + ". Can't fix this at the moment.");
          }
          
          // Recompute the life time of the producing operation and the new assignment operation
          _updateLinearLifeTime(producer);
          _recordLinearLifeTime(assignment);
          
          // We need to handle this new location
          if (assignment.targetLocations.length != 1) {
            _log.upset("Expected a single target location but didn't get it");
          }
          
          // Note that we don't need to recheck varOne with the other variables, since we only
          // inserted a register that improves its status. But, we need to recheck the new
          // variable
          // with other variables stored in this location.
          fuQueue.addLast(assignment.targetLocations[0]);
        }
      }
    }
  }
  
  /**
   * This method registers the outputs of combinational operations, multiplications and memory
   * reads with register assignment operations, hence making them available for fixing life time
   * problems
   */
  private void _registerSpecialOperations() {
    _registerCombinationalOperations();
    _registerMultiplications();
    _registerMemoryReads();
  }
  
  /**
   * This method registers the outputs of combinational operations with register assignment
   * operations, hence making them available for fixing life time problems
   */
  private void _registerCombinationalOperations() {
    LinkedList<SchedulerInstruction> instQueue = new LinkedList<SchedulerInstruction>();
    for (SchedulerInstruction inst : _bb.instructions)
      instQueue.addLast(inst);
    for (SchedulerInstruction inst : instQueue) {
      LinkedList<SchedulerOp> opQueue = new LinkedList<SchedulerOp>();
      for (SchedulerOp op : inst.ops)
        opQueue.addLast(op);
      for (SchedulerOp op : opQueue) {
        // Check if op is combinational operation which has edges that do not
        // have time distances between the producer and consumer
        if (op.length != 0 || op.type == ICdfgOpStyle.LIVE)
          continue;
        
        // Check if this operation has at least one edge that where the
        // consumer does not immediately follow the producer
        boolean registerOutput = false;
        SchedulerEdge edge = null;
        for (SchedulerEdge outE : op.outEdges) {
          if (outE.maxIterDist == 0 && outE.isDataStyle()) {
            // A zero-length op whose consumer does not start in the producer's completion cycle
            // would have its result held by nothing, so it needs a register.
            if (outE.cons.ost != outE.prod.oct) {
              registerOutput = true;
              edge = outE; // arbitrary edge
              break;
            }
          }
        }
        
        // Now we need to register the output of this combinational operation
        if (registerOutput) {
          CdfgType varType = edge.prod.cOp.getMethod().getReturnType();
          String name = (edge.prod.targets.length > 0 ? edge.prod.targets[0].getEntryName() : edge.prod.cOp
              .getId()) + "_comb";
          
          SchedulerOp assignment = _makeAssignment(_getStagedVarProd(edge.prod, null), varType, name).rootOp;
          
          // Createing instructions, insert them in the basic block, and
          // register the staging ops
          if (edge.cons.inst != edge.prod.inst) {
            SchedulerUtils.insertAfter(assignment.inst, edge.prod.inst);
          } else {
            // New instruction will be replaced by the assigment op, because the next op
            // consumer is already in the same instruction
            assignment.inst = edge.cons.inst;
            assignment.inst.ops.add(assignment);
          }
          
          // The combinational register is issued in the producer's start cycle, since a
          // zero-length op completes in the same cycle.
          SchedulerUtils.updateSchedule(_schedule, assignment, edge.prod.ost, edge.prod.ost);
          
          // Re-connect the edges in the graph
          _reConnectEdges(edge.prod, assignment, edge.value);
          
          // Update the resource usage table
          SchedulerUtils.updateRUT(_resUsage, assignment, assignment.ost, false); // registers
                                                                                      // don't
                                                                                      // stall
        }
      }
    }
  }
  
  private void _registerMultiplications() {
    LinkedList<SchedulerInstruction> instQueue = new LinkedList<SchedulerInstruction>();
    for (SchedulerInstruction inst : _bb.instructions)
      instQueue.addLast(inst);
    for (SchedulerInstruction inst : instQueue) {
      LinkedList<SchedulerOp> opQueue = new LinkedList<SchedulerOp>();
      for (SchedulerOp op : inst.ops)
        opQueue.addLast(op);
      for (SchedulerOp op : opQueue) {
        // Look for multiplier blocks
        if (op.boundFU == null || !op.boundFU.getTypeName().equals("ALT_MULT")) {
          continue;
        }
        
        // Check if this operation has at least one edge that where the
        // consumer does not immediately follow the producer
        boolean registerOutput = false;
        SchedulerEdge edge = null;
        for (SchedulerEdge outE : op.outEdges) {
          // Like the other two registration passes, this one looks at data-style edges.
          if (outE.maxIterDist == 0 && outE.isDataStyle()) {
            if ((op.ost + op.length) != outE.cons.ost) {
              registerOutput = true;
              edge = outE; // arbitrary edge
              break;
            }
          }
        }
        
        // Now we need to register the output of this operation
        if (registerOutput) {
          // Get the type of the output var. This is needed to build the type of
          // the register assignment that we will insert
          CdfgType varType = (edge.value != null ? edge.value.getType() : edge.prod.cOp.getMethod()
              .getReturnType());
          
          SchedulerOp assignment = _makeAssignment(_getStagedVarProd(edge.prod, null), varType, "").rootOp;
          
          // Creating instructions, insert them in the basic block, and
          // register the staging ops
          if (edge.cons.inst != edge.prod.inst) {
            SchedulerUtils.insertAfter(assignment.inst, edge.prod.inst);
          } else {
            // New instruction will be replaced by the assigment op, because the next op
            // consumer is already in the same instruction
            assignment.inst = edge.cons.inst;
            assignment.inst.ops.add(assignment);
          }
          
          // Update the bookkeeping of the schedule
          // Position it at the time the producing operation's value becomes available
          int startT = (op.length == 0 ? op.oct : op.oct + 1);
          int endT = startT;
          SchedulerUtils.updateSchedule(_schedule, assignment, startT, endT);
          
          // Re-connect the edges in the graph
          _reConnectEdges(edge.prod, assignment, edge.value);
          
          // Update the resource usage table
          SchedulerUtils.updateRUT(_resUsage, assignment, assignment.ost, false); // registers
                                                                                      // don't
                                                                                      // stall
        }
      }
    }
  }
  
  /**
   * Registers the output of array read and scalar register file read operations whose consumers
   * don't start right when the read completes.
   */
  private void _registerMemoryReads() {
    LinkedList<SchedulerInstruction> instQueue = new LinkedList<SchedulerInstruction>();
    for (SchedulerInstruction inst : _bb.instructions)
      instQueue.addLast(inst);
    for (SchedulerInstruction inst : instQueue) {
      LinkedList<SchedulerOp> opQueue = new LinkedList<SchedulerOp>();
      for (SchedulerOp op : inst.ops)
        opQueue.addLast(op);
      for (SchedulerOp op : opQueue) {
        // Look for memory reads and scalar register reads
        if (op.boundFU == null || !op.boundFU.isMem()
            || !(CSYNTH.isArrayReadOp(op.string) || CSYNTH.isScalarRFReadOp(op.string))) {
          continue;
        }
        
        // Check if this operation has at least one data edge whose consumer does not start
        // right when this operation completes
        boolean registerOutput = false;
        SchedulerEdge edge = null;
        for (SchedulerEdge outE : op.outEdges) {
          if (outE.maxIterDist == 0 && outE.isDataStyle()) {
            if ((op.ost + op.length) != outE.cons.ost) {
              registerOutput = true;
              edge = outE; // arbitrary edge
              break;
            }
          }
        }
        
        // Now we need to register the output of this operation
        if (registerOutput) {
          // Get the type of the output var. This is needed to build the type of
          // the register assignment that we will insert
          CdfgType varType = (edge.value != null ? edge.value.getType() : edge.prod.cOp.getMethod()
              .getReturnType());
          
          SchedulerOp assignment = _makeAssignment(_getStagedVarProd(edge.prod, null), varType, "").rootOp;
          
          // Creating instructions, insert them in the basic block, and
          // register the staging ops
          if (edge.cons.inst != edge.prod.inst) {
            SchedulerUtils.insertAfter(assignment.inst, edge.prod.inst);
          } else {
            // New instruction will be replaced by the assigment op, because the next op
            // consumer is already in the same instruction
            assignment.inst = edge.cons.inst;
            assignment.inst.ops.add(assignment);
          }
          
          // Update the bookkeeping of the schedule
          // The register write takes place when the read value becomes available
          int startT = (op.length == 0 ? op.oct : op.oct + 1);
          int endT = startT;
          SchedulerUtils.updateSchedule(_schedule, assignment, startT, endT);
          
          // Re-connect the edges in the graph
          _reConnectEdges(edge.prod, assignment, null);
          
          // Update the resource usage table
          SchedulerUtils.updateRUT(_resUsage, assignment, assignment.ost, false); // registers
                                                                                      // don't
                                                                                      // stall
        }
      }
    }
  }
  
  /**
   * This method fixes modulo life time conflicts. It first fixes variables whose life time is
   * longer than the modulo value, and then fixes overlaps between different variables stored in
   * the same FU location, inserting registers as needed.
   * 
   * @param mod
   *          the minimum modulo value the design must achieve in order to function
   */
  private void _fixConflictingModLifeTimes(int mod) {
    if (mod < 1)
      return;
    
    _fixModSelfOverlaps(mod);
    _fixModOverlapsWithOthers(mod);
  }
  
  private void _fixModSelfOverlaps(int mod) {
    // Works at the FU-Location level, handling each one individually
    LinkedList<FULocation> fuQueue = new LinkedList<FULocation>();
    for (FULocation ful : _linearLifeTimes.getFULocations()) {
      fuQueue.addLast(ful);
    }
    
    while (!fuQueue.isEmpty()) {
      FULocation ful = fuQueue.removeFirst();
      
      // Build a queue for all the variables that are not live-in, and will then be affected by
      // register staging
      LinkedList<CdfgVariable> varQueue = new LinkedList<CdfgVariable>();
      for (CdfgVariable v : _linearLifeTimes.getVariables(ful)) {
        if (_isLiveIn(v))
          continue;
        varQueue.addLast(v);
      }
      
      // Work with each variable ..
      while (!varQueue.isEmpty()) {
        CdfgVariable varOne = varQueue.removeFirst();
        
        // Get the variable's life time.
        // Make a copy because we are going to change it
        LifeTime ltOld = _linearLifeTimes.getLifeTime(varOne);
        LifeTime lt = new LifeTime(ltOld.aliveFrom, ltOld.aliveTo);
        
        // Reduce the life times of live out variables
        if (_isLiveOut(varOne)) {
          int lastReadTime = _findLastReadTime(_linearLifeTimes.getProducer(varOne), false);
          // -1 means no same-iteration reader was found, so there is nothing to shorten.
          if (lastReadTime == -1)
            continue; // this variable is not read within the same iteration, so it is
                      // left as it is
          int oldAliveTo = lt.aliveTo;
          // Only same-iteration reads are counted for live-out variables when testing length
          // against mod, and lifeTime is shrunk by the same amount as aliveTo.
          lt.aliveTo = _findLastReadTime(_linearLifeTimes.getProducer(varOne), false);
          lt.lifeTime -= (oldAliveTo - lt.aliveTo);
          lt.validateLifeTime(); // just make sure we are actually doing the right thing
        }
        
        if (lt.lifeTime > mod) {
          SchedulerOp producer = _linearLifeTimes.getProducer(varOne);
          // How many registers do we need to insert
          int numStagingRegs = ((lt.lifeTime - 1) / mod);
          for (int n = 0; n < numStagingRegs; n++) {
            SchedulerOp assignment = _makeAssignment(_getStagedVarProd(producer, varOne),
                varOne.getType(), varOne.getEntryName()).rootOp;
            
            // Createing instructions, insert them in the basic block, and
            // register the staging ops
            if (_isLifeTimeWithInOneInstruction(producer, varOne)) {
              assignment.inst = producer.inst;
              assignment.inst.ops.add(assignment);
            } else {
              SchedulerUtils.insertAfter(assignment.inst, producer.inst);
            }
            // Update the bookkeeping of the schedule
            int varProdT = _computeVarProdTime(producer);
            // The register captures the value in the last cycle of the first mod window after
            // production. For example a value produced at cycle 4 with mod 3 is registered at
            // cycle 6.
            int startT = varProdT + mod - 1;
            int endT = startT;
            SchedulerUtils.updateSchedule(_schedule, assignment, startT, endT);
            
            // Re-connect the edges in the graph
            _reConnectEdges(producer, assignment, varOne);
            
            // Update resource usage table
            SchedulerUtils.updateRUT(_resUsage, assignment, startT, false); // assignments don't
                                                                                // stall
            
            // Recompute the life times - remove producer from the mapping and re-insert it
            // with the new life time
            _updateLinearLifeTime(producer);
            _recordLinearLifeTime(assignment);
            
            if (assignment.targetLocations.length != 1) {
              _log.upset("Expected a single target location but I didn't get it");
            }
            if (assignment.targets.length != 1) {
              _log.upset("Expected a single target but I didn't get it");
            }
            
            fuQueue.addLast(assignment.targetLocations[0]);
            _log.fine("Added location for " + assignment.targets[0]);
            
            // Now, propagate the same variable through any further staging
            producer = assignment;
            varOne = producer.targets[0];
          }
        }
      }
    }
  }
  
  private void _fixModOverlapsWithOthers(int mod) {
    //
    // Now we need to check the variable life times against each other
    // This needs to be done per FU Location
    //
    
    LinkedList<FULocation> fuQueue = new LinkedList<FULocation>();
    
    // Queue every FU location
    fuQueue = new LinkedList<FULocation>();
    for (FULocation ful : _linearLifeTimes.getFULocations()) {
      fuQueue.addLast(ful);
    }
    
    while (!fuQueue.isEmpty()) {
      FULocation ful = fuQueue.removeFirst();
      
      // Build the variable conflict record with mod time as the key
      HashMap<Integer, Set<CdfgVariable>> modVarConflictRecord = _buildModVarConflictRecord(ful,
          mod);
      
      List<Integer> timeSeq = new ArrayList<Integer>(modVarConflictRecord.keySet());
      Collections.sort(timeSeq);
      
      // Pick one variable during one mod cycle and reduce its life time
      for (int t : timeSeq) {
        // Keeps staging until at most one variable occupies this mod step. Each pass takes only
        // the first two conflicting variables and relies on the removals below to shrink the set;
        // if they remove nothing, the loop does not end.
        while (modVarConflictRecord.get(t).size() >= 2) {
          CdfgVariable[] conflictingVars = modVarConflictRecord.get(t).toArray(new CdfgVariable[0]);
          String msg = "Variables " + conflictingVars[0] + " and " + conflictingVars[1]
              + " are overlapping in mod time step " + t;
          
          // Find which variable is produced first in this clock cycle
          CdfgVariable firstVar = _findVarProducedFirstInModTime(conflictingVars[0],
              conflictingVars[1], t, mod);
          SchedulerOp producer = _linearLifeTimes.getProducer(firstVar);
          
          // Create an assignment operation for the first variable
          SchedulerOp assignment = _makeAssignment(_getStagedVarProd(producer, firstVar),
              firstVar.getType(), firstVar.getEntryName()).rootOp;
          
          //
          // If producer and user are on the same instruction, then chain assignment together.
          // Otherwise, insert a new instruction after the producer
          //
          if (_isLifeTimeWithInOneInstruction(producer, firstVar)) {
            assignment.inst = producer.inst;
            assignment.inst.ops.add(assignment);
          } else {
            SchedulerUtils.insertAfter(assignment.inst, producer.inst);
          }
          
          // Update the book keeping of the schedule
          int startT = _calculateCompletionTime(producer, false, 0);
          int endT = startT;
          SchedulerUtils.updateSchedule(_schedule, assignment, startT, endT);
          
          // Re-connect the edges in the graph
          _reConnectEdges(producer, assignment, firstVar);
          
          if (assignment.outEdges.size() == 0) {
            _log.upset("Assignment operation has no out going edges");
          }
          
          // Update the resource usage table
          SchedulerUtils.updateRUT(_resUsage, assignment, assignment.ost, false); // assignment
                                                                                      // doesn't
                                                                                      // stall
          
          // Update the periods of all the modified target variables
          _updateLinearLifeTime(producer);
          _recordLinearLifeTime(assignment);
          
          // We need to handle this new location
          if (assignment.targetLocations.length != 1) {
            _log.upset("Expected a single target location but I didn't get it");
          }
          fuQueue.addLast(assignment.targetLocations[0]);
          
          // Remove the new life time of the first variable from the vector
          for (int tt = (assignment.ost % mod) + 1; tt < mod; tt++) {
            if (!modVarConflictRecord.containsKey(tt))
              continue;
            if (modVarConflictRecord.get(tt).contains(firstVar))
              modVarConflictRecord.get(tt).remove(firstVar);
          }
          
          // Remove the shaded life time of the first variable from the vector
          for (int tt = 0; tt < (_computeVarProdTime(producer) % mod); tt++) {
            if (!modVarConflictRecord.containsKey(tt))
              continue;
            if (modVarConflictRecord.get(tt).contains(firstVar))
              modVarConflictRecord.get(tt).remove(firstVar);
          }
        }
      }
    }
  }
  
  private HashMap<Integer, Set<CdfgVariable>> _buildModVarConflictRecord(FULocation ful, int mod) {
    HashMap<Integer, Set<CdfgVariable>> modVarConflictRecord = new HashMap<Integer, Set<CdfgVariable>>();
    
    // Build a queue of the variables whose mod life times must be checked
    LinkedList<CdfgVariable> varQueue = new LinkedList<CdfgVariable>();
    for (CdfgVariable v : _linearLifeTimes.getVariables(ful)) {
      // Screen out variables that flow through unchanged
      if (_isFlowThroughVariable(v))
        continue;
      
      // Screen out same iteration live-out variables
      if (_isLiveOut(v) && !_isLoopCarriedLiveOut(v))
        continue;
      
      // Screen out loop carried live-in variables
      if (_isLiveIn(v) && _isLoopCarriedLiveIn(v))
        continue;
      
      // Self mod conflicts should have been handled before this method was invoked
      
      varQueue.addLast(v);
    }
    
    // Fill up the bins for this variable queue
    while (!varQueue.isEmpty()) {
      CdfgVariable v = varQueue.removeFirst();
      LifeTime lt = _linearLifeTimes.getLifeTime(v);
      LifeTime mlt = null;
      
      if (_isLiveIn(v) && _isLoopCarriedLiveIn(v)) {
        // The life time needs to start and end at mod time 0, with a lifetime of
        // mod
        mlt = new LifeTime(0, mod - 1, true, mod);
      } else if (_isLiveOut(v) && _isLoopCarriedLiveOut(v)) {
        // Find the last read time of the loop carried dependence
        SchedulerOp prod = _linearLifeTimes.getProducer(v);
        int linEndTimeSameIter = _findLastReadTime(prod, false);
        int linEndTimeloopCarried = _findLastReadTime(prod, true);
        
        // Since now we have two last read times in the same basic block for loop carried live-out
        // variables, we need to pick one last read time
        
        int linEndTime = 0;
        if (linEndTimeSameIter == -1) {
          linEndTime = linEndTimeloopCarried;
        } else if (linEndTimeloopCarried == -1) {
          linEndTime = linEndTimeSameIter;
        } else if (((lt.getStartTime() % mod) >= (linEndTimeSameIter % mod))
            && ((lt.getStartTime() % mod) < (linEndTimeloopCarried % mod))) {
          // In this case, the loop carried edge is a back-edge
          linEndTime = linEndTimeSameIter;
        } else if (((lt.getStartTime() % mod) < (linEndTimeSameIter % mod))
            && ((lt.getStartTime() % mod) >= (linEndTimeloopCarried % mod))) {
          // In this case, the same-iteration edge is the back-edge, and loop carried edge is the
          // end-edge
          linEndTime = linEndTimeloopCarried;
        } else {
          // In this case, we have an intermediate end time
          if ((linEndTimeSameIter % mod) > (linEndTimeloopCarried % mod)) {
            linEndTime = linEndTimeSameIter;
          } else {
            linEndTime = linEndTimeloopCarried;
          }
        }
        
        if (linEndTime == -1)
          _log.upset("Couldn't find any read for the loop carried variable");
        
        // The life time starts at mod time t and finishes at the last read time
        mlt = new LifeTime((lt.getStartTime() % mod), (linEndTime % mod), true, mod);
      } else {
        if (_isLiveIn(v) || _isLiveOut(v)) {
          _log.upset("Expected a same iteration variable, but got a live-in or live-out variable");
        }
        // The life time starts and ends at the mod times of its linear life time
        mlt = new LifeTime((lt.getStartTime() % mod), (lt.getEndTime() % mod), true, mod);
      }
      
      List<Integer> modTimeSteps = new ArrayList<Integer>(mlt.lifeTime);
      
      // crunch the steps
      if (mlt.getEndTime() >= mlt.getStartTime()) {
        for (int t = mlt.getStartTime(); t <= mlt.getEndTime(); t++) {
          modTimeSteps.add(t);
        }
      } else {
        // A wrapped mod life time (end before start) covers 0..end and start..mod-1. For example
        // start 3, end 1 with mod 4 gives steps 0, 1, 3.
        for (int t = 0; t <= mlt.getEndTime(); t++) {
          modTimeSteps.add(t);
        }
        for (int t = mlt.getStartTime(); t < mod; t++) {
          modTimeSteps.add(t);
        }
      }
      
      // Now, handle each mod time step
      for (Integer t : modTimeSteps) {
        if (modVarConflictRecord.containsKey(t)) {
          modVarConflictRecord.get(t).add(v);
        } else {
          Set<CdfgVariable> varSet = new HashSet<CdfgVariable>();
          varSet.add(v);
          modVarConflictRecord.put(t, varSet);
        }
      }
    }
    
    return modVarConflictRecord;
  }
  
  private void _updateExternalVariableLifeRecord() {
    SchedulerUtils.updateVLT(_varLife, _schedule);
  }
  
  //
  //
  // The following methods are used to collect infromation about the life times from external
  // information
  //
  //
  
  private void _recordLinearLifeTimes() {
    _linearLifeTimes = new VariableLifeTimes();
    
    for (int t = 0; t < _schedule.getScheduleLength(); t++) {
      for (SchedulerOp op : _schedule.getIssuedOps(t)) {
        // record variables that are produced by the op
        _recordLinearLifeTime(op);
      }
    }
  }
  
  private void _updateLinearLifeTime(SchedulerOp op) {
    // Delete all targets
    for (CdfgVariable target : op.targets) {
      _linearLifeTimes.removeVariable(target);
    }
    
    // Now re-add them
    _recordLinearLifeTime(op);
  }
  
  private void _recordLinearLifeTime(SchedulerOp op) {
    if (op.targets.length == 0 || op.targetLocations.length == 0)
      return;
    if (op.targets.length != op.targetLocations.length) {
      _log.upset("Number of targets and target locations don't match");
    }
    // READ and VALUE ops produce live-in values, which get no linear life time.
    if (op.type == ICdfgOpStyle.READ || op.type == ICdfgOpStyle.VALUE)
      return; // skip live in ops
    int latestReadTime = -1;
    
    for (CdfgVariable target : op.targets) {
      if (target == null)
        continue;
      
      // initialize latest read time for this variable
      latestReadTime = -1;
      
      // Compute the last use of the value produced by the producing op
      for (SchedulerEdge outEdge : op.outEdges) {
        if (_isLifeTimeEdge(outEdge)) {
          if (outEdge.cons == null)
            continue;
          
          if (outEdge.value == null) {
            _log.upset("Data flow edges must have a value on them");
          }
          
          // The life time ends at the latest consumer start cycle among zero-distance data edges
          // carrying this target.
          if (outEdge.value == target && latestReadTime < outEdge.cons.ost) {
            latestReadTime = outEdge.cons.ost;
          }
        } else if (outEdge.cons != null && outEdge.cons.type == ICdfgOpStyle.END) {
          if (outEdge.value == null) {
            _log.upset("Edge going to end op must have a value");
          }
          if (outEdge.value == target) {
            // A value read by the END op is kept alive through the whole schedule length.
            latestReadTime = _schedule.getScheduleLength();
            break;
          }
        }
      }
      
      // Variables with no same-iteration reader are never recorded, so they take no part in
      // conflict checks.
      if (latestReadTime >= 0) {
        _linearLifeTimes
            .addVariableLifeTime(target, new LifeTime(_computeVarProdTime(op), latestReadTime), op);
      }
    }
  }
  
  //
  //
  // The following methods are modulo life time related helper methods
  //
  //
  
  private int _computeVarProdTime(SchedulerOp op) {
    // The cycle from which the op's result is stored: oct for zero-length ops, oct + 1 otherwise.
    return (op.length == 0 ? op.oct : op.oct + 1);
  }
  
  private boolean _isOverlapping(LifeTime ltOne, LifeTime ltTwo) {
    if (ltOne.aliveTo >= ltTwo.aliveFrom && ltTwo.aliveTo >= ltOne.aliveFrom)
      return true;
    return false;
  }
  
  private int _findOverlappingCycle(LifeTime ltOne, LifeTime ltTwo) {
    if (_isOverlapping(ltOne, ltTwo)) {
      if (ltOne.aliveFrom < ltTwo.aliveFrom) {
        return ltTwo.aliveFrom;
      } else {
        return ltOne.aliveFrom;
      }
    }
    _log.upset("Couldn't find overlapping cycle");
    return -1; // couldn't find any overlapping time
  }
  
  private CdfgVariable _findVarProducedFirstInModTime(CdfgVariable varOne, CdfgVariable varTwo,
      int conflictTime, int mod) {
    LifeTime ltOne = _linearLifeTimes.getLifeTime(varOne);
    LifeTime ltTwo = _linearLifeTimes.getLifeTime(varTwo);
    
    // A variable whose production lands on the conflict step is the newcomer, so the other
    // variable, already live, is the one to move into a register.
    if (conflictTime == ltOne.getStartTime() % mod)
      return varTwo;
    if (conflictTime == ltTwo.getStartTime() % mod)
      return varOne;
    
    // Conflict must be a linear difference. Their original overlap was already fixed
    if (ltOne.aliveFrom % mod > ltTwo.aliveFrom % mod) {
      return varTwo;
    } else {
      return varOne;
    }
  }
  
  private boolean _isLifeTimeWithInOneInstruction(SchedulerOp prod, CdfgVariable var) {
    boolean intraInstLifeTime = false;
    
    // Find the edge from prod to cons that contains the target var
    // Make sure that this edge goes to an operation in the same instruction
    for (SchedulerEdge e : prod.outEdges) {
      if (_isLifeTimeEdge(e) && e.value == var) {
        // The flag is set by any matching edge, and one that leaves the instruction ends the
        // loop with false.
        intraInstLifeTime = true;
        if (e.prod.inst != e.cons.inst) {
          intraInstLifeTime = false;
          break;
        }
      }
    }
    
    return intraInstLifeTime;
  }
  
  //
  //
  // The following helper methods let us using the information in a queriable way
  //
  //
  
  private boolean _isLiveIn(CdfgVariable v) {
    return _bb.liveInVar.contains(v);
  }
  
  private boolean _isFlowThroughVariable(CdfgVariable v) {
    return (_bb.liveInVar.contains(v) && _bb.liveOutVar.contains(v));
  }
  
  private boolean _isLoopCarriedLiveIn(CdfgVariable v) {
    if (!_bb.liveInVar.contains(v))
      return false;
    
    SchedulerOp prod = _linearLifeTimes.getProducer(v);
    
    // A live-in is loop carried when its producer takes in a value that is also live out.
    for (SchedulerEdge e : prod.inEdges) {
      if (_bb.liveOutVar.contains(e.value))
        return true;
    }
    
    return false;
  }
  
  private boolean _isLiveOut(CdfgVariable v) {
    return _bb.liveOutVar.contains(v);
  }
  
  private boolean _isLoopCarriedLiveOut(CdfgVariable v) {
    // A live-out is loop carried when it feeds a LIVE op in the block's first instruction.
    if (!_bb.liveOutVar.contains(v))
      return false;
    SchedulerInstruction startInst = _bb.instructions.get(0);
    
    for (SchedulerOp op : startInst.ops) {
      if (op.type == ICdfgOpStyle.LIVE && op.inEdges.size() != 0) {
        for (SchedulerEdge ie : op.inEdges) {
          if (ie.value == v)
            return true;
        }
      }
    }
    
    return false;
  }
  
  private int _findLastReadTime(SchedulerOp op, boolean loopCarried) {
    int lastReadTime = -1;
    
    for (SchedulerEdge e : op.outEdges) {
      if ((loopCarried && e.maxIterDist == 1) || (!loopCarried && e.maxIterDist == 0)) {
        // Make sure that we are only considering data flow edges
        if (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER) {
          if (lastReadTime < e.cons.ost) {
            lastReadTime = e.cons.ost;
          }
        }
      }
    }
    
    return lastReadTime;
  }
  
  //
  //
  // The following methods builds the structures that we need to copy information around from this
  // operation (bind a new op, instruction, create a variable and assign it to that operation, etc
  // .)
  //
  //
  
  private SchedulerInstruction _makeAssignment(StagedSocket prodSocket, CdfgType varType,
      String varName) {
    SchedulerOp prodOp = prodSocket.op;
    SchedulerInstruction insertAtInst = prodOp.inst;
    SchedulerBasicBlock bb = insertAtInst.block;
    //
    // Create an assignment statement
    //
    
    // Create the instruction and the root assignment operation
    SchedulerInstruction newInst = new SchedulerInstruction(bb); // new instruction
    SchedulerOp newOp = new SchedulerOp("="); // newly inserted instruction
    newInst.ops.add(newOp);
    newOp.inst = newInst;
    newOp.type = ICdfgOpStyle.LOAD;
    newInst.rootOp = newOp;
    newOp.offset = 0;
    
    // Initialize the target of the assignment to the new var
    // The target will be given to the first target of the register
    CdfgVariable target = new CdfgVariable(varName, varType);
    
    // Since we are using the location of the target to identify the fu, make sure
    // that this location is not on the same location as before
    target.setLocation(null); // don't use anything from the original op
    
    // Bind the target to a newly created register
    FunctionUnit fu = null;
    fu = SchedulerUtils.createFU("ALT_REG", null, bb.node.getFunc().getModule());
    fu.setEntryName(target.getEntryName()
        + fu.getEntryName()
        + ((target.getLocation() != null && target.getLocation().line != -1) ? "_line"
            + target.getLocation().line : "")); // give the fu the variable's name
    
    // The register width is the basic type's bit width when the type has one; otherwise it is the
    // producer method's hardware output width.
    if (varType instanceof BasicType && varType != BasicType.VOID) {
      BasicType bt = (BasicType) varType;
      fu.findParameter("WIDTH").setValue(bt.getBitWidth());
    } else {
      fu.findParameter("WIDTH").setValue(prodOp.method.getHardwareOutputWidth());
    }
    target.setBoundFU(fu);
    
    // Bind the new LOAD operation to the assignment statement - copy all the necessary parameters
    // and give it the new target. This assignment statement will become the home for the target
    // variable.
    newOp.targets = new CdfgVariable[1];
    // The op's target is a copy of the bound variable, and its FU location decides which storage
    // list the variable joins.
    newOp.targets[0] = new CdfgVariable(target);
    newOp.targetLocations = new FULocation[1];
    newOp.targetLocations[0] = target.getFULocation();
    newOp.boundFU = fu;
    newOp.method = newOp.boundFU.findMethod(newOp.string);
    if (newOp.method == null)
      _log.upset("No FU Method for Operation " + newOp.string + " in FU "
          + newOp.boundFU.getTypeName(), newOp.location);
    
    FUResource fur[] = newOp.method.findUsableResources();
    if (fur == null || fur.length == 0)
      _log.upset("No Resources for FU Method " + newOp.method.getMethodName() + " in FU "
          + newOp.boundFU.getTypeName(), newOp.location);
    newOp.availableResources = fur;
    // The register uses its first usable resource, and its length and restart interval are taken
    // from that resource.
    newOp.boundResource = newOp.availableResources[0];
    FUMethodResource fuMR = newOp.method.getMethodResource(newOp.availableResources[0]);
    newOp.length = fuMR.getLength();
    if (newOp.length < 0) {
      String msg = "Operation length must not be negative";
      _log.upset(msg, newOp.location);
    }
    newOp.restartInterval = fuMR.getRestartInterval();
    if (newOp.restartInterval < 0) {
      String msg = "Operation restart interval must not be negative";
      _log.upset(msg, newOp.location);
    }
    
    // The following mapping keeps track of all the staging operations inserted
    // for every staged producer socket
    if (_prodSocketToStagingOps.containsKey(prodSocket)) {
      _prodSocketToStagingOps.get(prodSocket).add(newInst.rootOp);
    } else {
      List<SchedulerOp> stageOps = new ArrayList<SchedulerOp>();
      stageOps.add(newInst.rootOp);
      _prodSocketToStagingOps.put(prodSocket, stageOps);
    }
    
    return newInst;
  }
  
  private int _calculateCompletionTime(SchedulerOp op, boolean addMod, int mod) {
    int completionTime = -1;
    
    // For non-LIVE ops the result is oct + 1, or oct + mod when addMod is set. For LIVE ops it is
    // the production time of the live-out variable feeding the op. If none is found the result
    // stays -1.
    if (op.type != ICdfgOpStyle.LIVE) { // if op isn't a phi
      completionTime = op.oct + (addMod ? mod : 1);
    } else {
      for (SchedulerEdge e : op.inEdges) {
        if (_isLiveOut(e.value)) {
          // The producer is the actual producer of the live out
          SchedulerOp prod = _linearLifeTimes.getProducer(e.value);
          completionTime = _computeVarProdTime(prod);
        }
      }
    }
    
    if (completionTime < 0)
      _log.upset("Calculated a negative operation completion time");
    
    return completionTime;
  }
  
  private boolean _isPhiOp(SchedulerOp op) {
    // A phi is a LIVE op with more than one incoming edge.
    return op.type == ICdfgOpStyle.LIVE && op.inEdges.size() > 1;
  }
  
  //
  //
  // The following methods contains helper methods for re-connecting the edges of graph of operations
  // in a modulo scheduled instructions
  //
  //
  
  /**
   * Move variables from fromOp to toOp, but moves only the intra iteration ones
   * 
   * @param fromOp
   * @param toOp
   * @param stagedVar
   */
  private void _reConnectEdges(SchedulerOp fromOp, SchedulerOp toOp, CdfgVariable stagedVar) {
    // Make sure that this is not a scalar register file write operation
    if (fromOp.boundFU != null && fromOp.boundFU.isMem() && CSYNTH.isScalarRFWriteOp(fromOp.string)) {
      _log.upset("Life times of variables produced by scalar register file writes cannot be reduced at the moment");
    }
    
    // Check if we have a phi operation
    if (_bb.loop != null && _isPhiOp(fromOp)) {
      // Move loop carried edges to the assignment op
      for (SchedulerEdge oe : fromOp.outEdges) {
        // Ignore START live-ins
        if (oe.cons.type == ICdfgOpStyle.START)
          continue;
        
        // Find the loop carried edge
        SchedulerEdge loopCarriedEdge = null;
        for (SchedulerEdge ie : oe.cons.inEdges) {
          if (ie.maxIterDist != 1)
            continue;
          
          if (fromOp.targets.length != 1) {
            _log.upset("Live op must have a single target");
          }
          
          if (fromOp.targets[0] == ie.value) {
            loopCarriedEdge = ie;
            break;
          }
        }
        if (loopCarriedEdge == null) {
          _log.upset("Must move loop carried edge but couldn't");
        }
        
        // This is only reached without a null loopCarriedEdge if the upset call above stops
        // execution.
        loopCarriedEdge.cons.inEdges.remove(loopCarriedEdge);
        loopCarriedEdge.cons = toOp;
        toOp.inEdges.add(loopCarriedEdge);
      }
    }
    
    // Now move the intra-iteration edges
    Iterator<SchedulerEdge> itr = fromOp.outEdges.iterator();
    while (itr.hasNext()) {
      SchedulerEdge outEdge = itr.next();
      if (_isLifeTimeEdge(outEdge)
          && (stagedVar == null || outEdge.value == stagedVar)
          && outEdge.cons.ost - _computeVarProdTime(toOp) >= 0) {
        
        if (outEdge.type == ICdfgEdgeKind.DFA_HELPER
            || SchedulerUtils.isDFAEquivalentEdge(outEdge)) {
          _log.upset("Cannot fix DFA_HELPER or equivalent edge");
        }
        
        // We now fix the edge to take toOp as the producer instead of fromOp
        outEdge.prod = toOp;
        itr.remove(); // removes from fromOp's list of out edges
        outEdge.prod.outEdges.add(outEdge); // now add to toOp's list of out edges
        if (outEdge.prod.targets.length != 1) {
          _log.upset("Assignment operation must have a single target");
        }
        // Moved edges now carry the register's own target variable, so readers consume the staged
        // copy.
        outEdge.value = outEdge.prod.targets[0];
        
        // make sure that the minimum initiation distance is now computed again
        outEdge.minIniDist = SchedulerDriver.computeMinIniDist(outEdge);
      }
    }
    
    // Create an edge between fromOp and toOp
    SchedulerEdge e = new SchedulerEdge();
    e.prod = fromOp;
    e.cons = toOp;
    e.maxIterDist = 0;
    e.type = ICdfgEdgeKind.TDATA;
    e.prod.outEdges.add(e);
    e.cons.inEdges.add(e);
    e.value = stagedVar;
    
    e.minIniDist = SchedulerDriver.computeMinIniDist(e);
  }
  
  private boolean _isLifeTimeEdge(SchedulerEdge e) {
    return (e.maxIterDist == 0) && (e.isDataStyle() || e.type == ICdfgEdgeKind.DFA_HELPER);
  }
  
  /**
   * Looks up the original producer socket that a staging op was made for, so repeated staging of
   * the same value (op -> reg1 -> reg2) is grouped under one key and counted together in the
   * summary. Only when stagingOp is not itself a staging op is a new socket made from (stagingOp,
   * var); var may be null for combinational, multiplier and memory-read registers.
   */
  private StagedSocket _getStagedVarProd(SchedulerOp stagingOp, CdfgVariable var) {
    for (StagedSocket stageKey : _prodSocketToStagingOps.keySet()) {
      for (SchedulerOp op : _prodSocketToStagingOps.get(stageKey)) {
        if (op == stagingOp)
          return stageKey;
      }
    }
    return new StagedSocket(stagingOp, var);
  }
  
  //
  //
  // The following methods are used to debugging
  //
  //
  
  private void printSummary(int mod) {
    if (_prodSocketToStagingOps.size() > 0) {
      _log.info("The following registers were inserted to achieve "
          + (mod > 0 ? "the specified modulo target of " + mod : "scheduling constraints"));
      int totalBits = 0;
      for (StagedSocket key : _prodSocketToStagingOps.keySet()) {
        CdfgVariable target = key.getTarget();
        List<SchedulerOp> insts = _prodSocketToStagingOps.get(key);
        int numReg = insts.size();
        // Every op in a group is an ALT_REG register, so the first op's WIDTH is used for all of
        // them.
        int width = insts.get(0).boundFU.findParameter("WIDTH").getValue();
        _log.info("    Inserted "
            + numReg
            + " staging registers for "
            + (target == null ? "combinational operation" : (target.getEntryName() == null ? "null"
                : target.getEntryName())) + " (" + width + " x " + numReg + " = " + (width * numReg)
            + " bits)");
        totalBits += (width * numReg);
      }
      _log.info("        Total of " + totalBits + " bits");
    }
  }
  
  private void printVarLifeTimes() {
    _log.info("Variable Life Times");
    for (FULocation ful : _linearLifeTimes.getFULocations()) {
      _log.info("   Storage location " + ful.getFU().getEntryName());
      for (CdfgVariable v : _linearLifeTimes.getVariables(ful)) {
        LifeTime lt = _linearLifeTimes.getLifeTime(v);
        SchedulerOp prod = _linearLifeTimes.getProducer(v);
        String loc = "";
        if (prod.location != null) {
          loc = " (" + prod.location.line + "," + prod.location.column + ") ";
        }
        _log.info("     " + v.getEntryName() + loc + " from " + lt.aliveFrom + " to " + lt.aliveTo);
      }
    }
  }
  
  private void printModLifeTable(FULocation ful, HashMap<Integer, Set<CdfgVariable>> modLifeTimes) {
    _log.info("Mod Life Times");
    _log.info("   Storage location " + ful.getFU().getEntryName());
    for (Integer i : modLifeTimes.keySet()) {
      _log.info("      Mod time " + i);
      for (CdfgVariable v : modLifeTimes.get(i)) {
        _log.info("        " + v.getEntryName());
      }
    }
  }
}
