/*
 * Replaces transports that have several sources, or a default source, with a generated multiplexer
 * instance, then rewrites the moves that drive those destinations. runPass first runs
 * MuxThreadFinder over the original ops to learn which thread writes each socket. It then builds
 * one mux per qualifying transport and records in setMap its select socket, the select value for
 * each source and its default. Once the module's transports and instances are replaced,
 * MuxSetVisitor walks the ops: each move to a mux destination becomes moves through the mux plus a
 * select set, and the owning thread's default select sets are added.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Scan incoming TTA to insert hard wire bus multiplexers in to the design.
 */
public class MuxInserter implements IMachinePass {
  private CuspLogger log = CuspLogger.getLogger();

  public enum MuxType {
    ZEROONE, BINARY, ONEHOT, FAST
  };

  public void runPass(TtaModule module) {
    Collection<TtaTransport> transports = module.getTransports();
    Collection<TtaInstance> instances = module.getInstances();
    // The doubled size is only an initial capacity; each mux adds one transport per input plus one
    // to its destination.
    Collection<TtaTransport> newTransports = new ArrayList<TtaTransport>(transports.size() * 2);
    // A LinkedList copy so that each mux can be inserted just before its destination's instance.
    List<TtaInstance> newInstances = new LinkedList<TtaInstance>(instances);

    // Maps each written socket to the single thread that writes it, or to null when several
    // threads do.
    Map<TtaSocket, TtaThread> threadForMux = new HashMap<TtaSocket, TtaThread>();
    // Insertion order follows the transports, so default sets are later appended in a stable
    // order.
    Map<TtaSocket, MuxInfo> setMap = new LinkedHashMap<TtaSocket, MuxInfo>(transports.size());

    // Run visitor to find which thread uses each mux socket.
    MuxThreadFinder tf = new MuxThreadFinder(threadForMux);
    // Must run before any rewriting because it reads the original move targets.
    tf.visitModule(module);

    for (TtaTransport transport : transports) {
      // Dont' touch anything that's already got a single source and no default.
      if (transport.getSources().size() < 2 && transport.getDefaultSource() == null) {
        newTransports.add(transport);
        continue;
      }

      // Treeset so we always connect the sources in the same order.
      TreeSet<TtaSocket> sortedSources = new TreeSet<TtaSocket>(transport.getSources());

      // Add the default to the sorted sources as if it's just another source
      // socket.
      TtaSocket defaultSource = transport.getDefaultSource();
      if (defaultSource != null) {
        sortedSources.add(defaultSource);
      }

      // A lone source that is also the default collapses to one set entry, so ports stays 1 and
      // the transport is kept as it is.
      int ports = sortedSources.size();
      if (ports < 2) {
        newTransports.add(transport);
        continue;
      }

      // OK, exactly how many and what type of muxes do we need ?
      TtaSocket dest = transport.getDest();
      // The mux width follows the destination, not the sources.
      int width = dest.getWidth();
      MuxType muxType = chooseMuxType(sortedSources, width);
      String fuType = "@mux" + muxType.toString().toLowerCase();
      // For example, a destination named "u.x" gives the instance name "u_x@[mux]" after the
      // replacements below.
      String muxName = dest.getName() + "@[mux]";
      
      //Make this more readable
      muxName = muxName.replace('.','_');
			muxName = muxName.replace('`','_');
      
      FUEntity muxEntity = FUEntity.find(fuType);
      TtaInstance mux = new TtaInstance(muxName, muxEntity);
      Map<String, String> generics = new LinkedHashMap<String, String>(2);
      generics.put("WIDTH", Integer.toString(width));
      generics.put("PORTS", Integer.toString(ports));
      // If the entity rejects these generics, the error is logged and this transport is skipped,
      // so no mux, select info or replacement transport is built for it.
      try {
        mux.setGenerics(generics);
      } catch (CuspInternalError e) {
        log.severe("Can't instantiate mux " + fuType + " with " + ports + " ports for socket '"
            + transport.getDest() + "'.");
        continue;
      }

      // Hook up the mux inputs.
      Map<TtaSocket, InputInfo> selectMap = new HashMap<TtaSocket, InputInfo>(ports);
      // Inputs are numbered in sorted order (data0, data1, ...), and the same index n drives the
      // select encoding.
      int n = 0;
      String defaultSelect = null;
      for (TtaSocket source : sortedSources) {
        TtaSocket muxInput = mux.getSocket("data" + n);
        newTransports.add(new TtaTransport(null, muxInput, Collections.singleton(source), null));
        // Select values are kept as strings because they end up as OpPartSet values.
        String selectValue = muxSelectValue(muxType, sortedSources, n).toString();
        selectMap.put(source, new InputInfo(muxInput, selectValue));
        // Remembering the default's select value lets ops that leave this mux alone still set its
        // select.
        if (source == defaultSource) {
          defaultSelect = selectValue;
        }
        n++;
      }

      // The default thread for this mux, or null if no default.
      TtaThread thread = defaultSelect != null ? threadForMux.get(dest) : null;

      TtaSocket selectSock = mux.getSocket("sel");
      TtaSocket outputSock = mux.getSocket("q");
      setMap.put(dest, new MuxInfo(selectSock, outputSock, selectMap, defaultSelect, thread));
      // The original destination now reads only from the mux output q.
      newTransports.add(new TtaTransport(null, dest, Collections.singleton(outputSock), null));
      // The mux is placed just before its destination's instance in the instance list.
      int index = newInstances.indexOf(dest.getInstance());
      newInstances.add(index, mux);
    }

    module.setTransports(newTransports);
    module.setInstances(new ArrayList<TtaInstance>(newInstances));

    // Runs only after the module holds the new transports, so the ops can be rewritten against the
    // mux sockets.
    MuxSetVisitor iv = new MuxSetVisitor(setMap);
    iv.visitModule(module);
  }

