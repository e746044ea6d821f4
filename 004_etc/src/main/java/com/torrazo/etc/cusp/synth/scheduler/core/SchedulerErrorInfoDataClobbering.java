package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * Contains more info on a data clobbering error
 */
public class SchedulerErrorInfoDataClobbering extends SchedulerErrorInfo {
	/**
	 * The variable which might be clobbered
	 */
	public CdfgVariable clobberedVar;

	/**
	 * The variable which might clobber
	 */
	public CdfgVariable clobberingVar;

	/**
	 * Number of reads left
	 */
	public int readsLeft;
	
	/**
	 * Timestep where the clobbering might occur
	 */
	public int timeStep;
	
	/**
	 * Consuming operation which potentially misses the data
	 */
	public SchedulerOp op;
}
