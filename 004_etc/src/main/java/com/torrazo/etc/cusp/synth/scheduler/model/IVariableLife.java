package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.functionunit.FULocation;

/**
 * IVariableLife is the internal data model for retiming, rewiring and variable allocation
 * to manage information about variable life time in the schedule.
 */
public interface IVariableLife {

    /**
     * Get the location of variable used in the schedule.
     */
    public FULocation[] getLocations();

    /**
     * Get all live variables for the given time step.
     */
    public Iterable<VariableLifeStep> getVars(int timeStep);

    /**
     * Get the variable at the given location for the given time step.
     */
    public CdfgVariable getLiveVar(FULocation loc, int timeStep);

    /**
     * Get the number of reads left for the variable at the given location for the given time step.
     */
    public int getReadsLeft(FULocation loc, int timeStep);

    /**
     * Get the total number of reads for the variable at the given location for the given time step.
     */
    public int getTotalReads(FULocation loc, int timeStep);

    /**
     * Record a write to variable var to a given location for a given time step.
     */
    public void writeVar(CdfgVariable var, int timeStep, FULocation loc, int numReads);

    /**
     * Record a read to variable var to a given location for a given time step.
     */
    public void readVar(CdfgVariable var, FULocation loc, int timeStep);

    /**
     * Record a read to variable var. The variable must have not been allocated to the
     * register bank, for this version of the method to work.
     */
    public void readVar(CdfgVariable var, int timeStep);

    /**
     * Get the number of time steps the schedule use.
     */
    public int getNumberOfTimeSteps();

    /**
     * Create a new variable life table, copying all information from this schedule, but that
     * the copy will be only the time interval [startTime, endTime]. If endTime is higher than the
     * number of time steps in this table, all live out variable information is in effect moved to be last. That happens
     * when not all reads have been done. The variable life table is copied, plus the live out info.
     */
    public IVariableLife copyTimeSlots(int startTime, int endTime, int timeOffset);

    /**
     * Copy variable life info from another object in a best-effort basis. Actual behaviour is as follows:
     * Variables in the local object, at or before the declared copy starting time, will not be overwritten.
     * This is to respect any read registration fixture. Subsequent time steps are copied. Note the copy in effect overwrites anything
     * not read or written in the copied time interval, depending on the copy endTime. The timeOffset is a distance into this object's
     * time step that corresponds to time step 0 of the new object copied in.
     * A parameter for endTime greater or equal to the number of cycles in the schedule will set also any read info on next iteration, past
     * endTime, since endTime can be set to a large value.
     */
    public void mergeWith(IVariableLife vlt, int startTime, int endTime, int timeOffset);
}