  /**
   * Returns ZEROONE for a 1-bit destination fed by constant 0 then constant 1, BINARY for any
   * other two inputs, and FAST for 3 to 7 inputs wider than one bit. Everything else is ONEHOT,
   * for example a 1-bit destination with three inputs, or 8 or more inputs of any width.
   */
  private MuxType chooseMuxType(Set<TtaSocket> sources, int width) {
    if (width == 1 && constantZeroOne(sources)) {
      return MuxType.ZEROONE;
    }
    int ports = sources.size();
    if (ports == 2) {
      return MuxType.BINARY;
    } else if (width > 1 && ports >= 3 && ports < 8) {
      return MuxType.FAST;
    } else {
      return MuxType.ONEHOT;
    }
  }

  /**
   * True only for exactly two sources whose constant values are 0 and then 1 in iteration order; a
   * source without a constant value makes it false.
   */
  private boolean constantZeroOne(Collection<TtaSocket> sources) {
    if (sources.size() != 2)
      return false;
    Iterator<TtaSocket> j = sources.iterator();
    for (int i = 0; i < 2; i++) {
      TtaSocket source = j.next();
      BigInteger value = source.getConstantValue();
      if (value == null)
        return false;
      if (!value.equals(BigInteger.valueOf(i)))
        return false;
    }
    return true;
  }

  /**
   * Encodes the select value for input n of the sorted sources according to the mux type.
   */
  private BigInteger muxSelectValue(MuxType muxType, TreeSet<TtaSocket> sortedSources, int n) {
    switch (muxType) {
    case ZEROONE:
    case BINARY:
      return BigInteger.valueOf(n);

    // Up to four inputs use the index itself; with more, the value is (2 << (n >> 1)) | (n & 1),
    // so n = 0..6 gives 2, 3, 4, 5, 8, 9, 16.
    case FAST:
      if (sortedSources.size() <= 4) {
        return BigInteger.valueOf(n);
      } else {
        int shift = n >> 1;
        int coding = 2 << shift | n & 1;
        return BigInteger.valueOf(coding);
      }

    // Sets bit n, giving 1, 2, 4, and so on; when the first input is constant zero it gets 0
    // instead of 1, so three inputs become 0, 2, 4.
    case ONEHOT:
      if (n == 0 && firstValueConstantZero(sortedSources)) {
        return BigInteger.ZERO;
      }
      return BigInteger.ONE.shiftLeft(n);

    default:
      return null;
    }
  }

