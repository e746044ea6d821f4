package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;

/**
 * Contains more info on an dependency violation
 */
public class SchedulerErrorInfoDataDependencyViolation extends SchedulerErrorInfo {
	/**
	 * The edge whose dependency is violated
	 */
	public SchedulerEdge edge;

	/**
	 * The actual modulo initiation distance found for the edge
	 */
	public int actualModIniDist;
}
