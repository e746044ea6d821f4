/*
 * Keeps a schedule as a list of time steps, each holding nodes that pair an op with its remaining
 * time to complete. addOp grows the step list on demand through _resize, and both removeOp
 * overloads trim the last step once it becomes empty. The query methods read the nodes of one
 * step: an op counts as issued when its timeToComplete equals its length minus one, and as
 * completing when that value is 0. copyOpsFrom copies a window of another schedule into this one,
 * cloning each op and its producer graph once through a shared map.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Concrete implementation of ISchedule
 */
public final class Schedule implements ISchedule {
    /**
     * The outer index is the time step, so the outer size is the schedule length; each inner list
     * holds every node at that step.
     */
    private List<List<ScheduleNode>> _listOfLists = new Vector<List<ScheduleNode>>();
    private SchedulerBasicBlock _block;
    private CuspLogger _log = CuspLogger.getLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public SchedulerBasicBlock getBlock() {
        return _block;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBlock(final SchedulerBasicBlock block) {
        _block = block;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getScheduleLength() {
        return _listOfLists.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScheduleLength(final int l) {
        // Truncates first, then pads: going from 5 to 3 drops steps 4 and 3, while going from 3 to
        // 5 adds two empty steps.
        while (_listOfLists.size() > l) {
            _listOfLists.remove(_listOfLists.size() - 1);
        }
        _resize(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addOp(final int timeStep, final SchedulerOp op, final int timeToComplete) {
        // Growing to timeStep + 1 makes the index valid, so any non-negative step can be targeted
        // directly.
        _resize(timeStep + 1);

        final ScheduleNode nd = new ScheduleNode();
        nd.op = op;
        nd.timeToComplete = timeToComplete;

        _listOfLists.get(timeStep).add(nd);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeOp(final int timeStep, final Iterator<ScheduleNode> itr) {
        final List<ScheduleNode> list = _listOfLists.get(timeStep);
        // The iterator must walk the list for this step, such as one from getNodes; removing
        // through it keeps the caller's loop valid.
        itr.remove();
        // Only the final step is trimmed, so any empty steps before it stay in place.
        if (list.size() == 0 && timeStep == _listOfLists.size() - 1) {
            setScheduleLength(timeStep);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeOp(final int timeStep, final SchedulerOp op, final int timeToComplete) {
        final List<ScheduleNode> list = _listOfLists.get(timeStep);
        Iterator<ScheduleNode> itr = list.iterator();

        while (itr.hasNext()) {
            final ScheduleNode nd = itr.next();
            // Matches by identity and timeToComplete, and removes only the first match.
            if (nd.op == op && nd.timeToComplete == timeToComplete) {
                list.remove(nd);
                if (list.size() == 0 && timeStep == _listOfLists.size() - 1) {
                    setScheduleLength(timeStep);
                }
                // Leaving right after list.remove keeps the loop from calling the iterator again
                // after the list has changed under it.
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ScheduleNode> getNodes(final int timeStep) {
        // Returns the live list, so changes made through it alter the schedule.
        return _listOfLists.get(timeStep);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SchedulerOp[] getIssuedOps(final int timeStep) {
        final List<ScheduleNode> L = _listOfLists.get(timeStep);
        final List<SchedulerOp> ops = new LinkedList<SchedulerOp>();

        Iterator<ScheduleNode> itr = L.iterator();
        while (itr.hasNext()) {
            final ScheduleNode N = itr.next();
            if (N.op != null) {
                // An op of length 3 added with timeToComplete 2 is reported at that step; an op of
                // length 0 always counts.
                if (N.op.length == 0 || N.timeToComplete == N.op.length - 1) {
                    ops.add(N.op);
                }
            }
        }

        return ops.toArray(new SchedulerOp[0]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SchedulerOp> getCompletingOps(final int timeStep) {
        final List<ScheduleNode> L = _listOfLists.get(timeStep);
        final List<SchedulerOp> ops = new LinkedList<SchedulerOp>();

        for (ScheduleNode N: L) {
            if (N.op != null) {
                // A node whose timeToComplete is 0 is in its final step; ops of length 0 also
                // count.
                if (N.op.length == 0 || N.timeToComplete == 0) {
                    ops.add(N.op);
                }
            }
        }

        return ops;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getTimeToCompletion(final int timeStep) {
        final List<ScheduleNode> L = _listOfLists.get(timeStep);

        // Entries follow the node order of the step.
        final int[] optime = new int[L.size()];
        for (int i = 0; i < optime.length; i++) {
            optime[i] = L.get(i).timeToComplete;
        }

        return optime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTimeToCompletion(final SchedulerOp op, final int timeStep) {
        final List<ScheduleNode> L = _listOfLists.get(timeStep);

        for (int i = 0;i < L.size(); i++) {
            if (L.get(i).op == op) {
                return L.get(i).timeToComplete;
            }
        }

        // An absent op yields 0, the same value a completing op gives.
        return 0;
    }

    // Grows the schedule with empty time steps until it has at least
    // newSize of them.
    private void _resize(final int newSize) {
        while(_listOfLists.size() < newSize) {
            _listOfLists.add(new Vector<ScheduleNode>());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyOpsFrom(final ISchedule sch, final int offset, final int copyFrom, final int copyTo) {
        // One map serves the whole copy, so an op found in several steps maps to a single clone.
        final Map<SchedulerOp, SchedulerOp> oldToNew = new HashMap<SchedulerOp, SchedulerOp>();

        final int len = sch.getScheduleLength();

        // Clamps the window to the source range: with copyFrom 2, copyTo 10 and len 6, steps 2 to
        // 5 are copied to offset through offset + 3.
        for (int t = Math.max(copyFrom, 0); t <= Math.min(copyTo, len - 1); t++) {
            for (ScheduleNode node: sch.getNodes(t)) {
                final SchedulerOp newOp = copyOp(node.op, oldToNew);
                addOp(t - copyFrom + offset, newOp, node.timeToComplete);
            }
        }
    }

    // Duplicate op and everything that is reachable from a producer.
    private static SchedulerOp copyOp(final SchedulerOp oldOp, final Map<SchedulerOp, SchedulerOp> oldToNew) {
        if (oldOp == null) {
            return null;
        }
        SchedulerOp newOp = oldToNew.get(oldOp);
        if (newOp != null) {
            return newOp;
        }
        newOp = oldOp.copy();
        // The clone is stored before its edges are walked, so a producer reached again returns
        // this clone and the recursion ends on cycles.
        oldToNew.put(oldOp, newOp);

        for (SchedulerEdge inEdge : oldOp.inEdges) {
            final SchedulerEdge newEdge = inEdge.copy();
            // Each copied input edge points at the new consumer, and its producer is replaced by
            // that producer's clone.
            newEdge.cons = newOp;
            newOp.inEdges.add(newEdge);

            if (inEdge.prod != null) {
                // Recurse backwards through the graph
                newEdge.prod = copyOp(inEdge.prod, oldToNew);
            }
        }
        return newOp;
    }
}
