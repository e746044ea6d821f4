package com.torrazo.etc.cusp.synth.scheduler.model;

import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;

import java.util.Collection;

/**
 * An <code>IVariableLife</code> is really a logical 3D table. It represents the lifetime of variables/short-lived data for the scheduler in both time and space (functional-unit/FU output).
 * The table contains one row for each functional-unit output, and several columns
 * for time slots. Each entry holds the number of reads left to be performed for the FU on the given time slot.
 */
public interface IVariableLife {

    /**Get the available locations. All the locations are returned in an array*/
    public FULocation[] getLocations();

    /**Get a list of the variables that the system knows are live on the given time slot*/
    public SymbolTableSSAEntry[] getLiveVars(int i);

    /**Get a list of the variables that the system knows are live on the given time slot, mapped to the number of reads left that must be performed on them*/
    public int[] getReadsLeft(int i);

    /**Get a list of the variables that the system knows are live on the given time slot, mapped to the number reads that must be performed on the variable (i.e. unaffected by how many reads have already been performed)*/
    public int[] getTotalReads(int i);

    /**Get the live out-slot variable*/
    public SymbolTableSSAEntry getLiveVar(FULocation fl,int i);

    /**Get the amount of reads that still have to be done for the variable that is live in the given time slot on the given out-slot*/
    public int getReadsLeft(FULocation fl,int i);

    /**Get the total amount of reads that have to be done for the variable that is live in the given time slot on the given out-slot*/
    public int getTotalReads(FULocation fl,int i);

    /**Checks when a variable is first written and removes all previously written variables*/
    public void writeVar(final SymbolTableSSAEntry var,int time,FULocation outslot,int amount);

    /**Decrement remaining reads. Removes instances when there is no longer any need for them to be kept anymore*/
    public void readVar(SymbolTableSSAEntry var,FULocation outslot,int time);

    /**Decrement remaining reads. On all line the specified variable.*/
    public void readVar(SymbolTableSSAEntry var,int time);

    /**Returns the number of time slots*/
    public int getNumberOfTimeSteps();

    /**Make a new table with columns from the given start time to the given end time inclusive (times are zero-indexed)*/
    public IVariableLife copyTimeSlots(final int start,final int end);

    /**
     * Resizes the table to s time slots; the column count then matches getNumberOfTimeSteps.
     */
    public void setTimeSlots(int s);

    public void addLocation(FULocation loc);

    /**
     * Adds the live data of another table into this one; use clashesWith first if overlapping
     * entries must not collide.
     */
    public void mergeWith(IVariableLife u);

    /**Checks whether the same functional-unit/time slot combination is used by two sets of live data/variables. The ignore set of variables clashes will be ignored.*/
    public boolean clashesWith(IVariableLife u,final Collection ignore);

}
