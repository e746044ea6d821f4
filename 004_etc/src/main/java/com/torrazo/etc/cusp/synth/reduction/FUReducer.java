package com.torrazo.etc.cusp.synth.reduction;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FUResourceTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.scheduler.model.VariableLifeStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges FUs of the same kind whose time slots do not conflict and whose
 * parameter sources are compatible, so that they can share one FU.
 */
public class FUReducer extends ErrorCollectedPass {
    /**
     * Don't reduce immediate FUs
     */
    private boolean _dontReduceImmeds;

    /**
     * Treat any immediate source as interchangeable with another immediate source
     */
    private boolean allImmedEquivalent;

    /**
     * Maps from an FU to the FUSource records that use it
     */
    private Map<FunctionUnit, LinkedList<FUSource>> _fuSourceList;

    /**
     * Check to see if an FU should even be considered for reduction.
     * @param fu
     */
    private boolean canReduceFU(FunctionUnit fu) {
        if (fu == null)
            return false;
        if (fu.isMem())
            return false;
        if (fu.isPC())
            return false;
        if (fu.isIO())
            return false;
        if (fu.isImmed() && _dontReduceImmeds)
            return false;

        // Multi-locs and Multi-res is bad.
        if (fu.getResources().size() > 1)
            return false;
        if (fu.getFULocations().length > 1)
            return false;

        // Volatiles cannot be reduced
        for (CdfgVariable var : fu.getBoundVars())
            if (var.isVolatile())
                return false;

        // Ok, we've passed all the checks.
        return true;
    }

    /**
     * Represents a unique source which is linked to a particular parameter of an FU
     */
    static class FUSource {
        /**
         * The fu used as the source
         */
        FunctionUnit fu;

