/*
 * Computes the recurrence-bound minimum initiation interval (RecMII) of a basic block.
 * ElementaryCircuitFinder supplies every elementary circuit. For each circuit, _computeRecMII sums
 * the minIniDist of the heaviest edge between each op and its one consumer, and sums the
 * maxIterDist of the loop-carried edges among those edges. It then takes the rounded-up ratio and
 * keeps the largest ratio, never less than 1. Each circuit is stored under its value so that
 * _reportRecMIIInfo can then log, highest first, the circuits that exceed the block's modulo
 * target.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Calculation only of RecMII.
 * ResMII is calculated in a different place.
 **/
public class MIICalculator {
   /*=================================================================================
                                   PRIVATE MEMBERS
   ==================================================================================*/
   private CuspLogger _log;
   /**
    * Keys are Integer RecMII values and values are AdjacencyList circuits. Circuits with the same
    * value share one key, so only the last one put is kept and later printed.
    */
   private Hashtable _recMIIToCircuit;  // mapping between RecMII value to Elementary Circuit

   private static final boolean DBG = false; 
   /*=================================================================================
                                   PUBLIC FUNCTIONS
   ==================================================================================*/
   /**
    * Recurrent Minimum Interval Initiation Interval
    **/
   public int findRecMII(SchedulerBasicBlock bb) { 
      _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
      // Rebuilt on every call, so the report covers only the circuits of the block passed in.
      _recMIIToCircuit = new Hashtable();

      ElementaryCircuitFinder circuitFinder = new ElementaryCircuitFinder();
      // Each element is an AdjacencyList holding one elementary circuit, which is how
      // _computeRecMII casts them.
      Collection allElementaryCircuits = circuitFinder.findAllCircuits(bb); 
      int recMII = _computeRecMII(allElementaryCircuits);

      // Must follow the computation, because the report reads the map that _computeRecMII fills.
      _reportRecMIIInfo(bb);
      return recMII;
   }
   /*=================================================================================
                                PRIVATE IMPLEMENTATION
   ==================================================================================*/
   /**
    * Do the calculation according to the formula:
    * RecMII = Max { (\S_{all_op_in_hat_i} Latency(M_u)) / (\S_{e \in Backedges} iterationDist(e_m)) }
    **/
   private int _computeRecMII(Collection allCircuits) {
      // Starting at 1 means a block with no circuits yields 1, and no circuit can bring the result
      // below 1.
      int recMIIAllCircuits = 1; 
      Iterator itr = allCircuits.iterator();
      while (itr.hasNext()) {
         // Both totals belong to one circuit and are reset for each.
         int length = 0, loopDist = 0;
         AdjacencyList currCircuit = (AdjacencyList) itr.next();
    
         Iterator keyItr = currCircuit.getNodes().iterator();
         while(keyItr.hasNext()) {
            SchedulerOp producer = (SchedulerOp) keyItr.next();
    
            // In an elementary circuit each producer has exactly one consumer
            List consumers = currCircuit.getConsumers(producer);
            if(consumers.size() != 1) {
               _log.upset("Every producer in elementary circuit must have only one consumer" +
                          " but " + 
                           producer.string + "("+ producer.location.line+","+producer.location.column+")"+
                          " has " + consumers.size());
            }
   
            // Of several parallel edges from producer to consumer, only the one with the largest
            // minIniDist adds to the circuit's latency.
            SchedulerEdge edge = _findMaxIniDistEdge(producer, (SchedulerOp)consumers.get(0));
            length += edge.minIniDist;
            // Only loop-carried edges add to the divisor; an edge with maxIterDist 0 adds latency
            // but no iteration distance.
            if(edge.maxIterDist > 0){
               // backedge has positive iteration distance. 
               loopDist += edge.maxIterDist; 
            }
         }
         if (loopDist == 0) {
            _log.upset("No loop carried edge in this circuit");
         }
   
         // Example: edges (maxIterDist,minIniDist) of (0,1) and (1,1) give length 2 and loopDist
         // 1, so ceil(2/1) = 2. A length of 5 over loopDist 2 gives ceil(2.5) = 3. The double cast
         // keeps the fraction so that ceil can round it up.
         int recMII = (int)Math.ceil((double)length / loopDist);
         // The largest per-circuit ratio is the one that limits the initiation interval, so only
         // the maximum is kept.
         recMIIAllCircuits = recMIIAllCircuits < recMII ? recMII : recMIIAllCircuits;

         _recMIIToCircuit.put(new Integer(recMII), currCircuit);
      }
      return recMIIAllCircuits;
   }

