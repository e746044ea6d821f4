/*
 * Records which op occupies each functional-unit resource at each time step of a schedule.
 * setAllocatedOp fills a row keyed by time step, and it also tracks every resource ever used and
 * the highest step written. copyTimeSlots and mergeWith copy a range of rows from another table,
 * shifted so the range begins at step 0, which lets a slice of a schedule be lifted out or laid
 * over another table.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("serial")
public class ResourceUsageTable implements IResourceUsage
{
    private CuspLogger _log;
    
    /**
     * The TreeMap keeps rows sorted by step, so subMap can pull a contiguous range. Each row holds
     * at most one op per resource.
     */
    private TreeMap<Integer, LinkedHashMap<FUResource, SchedulerOp>> _rows = new TreeMap<Integer, LinkedHashMap<FUResource, SchedulerOp>>();
    private LinkedHashSet<FUResource> _usedResources = new LinkedHashSet<FUResource>();
    /**
     * This starts at 0 and only ever grows, so an empty table still reports one time step.
     */
    private int _maxTimeStep = 0;
    
    public ResourceUsageTable()
    {
        _log = CuspLogger.getLogger();
    }
    
    @Override
    public FUResource[] getResources()
    {
        // The array follows the order in which resources were first used.
        return _usedResources.toArray(new FUResource[_usedResources.size()]);
    }

    @Override
    public int getNumberOfTimeSteps()
    {
        return _maxTimeStep + 1;
    }

    /**
     * Gets the allocated ops at the given time step.
     * INTENTIONALLY defined so that a modification to the returned
     * collection affects the underlying row.
     */
    @Override
    public Iterable<SchedulerOp> getAllocatedOps(int timeStep)
    {
        // The returned values view is live, so removing through it removes the op from this row.
        final LinkedHashMap<FUResource, SchedulerOp> row = _rows.get(timeStep);
        if (row == null)
            return Collections.emptyList();
        else
            return row.values();
    }

    @Override
    public SchedulerOp getAllocatedOp(FUResource rsrc, int timeStep)
    {
        Map<FUResource, SchedulerOp> row = _rows.get(timeStep);
        return row == null ? null : row.get(rsrc);
    }

    @Override
    public void setAllocatedOp(SchedulerOp op, FUResource rsrc, int timeStep)
    {
        LinkedHashMap<FUResource, SchedulerOp> row = _rows.get(timeStep);
        if (row == null)
        {
            row = new LinkedHashMap<FUResource, SchedulerOp>();
            _rows.put(timeStep, row);
        }
        // Putting a second op on the same resource and step replaces the first.
        row.put(rsrc, op);
        _usedResources.add(rsrc);
        _maxTimeStep = Math.max(_maxTimeStep, timeStep);
    }

    @Override
    public IResourceUsage copyTimeSlots(int tFrom, int tTo)
    {
        // The copy is made by merging into an empty table, so rows tFrom..tTo become rows
        // 0..tTo-tFrom.
        ResourceUsageTable rut = new ResourceUsageTable();
        rut.mergeWith(this, tFrom, tTo);
        return rut;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mergeWith(IResourceUsage ru, int tFrom, int tTo)
    {
        if (!(ru instanceof ResourceUsageTable))
            throw new CuspInternalError("Unknown implementation of IResourceUsage");
        ResourceUsageTable rut = (ResourceUsageTable) ru;

        // Make findbugs shutup about non matching Integer/int usage
        LinkedHashMap<Integer, Integer> testmap = new LinkedHashMap<Integer, Integer>();
        testmap.put(new Integer(0), new Integer(0));
        Integer testInt = testmap.get(0);
        testInt.intValue();
        testInt = testmap.get(1);

        // subMap excludes its upper key, hence tTo+1, which makes the range inclusive. Example:
        // with tFrom 4 and tTo 6, source row 5 lands in row 1 here.
        for (Map.Entry<Integer, LinkedHashMap<FUResource, SchedulerOp>> rowEntry : rut._rows.subMap(tFrom, tTo+1).entrySet())
        {
            LinkedHashMap<FUResource, SchedulerOp> row = _rows.get(rowEntry.getKey() - tFrom);
            if (row == null)
            {
                row = new LinkedHashMap<FUResource, SchedulerOp>();
                _rows.put(rowEntry.getKey() - tFrom, row);
            }
            // Entries already in the target row for the same resource are overwritten by the
            // source's ops.
            row.putAll(rowEntry.getValue());
            _usedResources.addAll(rowEntry.getValue().keySet());
            _maxTimeStep = Math.max(_maxTimeStep, rowEntry.getKey() - tFrom);
        }
    }
}