        /**
         * The resource templates the source is allocated from.  Templates are used
         * instead of resources so that different resources of the same template
         * compare equal.
         */
        private List<FUResourceTemplate> resources;

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof FUSource))
                return false;
            FUSource s = (FUSource)o;
            if(!s.fu.equals(fu))
                return false;
            // Resource lists are compared by template, so sources from different resources of one
            // template are equal. A null list equals only another null list.
            if(resources != null && s.resources != null)
                return resources.equals(s.resources);
            return resources == s.resources;
        }

        @Override
        public int hashCode() {
            // This matches equals: the FU hash is combined with the list hash, and a null list
            // counts as 0.
            return fu.hashCode() ^ (resources == null ? 0 : resources.hashCode());
        }
    }

    /**
     * Represents the set of operations assigned to a particular FU.  Scheduled operations
     * assigned to the FU are included, as well as variables.
     */
    class FUData {

        /** The FU relating to this data */
        FunctionUnit fu;

        /** The thread this FU lives in. */
        ICdfgThread thread = null;

        /** The ops live on this FU */
        LinkedHashSet<SchedulerOp> ops = new LinkedHashSet<SchedulerOp>();

        /** Map from parameter name to the fu sources to pass into that parameter */
        LinkedHashMap<String, Set<FUSource>> paramSource = new LinkedHashMap<String, Set<FUSource>>();
        LinkedHashSet<FUSource> destinations = new LinkedHashSet<FUSource>();

        /** Should this record be considered for reduction */
        boolean _considerForReduction = false;

        public Set<FUData> equivSet;

        /**
         * Counts the sources shared with the other FU for each parameter,
         * plus the shared destinations.
         *
         * @param fud
         * @return the number of common sources and destinations
         */
        int getCommonSources(FUData fud) {
            int comSources = 0;
            for (String key : paramSource.keySet()) {
                Set<FUSource> valA = paramSource.get(key);
                Set<FUSource> valB = fud.paramSource.get(key);

                // A parameter set on only one of the two FUs adds nothing to the score.
                if (valA == null || valB == null)
                    continue;

                for (FUSource next : valA) {
                    if (valB.contains(next)) {
                        comSources++;
                    }
                }
            }
            for (FUSource dest : destinations) {
                if (fud.destinations.contains(dest))
                    comSources++;
            }
            return comSources;
        }

        /**
         * For a scheduled op, pull out all variable sources/sinks feeding into the
         * different ports
         * @param op
         */
        void addSources(SchedulerOp op) {
            ICdfgFunc func = op.inst.block.node.getFunc();
            if (func != null) {
                thread = func.getThread();
            }

            if (op.boundResource == null || op.boundFU == null || op.method == null) {
                severe("Op has no boundResource/boundFU/method", op.location);
                return;
            }

            // Read ops record no sources
            if (op.type == ICdfgOpStyle.READ)
                return;

            // For each in-edge, figure out which param it applies to and record it
            // in the paramSource map
            int p = 0;
            String paramName;
            int pLength = op.method.getMethodParams().length;
            for (SchedulerEdge edg : op.inEdges) {
                // Only data and condition edges map onto method parameters. Every counted edge
                // moves p forward, so the order of in-edges decides which parameter each one
                // fills.
                if (edg.type != ICdfgEdgeKind.TDATA && edg.type != ICdfgEdgeKind.TCOND)
                    continue;
                // Do not record loop-carried sources
                if (edg.maxIterDist != 0)
                    continue;

                if (p < pLength) {
                    paramName = op.method.getMethodParams()[p].getParamName();
                } else if (p == pLength && edg.type == ICdfgEdgeKind.TCOND) {
                    paramName = "_cond";
                } else {
                    log.upset("Too many in-Edges for parameters", op.location);
                    paramName = "?";
                }
                // Qualify the parameter with the resource it belongs to
                paramName = op.boundResource.getResourceName() + "." + paramName;

                Set<FUSource> sources = paramSource.get(paramName);
                if (sources == null) {
                    sources = new HashSet<FUSource>();
                    paramSource.put(paramName, sources);
                }

                // Wires are looked through, so the recorded source is the real producer FU and not
                // an intermediate wire.
                edg = edg.lookThroughWires();
                FUSource source = new FUSource();
                if (edg.prod != null && edg.prod.boundFU != null) {
                    source.resources = (edg.prod.boundResource == null) ? null : Collections.singletonList(edg.prod.boundResource.getTemplate());
                    source.fu = edg.prod.boundFU;
                } else if (edg.value == null) {
                    log.upset("No producer and no value on edge", edg.location);
                } else {
                    {
                        // A live-in variable bound to a wire has no FU to act as a source. The
                        // edge is skipped without advancing p, so later edges shift one parameter
                        // down.
                        if (edg.value.isWire()) {
                            log.severe("Variable " + edg.value + ", bound to a wire, is live-in here.", edg.location);
                            continue;
                        }
                        {
                            FunctionUnit valueFu = edg.value.getBoundFU();
                            source.fu = valueFu;
                            List<FUResourceTemplate> resources = new ArrayList<FUResourceTemplate>(valueFu.getResources().size());
                            for (FUResource res : valueFu.getResources())
                                resources.add(res.getTemplate());
                            source.resources = resources;
                        }
                    }
                }

                // Every created source is also listed under its FU, so combine can retarget all
                // records that point at a merged-away FU. A source with no producer and no value
                // keeps a null fu.
                LinkedList<FUSource> sourceList = _fuSourceList.get(source.fu);
                if (sourceList == null) {
                    sourceList = new LinkedList<FUSource>();
                    _fuSourceList.put(source.fu, sourceList);
                }
                sourceList.add(source);
                sources.add(source);
                p++;
            }

            for (SchedulerEdge edg : op.outEdges) {
                FUSource destName = new FUSource();
                if (edg.cons != null && edg.cons.boundFU != null) {
                    destName.resources = (edg.cons.boundResource == null) ? null : Collections.singletonList(edg.cons.boundResource.getTemplate());
                    destName.fu = edg.cons.boundFU;
                    this.destinations.add(destName);
                }
            }
        }

        /**
         * Check if the FUs can be combined.
         */
        boolean canCombine(FUData fud) {
            for (String paramName : fud.paramSource.keySet()) {
                Set<FUSource> sources = paramSource.get(paramName);
                // Any parameter that the other FU drives and this one lacks blocks the merge,
                // because the merged FU would need a new input.
                if (sources == null) {
                    // The other FU uses a parameter this one never sets
                    return false;
                }

                Set<FUSource> fudSources = fud.paramSource.get(paramName);
                for (FUSource fudSource : fudSources) {
                    if (sources.contains(fudSource))
                        continue;

                    // Special case: if this is an immediate AND all immediates are
                    // treated as equivalent AND this fud contains
                    // at least 1 immediate, then we can combine!
                    if (fudSource.fu.getTemplate().isImmed())
                        if (allImmedEquivalent)
                            if (sourcesContainsImmed(sources))
                                continue;

                    // Did not see a source at this point... bad
                    return false;
                }
            }

            return canMergeLifeTimes(fud);
        }

        /**
         * Check if the time slots of the two FUs overlap
         * @param fud
         * @return true if no time slot is used by both
         */
        private boolean canMergeLifeTimes(FUData fud) {
            // The two timeSlot arrays have the same length, because every record is built with the
            // same maxTime.
            for (int t = 0; t < timeSlot.length; t++)
                if (timeSlot[t] != UNUSED && fud.timeSlot[t] != UNUSED)
                    return false;
            return true;
        }

        private boolean sourcesContainsImmed(Set<FUSource> sources) {
            for (FUSource source : sources) {
                if (source.fu.getTemplate().isImmed())
                    return true;
            }
            return false;
        }

        /**
         * Moves the ops, time slots, sources and destinations of the given FU onto this FU.
         */
        void combine(FUData fud) {

            Map<CdfgVariable, CdfgVariable> varMap = new HashMap<CdfgVariable, CdfgVariable>();
            for(CdfgVariable var : fud.fu.getBoundVars())
            {
                if(var.getInternalName() != null)
                {
                    // Bound variables with an internal name are matched by that name to the
                    // builtin variable on the surviving FU.
                    CdfgVariable newVar = fu.findBuiltinVar(var.getInternalName());
                    varMap.put(var, newVar);
                }
            }

            // Fixup all the ops so that they point to this fu and resource
            for (SchedulerOp op : fud.ops) {
                op.boundFU = fu;
                Collection<FUResource> resources = fu.getResources();
                // The ops take the surviving FU's single resource and location; canReduceFU only
                // admits FUs with at most one resource and one location, so this is the usual
                // case.
                op.boundResource = (resources.size() == 1) ? resources.iterator().next() : null;
                op.availableResources = new FUResource[] {op.boundResource};
                FULocation[] locs = fu.getFULocations();
                FULocation loc = locs.length == 1 ? locs[0] : null;

                // Keep the hardware op bound to the same FU
                if(op.cOp != null)
                    op.cOp.setBoundFU(fu);

                // Rebind the op targets
                boolean remap = false;
                if(op.targets.length > 0) {
                    CdfgVariable newTargets[] = new CdfgVariable[op.targets.length];
                    FULocation newLocs[] = new FULocation[op.targets.length];

                    for(int i=0; i<op.targets.length; i++) {
                        CdfgVariable target = op.targets[i];
                        // Don't mess with the target --- just make sure it's bound!
                        if(target.getInternalName() == null) {
                            target.getOriginalVar().setBoundFU(fu);
                            target.setFULocation(loc);
                            newTargets[i] = target;
                            newLocs[i] = loc;
                        } else {
                            // Targets that have an internal name map to the builtin variable of
                            // the same name on the surviving FU; varMap holds only variables that
                            // have an internal name.
                            newTargets[i] = varMap.get(target);
                            newLocs[i] = newTargets[i].getFULocation();
                            remap = true;
                        }
                    }
                    op.targets = newTargets;
                    op.targetLocations = newLocs;
                }

                // Point the out-edge values at the remapped internal variables
                if(remap) {
                    for(SchedulerEdge edge : op.outEdges) {
                        CdfgVariable var = edge.value;
                        if(var == null)
                            continue;
                        CdfgVariable newVar = varMap.get(var);
                        if(newVar == null)
                            continue;
                        edge.value = newVar;
                    }
                }

                ops.add(op);
            }

            // Take over the used time slots of the merged FU
            for (int t = 0; t < timeSlot.length; t++)
                if (fud.timeSlot[t] != UNUSED)
                    timeSlot[t] = fud.timeSlot[t];

            LinkedList<FUSource> fromList = _fuSourceList.get(fud.fu);
            LinkedList<FUSource> toList = _fuSourceList.get(fu);

            if (fromList != null) {
                if (toList == null) {
                    toList = new LinkedList<FUSource>();
                    _fuSourceList.put(fu, toList);
                }
                for (Iterator<FUSource> sourceItr = fromList.iterator(); sourceItr.hasNext();) {
                    FUSource source = sourceItr.next();
                    // The source records are retargeted in place. Since FUSource.hashCode uses fu,
                    // any HashSet in paramSource that already holds one of these records keeps it
                    // in a bucket for the old hash.
                    source.fu = this.fu;

                    toList.add(source);
                }
            }

            _fuSourceList.remove(fud.fu);

            destinations.addAll(fud.destinations);
        }

        /**
         * Creates the record for an FU with all time slots unused
         */
        FUData(int maxTime, FunctionUnit _fu) {
            // Callers check canReduceFU before building a record, so failing here points to an
            // error in the caller.
            if(!canReduceFU(_fu))
                log.upset("Can't reduce FU. This should have been checked before", _fu.getLocation());
            timeSlot = new int[maxTime];
            for (int i = 0; i < maxTime; i++) timeSlot[i] = UNUSED;
            fu = _fu;
        }
        int[] timeSlot;

        // Time slot states
        static final int UNUSED = -1;
        static final int BUSY = 1;
        static final int LIVE = 2;
        static final int RES = 3;
    }

    static class FUDataKey {
        private FUData data;
        private int hashCode;
        FUDataKey(FUData data) {
            this.data = data;
            // The hash must agree with equals: it uses the template, the thread (7919 when there
            // is none) and the strings of the parameters. The sum does not depend on order, while
            // equals compares the parameters by position.
            hashCode = data.fu.getTemplate().hashCode() + (data.thread != null ? data.thread.hashCode() : 7919);
            for(FUParameter ps : data.fu.getParameters())
                hashCode += ps.getString().hashCode();
        }
        @Override
        public int hashCode() {
            return hashCode;
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof FUDataKey))
                return false;
            FUDataKey other = (FUDataKey)o;
            // Templates and threads are compared by identity, so only FUs sharing the same
            // template object and the same thread fall into one equivalence set.
            if (this.data.fu.getTemplate() != other.data.fu.getTemplate())
                    return false;

            if(this.data.thread != other.data.thread)
                    return false;

            // Make sure the fu parameters are the same
            FUParameter[] ps = this.data.fu.getParameters();
            FUParameter[] qs = other.data.fu.getParameters();
            // Only positions up to this FU's parameter count are compared. For FUs with the same
            // template the counts are expected to match.
            for(int i=0; i < ps.length; i++) {
                if(!ps[i].getString().equals(qs[i].getString()))
                    return false;
            }

            return true;
        }
    }

    /**
     * Merges compatible FUs used by the given schedules
     *
     * @param sched
     * @param resUsage
     */
    public void reduce(
            ICdfg cdfg,
            ISchedule sched[],
            IResourceUsage resUsage[],
            IVariableLife varLife[])
    {
        log.fine("Starting FU Reduction");

        _dontReduceImmeds = CuspProperties.getBool(getClass(), "dontReduceImmeds", false);
        allImmedEquivalent = CuspProperties.getBool(getClass(), "allImmedEquivalent", true);

        // Get the total size of the schedule
        int maxTime = 0;
        int[] lens = new int[sched.length];
        for (int s = 0; s < sched.length; s++) {
            lens[s] = sched[s].getScheduleLength();
            maxTime += lens[s];
        }

        /// ----- PASS 1 -------------------------------------------
        // Calculate time information
        // Also, calculate all the ways that an FU's parameters are set
        _fuSourceList = new HashMap<FunctionUnit, LinkedList<FUSource>>();
        LinkedHashMap<FunctionUnit, FUData> _fuToData = new LinkedHashMap<FunctionUnit, FUData>();

        int offs = 0;
        for (int s = 0; s < sched.length; s++) {
            int len = sched[s].getScheduleLength();

            for (int t = 0; t < len; t++) {
                // RESOURCE USAGE -----------------
                if (t < resUsage[s].getNumberOfTimeSteps()) {
                    for (SchedulerOp sop : resUsage[s].getAllocatedOps(t)) {
                        if (sop == null || sop.boundFU == null || !canReduceFU(sop.boundFU))
                            continue;

                        // Add to the resource allocatable
                        FUData fud = _fuToData.get(sop.boundFU);
                        if (fud == null) {
                            fud = new FUData(maxTime, sop.boundFU);
                            _fuToData.put(fud.fu, fud);
                        }
                        fud.ops.add(sop);
                        fud.addSources(sop); // Add this op, and all of it's input edges
                        // Slot states overwrite one another in pass order: a later LIVE or BUSY
                        // mark at the same step replaces RES. Only UNUSED versus anything else
                        // matters when merging.
                        fud.timeSlot[offs + t] = FUData.RES;
                    }
                }

                // VARIABLE USAGE ------------------------
                if (t < varLife[s].getNumberOfTimeSteps()) {
                    for (VariableLifeStep vls : varLife[s].getVars(t)) {

                        // Take the FU the variable is bound to while it still has reads left
                        boolean cond = true;
                        // cond is always true here, so the FU bound to vls.var is always used; a
                        // variable with no reads left takes no slot.
                        FunctionUnit fu =
                                (vls.readsLeft > 0) ?
                                cond ? vls.var.getBoundFU() : vls.var.getOriginalVar().getBoundFU() :
                                null;

                        // Variables live only at this step and not read later do not keep their FU
                        // occupied.
                        if (vls.readsLeft <= 0 || !canReduceFU(fu))
                            continue;

                        // Add to the resource allocatable
                        FUData fud = _fuToData.get(fu);
                        if (fud == null) {
                            fud = new FUData(maxTime, fu);
                            _fuToData.put(fud.fu, fud);
                        }

                        fud.timeSlot[offs + t] = FUData.LIVE;
                    }
                }

                // SCHEDULED OP USAGE -------------------------------
                for (ISchedule.ScheduleNode node : sched[s].getNodes(t)) {
                    if (node.op != null && node.op.boundFU != null && canReduceFU(node.op.boundFU)) {
                        // Add to the resource allocatable
                        FUData fud = _fuToData.get(node.op.boundFU);
                        if (fud == null) {
                            fud = new FUData(maxTime, node.op.boundFU);
                            _fuToData.put(fud.fu, fud);
                        }

                        // Add all sources to this
                        fud.ops.add(node.op);
                        fud.addSources(node.op); // Add this op, and all of it's input edges

                        // An op keeps its FU busy until its restart interval has passed
                        if (!node.op.optOut && isBusy(node.op, node.timeToComplete))
                            fud.timeSlot[offs + t] = FUData.BUSY;
                    }

                    if (node.op == null)
                        continue;
                    // Also add the producers of all in-edges
                    for (SchedulerEdge edg : node.op.inEdges) {
                        if (edg.prod != null && edg.prod.boundFU != null && canReduceFU(edg.prod.boundFU))
                        {
                            // Add to the resource allocatable
                            FUData fud = _fuToData.get(edg.prod.boundFU);
                            if (fud == null) {
                                fud = new FUData(maxTime, edg.prod.boundFU);
                                _fuToData.put(fud.fu, fud);
                            }

                            // Producers feeding a reducible FU are recorded as ops of their own
                            // FU, but they get no time slot or sources here.
                            fud.ops.add(edg.prod);
                        }
                    }
                }
            }
            offs += len;
        }

        /// ----- PASS 2 -------------------------------------------
        // Combine FUs of the same kind
        Map<FUDataKey, Set<FUData>> sameTypeFus = new LinkedHashMap<FUDataKey, Set<FUData>>();
        {
            // Put all fuds into equivSets
            for (Iterator<FUData> fuItr = _fuToData.values().iterator(); fuItr.hasNext();)
            {
                FUData fud = fuItr.next();
                FUDataKey key = new FUDataKey(fud);

                Set<FUData> equivSet = sameTypeFus.get(key);
                if (equivSet == null)
                    equivSet = new LinkedHashSet<FUData>();
                equivSet.add(fud);
                fud.equivSet = equivSet;
                sameTypeFus.put(key, equivSet);
            }

            for (Iterator<FUData> baseItr = _fuToData.values().iterator(); baseItr.hasNext();)
            {
                FUData baseFud = baseItr.next();
                int sourceCount = 0;
                // Candidates come only from the base's own equivalence set, i.e. same template,
                // thread and parameter strings.
                Set<FUData> chosenFudSet = new LinkedHashSet<FUData>();
                for (FUData comFud : baseFud.equivSet) {
                    baseFud.getCommonSources(comFud);
                    // canCombine is one-directional: it requires every parameter of comFud to be
                    // fed by sources the base already has, so the base can absorb comFud without
                    // gaining new source connections.
                    if(comFud != baseFud && baseFud.canCombine(comFud))
                    {
                        int common = baseFud.getCommonSources(comFud);
                        // Choose the fud with the most common sources.
                        if(!chosenFudSet.isEmpty() && common <= sourceCount)
                        {
                            // Even add other things of equal score so that
                            // lifetimes can also be considered during the merge.
                            if(common == sourceCount)
                                chosenFudSet.add(comFud);
                            continue;
                        } else {
                            // Everything else in the chosen fud is out!
                            chosenFudSet.clear();
                            chosenFudSet.add(comFud);
                            sourceCount = common;
                        }
                    }
                }

                // Combine each chosen fud whose lifetimes don't overlap, then start over
                if(!chosenFudSet.isEmpty())
                {
                    for(FUData chosenFud : chosenFudSet)
                    {
                        // canCombine already checked each chosen FU against the base, but the base
                        // has just taken over the time slots of earlier chosen FUs, so each one
                        // has to be checked again before merging.
                        if (!baseFud.canMergeLifeTimes(chosenFud))
                            continue;
                        baseFud.combine(chosenFud);
                        // Get rid of the old FU
                        _fuToData.remove(chosenFud.fu);
                        // The merged FU leaves its set, so no later round can pick it again.
                        chosenFud.equivSet.remove(chosenFud);

                        chosenFud.fu.remove();
                    }

                    // After any merge the iteration starts over from the first record, because
                    // _fuToData and the equivalence sets have changed; a base FU can therefore
                    // absorb further partners on later rounds until no pair combines.
                    baseItr = _fuToData.values().iterator();
                }
            }
        }

        log.fine("Finished FU Reduction");
    }

    private boolean isBusy(SchedulerOp op, int ttc) {
        // For a zero-length op the time to complete is counted directly; otherwise the op's length
        // is subtracted first. Example: length 2, ttc 3, restartInterval 2 gives sinceStart 1,
        // which is below 2, so the FU is busy.
        int sinceStart = (op.length == 0) ? ttc : ( ttc - op.length );
        // An op is busy until sinceStart >= op.restartInterval
        return sinceStart < op.restartInterval;
    }
}