  /**
   * Looks only at the first sorted source, so sortedSources must not be empty.
   */
  private boolean firstValueConstantZero(TreeSet<TtaSocket> sortedSources) {
    BigInteger constantValue = sortedSources.iterator().next().getConstantValue();
    return constantValue != null && constantValue.equals(BigInteger.ZERO);
  }

  /**
   * Holds what MuxSetVisitor needs about one mux, keyed in setMap by the original destination
   * socket. The default select is null when there is no default, and the thread is null when there
   * is no default or several threads write the destination.
   */
  private class MuxInfo {
    private TtaSocket selectSock;
    private TtaSocket outputSock;
    private Map<TtaSocket, InputInfo> selectMap;
    private String defaultSelect;
    private TtaThread thread;

    public MuxInfo(TtaSocket selectSock, TtaSocket outputSock, Map<TtaSocket, InputInfo> selectMap,
        String defaultSelect, TtaThread thread) {
      this.selectSock = selectSock;
      this.outputSock = outputSock;
      this.selectMap = selectMap;
      this.defaultSelect = defaultSelect;
      this.thread = thread;
    }

    public TtaSocket getSelectSock() {
      return selectSock;
    }

    public TtaSocket getOutputSock() {
      return outputSock;
    }

    public Map<TtaSocket, InputInfo> getSelectMap() {
      return selectMap;
    }

    public String getDefaultSelect() {
      return defaultSelect;
    }

    public TtaThread getThread() {
      return thread;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("(").append(selectSock.toString());
      sb.append(":").append(selectMap.toString());
      sb.append(":=").append(defaultSelect).append(")");
      return sb.toString();
    }
  }

  /**
   * A mux input socket and the select value that chooses it.
   */
  public class InputInfo {
    private TtaSocket socket;
    private String value;

    public InputInfo(TtaSocket socket, String value) {
      this.socket = socket;
      this.value = value;
    }

    public TtaSocket getSocket() {
      return socket;
    }

    public String getSelectValue() {
      return value;
    }
  }

  /**
   * Find which thread moves to each destination socket.
   */
  private class MuxThreadFinder extends MovVisitor {
    private Map<TtaSocket, TtaThread> threadForMux;
    /**
     * Set on entering each sub-program, so every move target visited inside it is attributed to
     * that thread.
     */
    private TtaThread currentThread;

    public MuxThreadFinder(Map<TtaSocket, TtaThread> threadForMux) {
      this.threadForMux = threadForMux;
    }

    @Override
    public void visitModule(TtaModule module) {
      super.visitModule(module);
    }

    @Override
    public void visitSubProgram(TtaThread thread) {
      currentThread = thread;
      super.visitSubProgram(thread);
    }

    @Override
    public void visitMov(OpPartMov mov) {
      setSocketThread(mov.getTarget());
    }

    @Override
    public void visitCmov(OpPartCmov mov) {
      setSocketThread(mov.getTarget());
    }

    @Override
    public void visitIdle(OpPartIdle idle) {
      setSocketThread(idle.getTarget());
    }

