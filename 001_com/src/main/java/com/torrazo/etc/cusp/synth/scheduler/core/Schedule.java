/*
 * Holds a schedule as a list of time steps, each a list of nodes that pair a SchedulerOp with its
 * timeToComplete at that step. The schedule length is the number of steps. addOp pads the schedule
 * with empty steps as needed, setScheduleLength truncates or pads it, and removeOp drops the last
 * step when it becomes empty. The query methods read one step at a time and throw for a step
 * outside the list. copyOpsFrom copies a range of steps from another schedule, duplicating each op
 * once and rebuilding its incoming edges between the copies.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

final public class Schedule implements ISchedule {
   /**
    * One entry in a step's list; op may be null, as copyOpsFrom stores null ops.
    */
   class ScheduleNode {
      SchedulerOp op;
      /**
       * getIssuedOps takes the step where this equals op.length-1 as the op's issue step.
       */
      int timeToComplete;         // time left until it is issued
   }

   /**
    * The index is the time step, and each element is a Vector of ScheduleNode.
    */
   private List _listOfLists = new Vector();
   private SchedulerBasicBlock _block;
   private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

   public SchedulerBasicBlock getBlock() {
      return _block;
   }

   public void setBlock(SchedulerBasicBlock block) {
      _block = block;
   }

   public int getScheduleLength() {
      return _listOfLists.size();
   }

   public void setScheduleLength(int l) {
      // Shortening drops trailing steps together with their ops; _resize then pads with empty
      // steps when lengthening.
      while (_listOfLists.size() > l) {
         _listOfLists.remove(_listOfLists.size() - 1);
      }
      _resize(l);
   }

   public void addOp(int timeStep, SchedulerOp op, int timeToComplete) {
      // Grows the schedule so that timeStep exists. The same op may be added to a step more than
      // once.
      _resize(timeStep + 1);
      ScheduleNode nd = new ScheduleNode();
      nd.op = op;
      nd.timeToComplete = timeToComplete;
      ((List) _listOfLists.get(timeStep)).add(nd);
   }

   public void removeOp(int timeStep, SchedulerOp op, int timeToComplete) {
      List list = (List) _listOfLists.get(timeStep);
      Iterator itr = list.iterator();
      while (itr.hasNext()) {
         ScheduleNode nd =(ScheduleNode) itr.next();
         // Matches by op identity and timeToComplete, and removes only the first matching node.
         if (nd.op == op && nd.timeToComplete == timeToComplete) {
            list.remove(nd);
            // Only one step, the last, is dropped, so the schedule can still end in empty steps
            // that came before it.
            if (list.size() == 0 && timeStep == _listOfLists.size() - 1) {
               setScheduleLength(timeStep); // drop the now empty last time step
            }
            break;
         }
      }
   }

   public SchedulerOp[] getOps(int timeStep) {
      List L = (List) _listOfLists.get(timeStep);
      SchedulerOp ops[] = new SchedulerOp[L.size()];
      for (int i = 0; i < ops.length; i++) {
         ops[i] = ((ScheduleNode) L.get(i)).op;
      }
      return ops;
   }

   public SchedulerOp[] getIssuedOps(int timeStep) {
      List L = (List) _listOfLists.get(timeStep);
      LinkedList ops = new LinkedList();
      Iterator itr = L.iterator();
      while (itr.hasNext()) {
         ScheduleNode N =(ScheduleNode) itr.next();
         // For example, an op of length 3 counts as issued at the step where its timeToComplete is
         // 2, and an op of length 0 counts at every step it appears in.
         if (N.op != null && (N.op.length == 0 || N.timeToComplete == N.op.length - 1)) {
            ops.add(N.op);
         }
      }
      return (SchedulerOp[]) ops.toArray(new SchedulerOp[0]);
   }

   public int[] getTimeToCompletion(int timeStep) {
      List L = (List) _listOfLists.get(timeStep);
      int optime[] = new int[L.size()];
      for (int i = 0; i < optime.length; i++) {
         optime[i] = ((ScheduleNode) L.get(i)).timeToComplete;
      }
      return optime;
   }

   public int getTimeToCompletion(SchedulerOp op, int timeStep) {
      List L = (List) _listOfLists.get(timeStep);
      for (int i = 0; i < L.size(); i++) {
         if (((ScheduleNode) L.get(i)).op == op) {
            return ((ScheduleNode) L.get(i)).timeToComplete;
         }
      }
      // Also returned when op is not in this step, so 0 cannot tell an absent op from one stored
      // with 0.
      return 0;
   }

   private void _resize(int newSize) {
      while (_listOfLists.size() < newSize) {
         _listOfLists.add(new Vector());
      }
   }

   public void copyOpsFrom(ISchedule sch, int offset, int copyFrom, int copyTo) {
      Hashtable oldToNew = new Hashtable();
      HashSet setup = new HashSet();

      int len = sch.getScheduleLength();
      // Source step t lands at t - copyFrom + offset, so copyFrom 2, copyTo 4 and offset 10 fill
      // steps 10 to 12. Source steps outside the schedule are skipped.
      for (int t = copyFrom; t <= copyTo; t++) {
         if (t < 0 || t >= len) {
            continue;
         }
         SchedulerOp ops[] = sch.getOps(t);
         int ttc[] = sch.getTimeToCompletion(t);

         for (int i = 0; i < ops.length; i++) {
            if (ops[i] == null) {
               // Null entries are kept with their timeToComplete, so the target step holds the
               // same number of entries as the source step.
               this.addOp(t - copyFrom + offset, null, ttc[i]);
               continue;
            }
            SchedulerOp op;
            // oldToNew maps each source op to a single copy, so an op that appears in several
            // steps, or is met first as a producer, is copied only once.
            if (oldToNew.get(ops[i]) == null) {
               op = ops[i].copy();
               oldToNew.put(ops[i], op);
            } else {
               op =(SchedulerOp) oldToNew.get(ops[i]);
            }

            // setup makes sure each copy's in-edges are rebuilt only once, even when the copy was
            // first made as a producer.
            if (!setup.contains(op)) {
               Iterator itr = ops[i].inEdges.iterator();
               while (itr.hasNext()) {
                  SchedulerEdge edg =(SchedulerEdge) itr.next();
                  SchedulerEdge nedg = edg.copy();
                  // Only the in-edges of copied ops are rebuilt. A producer reached this way is
                  // copied and linked through its outEdges, but it enters the schedule only if it
                  // lies in the copied range.
                  nedg.cons = op;
                  op.inEdges.add(nedg);
                  if (edg.prod != null) {
                     if (oldToNew.get(edg.prod) == null) {
                        nedg.prod = edg.prod.copy();
                        oldToNew.put(edg.prod, nedg.prod);
                     } else {
                        nedg.prod =(SchedulerOp) oldToNew.get(edg.prod);
                     }
                     nedg.prod.outEdges.add(nedg);
                  }
               }
               setup.add(op);
            }

            this.addOp(t - copyFrom + offset, op, ttc[i]);
         }
      }
   }
}
