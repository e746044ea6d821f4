/*
 * Describes one dependency between a producing and a consuming SchedulerOp, with a type code, a
 * pair of distances and an optional SSA value.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;

public class SchedulerEdge {
	/**
	 * Types 0 and 9 count as data edges; SchedulerOp.getOpInEdges and ScheduleDottyDumper branch
	 * on this.
	 */
	public boolean isDataStyle() {
		return type == 0 || type == 9;
	}

	public SchedulerOp prod = null;
	public SchedulerOp cons = null;
	public SymbolTableSSAEntry value = null;
	public int type = 5;
	public int minIniDist = -1;
	public int maxIterDist = -1;

	public Location location;

	/**
	 * The copy shares value and location by reference and leaves prod and cons null, so it is not
	 * attached to any op.
	 */
	public SchedulerEdge copy() {
		SchedulerEdge edg = new SchedulerEdge();
		edg.value = this.value;
		edg.type = this.type;
		edg.maxIterDist = this.maxIterDist;
		edg.minIniDist = this.minIniDist;
		edg.location = this.location;
		return edg;
	}
}
