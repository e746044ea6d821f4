/*
 * Collects, for every destination socket, the set of sources that the program's moves write into
 * it, and replaces the module's transports with one transport per destination. runPass seeds the
 * table from the existing transports. CollectUsed then adds the sources seen in each move, plus
 * the condition routed to trigger sockets before the split stage. After the split stage
 * DefaultRemoveVisitor may clear default sources. Finally transports are emitted and the number of
 * multiplexers of each width is logged. The table and the builtin constants are fields shared with
 * both inner visitors, so runPass sets them before either visitor runs.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a set of transports to implement an instruction program.
 */
public class TransportBuilder implements IMachinePass {
  private TtaSocket builtinOne;
  private TtaSocket builtinZero;
  private TriggerMap triggerMap;
  /**
   * Destination to collected sources; its insertion order fixes the order of emitted transports
   * within each group.
   */
  private Map<TtaSocket, Info> used = new LinkedHashMap<TtaSocket, Info>();
  /**
   * Histogram from a transport's source count to how many transports have that many sources.
   */
  private TreeMap<Integer, Integer> muxUsage = new TreeMap<Integer, Integer>();
  private CuspLogger log;
  
  static class Info {
    String fuType = null;
    TtaSocket dest;
    Set<TtaSocket> sources;
    TtaSocket defaultSource;
    /**
     * Number of moves or idles to dest in the overlay being scanned; DefaultRemoveVisitor resets
     * it for each overlay.
     */
    public int useCycles;
    
    Info(TtaSocket dest) {
      this.dest = dest;
      // TreeSet drops duplicate sources and keeps them sorted, so two moves from the same source
      // count once.
      sources = new TreeSet<TtaSocket>();
    }
    
    Info(TtaTransport transport) {
      fuType = transport.getFuType();
      dest = transport.getDest();
      sources = new TreeSet<TtaSocket>(transport.getSources());
      defaultSource = transport.getDefaultSource();
    }
  }
  
  @Override
  public void runPass(TtaModule module) {
    log = CuspLogger.getLogger();
    TtaSocket[] builtins = TtaModuleHelper.getBuiltinConstants(module);
    // Index 0 is the zero constant and index 1 the one constant.
    builtinZero = builtins[0];
    builtinOne = builtins[1];
    triggerMap = new TriggerMap(module);
    CollectUsed cv = new CollectUsed();
    for (TtaTransport transport : module.getTransports()) {
      // Existing transports are loaded first, so their sources and default source are kept and new
      // sources are merged into them.
      used.put(transport.getDest(), new Info(transport));
    }
    cv.visitModule(module);
    ArrayList<TtaTransport> newTransports = new ArrayList<TtaTransport>(used.size());
    
    // Remove unneeded default sources from transports, once the triggers have been split out
    if(module.completedStage(TtaModule.Stage.SPLIT))
    {
      DefaultRemoveVisitor drv = new DefaultRemoveVisitor();
      drv.visitModule(module);
    }
    
    // Single-source transports, including any with no source, are all emitted before the
    // multi-source ones.
    makeTransports(newTransports, false);
    makeTransports(newTransports, true);
    module.setTransports(newTransports);
    reportMuxUsage();
    module.setStage(TtaModule.Stage.BOUND);
  }

  private void reportMuxUsage() {
    if (muxUsage.isEmpty()) {
      return;
    }
    StringBuffer sb = new StringBuffer();
    sb.append("Mux usage (inputs:use) is ");
    int biggest = muxUsage.lastKey();
    // Only widths of two or more are reported. Example: usage {1:5, 2:3, 4:1} logs "Mux usage
    // (inputs:use) is 2:3 4:1 ".
    if (biggest < 2) {
      return;
    }
    for (int inputs = 2; inputs <= biggest; inputs++) {
      if (!muxUsage.containsKey(inputs)) {
        continue;
      }
      sb.append(inputs).append(":").append(muxUsage.get(inputs)).append(" ");
    }
    log.fine(sb.toString());
  }

  private void makeTransports(ArrayList<TtaTransport> transports, boolean multiSource) {
    for (TtaSocket dest : used.keySet()) {
      Info info = used.get(dest);
      // A destination with more than one source needs a mux and is emitted only when multiSource
      // is true.
      if ((info.sources.size() > 1) == multiSource) {
        Collection<TtaSocket> sources = new ArrayList<TtaSocket>(info.sources);
        transports.add(new TtaTransport(info.fuType, info.dest, sources, info.defaultSource));
        int size = sources.size();
        if (muxUsage.containsKey(size)) {
          muxUsage.put(size, muxUsage.get(size) + 1);
        } else {
          muxUsage.put(size, 1);
        }
      }
    }
  }

