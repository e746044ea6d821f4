/*
 * Holds one basic block for the scheduler: an ordered list of SchedulerInstruction objects, up to
 * two successor blocks and the lists of variables live into and out of the block.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchedulerBasicBlock {
	public ICdfg cdfg;
	public ICdfgModule module;
	public ICfgNode node;
	public String blockLabel;
	/**
	 * Either successor may be null; ScheduleDottyDumper draws a control-flow edge only for the
	 * ones that are set.
	 */
	public SchedulerBasicBlock targetTrue;
	public SchedulerBasicBlock targetAlways;
	public List liveOutVar;
	public List liveInVar;
	
	public int type;
	public int pcLatency;
	
	public List instructions;
	
	public SchedulerInstruction get(int x) {
		return (SchedulerInstruction)instructions.get(x);
	}
	
	public int size() {
		return instructions.size();
	}
	
	public SchedulerBasicBlock(ICdfg _cdfg) {
		cdfg = _cdfg;
		instructions = new ArrayList();
		liveOutVar = new LinkedList();
		liveInVar = new LinkedList();
	}
}
