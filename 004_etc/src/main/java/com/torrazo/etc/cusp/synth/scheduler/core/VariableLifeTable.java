package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.scheduler.model.VariableLifeStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

// Keeps track of the variables held in the locations of the FUs over the
// time steps of a schedule, together with the number of reads left for
// each of them.  Variable overwrite is modelled by the step maps.
//
// NOTE on implementation: one map holds, for each location that has been
// written, a TreeMap from time step to VariableLifeStep; TreeMap entries
// only exist once a variable has been written into that location.  A
// second map records for each variable the location it was last written to.
//
public class VariableLifeTable implements IVariableLife
{
  private CuspLogger _log;

  // For each variable, record the current (latest) location
  private HashMap<CdfgVariable, FULocation> _varToLocation;

  // For each location, map timeSteps to VariableLifeSteps
  private LinkedHashMap<FULocation, TreeMap<Integer,VariableLifeStep>>
                                                           _locationToStepMaps;

  // Number of time steps covered by the table
  private int _noRows;

  public VariableLifeTable()
  {
    _log             = CuspLogger.getLogger();
    _varToLocation   = new HashMap<CdfgVariable, FULocation>();
    _noRows          = 0;
    _locationToStepMaps = new LinkedHashMap<FULocation,
                                             TreeMap<Integer,VariableLifeStep>>();
  }

  public FULocation[] getLocations()
  {
    return _locationToStepMaps.keySet().toArray(
                                  new FULocation[_locationToStepMaps.keySet().size()]);
  }

  /**
   * @param timeStep  Time step to look at
   * @return  The step of every location at the given time step; locations
   *     without a variable yield an empty step
   */
  public Iterable<VariableLifeStep> getVars(int timeStep)
  {
    // The iterator reads the live step maps, so writes made while it is in use are seen by it or
    // may fail it, as the underlying map iterators decide.
    return new StepIterator(this, timeStep);
  }

  // Return value of empty, incorrect, or no entry: null;
  // in any such case the caller must determine if there is an issue
  public CdfgVariable getLiveVar(FULocation loc, int timeStep)
  {
    VariableLifeStep step = _getStep(loc, timeStep);

    return step == null ?  null : step.var;
  }

  // Return value of empty, incorrect, or no entry: 0;
  // in any such case the caller must determine if there is an issue
  public int getReadsLeft(FULocation loc, int timeStep)
  {
    VariableLifeStep step = _getStep(loc, timeStep);

    return step == null ?  0 : step.readsLeft;
  }

  // Return value of empty, incorrect, or no entry: 0;
  // in any such case the caller must determine if there is an issue
  public int getTotalReads(FULocation loc, int timeStep)
  {
    VariableLifeStep step = _getStep(loc, timeStep);

    return step == null ?  0 : step.totalReads;
  }

  public void writeVar(CdfgVariable var, int totalReads,
                       FULocation loc, int timeStep)
  {
    // Record the variable in the locator and create its VLS
    _varToLocation.put(var, loc);
    VariableLifeStep newStep = new VariableLifeStep();
    newStep.var        = var;
    newStep.totalReads = totalReads;
    newStep.readsLeft  = totalReads;

    // Get the existing step map if it exists, otherwise create new
    TreeMap<Integer,VariableLifeStep> stepMap = _locationToStepMaps.get(loc);
    // When the location already has steps, the new write cuts short the life of the variable it
    // overwrites: its later read-count entries are dropped.
    if (stepMap != null)
    {
      // Iterate over the affected entries for this variable;
      // note that if no entry is set for this timestep, we
      // need to add one at the end of the loop
      Iterator<Map.Entry<Integer, VariableLifeStep>> affectedEntries =
          _getAffectedSubmap(stepMap, timeStep).entrySet().iterator();
      CdfgVariable overwrittenVar = null;
      while (affectedEntries.hasNext())
      {
        Map.Entry<Integer, VariableLifeStep> entry = affectedEntries.next();
        // The first affected entry is the last one at or before timeStep; it names the variable
        // being overwritten.
        if (entry.getKey() <= timeStep)
        {
          overwrittenVar = entry.getValue().var;
          // An entry exactly at timeStep is replaced in place, so no second entry is put for the
          // same step.
          if (entry.getKey() == timeStep)
          {
            // Affected step was set for this time-step
            entry.setValue(newStep);
            newStep = null;
          }
        }
        else if (overwrittenVar == entry.getValue().var)
        {
          // Later entries of the overwritten variable are no longer
          // relevant after the new write; remove them
          affectedEntries.remove();
        }
        else
          break; // a different variable follows; stop here
      }
    }
    else
    {
      stepMap = new TreeMap<Integer,VariableLifeStep>();
      _locationToStepMaps.put(loc, stepMap);
    }

    // If the entry for that timestep was updated in place, newStep
    // is already null and nothing is left to add.
    if (newStep != null)
    {
      // Add a new step for the given time step
      stepMap.put(timeStep, newStep);
    }

    // Row count is one past the highest step touched; a write at step 4 makes the table at least 5
    // rows.
    _noRows = Math.max(_noRows, timeStep + 1);
    
    return;
  }

