package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * The <code>IResourceUsage</code> stores a list of operations allocated to 
 * each combination of source resource(e.g., FPGA ALU) and time step.
 * The number of entries of the two-dimensional representation of 
 * resource usage is equal to the product of the length of source resource 
 * list and the length of time step.
 */
public interface IResourceUsage {

    /**
     * Returns the source resources that form the rows of the usage table; the table has one row
     * per resource and one column per time step.
     */
    public FUResource[] getResources();

    public int getNumberOfTimeSteps();

    /**
     * Returns a list of ops to be allocated on all source resources.
     * @param i  the time slot/step
     * @return a list of ops.
     */
    public SchedulerOp[] getAllocatedOps(int i);

    /**
     * Return the entry in the resource usage table. The entry may be empty.
     * @param resource the source resource for allocation
     * @param time the time step
     * @return the operation to be allocated on the resource
     */
    public SchedulerOp getAllocatedOp(FUResource resource, int time);

    /**
     * Set the <code>SchedulerOp</code> for the given resource and
     * time step, overwriting any previous value held in the map.
     * @param op the operation(scheduler interface) to be done (non-null)
     * @param resource the source resource for allocating this op
     * @param time the time scheduled for this op
     */
    public void setAllocatedOp(SchedulerOp op, FUResource resource, int time);

    /**
	 * Removes any entry for the given resource at the given time step.
	 * <p>
	 * If no such entry exists, this method does nothing.
	 */
    public void removeAllocatedOp(FUResource resource, int time);

    public void mergeResources(FUResource source, FUResource target);

    /**
     * Returns a new table that holds only the time steps from start to end, so a caller can
     * schedule a window of a larger table on its own.
     */
    public IResourceUsage copyTimeSlots(final int start, final int end);

    public void setTimeSlots(int s);

    public void addResource(FUResource loc);

    /**
     * Combines the allocations of another table into this one, so both tables are expected to
     * cover compatible resources and time steps.
     */
    public void mergeWith(IResourceUsage u);

}