    /**
     * The first write to a socket records its thread; a write from a different thread replaces it
     * with null, and null then stays, so each conflicting socket is logged once. All move targets
     * are recorded, not only those that later get a mux.
     */
    private void setSocketThread(TtaSocket dest) {
      if (!threadForMux.containsKey(dest)) {
        threadForMux.put(dest, currentThread);
      }
      else {
        TtaThread existThread = threadForMux.get(dest);
        if (existThread != currentThread && existThread != null) {
          threadForMux.put(dest, null);
          log.severe("Mux for " + dest.getName() + " is controlled by more than one thread");
        }
      }
    }
  }

  /**
   * Visit OPs and set up the correct mux selects where needed.
   */
  private class MuxSetVisitor extends MovVisitor {
    private Map<TtaSocket, MuxInfo> setMap;
    /**
     * Maps select socket to default value for muxes whose default belongs to the thread being
     * visited; rebuilt for each sub-program.
     */
    private Map<TtaSocket, String> defaultSets;

    public MuxSetVisitor(Map<TtaSocket, MuxInfo> setMap) {
      this.setMap = setMap;
    }

    @Override
    public void visitSubProgram(TtaThread thread) {
      // Refresh the list of default select values for each thread.
      defaultSets = new LinkedHashMap<TtaSocket, String>();
      for (TtaSocket dest : setMap.keySet()) {
        MuxInfo info = setMap.get(dest);
        // Only muxes owned by this thread contribute defaults for its ops.
        if (info.getThread() == thread) {
          String defaultSelect = info.getDefaultSelect();
          defaultSets.put(info.getSelectSock(), defaultSelect);
        }
      }
      super.visitSubProgram(thread);
    }

    @Override
    public void visitOpDecl(OpDecl opDecl) {
      // First find how many parts the new ops list needs and which default
      // sets are still required.
      List<OpPart> parts = opDecl.getOpParts();
      // Working copy: a select that this op drives by a move, or names by an idle, is removed so
      // that only untouched selects get their default appended.
      Map<TtaSocket, String> defSets = new LinkedHashMap<TtaSocket, String>(defaultSets);
      // n only sizes the new list's initial capacity; the ArrayList grows if a rewrite yields more
      // parts.
      int n = parts.size() + defSets.size();
      for (OpPart part : parts) {
        // An idle on a mux destination cancels that select's default, leaving the select unset in
        // this op.
        if (part instanceof OpPartIdle) {
          OpPartIdle idle = (OpPartIdle) part;
          MuxInfo info = setMap.get(idle.getTarget());
          if (info == null)
            continue;
          TtaSocket selectSock = info.getSelectSock();
          defSets.remove(selectSock);
        } else if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          MuxInfo info = setMap.get(mov.getTarget());
          if (info == null)
            continue;
          TtaSocket selectSock = info.getSelectSock();
          if (!defSets.containsKey(selectSock)) {
            n++;
          }
          defSets.remove(selectSock);
        }
      }

      // Copy and replace, routing moves to mux destinations through the mux.
      List<OpPart> newParts = new ArrayList<OpPart>(n);
      for (OpPart part : parts) {
        if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          MuxInfo info = setMap.get(mov.getTarget());
          if (info == null) {
            newParts.add(part);
            continue;
          }
          // The lookup is by the move's source, which must be one of the transport's sources to
          // have a mux input.
          InputInfo input = info.getSelectMap().get(mov.getSource());
          // One move becomes three parts of the same op: the destination reads the mux output, the
          // original source feeds its dataN input, and the select gets that input's value. For
          // example, a move from the second of two binary sources sets select "1".
          newParts.add(new OpPartMov(mov.getTarget(), info.getOutputSock()));
          newParts.add(new OpPartMov(input.getSocket(), mov.getSource()));
          newParts.add(new OpPartSet(info.getSelectSock(), input.getSelectValue()));
        } else {
          // Other parts are copied unchanged.
          newParts.add(part);
        }
      }

      // Add any remaining default sets.
      for (TtaSocket select : defSets.keySet()) {
        newParts.add(new OpPartSet(select, defSets.get(select)));
      }

      opDecl.setOpParts(newParts);
    }
  }
}
