package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * Info on which op the new one conflicts with over a particular resource
 */
public class SchedulerErrorInfoResourceConflict extends SchedulerErrorInfo {
	/**
	 * The other operation in the conflict
	 */
	public SchedulerOp scheduledOp;
	
	/**
	 * The operation which couldn't be scheduled
	 */
	public SchedulerOp contendingOp;

	/**
	 * The resource in contention
	 */
	public FUResource resource;
}
