/*
 * Records which scheduled op occupies each function-unit resource at each time slot, in a grid
 * with one row per slot and one column per resource. Two hashtables map each FUResource to its
 * Integer column and back, and every lookup by resource goes through the first one. Columns are
 * handed out in the order the resource set iterates. addResource appends a column, and
 * mergeResources moves one column's ops into another and drops its mappings while the array keeps
 * its width. setTimeSlots resizes the slots, copyTimeSlots copies a slot range into a new table,
 * and mergeWith fills this table from another one, placing each op by its bound resource.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Resource Usage Table using a double array.
 * The first dimension of the array is the time slot.
 * The second dimension of the array is the column of a resource instance.
 * The table entry is a SchedulerOp if bound to the resource and a null if free.
 */
public class ResourceUsageTable implements IResourceUsage {
   private CuspLogger _log;
   /**
    * Indexed [timeSlot][column]; a null cell means the resource is free in that slot.
    */
   private SchedulerOp[][] _RUT;
   private Hashtable _resourceToColumn = new Hashtable(); 
   private Hashtable _columnToResource = new Hashtable(); 
   /**
    * _noCols counts every column ever allocated, including columns left unmapped by
    * mergeResources, so it can exceed the number of mapped resources.
    */
   private int _noRows, _noCols;
   
   public ResourceUsageTable(Set resourceSet, int maxTimeSlots){
      _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
      _noRows = maxTimeSlots;
      _noCols = 0;
      // Replaces the maps created at the field declarations.
      _resourceToColumn = new Hashtable();
      _columnToResource = new Hashtable();
     
      Iterator itr = resourceSet.iterator();
      while(itr.hasNext()){
         Integer intr = new Integer(_noCols);
         FUResource fur = ((FUResource)itr.next());
         _resourceToColumn.put(fur,intr);
         _columnToResource.put(intr,fur);
         _noCols++;
      }

      // Every row gets _noCols cells; an empty resource set gives rows of length zero.
      _RUT = new SchedulerOp[_noRows][];
      for(int i=0; i<_RUT.length; i++)
         _RUT[i] = new SchedulerOp[_noCols];
   }

   public FUResource[] getResources() {
      Enumeration e = _columnToResource.keys();
      // The TreeSet orders the Integer column keys, so the result is in column order and skips
      // columns removed by mergeResources.
      SortedSet ss = new TreeSet();
      while(e.hasMoreElements())
         ss.add(e.nextElement());

      LinkedList l = new LinkedList();
      Iterator itr = ss.iterator();
      while(itr.hasNext()){
         Integer intr = (Integer) itr.next();
         if(_columnToResource.get(intr) == null){
            String msg = "Integer " + intr.intValue() +
                         " does not exist in the RUT";
            _log.upset(msg);
         }
	 FUResource fu = (FUResource)_columnToResource.get(intr);
         l.add(fu);
      }
      
      return (FUResource[]) l.toArray(new FUResource[0]);
   }

   public int getNumberOfTimeSteps() {
      return _noRows;
   }  

   public SchedulerOp[] getAllocatedOps(int timeStep){
      // Past the last row, a fresh all-null row of the current width is returned, so reads beyond
      // the table do not grow it.
      if(timeStep >= _RUT.length)
         return new SchedulerOp[_noCols];
      SchedulerOp ops[] = _RUT[timeStep];
      // Returns the live row, not a copy, so writes into it change the table.
      return ops;
   }

   public SchedulerOp getAllocatedOp(FUResource rsrc, int timeStep){
      _checkForErrors(rsrc, timeStep); // checks for null or unknown resource and time step range
      int colNo = ((Integer)_resourceToColumn.get(rsrc)).intValue();
      return _RUT[timeStep][colNo];
   }

   public void setAllocatedOp(SchedulerOp op, FUResource rsrc, int timeStep){
      _checkForErrors(rsrc, timeStep); // checks for null or unknown resource and time step range
      int colNo = ((Integer)_resourceToColumn.get(rsrc)).intValue();
      if(colNo >= _RUT[timeStep].length){
         String msg = "Column number " + colNo + " exceeds size of array " +
                      _RUT[timeStep].length;
         _log.upset(msg, op.location);
      }
      // Any op already in this cell is overwritten without a check.
      _RUT[timeStep][colNo] = op;
   }

   public void removeAllocatedOp(FUResource rsrc, int timeStep){
        throw new CuspError("This function has never been tested, remove "
        		    + "this exception once you are happy with it.");
   }

