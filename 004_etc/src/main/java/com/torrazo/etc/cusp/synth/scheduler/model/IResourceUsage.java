package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * Resource usage is indexed by time step and resource, with at most one op allocated to each
 * resource in each time step.
 */
public interface IResourceUsage {

	/**
	 * Get the resources available.
	 */
	public FUResource[] getResources();
	/**
	 * Get the number of time steps that has been scheduled so far.
	 */
	public int getNumberOfTimeSteps();
	/**
	 * Get all operations scheduled in a given time step. This iterable structure
	 * should not be modified.
	 */
	public Iterable<SchedulerOp> getAllocatedOps(int timeStep);
	/**
	 * Get the allocated operation at the given resource for the given time step.
	 */
	public SchedulerOp getAllocatedOp(FUResource resource, int timeStep);
	/**
	 * Mark the allocated operation at the given time step on the given resource.
	 */
	public void setAllocatedOp(SchedulerOp op, FUResource resource, int timeStep);
	/**
	 * Return an equivalent resource usage structure that contains only a given chunk of 
	 * the time axis. The resource usage object returned must have time step 0 from this
	 * object correspond to time step startStep in itself.
	 */
	public IResourceUsage copyTimeSlots(int startStep, int dur);
	/**
	 * Copy the resource usage from another object. The original object must have the startStep
	 * time step corresponding to time step 0 of the new object.
	 */
	public void mergeWith(IResourceUsage ru, int startStep, int timeOffset);

}
