package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class SchedulerInstruction represents a group of scheduler ops belonging
 * to one statement of a basic block.
 */
public class SchedulerInstruction 
{
  public  List<SchedulerOp> ops;
  public  SchedulerOp       rootOp;
  public  ICdfgStmt         stmt;
  public  int               forcedDelay = 0;
  public  SchedulerBasicBlock block;
  public  String            id;

  public SchedulerInstruction(SchedulerBasicBlock bb)
  {
    block = bb;
    ops   = new ArrayList<SchedulerOp>();
    id    = "";
  }

  public SchedulerInstruction(SchedulerBasicBlock bb, ICdfgStmt theStmt)
  {
    this(bb);
    stmt = theStmt;
  }
  
  // Return ops in inverse topological order by trying to traverse 
  // all inputs from the rootOp.  Ops not reached from rootOp keep
  // depth -1 and come last.
  public SchedulerOp[] getOpsInOrder()
  {
    // Every op starts at depth -1, so ops not reached from rootOp sort after all reached ones.
    Map<SchedulerOp, _OpD> opToOpD = new HashMap<SchedulerOp, _OpD>();
    
    // Initialize all ops to depth -1
    for (SchedulerOp op: ops)
      opToOpD.put(op, new _OpD(op));
    
    // Traverse inputs from rootOp to set depth of other ops
    _topoAdd(rootOp, 0, ops, opToOpD);
    
    // Sort the ops by depth, deepest first
    _OpD[] entries = opToOpD.values().toArray(new _OpD[opToOpD.size()]);
    Arrays.sort(entries, new Comparator<_OpD>()
                     {
                       @Override
                       public int compare(_OpD arg0, _OpD arg1)
                       {
                         // Descending depth: producers come before their consumers, with rootOp,
                         // at depth 0, last among the reached ones.
                         final int diff = arg0.depth - arg1.depth;
                         return diff > 0 ? -1 : diff == 0 ? 0 : 1;
                       }
                     });
    SchedulerOp[] ops = new SchedulerOp[entries.length];
    for (int i = 0; i < entries.length; ++i)
      ops[i] = entries[i].op;
    
    return ops;
  }
  
  private void _topoAdd(SchedulerOp opToAdd,
                        int depth,
                        List<SchedulerOp> allOps,
                        Map<SchedulerOp, _OpD> opToOpD)
  {
    // Base case 1: null-op passed
    if (opToAdd == null)
      return;
    
    // Base case 2: don't add ops outside the current instruction
    if (!allOps.contains(opToAdd))
      return;
    
    // Base case 3: the op already has an equal or greater depth
    _OpD record = opToOpD.get(opToAdd);
    // Taking the greatest depth over all paths keeps an op shared by several consumers before all
    // of them, and stops the walk from repeating on paths it has already covered at equal or
    // greater depth.
    if (record.depth >= depth)
      return;
    
    // Set the current op's depth from the current tree position
    record.depth = depth;
    
    // Traverse the op's inputs from the same iteration, and add their
    // producers deeper in the tree
    ++depth;
    // Only same-iteration inputs are followed, so loop-carried edges do not create cycles.
    for (SchedulerEdge edge : opToAdd.inEdges)
      if (edge.maxIterDist == 0)
        _topoAdd(edge.prod, depth, allOps, opToOpD);
  }
  
  private static class _OpD
  {
    public int depth;
    public SchedulerOp op;
    
    public _OpD(SchedulerOp op)
    {
      super();
      this.op = op;
      depth = -1;
    }
  }
}