  private class CollectUsed extends MovVisitor {
    @Override
    public void visitCmov(OpPartCmov mov) {
      addMov(mov.getTarget(), mov.getSource(), mov.getCondSource());
    }

    @Override
    public void visitMov(OpPartMov mov) {
      // A plain move is treated as unconditional, with builtinOne standing in as its condition.
      addMov(mov.getTarget(), mov.getSource(), builtinOne);
    }

    private void addMov(TtaSocket target, TtaSocket source, TtaSocket cond) {
      // A triggered target gets the zero constant as its default source; other targets get none.
      addUsed(target, source, target.isTrig() ? builtinZero : null);
      // Before the split stage, TriggerMap can report triggers, and the condition is also routed
      // to the trigger socket of a triggered target or source. This matches the moves
      // TriggerSplitter inserts.
      if (triggerMap.isTrigger(target)) {
        addUsed(target.getTrig(), cond, builtinZero);
      }
      if (triggerMap.isTrigger(source)) {
        addUsed(source.getTrig(), cond, builtinZero);
      }
    }

    private void addUsed(TtaSocket target, TtaSocket source, TtaSocket defaultSource) {
      if (target == null) {
        return;
      }
      Info info = used.get(target);
      if (info == null) {
        info = new Info(target);
        used.put(target, info);
        // The default is taken only when the entry is created; later calls, and entries loaded
        // from transports, keep their existing default.
        info.defaultSource = defaultSource;
      }
      info.sources.add(source);
    }
  }
  
  /**
   * Clears the default source of each Info whose destination is, in every overlay,
   * either never set or set in every cycle.
   *
   */
  private class DefaultRemoveVisitor extends MovVisitor {
    private Map<TtaSocket, Info> candidates = new HashMap<TtaSocket, Info>(used.size());
    int cycles;

    public DefaultRemoveVisitor() {
    }

    @Override
    public void visitModule(TtaModule module) {
      // Add all Infos that have default sources as candidates
      for(Info info : used.values())
      {
        // Only entries that have a default source can have it cleared.
        if(info.defaultSource != null)
          candidates.put(info.dest, info);
      }
      
      // Visit all instructions
      // If we see a socket use add one to its use count
      super.visitModule(module);
      
      // The candidates left were never set in only part of an overlay,
      // so clear their default source
      for (Info info : candidates.values()) {
        info.defaultSource = null;
        log.fine("Removed default source from " + info.dest.getName() + " as it was not used");
      }
    }

    @Override
    public void visitOverlay(TtaOverlay thread) {
      for (Info info : candidates.values()) {
        // Counts restart for each overlay; a candidate dropped in an earlier overlay stays
        // dropped.
        info.useCycles = 0;
      }
      cycles = 0;
      super.visitOverlay(thread);
      // The values are copied first because removing from the map while iterating its view would
      // throw ConcurrentModificationException.
      Info[] can = candidates.values().toArray(new Info[candidates.values().size()]);
      for (Info info : can) {
        // Example: in an overlay of 4 instructions, a destination set in 2 of them stops being a
        // candidate and keeps its default, while 0 or 4 uses leave it a candidate. useCycles
        // counts uses, not distinct instructions.
        if (info.useCycles != 0 && info.useCycles != cycles) {
          candidates.remove(info.dest);
        }
      }
    }

    @Override
    public void visitOpDecl(OpDecl opDecl) {
      // Each OpDecl is counted as one cycle of the overlay.
      ++cycles;
      super.visitOpDecl(opDecl);
    }

    @Override
    public void visitMov(OpPartMov mov) {
      addUse(mov.getTarget());
    }

    @Override
    public void visitIdle(OpPartIdle mov) {
      addUse(mov.getTarget());
    }

    private void addUse(TtaSocket target) {
      // Ignore missing targets
      if (target == null) {
        return;
      }
      Info info = candidates.get(target);
      // Ignore anything that isn't a candidate
      if (info == null) {
        return;
      }
      info.useCycles++;
    }
  }
}
