package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ISchedule is the schedule internal data model to some scheduler.
 */
public interface ISchedule {

    /**
     * One entry per op issued in a time step, pairing the op with how many steps it takes to
     * complete.
     */
    public static class ScheduleNode {

        public SchedulerOp op;
        public int timeToComplete;
    }

    /**
     * Get the basic block which is scheduled as this block.
     */
    public SchedulerBasicBlock getBlock();

    /**
     * Set the basic block which is scheduled as this block. Only setups
     * the schedule to schedule this block, does not remove any operations.
     */
    public void setBlock(SchedulerBasicBlock b);

    /**
     * Get the schedule length, or the number of time slots used, in the
     * schedule, is valid.
     */
    public int getScheduleLength();

    /**
     * Get all operations scheduled to be issued in a given time step. The operations can be cast to
     * ScheduleNode structures to obtain additional information about them.
     */
    public Collection<ScheduleNode> getNodes(int timeStep);

    public void setScheduleLength(int length);

    /**
     * Add an operation to be issued at a given time step.
     * @param timeStep The time step.
     * @param op The operation to add.
     * @param timeToComplete The time to complete the operation.
     */
    public void addOp(int timeStep, SchedulerOp op, int timeToComplete);

    /**
     * Remove the given operations from the given time step. The iterator passed in must be one generated from this object.
     */
    public void removeOp(int timeStep, Iterator<ScheduleNode> toDelete);

    /**
     * Removes the given operation from the given time step, if it exists.
     * The expected time to completion of that operation must be
     * provided.
     */
    public void removeOp(int timeStep, SchedulerOp op, int expectedTimeToCompletion);

    /**
     * Returns, for a given time step, the time to completion of all ops for which
     * the dispatch is issued at the given time step. The return array will be of same
     * length as the getIssuedOps(int) result for the given time step and the two arrays
     * will index into the corresponding operations.
     */
    public int[] getTimeToCompletion(int timeStep);

    /**
     * Get the time to completion for the given op for the given time step.
     */
    public int getTimeToCompletion(SchedulerOp op, int timeStep);

    /**
     * Get all operations which are issued at the given time step. The returned array
     * should not be modified.
     */
    public SchedulerOp[] getIssuedOps(int timeStep);

    /**
     * Get all operations which are completing at the given time step.
     */
    public List<SchedulerOp> getCompletingOps(int timeStep);

    /**
     * Copy into this schedule the operations of the source schedule issued from startTime
     * (inclusive) to before endTime (exclusive), shifted in time by timeOffset.
     */
    void copyOpsFrom(ISchedule source, int startTime, int endTime, int timeOffset);
}