   /**
    * returns the edge between prod and cons that has maximum initiation distance
    * prod must be before cons in the trip through the loop and the edge does NOT have to be a backedge
    */
   private SchedulerEdge _findMaxIniDistEdge(SchedulerOp prod, SchedulerOp cons){
      // Starting below zero lets an edge with minIniDist 0 still be chosen.
      int maxIniDist = -1;
      boolean foundLoopCarried = false;
      SchedulerEdge maxIniDistEdge = null;
      Iterator itr = prod.outEdges.iterator();
      while(itr.hasNext()){
         SchedulerEdge e = (SchedulerEdge)itr.next();
         // Identity comparison: only edges whose consumer is this exact op are considered.
         if(e.cons == cons) {
            if(e.maxIterDist > 0){
               foundLoopCarried = true;
            }
            // Strict comparison keeps the first edge found among edges with equal minIniDist.
            if(maxIniDist < e.minIniDist){
               maxIniDist = e.minIniDist;
               maxIniDistEdge = e;
            }
         }
      }
      if(maxIniDistEdge == null){
         _log.upset("Edge could not be found");
      }
      // Logs when some parallel edge is loop carried but the edge chosen by latency is not, since
      // callers take the iteration distance from the returned edge only.
      if(foundLoopCarried && maxIniDistEdge.maxIterDist < 1){
         _log.upset("Found a loop carried edge between " + 
                    prod.string + " and " + cons.string + " but that's not the " +
                    "one I'm returning. This can't happen.");
      }
      return maxIniDistEdge;
   }

   /**
    * Prints either recMII values found during scheduling or 
    * a solution to the problem if modulo target cannot be achieved.
    */
   private void _reportRecMIIInfo(SchedulerBasicBlock bb) {
      // Determine which elementary circuits exceeded the II target.
      int modTarget = bb.node.getAttrLoopModuloTarget();
      // A target below 1 means none was set, so nothing is reported.
      if (modTarget < 1) {
         // modulo target was never set
         return;
      }
      
      // determine number of badCircuits
      int badCircuitCnt = 0;
      // Counts distinct RecMII values above the target, which equals the number of circuits kept
      // in the map for them.
      Iterator itr = _recMIIToCircuit.keySet().iterator();
      while (itr.hasNext()) {
         if (((Integer)itr.next()).intValue() > modTarget) {
            badCircuitCnt++;
         }
      }

      if (badCircuitCnt > 0) {
         _log.info("Mod Target of " + modTarget +
                   " can not be achieved due to the following " +
                    badCircuitCnt + " data dependency " + 
                    ((badCircuitCnt == 1) ? "loop " : "loops "));
      }

      // Print the bad circuits in DECREASING RecII order
      Set allMIIs = _recMIIToCircuit.keySet();
      // Sorting ascending and then walking from the end prints in decreasing order. For example,
      // keys 1, 3, 5 with target 2 print 5 and then 3.
      List sortedMIIs = Arrays.asList((Integer [])allMIIs.toArray(new Integer[0]));
      Collections.sort(sortedMIIs);
      int cnt = 1;
      ListIterator listItr = sortedMIIs.listIterator(sortedMIIs.size());
      while (listItr.hasPrevious()) {
         Integer mii = (Integer)listItr.previous();
         // Values at or below the target are skipped, so cnt numbers only the printed loops,
         // starting from 1.
         if (mii.intValue() > modTarget) {
            AdjacencyList badCircuit = (AdjacencyList)_recMIIToCircuit.get(mii);

            _log.info("   Data dependency loop " + 
                       cnt + " has a minimum initiation interval of " + 
                       mii.intValue());
            _printCircuit(badCircuit);
            cnt++;
         }
      }

      // The fixed hint uses the same arrow format as _printCircuit, where each edge shows
      // (maxIterDist,minIniDist).
      if (badCircuitCnt > 0) {
         _log.info("   Solution:");
         _log.info("      Consider the following data dependency loop:");
         _log.info("         opOne -(0,1)-> opTwo -(1,1)-> opOne");
         _log.info("      The minimum initation interval(MII) or mod target that can be achieved because of this loop is:");
         _log.info("         MII = ceil(sum(latency)/sum(iteration_distance)) = ceil(2/1) = 2");
         _log.info("      If you require a mod target of 1, bind opOne to a function unit with 0 cycle latency, ");
         _log.info("      i.e., a combinatorial function unit.");
      }
   }

   /**
    * prints the edges with the most restrictive latencies for this elementary circuit
    */
   private void _printCircuit(AdjacencyList adjacencyList) {
      Iterator itr = adjacencyList.getNodes().iterator();
      SchedulerOp first = null;
      StringBuffer sb = new StringBuffer("     ");

      if(itr.hasNext()){
         first = (SchedulerOp)itr.next();
      }
     
      // cons starts as null so the body runs at least once. The walk then follows each op's single
      // consumer until it comes back to first.
      SchedulerOp cons = null, prod = first;
      while(first != cons){
         // Follows the circuit through the one-consumer rule that _computeRecMII checks.
         cons = (SchedulerOp)adjacencyList.getConsumers(prod).get(0);
         SchedulerEdge edge = _findMaxIniDistEdge(prod, cons);
         sb.append(prod.string + _makeLocation(prod) + _makeEdge(edge));
         prod = cons;
      }
      // After the loop cons is first again, so the line closes the circuit, e.g. a(1,2) -(0,1)->
      // b(3,4) -(1,1)-> a(1,2).
      sb.append(cons.string + _makeLocation(cons));
      _log.info(sb.toString());
   }

   private String _makeEdge(SchedulerEdge edge){
      return new String(" -(" + edge.maxIterDist + "," + edge.minIniDist + ")-> ");
   }

   private String _makeLocation(SchedulerOp op){
      // Ops without a source location are printed with no coordinates.
      if(op != null && op.location != null)
         return new String("(" + op.location.line + "," + op.location.column + ")");
      else
         return new String("");
   } 

}
