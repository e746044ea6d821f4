/*
 * Assigns every scalar and array stored in a memory function unit a word offset, sharing words
 * between values whose lifetimes do not overlap. First, a UsageBuffer records for each FU location
 * the time steps in each scheduled block where it holds a live value. Those location lifetimes are
 * then merged per variable, or per live-out/live-in pair across block edges, depending on a
 * property. For each memory unit, non-colliding locations are folded together, arrays are placed
 * at power-of-two aligned offsets, and scalars fill the first free words; the depth is then set or
 * checked. Finally each scheduler op's target FU location is copied into the op.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RFLayout extends ErrorCollectedPass  {
  /**
   * An inclusive range [begin, end] of time steps inside one block. In the layout map the block is
   * null and the range holds word offsets.
   */
  class LocLifeSlot {
    int begin;
    int end;

    SchedulerBasicBlock block;

    /**
     * Slots collide only in the same block, with the inclusive ranges sharing a step. Example:
     * [2,4] and [4,6] collide on step 4, but [2,3] and [4,6] do not.
     */
    boolean collides(LocLifeSlot U) {
      return (block == U.block) &&
             (   (begin >= U.begin && begin <= U.end)
              || (end >= U.begin && end <= U.end)
              || (U.begin >= begin && U.begin <= end)
              || (U.end >= begin && U.end <= end)
             )
      ;
    }

    boolean isUsed(SchedulerBasicBlock B, int time) {
      return (block == B) && begin <= time && time <= end;
    }
  }
  
  /**
   * One storage location: the slots during which it is busy, the SSA entries kept in it, and its
   * FU location. The location is null for the address map built during layout.
   */
  class LocLife {
    LinkedList slots = new LinkedList();
    LinkedList entries = new LinkedList();
    FULocation loc;

    LocLife(FULocation _loc) {
      loc = _loc;
    }
    
    boolean collides(LocLifeSlot U) {
      Iterator itr = slots.iterator();
      while (itr.hasNext()) {
        if (U.collides((LocLifeSlot)itr.next()))
          return true;
      }
      return false;
    }

    /**
     * True when any slot of U overlaps any slot of this location.
     */
    boolean collides(LocLife U) {
      Iterator itr = U.slots.iterator();
      while (itr.hasNext()) {
        if (collides((LocLifeSlot)itr.next()))
          return true;
      }
      return false;
    }
    
    boolean isUsed(SchedulerBasicBlock B, int time) {
      Iterator itr = slots.iterator();
      while (itr.hasNext()) {
        if (((LocLifeSlot)itr.next()).isUsed(B, time))
          return true;
      }

      return false;
    }
    
    LocLifeSlot getSlotBegin(SchedulerBasicBlock B, int begin) {
      Iterator itr = slots.iterator();
      while (itr.hasNext()) {
        LocLifeSlot L = (LocLifeSlot)itr.next();
        if (L.block == B && L.begin == begin)
          return L;
      }
      
      return null;
    }

    LocLifeSlot getSlotEnd(SchedulerBasicBlock B, int end) {
      Iterator itr = slots.iterator();
      while (itr.hasNext()) {
        LocLifeSlot L = (LocLifeSlot)itr.next();
        if (L.block == B && L.end == end)
          return L;
      }

      return null;
    }
    
    /**
     * Extends a slot ending at begin-1 and/or joins a slot starting at end+1, so touching ranges
     * stay one slot. Overlap is not checked, and callers first test isUsed or collides. Example:
     * with [0,2] and [4,5], adding [3,3] leaves the single slot [0,5].
     */
    void addSlot(SchedulerBasicBlock B, SymbolTableSSAEntry ent, int begin, int end) {
      if (ent != null && !entries.contains(ent))
        entries.add(ent);
      
      LocLifeSlot L = getSlotEnd(B, begin-1);
      if (L != null)
        L.end = end;

      LocLifeSlot M = getSlotBegin(B, end+1);
      if (M != null) {
        if (L!=null) {
         L.end = M.end;
         slots.remove(M);
        }
        else {
         M.begin = begin;
        }
      }

      if (L == null && M == null) {
        L = new LocLifeSlot();
        L.block = B;
        L.begin = begin;
        L.end = end;
        slots.add(L);
      }
    }
    
    void dump() {
      log.fine("LocLife for " + loc.getId());
      Iterator itr;
      itr = entries.iterator();
      while (itr.hasNext()) {
        SymbolTableSSAEntry L = (SymbolTableSSAEntry)itr.next();
        log.fine(" - entry " + L.getEntryName());
      }

      itr = slots.iterator();
      while (itr.hasNext()) {
        LocLifeSlot L = (LocLifeSlot)itr.next();
        log.fine(" - " + L.block.blockLabel + "    " + L.begin + " -> " + L.end);
      }
    }

    /**
     * Sums inclusive slot lengths; a slot [2,4] counts 3 steps.
     */
    int getTotalUseLength() {
      int len = 0;
      Iterator itr;
      itr = slots.iterator();
      while (itr.hasNext()) {
        LocLifeSlot L = (LocLifeSlot)itr.next();
        len += L.end+1-L.begin;
      }
      return len;
    }

    /**
     * Appends source's slots without coalescing them. Each moved SSA entry is rebound to this
     * location and its variable's FU location is cleared. The caller must drop source from the
     * buffer's lifes list itself.
     */
    void mergeWith(LocLife source) {
      Iterator itr;
      itr = source.slots.iterator();
      while (itr.hasNext()) {
        slots.add(itr.next());
      }
      itr = source.entries.iterator();
      while (itr.hasNext()) {
        SymbolTableSSAEntry ssa = (SymbolTableSSAEntry)itr.next();
        ssa.setFULocation(loc);
        ssa.getVar().setFULocation(null);
        
        
        entries.add(ssa);
      }
    }
    
    /**
     * Looks only at the first slot in the list. It returns 0 if there are no slots or that slot
     * starts above 0, and otherwise the word after its end. Since addSlot coalesces, the first
     * slot grows as scalars fill words; for example, [0,4] yields 5.
     */
    int getFirstAvailable() {
      if (slots.size() == 0)
        return 0;

      LocLifeSlot S = (LocLifeSlot)slots.get(0);
      if (S.begin > 0)
        return 0;
      return S.end+1;
    }
  }
  
  
  /**
   * Holds every location's lifetime, with one LocLife per FU location reached through locToLife.
   */
  class UsageBuffer {
    LinkedList lifes = new LinkedList();
    Hashtable locToLife = new Hashtable();
    
    /**
     * At each step t, every live SSA entry with reads left marks its location busy at t and t+1 in
     * block B. The isUsed guard keeps addSlot from adding overlapping ranges. Example: live at
     * steps 3 and 4 produces the single slot [3,5].
     */
    void insertVarLifes(SchedulerBasicBlock B, IVariableLife vlf) {
      for (int t=0; t<vlf.getNumberOfTimeSteps(); t++) {
        SymbolTableSSAEntry ssa[] = vlf.getLiveVars(t);
        int reads[] = vlf.getReadsLeft(t);
        for (int s=0; s<ssa.length; s++) {
          if (ssa[s]!=null && reads[s]>0) {
            FULocation loc = ssa[s].getFULocation();
            Object o = locToLife.get(loc);
            LocLife L = null;
            if (o == null) {
              L = new LocLife(loc);
              lifes.add(L);
              locToLife.put(loc, L);
            }
            else {
              L = (LocLife)o;
            }

            if (!L.isUsed(B, t))
              L.addSlot(B, ssa[s], t, t);
            if (!L.isUsed(B, t+1))
              L.addSlot(B, ssa[s], t+1, t+1); // we add an extra instant in the next cycle
          }
        }
      }
    }

    void dump() {
      Iterator itr;
      itr = lifes.iterator();
      while (itr.hasNext()) {
        LocLife L = (LocLife)itr.next();
        L.dump();
      }
    }

    /**
     * Matches by function-unit identity, returning only locations still present in lifes.
     */
    List getFULifes(FunctionUnit fu) {
      List list = new ArrayList();
      Iterator itr = lifes.iterator();
      while (itr.hasNext()) {
        LocLife L = (LocLife)itr.next();
        if (L.loc.getFU() == fu)
          list.add(L);
      }
      return list;
    }

    /**
     * Linear search returning the first lifetime whose entries include ent, or null.
     */
    LocLife findSSAEntry(SymbolTableSSAEntry ent) {
      Iterator itr = lifes.iterator();
      while (itr.hasNext()) {
        LocLife L = (LocLife)itr.next();
        if (L.entries.contains(ent))
          return L;
      }
      return null;
    }
  }
  
  
  /**
   * Orders lifetimes from longest to shortest total use.
   */
  class LocLifeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      int a = ((LocLife)o1).getTotalUseLength();
      int b = ((LocLife)o2).getTotalUseLength();

      if (a<b)
        return 1;
      else if (a>b)
        return -1;
      else
        return 0;
    }
  }
  
  /**
   * Orders array variables by element count, largest first; it is only given entries whose type is
   * an array.
   */
  class ArrayComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      int a = ((SymbolTableArrayTypeEntry)((SymbolTableVarEntry)o1).getVarType()).getCount();
      int b = ((SymbolTableArrayTypeEntry)((SymbolTableVarEntry)o2).getVarType()).getCount();

      if (a<b)
        return 1;
      else if (a>b)
        return -1;
      else
        return 0;
    }
  }
  
  
  /**
   * Supplies type depths and per-unit depth settings, and applies auto-sized depths.
   */
  private RFUtils _utils;
  
  /**
   * C'tor
   */
  public RFLayout(RFUtils utils) {
    super("com.torrazo.etc.cusp.synth");
    _utils = utils;
  }
  
  /**
   * Build up a list of variables and arrays, and layout
   * 
   * @param cdfg
   * @param sched
   * @param vlf
   * @param block
   */
  public void layout(ICdfg cdfg, ISchedule[] sched, IVariableLife[] vlf, SchedulerBasicBlock[] block) {
    log.fine("Starting Register File Layout");
    resetCounters();
    
    /* 
     * Usage Buffer
     */
    log.fine("Filling Usage Buffer");
    // Each schedule is paired with the variable-life table of the same index.
    UsageBuffer ub = new UsageBuffer();
    for (int i=0; i<sched.length; i++) {
      ub.insertVarLifes(sched[i].getBlock(), vlf[i]);
    }

    
    /*
     * Put live-in vars on equivalent live-out vars, maintaining right ordering
     */
    boolean giveVarUniqueLocation = CuspProperties.getBool(SynthFlow.class, "variablesInSingleLocation", true);
    // With variablesInSingleLocation off, only a block's live-out value and the matching live-in
    // value of each successor share a location.
    if (!giveVarUniqueLocation) {
      for (int i=0; i<sched.length; i++) {
        SchedulerBasicBlock blk = block[i];
        
        // Successor live-ins come from both targetAlways and targetTrue when they are present.
        List liveIn = new LinkedList();
        if (blk.targetAlways != null)
          liveIn.addAll(blk.targetAlways.liveInVar);
        if (blk.targetTrue != null)
          liveIn.addAll(blk.targetTrue.liveInVar);
        
        Iterator itrOut = blk.liveOutVar.iterator();
        while (itrOut.hasNext()) {
          SymbolTableSSAEntry ssaOut = (SymbolTableSSAEntry)itrOut.next();
          Iterator itrIn = liveIn.iterator();
          while (itrIn.hasNext()) {
            SymbolTableSSAEntry ssaIn = (SymbolTableSSAEntry)itrIn.next();
            // A live-out and a live-in entry pair up when they belong to the same variable.
            if (ssaIn.getVar() == ssaOut.getVar()) {
              LocLife lifeIn = ub.findSSAEntry(ssaIn);
              LocLife lifeOut = ub.findSSAEntry(ssaOut);
              
              if (lifeIn == null) {
                log.warning("Variable "+ssaIn.getEntryName()+" not found in Usage Buffer");
                continue;
              }
              if (lifeOut == null) {
                log.warning("Variable "+ssaOut.getEntryName()+" not found in Usage Buffer");
                continue;
              }

              if (lifeIn != lifeOut) {
                if (lifeIn.collides(lifeOut)) {
                  ub.dump();
                  log.upset("Variables "+ssaIn.getEntryName()+" and "+ssaOut.getEntryName()+" need to be merged but their lifetimes overlap");
                }

                // The live-in lifetime is absorbed into the live-out one and removed from the
                // buffer, so later findSSAEntry calls for either entry return lifeOut.
                lifeOut.mergeWith(lifeIn);
                ub.lifes.remove(lifeIn);
                log.fine("Merged live-in "+ssaIn.getEntryName()+" and live-out "+ssaOut.getEntryName());
              }
            }
          }
        }
      }
    }
    else {
      // Maps each variable to the first lifetime seen for it; every later SSA entry of that
      // variable with a different lifetime is merged into that base.
      Hashtable varLife = new Hashtable();
      
      SymbolTableSSAEntry[] vars = cdfg.getSymbolTable().getRootScope().findAllSSAVars();
      for (int i=0; i<vars.length; i++) {
        LocLife ssaLocLife = ub.findSSAEntry(vars[i]);
        if (ssaLocLife != null) {
          LocLife life = (LocLife)varLife.get(vars[i].getVar());
          if (life == null) {
            varLife.put(vars[i].getVar(), ssaLocLife);
            log.fine("Left "+vars[i].getEntryName()+" as the base location");
          }
          else if (ssaLocLife != life) {
            if (ssaLocLife.collides(life)) {
              ub.dump();
              log.upset("The same variable " + vars[i].getEntryName() +" shares lifetimes");
            }

            life.mergeWith(ssaLocLife);
            ub.lifes.remove(ssaLocLife);
            log.fine("Merged " + vars[i].getEntryName() + " with its base location");
          }
        }
      }
    }
    
    /*
     * Assign a depth. If we fail, scream
     */
    log.fine("Laying out memories");
    SymbolTableFUEntry[] fus = cdfg.getSymbolTable().getRootScope().findAllFus();
    for (int i=0; i<fus.length; i++) {
      SymbolTableFUEntry fu = fus[i];
      if (fu.getFU().isMem()) {
        log.fine("Merging Memory " + fu.getEntryName());
        List lifes = ub.getFULifes(fu.getFU());
        
        // Longest lifetimes come first, so each shorter one is tried against the busiest locations
        // before the rest.
        Collections.sort(lifes, new LocLifeComparator());
        /*
         * Merge all the lifetimes of the locations
         */
        int l=0;
        // Greedy first fit: each lifetime merges into the first earlier one it does not collide
        // with. After a removal l stays put, because the next element shifts into that index.
        // Example: A(10), B(6), C(3) where B collides with A but C does not leaves A holding C,
        // then B.
        if (CuspProperties.getBool(SynthFlow.class, "mergeRegisterFileVariables", true)) {
          while (l < lifes.size()) {
            LocLife L = (LocLife)lifes.get(l);
            log.fine(L.getTotalUseLength()+" "+L.loc.getId());

            boolean merged = false;
            for (int m=0; m<l && !merged; m++) {
              LocLife M = (LocLife)lifes.get(m);
              if (!L.collides(M)) {
                M.mergeWith(L);
                lifes.remove(L);
                ub.lifes.remove(L);
                merged = true;
                log.fine("Merged " + L.loc.getId() +" to " + M.loc.getId());
              }
            }
            if (!merged)
              l++;
          }
        }
        
        /*
         * Scan through the registers and arrays and produce 
         * a layout. Arrays must exhibit 2^N alignment
         */
        int requiredDepth = 0;
        // Address map for this memory: slots with a null block whose begin and end are word
        // offsets, so collides compares word ranges only.
        LocLife mem = new LocLife(null);
        SymbolTableVarEntry var;
        SymbolTableVarEntry vars[];
        
        log.fine("Layout of Memory " + fu.getEntryName());
        
        vars = cdfg.getSymbolTable().getRootScope().findAllFUVars(fu);
        ArrayList arrays = new ArrayList();
        for (int v=0; v<vars.length; v++) {
          if (vars[v].getVarType() instanceof SymbolTableArrayTypeEntry)
            arrays.add(vars[v]); 
        }
        // Largest arrays are placed first so they claim the low aligned positions.
        Collections.sort(arrays, new ArrayComparator());

        int layoutDepth = 0;
        Iterator itr = arrays.iterator();
        while (itr.hasNext()) {
          var = (SymbolTableVarEntry)itr.next();
          int size = _utils.getTypeDepth(var.getVarType()); // depth size

          // spacing becomes the smallest power of two not below size; size 5 gives 8, and size 1
          // gives 1.
          int spacing = 1;
          requiredDepth += size;
          
          while (spacing < size)
            spacing = spacing << 1;
          
          /*
           * Iterate through every possible location and stop at the first
           * little space we find
           */
          LocLifeSlot slot = new LocLifeSlot();
          slot.begin = 0;
          slot.end = size-1;
          while (mem.collides(slot)) {
            slot.begin += spacing;
            slot.end += spacing;
          }

          /*
           * We have a place to put the variable. Register it into the layout
           */
          mem.addSlot(null, null, slot.begin, slot.end);

          if (var.getFULocation() == null)
            log.upset("Arrays should have an FULocation (" + var.getEntryName()+")");
          // Arrays get their offset through the variable's own FU location, while scalars get
          // theirs through their merged lifetime below.
          var.getFULocation().setOffset(slot.begin);
          log.fine(var.getFULocation().getId() +  " offset " + slot.begin);

          /*
           * Extend the memory depth if required
           */
          if (layoutDepth < slot.end)
            layoutDepth = slot.end;
        }
        
        /*
         * Now we can add in scalars. We can put these anywhere 
         */
        lifes = ub.getFULifes(fu.getFU());
        itr = lifes.iterator();
        while (itr.hasNext()) {
          // requiredDepth counts words as if arrays were packed with no alignment gaps, and is
          // reported for comparison only.
          requiredDepth++;
          LocLife L = (LocLife)itr.next();
          int offset;
          
          offset = mem.getFirstAvailable();
          mem.addSlot(null, null, offset, offset);
          L.loc.setOffset(offset);
          
          log.fine(L.loc.getId() + " offset " + offset);
          
          /*
           * Update layout depth used
           */
          if (layoutDepth < offset)
            layoutDepth = offset;
        }
        
        /*
         * Complete the depth requirements
         */
        RFUtils.FuWidth fuSettings = _utils.getFuRec(fu);
        // Converts the highest index into a word count.
        layoutDepth++;
        
        log.fine("Depth required by layout is " + layoutDepth + " words");
        log.fine("Depth required if arrays were not alligned is "+requiredDepth + " words");
        
        /*
         * Auto sizing
         */
        if (fuSettings.initialDepth == -1) {
          // When initialDepth is -1 the unit's depth is taken from the layout, with a minimum of 3
          // words.
          if (layoutDepth < 3) {
            layoutDepth = 3;
          }
          log.fine("Auto sizing depth of " + fu.getEntryName() + " to " + layoutDepth);
          _utils.setFuDepth(layoutDepth, fu);
        }
        else if (fuSettings.initialDepth < layoutDepth) {
          severe("Layout requires more entries than available in memory (" + requiredDepth +" versus "+fuSettings.initialDepth+")", null);
        }
      }
    }
    
    
    
    /*
     * Copy the target locations into the scheduler ops
     */
    log.fine("Updating Scheduler datastructure");
    // Every op with a target gets that target's current FU location, which now carries the offsets
    // assigned above.
    for (int b=0; b<block.length; b++) {
      Iterator iitr = block[b].instructions.iterator();
      while (iitr.hasNext()) {
        SchedulerInstruction inst = (SchedulerInstruction)iitr.next();

        Iterator oitr = inst.ops.iterator();
        while (oitr.hasNext()) {
          SchedulerOp op = (SchedulerOp)oitr.next();
          
          if (op.target != null) {
            op.targetLocation = op.target.getFULocation();
            if (op.targetLocation!=null && op.targetLocation.getFU().isMem() && op.targetLocation.getOffset() == -1) {
            }
          }
        }
      }
    }
    
    log.fine("Finished Register File Layout");
    reportState("Register File Layout");
  }
}
