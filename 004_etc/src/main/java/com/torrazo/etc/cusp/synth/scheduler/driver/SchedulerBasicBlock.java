/*
 * Holds one basic block's data for the scheduler in public fields set by other code: its CFG node,
 * loop, label, links to other blocks, live-in and live-out variables, latency and instructions.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SchedulerBasicBlock 
{
  public ICfgNode           node;
  public ICdfgLoop          loop;
  public String             blockLabel;
  public SchedulerBasicBlock targetTrue;
  public SchedulerBasicBlock targetAlways;
  public Map<Integer, SchedulerBasicBlock> targetIndirect;
  public List<CdfgVariable> liveOutVar;
  public List<CdfgVariable> liveInVar;
  public int                pcLatency;
  public List<SchedulerInstruction> instructions;

  /**
   * Only the instruction list and both live-variable lists start empty; the loop, label and all
   * block links stay null and pcLatency stays 0 until callers set them.
   */
  public SchedulerBasicBlock(ICfgNode theNode)
  {
    node         = theNode;
    instructions = new ArrayList<SchedulerInstruction>();
    liveOutVar   = new LinkedList<CdfgVariable>();
    liveInVar    = new LinkedList<CdfgVariable>();
  }
}
