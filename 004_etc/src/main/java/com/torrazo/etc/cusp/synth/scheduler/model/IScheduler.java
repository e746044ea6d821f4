package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.synth.scheduler.core.SchedulerErrorInfo;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;

/**
 * Scheduling interface. Provides support for scheduling a block,
 * and recovering information about a schedule.
 */
public interface IScheduler {
    /**
     * Schedule the given basic block.
     */
    public boolean schedule(SchedulerBasicBlock block);

    /**
     * Get the schedule computed.
     */
    public ISchedule getSchedule();

    /**
     * Get the resource usage for the schedule just computed. The resulting resource usage
     * object will depend on the resource object types supported by the specific scheduler.
     */
    public IResourceUsage getResourceUsage();

    /**
     * Get variable life related information about the schedule.
     */
    public IVariableLife getVariableLife();

    /**
     * Get error information if a schedule failed.
     */
    public ESchedulerError getError();

    /**
     * Get interpreted error log data model. Can be null if an error has occurred, but log has not yet been interpreted.
     */
    public SchedulerErrorInfo getErrorInfo();

    /**
     * Get the modulus computed by the modulo scheduling routine. This returns 0 if the schedule
     * does not compute a modulus (schedule not done or block cannot be modulo scheduled).
     */
    public int getModVal();

    /**
     * Set the target modulus to try to achieve. If this is set to a large positive value, the max(RES, REC) minimum initiation interval
     * will be calculated and used as the starting modulus. Otherwise, the initiation interval starts from the target value. A zero target value
     * explicitly states to not attempt modulo scheduling.
     */
    public void setModuloTarget(int target);

    /**
     * Get the target modulus to try to achieve.
     */
    public int getModuloTarget();

    /**
     * Tell the scheduler if to calculate the minimum initiation interval or not. If false, calling this method is
     * more or less the same as setting a null target modulus.
     */
    public void setMIICalc(boolean calc);

    /**
     * Tell the scheduler if to attempt modulo scheduling if possible.
     */
    public void setModuloSchedule(boolean mod);
}