  public void readVar(CdfgVariable var, int timeStep)
  {
    // Locate the variable in the last location written
    FULocation loc = _varToLocation.get(var);
    // Only variables that were written somewhere can be read through this overload.
    if (loc == null)
    {
      String msg="Variable " + var.getEntryName() + " does not exist in the variable life table";
      _log.upset(msg);
      throw new CuspError(msg);
    }

    // Then do the read from the variable's location
    readVar(var, loc, timeStep);
  }

  public void readVar(CdfgVariable var, FULocation loc, int timeStep)
  {
    // Get the existing step map of the location
    TreeMap<Integer,VariableLifeStep> stepMap = _locationToStepMaps.get(loc);

    // Iterate over the affected entries for this variable.  Below,
    // 1. We add a new step for given time+1 or,
    // 2. We update the later steps of the same variable

    VariableLifeStep savedStep = null;
    // The affected submap starts at the last entry at or before timeStep+1, so an entry already at
    // timeStep+1 is updated rather than duplicated.
    for (Map.Entry<Integer, VariableLifeStep> entry :
         _getAffectedSubmap(stepMap, timeStep + 1).entrySet())
    {
      // We must break on the first mismatching var
      VariableLifeStep oldStep = entry.getValue();
      // The chain of the read variable ends at the first entry of another variable; its steps must
      // not be touched.
      if (oldStep.var != var)
        break;

      // The step is cloned so the value held at earlier time steps keeps its old reads-left count.
      VariableLifeStep newStep = oldStep.clone();
      newStep.readsLeft--;
      // An entry at or before timeStep is left alone; its decremented copy takes effect from
      // timeStep+1, so the read shows one step later.
      if (entry.getKey() <= timeStep)
      {
        // The entry up to timeStep stays; the decremented copy is
        // inserted at timeStep+1 below
        savedStep = newStep;
      }
      else
      {
        // Record this modification
        entry.setValue(newStep);
      }
    }

    // Add a new step for the read time+1, and retain this var's value
    // at given timeStep
    if (savedStep != null)
      stepMap.put(timeStep + 1, savedStep);

    // A read at step 4 adds an entry at step 5, so the table grows to at least 6 rows.
    _noRows = Math.max(_noRows, timeStep + 2);

    return;
  }

  public int getNumberOfTimeSteps()
  {
    return _noRows;
  }

  public IVariableLife copyTimeSlots(int tFrom, int tTo, int offset)
  {
    VariableLifeTable vlt = new VariableLifeTable();
    vlt.mergeWith(this, tFrom, tTo, offset);

    return vlt;
  }

  public void mergeWith(IVariableLife vlf, int tFrom, int tTo, int offset)
  {
    if (!(vlf instanceof VariableLifeTable))
      throw new CuspInternalError("Unknown implementation of IVariableLife");

    VariableLifeTable vlt = (VariableLifeTable)vlf;

    // First keep variables in their location for caller's convenience
    _varToLocation.putAll(vlt._varToLocation);

    // Negative start steps are clamped to 0.
    tFrom = Math.max(tFrom, 0);
    Integer iFrom = new Integer(tFrom);

    // Then merge the steps for each location
    for (Map.Entry<FULocation,TreeMap<Integer,VariableLifeStep>> stepMapEntry :
           vlt._locationToStepMaps.entrySet())
    {
      // Find the submap and then the first step in the desired range
      TreeMap<Integer,VariableLifeStep> sourceStepMap =
            stepMapEntry.getValue();
      // This submap can start before tFrom, with the step that is still live at tFrom.
      SortedMap<Integer,VariableLifeStep> sourceMap =
            _getAffectedSubmap(sourceStepMap, tFrom);
      TreeMap<Integer,VariableLifeStep> targetMap =
            _locationToStepMaps.get(stepMapEntry.getKey());

      // Copy up to tTo or the end of the step map, whichever is first
      for (Map.Entry<Integer,VariableLifeStep> sourceStep : sourceMap.entrySet())
      {
        Integer iSourceTimeStep = sourceStep.getKey();
        int nSourceTimeStep = iSourceTimeStep.intValue();
        // tTo is inclusive.
        if (nSourceTimeStep > tTo)
          break;
        else if (nSourceTimeStep < tFrom)
        {
          // If tFrom doesn't have an entry, due to submap code above
          // the first step has a key < tFrom; in turn, this would
          // otherwise lead to an attempt to write at offset+(tFrom-1)
          nSourceTimeStep = tFrom;
          // A step live at tFrom but starting earlier is moved to tFrom, so it lands exactly at
          // offset.
          iSourceTimeStep = iFrom;
        }

        // Add the map if needed to the mergedVLT, then deposit the source step.
        // If the existing step has more reads left than the source step,
        // it is kept.
        if (targetMap == null)
        {
          // The requested step map doesn't exist in mergedVLT
          targetMap = new TreeMap<Integer,VariableLifeStep>();
          _locationToStepMaps.put(stepMapEntry.getKey(), targetMap);
        }

        // Source step s lands at s - tFrom + offset; with tFrom 3 and offset 10, step 5 goes to
        // 12.
        Integer targetTimeStep = new Integer(iSourceTimeStep.intValue() -
                                             tFrom + offset);
        // Ties favour the source step; a target step with more reads left is kept.
        if (   targetMap.get(targetTimeStep) == null
            || targetMap.get(targetTimeStep).readsLeft <=
                                      sourceStep.getValue().readsLeft
           )
        {
          // The source step object is shared, not cloned, between both tables.
          targetMap.put(targetTimeStep, sourceStep.getValue());
        }

        _noRows = Math.max(_noRows, targetTimeStep + 1);
      }
    }

    return;
  }