   private void _checkForErrors(FUResource aResource, int aTimeSlot){
      String msg = null;
      if (aResource == null) {
         msg = "Resource is null";
         _log.upset(msg);
      }
      if (_resourceToColumn.get(aResource) == null) {
         msg = "Resource " + aResource.getResourceName() + 
                        " does not exist in the usage table.";
         _log.upset(msg);
      }
      // Valid slots run from 0 to _noRows-1, and _noRows changes with setTimeSlots.
      if (aTimeSlot >= _noRows || aTimeSlot < 0)  {
         msg = "Time slot " + aTimeSlot + " is out of " + " 0 to " + (_noRows-1) +
                       " range - resource " + aResource.getFu().getTypeName() + ":" 
                       + aResource.getResourceName();
         _log.upset(msg);
      }
   }

   public void mergeResources(FUResource from, FUResource to) {
      Object oFrom = _resourceToColumn.get(from);
      Object oTo = _resourceToColumn.get(to);
      // If either resource has no column, the merge is skipped without a log message.
      if (oFrom == null || oTo == null) {
        return;
      }

      int colFrom = ((Integer)oFrom).intValue();
      int colTo = ((Integer)oTo).intValue();

      for(int t = 0; t < _RUT.length; t++){
        // Only occupied cells move, each overwriting the target column at that slot; empty cells
        // leave the target unchanged.
        if(_RUT[t][colFrom] != null){
          _RUT[t][colTo] = _RUT[t][colFrom];
          _RUT[t][colFrom] = null;
        }
      }

      // remove the now empty from-resource from the hash maps
      _columnToResource.remove(_resourceToColumn.get(from));
      // Must come after the previous removal, which looks up from's column through this same
      // entry.
      _resourceToColumn.remove(from);
   }

   public IResourceUsage copyTimeSlots(int tFrom, int tTo) {
      // The empty set only builds a shell; every field is replaced below.
      ResourceUsageTable rut = new ResourceUsageTable(new HashSet(), _noRows);
   
      // Hashtable.clone is shallow, so the two tables have separate maps that hold the same
      // FUResource objects.
      rut._resourceToColumn = (Hashtable)_resourceToColumn.clone();
      rut._columnToResource = (Hashtable)_columnToResource.clone();
      rut._noRows = _noRows;
      rut._noCols = _noCols;
      rut._RUT = new SchedulerOp[_noRows][];

      for(int i=0;i<_noRows;i++){
         rut._RUT[i] = new SchedulerOp[_noCols];
         
         int t = i + tFrom;
         
         // Row i takes source row i+tFrom only while i is at most tTo-tFrom and that source row
         // exists. For example, tFrom 3 and tTo 5 on 10 rows fill rows 0 to 2 from rows 3 to 5 and
         // leave rows 3 to 9 empty.
         if(i < 0  || i > (tTo - tFrom) || t < 0 || t >= _RUT.length)
            continue;

         for(int j=0;j<_noCols;j++){
            // Cells go into new row arrays, so later writes to one table leave the other alone,
            // though both point at the same SchedulerOp objects.
            rut._RUT[i][j] = _RUT[t][j];
         }
      }

      return rut;
   }

   public void addResource(FUResource res) {
      // The new column's index is the old count, so columns are appended at the right edge.
      int n = _noCols;
      _noCols++;
      Integer col = new Integer(n);
      _resourceToColumn.put(res, col);
      _columnToResource.put(col, res);

      for(int row=0; row<_noRows; row++){
         // Java arrays cannot grow in place, so each row is reallocated one cell wider and the old
         // cells are copied over.
         SchedulerOp ops[] = new SchedulerOp[_noCols];
         for(int c=0; c<n; c++){
            ops[c] = _RUT[row][c];
         }
         _RUT[row] = ops;
      }
   }
   
   public void setTimeSlots(int size) {
      SchedulerOp[][] newRUT = new SchedulerOp[size][];
      for (int t = 0; t < size; t++) {
         // Rows below the old count are kept by reference and extra rows are new and empty; when
         // size is smaller, the rows past it are dropped.
         if (t < _noRows) {
            newRUT[t] = _RUT[t];
         } else {
            newRUT[t] = new SchedulerOp[_noCols];
         }
      }
      _RUT = newRUT;
      _noRows = size;
   }

   public void mergeWith(IResourceUsage res) {
      // Ops are placed by their boundResource, not by their column in res, so the two tables need
      // not share a column layout.
      for (int t = 0; t < res.getNumberOfTimeSteps(); t++) {
         SchedulerOp[] ops = res.getAllocatedOps(t);
         for (int o = 0; o < ops.length; o++) {
            if (ops[o] != null) {
               if (ops[o].boundResource == null) {
                  _log.upset("Operation in RUT has no bound Resource", ops[o].location);
               }
               if (_resourceToColumn.get(ops[o].boundResource) == null) {
                  addResource(ops[o].boundResource);
               }
               Integer col = (Integer)_resourceToColumn.get(ops[o].boundResource);
               if (t >= _noRows) {
                  // Grows the table just enough to hold slot t.
                  setTimeSlots(t + 1);
               }
               // Overwrites any op already held by that resource at slot t.
               _RUT[t][col.intValue()] = ops[o];
            }
         }
      }
   }
}
