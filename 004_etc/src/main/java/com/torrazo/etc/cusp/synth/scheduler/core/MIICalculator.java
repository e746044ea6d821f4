/*
 * Computes the smallest initiation interval that the block's dependency cycles allow. For every
 * elementary circuit from ElementaryCircuitFinder, it adds up the minimum initiation distance and
 * the positive iteration distance along the circuit's edges. The circuit's bound is the first sum
 * divided by the second, rounded up, and the result is the largest bound over all circuits, never
 * less than 1. If the loop or block carries a mod target of at least 1, it then logs each circuit
 * whose bound exceeds that target, highest bound first.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The class calculates the Minimum Initialization Interval (MII) 
 * caused by the data dependency in a {@code SchedulerBasicBlock}.
 * MII is the minimum number of time steps required between successive 
 * initializations of a loop in a modulo schedule. 
 */
public class MIICalculator
{
    private CuspLogger _log;

    /**
     * Keyed by a circuit's bound; when two circuits share a bound, the later one replaces the
     * earlier, so only one circuit is kept per value.
     */
    private HashMap<Integer, AdjacencyList<SchedulerOp>> _recMIIToCircuit;
    
    /**
     * Computes Minimum Initialization Interval (MII) due to data dependency 
     * for a {@code SchedulerBasicBlock}.
     * 
     * @param bb The given {@code SchedulerBasicBlock}
     * @return MII due to data dependency (recMII)
     */
    public int findRecMII(SchedulerBasicBlock bb)
    {   
        CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();
        _log = CuspLogger.getLogger();

        _recMIIToCircuit = new HashMap<Integer, AdjacencyList<SchedulerOp>>();

        ElementaryCircuitFinder circuitFinder = new ElementaryCircuitFinder();
        
        inst.start("find_mii_1");
        LinkedHashSet<AdjacencyList<SchedulerOp>> allElementaryCircuits = circuitFinder.findAllCircuits(bb);
        inst.end("find_mii_1");

        inst.start("find_mii_2");
        // Starting at 1 means a block with no circuits yields an interval of 1.
        int recMIIAllCircuits = 1;

        for (AdjacencyList<SchedulerOp> currCircuit : allElementaryCircuits)
        {
            // add up len and delay
            int length = 0;
            int loopDist = 0;
            for (SchedulerOp producer : currCircuit.getNodes())
            {
                List<SchedulerOp> consumers = currCircuit.getConsumers(producer);

                // The finder builds each circuit so that every producer maps to a one-element list
                // holding its successor in the cycle.
                if (consumers.size() != 1)
                    _log.upset("Every producer in an elementary circuit " +
                    		"must have only one consumer but " + 
                            producer.string + " has " + consumers.size(),
                            producer.location);

                // An op may have several edges to the same consumer; the one
                // with the largest minimum initiation distance is used.
                SchedulerOp consumer = consumers.get(0);


                // Several edges can join the same pair of ops. The one with the largest minIniDist
                // is chosen, and the first one wins a tie. Starting at -1 lets an edge whose
                // minIniDist is 0 still be chosen.
                int maxIniDist = -1;
                boolean foundLoopCarried = false;
                SchedulerEdge maxIniDistEdge = null;

                for (SchedulerEdge e : producer.outEdges)
                {
                    if (e.cons == consumer)
                    {
                        if (e.maxIterDist > 0)
                            foundLoopCarried = true;

                        if (maxIniDist < e.minIniDist)
                        {
                            maxIniDist = e.minIniDist;
                            maxIniDistEdge = e;
                        }
                    }
                }
                if (maxIniDistEdge == null)
                    _log.upset("Edge could not be found");

                // The chosen edge must be loop carried if any edge to the consumer is
                if (foundLoopCarried && maxIniDistEdge.maxIterDist < 1)
                    _log.upset("Found a loop carried edge between " + producer.string + " and " + consumer.string
                            + " but that's not the one I'm returning. This can't happen.");
                SchedulerEdge edge = maxIniDistEdge;

                // length sums the latency along the cycle, and loopDist sums the iterations the
                // cycle spans through its loop-carried edges.
                length += edge.minIniDist;
                if (edge.maxIterDist > 0)
                    loopDist += edge.maxIterDist;
            }

            if (loopDist == 0)
                _log.upset("No loop carried edge in this circuit");

            // Example: a circuit of length 5 that spans 2 iterations gives ceil(2.5) = 3. If
            // loopDist is 0 and the logging call returns, the double division gives infinity and
            // the cast yields Integer.MAX_VALUE.
            int recMII = (int) Math.ceil((double) length / loopDist);
            recMIIAllCircuits = Math.max(recMIIAllCircuits, recMII);
            _recMIIToCircuit.put(recMII, currCircuit);
        }
        inst.end("find_mii_2");
        
        
        // The target is read from the enclosing loop when the block has one, otherwise from the
        // block's own node.
        int modTarget = bb.loop != null ? bb.loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET)
                : bb.node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET);
        
        // A target below 1 means none is set, so the bound is returned without any reporting.
        if (modTarget < 1)
            return recMIIAllCircuits;

        inst.start("find_mii_3");
        
        // Report MII and nodes
        int badCircuitCnt = 0;
        // This counts distinct bound values above the target, since the map holds only one circuit
        // per value.
        for (int modValue : _recMIIToCircuit.keySet())
        {
            if (modValue > modTarget)
                badCircuitCnt++;
        }

        // When the finder stopped at its limit, the message notes that only part of the circuits
        // was examined.
        if (circuitFinder.tooManyCircuits())
            _log.info("Only the first " + circuitFinder.maxCircuits() + " data dependency loops were analyzed for MII calculation");
        
        if (badCircuitCnt > 0)
        {
            _log.info("Mod Target of " + (modTarget) + " cannot be achieved due to the following " + (badCircuitCnt) + " data dependency "
                    + ((badCircuitCnt == 1) ? "loop " : "loops "));
        }

        Set<Integer> allMIIs = _recMIIToCircuit.keySet();

        List<Integer> sortedMIIs = new ArrayList<Integer>(allMIIs);
        // Descending order, so the worst bounds are reported first.
        Collections.sort(sortedMIIs, new Comparator<Integer>()
                {
            @Override
            public int compare(Integer left, Integer right)
            {
                return right.compareTo(left);
            }
                });

        for (int mii : sortedMIIs)
        {
            if (mii <= modTarget)
                continue;

            _log.info("Data dependency loop with a minimum initiation interval of " + mii);

            AdjacencyList<SchedulerOp> badCircuit = _recMIIToCircuit.get(mii);
            Set<SchedulerOp> badCircuitNodes = badCircuit.getNodes();

            SchedulerOp first = badCircuitNodes.isEmpty() ? null : badCircuitNodes.iterator().next();
            SchedulerOp prod = first;
            // Follows each op's single consumer around the cycle until it comes back to the first
            // op, logging every op with its source location.
            do
            {
                _log.info(prod.string, prod.location);
                prod = badCircuit.getConsumers(prod).get(0);
            }
            while (prod != first);
        }
        
        inst.end("find_mii_3");
        
        return recMIIAllCircuits;
    }
}
