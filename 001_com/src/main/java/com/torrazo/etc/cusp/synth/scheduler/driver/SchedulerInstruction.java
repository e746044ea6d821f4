/*
 * Groups the SchedulerOps of one statement inside a SchedulerBasicBlock, keeping a back-reference
 * to that block and a designated root op.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;

import java.util.ArrayList;
import java.util.List;

public class SchedulerInstruction {
	public List ops;
	public SchedulerOp rootOp;
	public ICdfgStmt stmt;

	public int forcedDelay = 0;

	public SchedulerBasicBlock block;
	public String id;

	public int size() {
		return ops.size();
	}

	/**
	 * The list is raw, so anything other than a SchedulerOp stored in it fails here with a
	 * ClassCastException.
	 */
	public SchedulerOp get(int x) {
		return (SchedulerOp) ops.get(x);
	}

	public SchedulerInstruction(SchedulerBasicBlock bb) {
		block = bb;
		ops = new ArrayList();
		id = "";
	}
}