  // Given a locations' step map, return the variable and reads left
  // for a given time step
  private static VariableLifeStep _getStep(TreeMap<Integer,VariableLifeStep> stepMap,
                                          int timeStep)
  {
    // headMap(timeStep+1) holds every key up to and including timeStep; its last entry is the step
    // live then.
    SortedMap<Integer,VariableLifeStep> subMap =
        stepMap.headMap(timeStep + 1);
    return subMap.size() == 0 ? null :
        subMap.get(subMap.lastKey());
  }

  // Given a location, return the variable and reads left for
  // a given time step
  private VariableLifeStep _getStep(FULocation loc, int timeStep)
  {
    // Get the existing step map if it exists, otherwise return null
    TreeMap<Integer,VariableLifeStep> stepMap = _locationToStepMaps.get(loc);
    // A location never written yields null rather than an empty step.
    return stepMap == null ? null : _getStep(stepMap, timeStep);
  }

  // Return the submap that a read or write must affect
  private SortedMap<Integer,VariableLifeStep>
    _getAffectedSubmap(TreeMap<Integer,VariableLifeStep> stepMap,
                      int timeStep)
  {
    // Find the last entry at or before timeStep
    SortedMap<Integer,VariableLifeStep> headMap =
        stepMap.headMap(timeStep + 1);

    // If there are no entries before this write, return the whole map;
    // if there is at least 1 entry before, return the last one + any after
    return headMap.size() == 0 ? stepMap :
                                 stepMap.tailMap(headMap.lastKey());
  }

  /**
   * Yields one step per location, in the order locations were first written; the instance is its
   * own Iterable, so it can be walked once only.
   */
  private class StepIterator
    implements Iterable<VariableLifeStep>, Iterator<VariableLifeStep>
  {
    private VariableLifeTable _vlt;
    private int _timeStep;
    private Iterator<TreeMap<Integer,VariableLifeStep>> _stepMaps;

    public StepIterator(VariableLifeTable vlt, int timeStep)
    {
      _vlt = vlt;
      _timeStep = timeStep;

      // Info needed from each of the location's intervals (aka entries
      // in a location's step map) for a given time step.
      _stepMaps =_vlt._locationToStepMaps.values().iterator();
    }

    @Override
    public Iterator<VariableLifeStep> iterator()
    {
      return this;
    }

    @Override
    public boolean hasNext()
    {
      return _stepMaps.hasNext();
    }

    @Override
    public VariableLifeStep next()
    {
      if (!_stepMaps.hasNext())
        throw new NoSuchElementException();

      // Get the desired previous entry for the current location
      VariableLifeStep result = _getStep(_stepMaps.next(), _timeStep);

      // Locations with no variable yet at this step give the shared empty step rather than null.
      return result == null ? VariableLifeStep.getEmptyStep() : result;
    }

    @Override
    public void remove()
    {
      // Compliance with unused interface
      throw new UnsupportedOperationException();
    }
    
    public String toString()
    {
      String result = "";
      
      boolean first = true;
      // A fresh iterator is used so printing does not use up this one.
      for (VariableLifeStep step : new StepIterator(_vlt, _timeStep))
      {
        if (step.var != null)
        {
          if (first)
            first = false;
          else
            result += ", ";
          result += step.var.toString() + " (" + step.readsLeft + ")";
        }
      }
      
      return result;
    }
  }
}
