package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * Contains more info on an aliveness violation
 */
public class SchedulerErrorInfoDataAliveness extends SchedulerErrorInfo {
	/**
	 * The variable which was required to be present 
	 */
	public CdfgVariable reqVar;

	/**
	 * The variable which was found in that location
	 */
	public CdfgVariable foundVar;

	/**
	 * The producing operation for that variable
	 */
	public SchedulerOp prod; 
	
	/**
	 * The consuming operation
	 */
	public SchedulerOp cons;

	/**
	 * The location where the violation happens
	 */
	public FULocation location;

	/**
	 * The step at which the problem is happening
	 */
	public int timeStep;
}
