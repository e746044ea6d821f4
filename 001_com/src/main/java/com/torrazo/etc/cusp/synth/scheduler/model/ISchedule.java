package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

/**
 * An <code>ISchedule</code> captures the operations for a basic block that are
 * scheduled into different time steps (cycle)
 */
public interface ISchedule  {

    /**
     * Returns the scheduler basic block for the schedule
     * @return the scheduler basic block for the schedule
     */
	public SchedulerBasicBlock getBlock();

    /**
     * Set the scheduler basic block for the schedule
     * @param block scheduler basic block
     */
    public void setBlock(SchedulerBasicBlock block);

    /**
     * Returns the schedule length
     * @return the schedule length
     */
    public int getScheduleLength();

    /**
     * Set the schedule length
     * @param l schedule length
     */
    public void setScheduleLength(int l);

    /**
     * Add a scheduled operation to a time slot. The operation may or may not
     * have been linked to a functional-unit. If it hasn't, unscheduling it
     * again after having been scheduled will not work, since the table assumes
     * that each operation is uniquely identified by out-slot number and time
     * and therefore specific op objects should be used consistently - effort has
     * been made to ensure that all added and removed operations have the same
     * objects, so it should work for outside users assuming that the rest of the
     * library works and is used correctly.
     * @param time time slot
     * @param op op to schedule
     * @param outslot assigned FU output slot
     */
    public void addOp(final int time, final SchedulerOp op, final int outslot);

    /**
     * Reverses addOp. The time, op object and out-slot must match the values passed to addOp,
     * because entries are looked up by out-slot and time.
     */
    public void removeOp(int t, SchedulerOp o, int outSlot);

    /**
     * Returns every operation occupying time slot s, including ops issued earlier that are still
     * executing.
     */
    public SchedulerOp[] getOps(int s);

    /**
     * Returns the total cycles after a op to the completion of execution.
     * @param t time slot
     * @return an array of cycles to the completion of every scheduled op after the given time
     */
    public int[] getTimeToCompletion(int t);

    /**
     * Returns the total cycles after the given time to the completion of the 
     * execution of the specified op.
     * @param t time slot
     * @param op op to be executed
     * @return the total cycles to executing the op
     */
    public int getTimeToCompletion(SchedulerOp op, int t);

    /**
     * Returns only the operations that start at time slot s, unlike getOps, which also includes
     * ops still running from earlier slots.
     */
    public SchedulerOp[] getIssuedOps(int s);

    /**Objects of SchedulerOp take SSA-form operations and only keep the scheduling-relevant information - this means that sometimes it is useful to convert back from a scheduled operation into a true SSA-form operation (for which this method is used), and since this would be quite repetitive work, it has been done here.
     */
    public void copyOpsFrom(ISchedule source, int startTime, int endTime, int startSlot);

}
