/*
 * Generates the VHDL for a functional unit whose rdata output is TAP_COUNT words of WIDTH bits,
 * built from a chain of on-chip RAM blocks or registers that delay data by TAP_LENGTH shift
 * cycles. The constructor declares the sockets and parameters. When the VHDL adapter instantiates
 * the component, it calls layoutMemories to split TAP_LENGTH stages of WIDTH × TAP_COUNT bits into
 * Memory entries, each with Wiring naming the input or earlier-memory bit slices that feed it.
 * instantiateComponent then emits one register process or altsyncram per Memory and collects the
 * address Counters each RAM needs, and buildCounters emits LPM_COUNTERs for them last. _memories
 * and _outWiring are set by layoutMemories and read by the adapter, so layoutMemories must run
 * before the memory loop.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class AltTappedDelayInstance extends ParameterisedFUInstance
{
  /**
   * WDATA, RDATA and SHIFT serve both as socket names in the constructor and as VHDL port names in
   * the generated component.
   */
  public final static String ALT_TAPPED_DELAY = "alt_tapped_delay", //$NON-NLS-1$
    BASE_COMPONENT_NAME = "ALT_TAPPED_DELAY_", //$NON-NLS-1$
    WIDTH = "WIDTH", //$NON-NLS-1$
    TAP_LENGTH = "TAP_LENGTH", //$NON-NLS-1$
    TAP_COUNT = "TAP_COUNT", //$NON-NLS-1$
    OUTPUT_WIDTH = "OUTPUT_WIDTH", //$NON-NLS-1$
    DEPTH = "DEPTH", //$NON-NLS-1$
    WDATA = "wdata", RDATA = "rdata", SHIFT = "shift", SHIFT_EN = "shift_en";

  /**
   * Internal signal names of the generated architecture; INDATA is also what Wiring.getSource
   * returns for a negative source.
   */
  private final static String INDATA = "data", OUTQ = "q", DOSHIFT = "doshift";

  /**
   * Set by layoutMemories in chain order: memory i is emitted as mem_i and is fed from memory i −
   * 1, or from INDATA for the first.
   */
  private Memory[] _memories;
  /**
   * One entry taking the low bits of the last memory's output, or of INDATA when the layout
   * produced no memories.
   */
  private Wiring[] _outWiring;

  /**
   * Equal to the cost fields of the entries parsed in loadAvail.
   */
  static final int MRAMCOST = 2696, M4KCOST = 60, M512COST = 28;

  private int _getWidth()
  {
    return getParameterIntValue(WIDTH);
  }

  private int _getLength()
  {
    return getParameterIntValue(TAP_LENGTH);
  }

  private int _getTaps()
  {
    return getParameterIntValue(TAP_COUNT);
  }

  /**
   * VHDL view returned by newAdapter; builds the component declaration, entity and architecture
   * for this instance.
   */
  protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
  {
    /**
     * Reports a RAM delay depth that createDelayBlock cannot build.
     */
    CuspLogger _log = CuspLogger.getLogger(ALT_TAPPED_DELAY);

    public FU_VHDL(IFUInstance fu)
    {
      super(fu);
    }

    /**
     * Adds identical generics and ports to the component declaration and the entity, then fills
     * the architecture; the instance AST from the superclass call is returned unchanged.
     */
    public AST instantiateComponent(IMachine_VHDL machine,
      AST file, AST entity, AST body, AST tb_body, AST tb_comp_decl,
      AST tb_comp_inst)
    {
      AST ci = super.instantiateComponent(machine, file, entity, body, tb_body,
          tb_comp_decl, tb_comp_inst);
      VHDLGrammar g = VHDLGrammar.getGrammar();

      /* libraries and context */
      AST compDecl = g.newComponent(getVHDLComponentName());
      AST compBody = g.newArchitectureAtFileHead(getVHDLComponentName(), "rtl",
          file);
      // Library and use clauses cover altsyncram, LPM_COUNTER and the project package that the
      // generated body refers to.
      AST compEntity = g.newEntityAtFileHead(getVHDLComponentName(),
        new String[] { "IEEE", "altera_mf", "lpm" }, new String[] {"IEEE.std_logic_1164.all",
            "IEEE.NUMERIC_STD.all", "altera_mf.altera_mf_components.all",  
            "lpm.lpm_components.all", "work.ALT_CUSP_PACKAGE.all" },
            file);

      g.addComponentSignal(body, compDecl);

      // generics
      g.addGenericEntry(compDecl, g.newGenericConstant("NAME", "STRING", null, null,
          g.newSlice("\"\"")));
      g.addGenericEntry(compDecl, g.newGenericConstant("OPTIMIZED", "INTEGER",
          null, null, g.newSlice("OPTIMIZED_ON")));
      g.addGenericEntry(compDecl, g.newGenericConstant("SIMULATION", "INTEGER",
          null, null, g.newSlice("SIMULATION_OFF")));
      g.addGenericEntry(compDecl, g.newGenericConstant("FAMILY", "INTEGER", null,
          null, g.newSlice("FAMILY_STRATIX")));
       g.addGenericEntry(compDecl, g.newGenericConstant("MANUFACTURER", "INTEGER",
          null, null, g.newSlice("MANUFACTURER_ALTERA")));
      g.addGenericEntry(compEntity, g.newGenericConstant("NAME", "STRING", null,
          null, g.newSlice("\"\"")));
      g.addGenericEntry(compEntity, g.newGenericConstant("OPTIMIZED",
          "INTEGER", null, null, g.newSlice("OPTIMIZED_ON")));
      g.addGenericEntry(compEntity, g.newGenericConstant("SIMULATION",
          "INTEGER", null, null, g.newSlice("SIMULATION_OFF")));
      g.addGenericEntry(compEntity, g.newGenericConstant("FAMILY", "INTEGER",
          null, null, g.newSlice("FAMILY_STRATIX")));
      g.addGenericEntry(compEntity, g.newGenericConstant("MANUFACTURER",
           "INTEGER", null, null, g.newSlice("MANUFACTURER_ALTERA")));

      // ports
      int width = _getWidth();
      int length = _getLength();
      int taps = _getTaps();
      // rdata and every internal data path are width × taps bits; the defaults give 16 × 3 = 48.
      int outWidth = width * taps;

      // Must come before the memory loop below, which reads _memories, and before _outWiring is
      // used.
      layoutMemories(outWidth, length);

      g.addPortEntry(compDecl, g.newPortEntry("clock", true, false,
          "std_logic", null, null));
      g.addPortEntry(compEntity, g.newPortEntry("clock", true, false,
          "std_logic", null, null));
      g.addPortEntry(compDecl, g.newPortEntry("reset", true, false,
          "std_logic", null, null));
      g.addPortEntry(compEntity, g.newPortEntry("reset", true, false,
          "std_logic", null, null));
      g.addPortEntry(compDecl, g.newPortEntry("ena", true, false,
          "std_logic", null, null, g.newSlice("'1'")));
      g.addPortEntry(compEntity, g.newPortEntry("ena", true, false,
          "std_logic", null, null, g.newSlice("'1'")));
      g.addPortEntry(compDecl, g.newPortEntry(SHIFT, true, false,
          "std_logic", null, null, g.newSlice("'1'")));
      g.addPortEntry(compEntity, g.newPortEntry(SHIFT, true, false,
          "std_logic", null, null, g.newSlice("'1'")));
      g.addPortEntry(compDecl, g.newPortEntry(SHIFT_EN, true, false,
          "std_logic", null, null, g.newSlice("'0'")));
      g.addPortEntry(compEntity, g.newPortEntry(SHIFT_EN, true, false,
              "std_logic", null, null, g.newSlice("'0'")));

      g.addPortEntry(compDecl, g.newPortEntry(WDATA, true, false,
          "std_logic_vector", String.valueOf(width - 1), "0", g.newSlice("(others=>'0')")));
      g.addPortEntry(compEntity, g.newPortEntry(WDATA, true, false,
          "std_logic_vector", String.valueOf(width - 1), "0", g.newSlice("(others=>'0')")));
      g.addPortEntry(compDecl, g.newPortEntry(RDATA, false, true,
          "std_logic_vector", String.valueOf(outWidth - 1), "0"));
      g.addPortEntry(compEntity, g.newPortEntry(RDATA, false, true,
          "std_logic_vector", String.valueOf(outWidth - 1), "0"));

      // architecture
      g.addComponentSignal(compBody, g.newSignal(DOSHIFT, "std_logic", null, null));
      // DOSHIFT is derived from ena, shift and shift_en and gates every register, RAM clock and
      // write enable and counter enable below.
      g.addSignalAssign(compBody, DOSHIFT, g.newX(37, g.newSlice("ena"), 
        g.newX(37, g.newSlice(SHIFT), g.newSlice(SHIFT_EN))));
      g.addComponentSignal(compBody, g.newSignal(INDATA, "std_logic_vector",
          String.valueOf(outWidth - 1), "0"));
      g.addComponentSignal(compBody, g.newSignal(OUTQ, "std_logic_vector",
          String.valueOf(outWidth - 1), "0"));

      // With one tap, only wdata enters the chain. With more taps, the low width × (taps − 1) bits
      // of OUTQ are combined with wdata, so each delayed word re-enters as the next tap; with the
      // defaults, OUTQ(31 downto 0) and the 16-bit wdata make 48 bits.
      if (taps == 1)
        g.addSignalAssign(compBody, INDATA, g.newSlice(WDATA));
      else
        g
            .addSignalAssign(compBody, INDATA, g.newX(47, g
                .newSlice(OUTQ, String.valueOf(width * (taps - 1) - 1), "0"), g
                .newSlice(WDATA)));

      // The set is ordered by Counter.compareTo, so counters with the same modulus and start value
      // are kept once; a 130-deep M4K chunk yields (128, 0) twice and gets one counter.
      Set<Counter> counters = new TreeSet<Counter>();
      for (int i = 0; i < _memories.length; i++)
      {
        Memory mem = _memories[i];
        // These names must match Wiring.getSource, which calls memory i's output mem_i_q.
        String memName = "mem_" + i;
        g.addComponentSignal(compBody, g.newSignal(memName + "_data",
            "std_logic_vector", String.valueOf(mem.getWidth() - 1), "0"));
        g.addComponentSignal(compBody, g.newSignal(memName + "_q",
            "std_logic_vector", String.valueOf(mem.getWidth() - 1), "0"));
        connectWiring(g, compBody, memName + "_data", mem._wiring);
        // Depth 1 becomes a register; layoutMemories never places a depth-2 chunk in RAM, so
        // createDelayBlock sees depths of 3 or more.
        if (mem.getDepth() == 1)
          createRegDelayBlock(g, compBody, mem, memName);
        else
          createDelayBlock(g, compBody, mem, memName, counters);
      }

      // OUTQ takes the low outWidth bits of the last memory, or INDATA when TAP_LENGTH is 0 and no
      // memory exists.
      connectWiring(g, compBody, OUTQ, _outWiring);
      g.addSignalAssign(compBody, RDATA, g.newSlice(OUTQ));

      // Runs last because each createDelayBlock call adds its counters to the set first.
      buildCounters(g, compBody, counters);

      return ci;
    }

    /**
     * A depth-1 stage: a clocked process with reset that copies mem_i_data to mem_i_q under a
     * condition built from DOSHIFT and '1'.
     */
    private void createRegDelayBlock(VHDLGrammar g, AST compBody, Memory mem, String memName)
    {
      AST process = g.newProcess(g.newSlice("clock"), g.newSlice("reset"));
      g.addArchitectureStmt(compBody, process);
      AST cond = g.newX(58, g.newSlice(DOSHIFT), g.newSlice("'1'"));
      AST assign = g.newSignalAssign(memName + "_q", g.newSlice(memName + "_data"));
      g.addProcessClockStmt(process, g.newIf(cond, assign, null));
    }

    /**
     * Emits a dual-port altsyncram written at one counter's address and read at another's, which
     * registers the read and write counters it uses in counters.
     */
    private void createDelayBlock(VHDLGrammar g, AST compBody, Memory mem,
      String memName, Collection<Counter> counters)
    {
      int depth = mem.getDepth();
      if (depth <= 2)
        _log.severe("Can't build memory based delay with depth < 3 (depth requested was "
          + depth + ")");

      boolean stretch = mem._template.canStretch();
      // Stretchable blocks subtract 2 and M-RAM subtracts 1. A 120-deep M4K gives log2ceil(118) =
      // 7, so the modulus is 128; a 130-deep one gives log2ceil(128) = 7 as well.
      int addrWidth = log2ceil(depth - (stretch ? 2 : 1));
      int modulus = 1 << addrWidth;
      // The write counter starts at 0 and the read counter at modulus − (depth − 2): 128 − 118 =
      // 10 for depth 120, and 0 for depth 130, where both addresses coincide.
      Counter inCount = new Counter(modulus, 0), outCount = new Counter(modulus, modulus
          - (depth - 2));
      counters.add(inCount);
      counters.add(outCount);

      AST memInst = g.newComponentInst(memName, "altsyncram");
      g.addComponentInst(compBody, memInst);
      g.addGenericAssociation(memInst, "OPERATION_MODE", "\"DUAL_PORT\"");
      // The block type string chosen by layoutMemories decides which RAM kind the chunk is placed
      // in.
      g.addGenericAssociation(memInst, "RAM_BLOCK_TYPE", "\"" +
          mem._template._type + "\"");
      // Stretchable blocks request the old word on a same-address read during write, the case
      // whenever both counters start equal.
      g.addGenericAssociation(
          memInst,
          "READ_DURING_WRITE_MODE_MIXED_PORTS",
          stretch ? "\"OLD_DATA\"" : "\"DONT_CARE\"");
      g.addGenericAssociation(memInst, "WIDTH_A", Integer.toString(mem
          .getWidth()));
      g.addGenericAssociation(memInst, "WIDTHAD_A", Integer
          .toString(addrWidth));
      g.addGenericAssociation(memInst, "NUMWORDS_A", Integer.toString(modulus));
      g.addGenericAssociation(memInst, "ADDRESS_ACLR_A", "\"CLEAR0\"");
      g.addGenericAssociation(memInst, "INDATA_ACLR_A", "\"CLEAR0\"");
      g.addGenericAssociation(memInst, "WRCONTROL_ACLR_A", "\"CLEAR0\"");
      g.addGenericAssociation(memInst, "WIDTH_B", Integer.toString(mem
          .getWidth()));
      g.addGenericAssociation(memInst, "WIDTHAD_B", Integer
          .toString(addrWidth));
      g.addGenericAssociation(memInst, "NUMWORDS_B", Integer.toString(modulus));
      g.addGenericAssociation(memInst, "ADDRESS_ACLR_B", "\"CLEAR0\"");
      g.addGenericAssociation(memInst, "OUTDATA_ACLR_B", "\"CLEAR0\"");
      g.addGenericAssociation(memInst, "ADDRESS_REG_B", "\"CLOCK0\"");
      g.addGenericAssociation(memInst, "OUTDATA_REG_B", "\"CLOCK0\"");

      g.addPortAssociation(memInst, g.newPortAssociation("clock0", g
          .newSlice("clock")));
      g.addPortAssociation(memInst, g.newPortAssociation("aclr0", g
          .newSlice("reset")));
      // clocken0 and wren_a both follow DOSHIFT, so the RAM and its counters advance only
      // together.
      g.addPortAssociation(memInst, g.newPortAssociation("clocken0", g
          .newSlice(DOSHIFT)));
      g.addPortAssociation(memInst, g.newPortAssociation("wren_a", g
          .newSlice(DOSHIFT)));
      g.addPortAssociation(memInst, g.newPortAssociation("address_a", g
          .newSlice(inCount.getName() + "_q")));
      g.addPortAssociation(memInst, g.newPortAssociation("data_a", g
          .newSlice(memName + "_data")));
      g.addPortAssociation(memInst, g.newPortAssociation("address_b", g
          .newSlice(outCount.getName() + "_q")));
      g.addPortAssociation(memInst, g.newPortAssociation("q_b", g
          .newSlice(memName + "_q")));
    }

    /**
     * Emits one LPM_COUNTER per distinct counting sequence; any other counter is assigned the low
     * bits of one that already counts the same values.
     */
    private void buildCounters(VHDLGrammar g, AST compBody,
      Collection<Counter> counters)
    {
      Iterator<Counter> i = counters.iterator();
      while (i.hasNext())
      {
        Counter c = i.next();
        String countName = c.getName();
        // Every modulus here is a power of two, so qWidth is exact: 128 needs 7 bits.
        int qWidth = log2ceil(c._modulus);

        // is there already a suitable counter?
        String dupOf = null;
        // Scans in set order, largest modulus first, and stops at the first counter whose start
        // value matches c's modulo c's modulus. c itself matches when its start is below its
        // modulus, so (256, 10) would serve (128, 10) because 10 % 128 = 10.
        Iterator<Counter> j = counters.iterator();
        while (j.hasNext())
        {
          Counter d = j.next();
          if (d._initial % c._modulus != c._initial)
            continue;
          // Counter does not override equals, so this is an identity test against c.
          if (!d.equals(c))
            dupOf = d.getName();
          break;
        }

        g.addComponentSignal(compBody, g.newSignal(countName + "_q",
            "std_logic_vector", String.valueOf(qWidth - 1), "0"));
        // An unmatched counter gets an LPM_COUNTER reloaded to its start value through aset on
        // reset. A matched one instead takes the low qWidth bits of the larger counter, which step
        // through the same values because both moduli are powers of two and both share clock,
        // reset and DOSHIFT.
        if (dupOf == null)
        {
          AST countInst = g.newComponentInst(countName, "LPM_COUNTER");
          g.addComponentInst(compBody, countInst);
          g.addGenericAssociation(countInst, "LPM_WIDTH", Integer
              .toString(qWidth));
          g.addGenericAssociation(countInst, "LPM_AVALUE", "\""
              + Integer.toString(c._initial) + "\"");
          g.addPortAssociation(countInst, g.newPortAssociation("clock",
              g.newSlice("clock")));
          g.addPortAssociation(countInst, g.newPortAssociation("aset",
              g.newSlice("reset")));
          g.addPortAssociation(countInst, g.newPortAssociation("clk_en",
              g.newSlice(DOSHIFT)));
          g.addPortAssociation(countInst, g.newPortAssociation("q",
              g.newSlice(countName + "_q")));
        } else
          g.addSignalAssign(compBody, countName + "_q", g.newSlice(dupOf
              + "_q", String.valueOf(qWidth - 1), "0"));
      }
    }

    /**
     * Builds wireName's value from each non-empty entry as source bits lsb + count − 1 down to
     * lsb, passing each later slice to g.newX ahead of the value so far. For a 4-fold chunk of
     * width 48, this gives mem_0_q(191 downto 48), then INDATA(47 downto 0).
     */
    private void connectWiring(VHDLGrammar g, AST compBody, String wireName,
        Wiring[] wiring)
    {
      AST value = null;
      for (int i = 0; i < wiring.length; i++)
      {
        Wiring wire = wiring[i];
        if (wire._count == 0)
          continue;
        AST slice = g.newSlice(wire.getSource(), Integer
            .toString(wire._lsb + wire._count - 1), Integer
            .toString(wire._lsb));
        if (value == null)
          value = slice;
        else
          value = g.newX(47, slice, value);
      }
      // value is still null if every entry has a count of 0.
      g.addSignalAssign(compBody, wireName, value);
    }

    /**
     * Smallest n with 2^n ≥ v: 118 and 128 give 7, 129 gives 8, and any v ≤ 1 gives 0.
     */
    private int log2ceil(int v)
    {
      int log = 0;
      while ((1 << log) < v)
        ++log;
      return log;
    }

    protected String getVHDLComponentName()
    {
      // The defaults give ALT_TAPPED_DELAY_16_640_3, so instances with different parameters get
      // distinct entity names.
      return BASE_COMPONENT_NAME + Integer.toString(_getWidth()) + "_"
        + Integer.toString(_getLength()) + "_"
        + Integer.toString(_getTaps());
    }
  }

  /**
   * Available block types, largest first, as "depth,width,cost,type".
   */
  static AvailBlock[] availBlocks = loadAvail();

  /**
   * Keeps the table order that layoutMemories relies on: it starts at index 0, treats i + 1 as the
   * next option, and the last, one-deep entry has no next option to lose to.
   */
  private static AvailBlock[] loadAvail()
  {
    String[] avail = new String[] { "4097,144,2696,M-RAM", "130,36,60,M4K",
        "34,18,28,M512", "1,1,1,LE" };
    Collection<AvailBlock> blocks = new LinkedList<AvailBlock>();
    for (int i = 0; i < avail.length; i++)
    {
      String[] parts = avail[i].split(",");
      int memDepth = Integer.parseInt(parts[0]);
      int memWidth = Integer.parseInt(parts[1]);
      int memCost = Integer.parseInt(parts[2]);
      String memType = parts[3];
      blocks.add(new AvailBlock(memWidth, memDepth, memCost, memType));
    }

    return blocks.toArray(new AvailBlock[blocks.size()]);
  }

  /**
   * Greedily covers depth stages of width bits. For the remaining depth, it tries block types from
   * index 0, folds as many whole block depths as fit side by side into one chunk, and drops to the
   * next type when that would cost less for the same bits. Each accepted chunk restarts the search
   * at index 0.
   */
  public void layoutMemories(int width, int depth)
  {
    Block remain = new Block(width, depth);
    Collection<AnonBlock> anonMems = new Vector<AnonBlock>();
    int i = 0;
    while (remain._depth > 0)
    {
      AvailBlock avail = availBlocks[i];
      // Repeats fold depth into width: 640 stages of 48 bits on 130-deep M4K give 640 / 130 = 4
      // repeats, one 192-bit, 130-deep chunk covering 520 stages.
      int depthRepeats = remain.getDepth() / avail.getDepth();
      int usedDepth = avail.getDepth();
      if (depthRepeats == 0)
      {
        depthRepeats++;
        usedDepth = remain.getDepth();
      }
      // A RAM chunk of depth 2 cannot be built, so such a remainder moves on down to the LE type.
      if (usedDepth == 2 && avail.getDepth() > 1)
      {
        i++;
        continue;
      }
      int usedWidth = depthRepeats * remain.getWidth();
      // Blocks needed side by side, rounded up: 192 bits over 36-bit M4Ks needs 6.
      int instances = (usedWidth + avail.getWidth() - 1) / avail.getWidth();
      int usedBits = usedWidth * usedDepth;
      if (i + 1 < availBlocks.length)
      {
        AvailBlock nextAvail = availBlocks[i + 1];
        int nextBlock = nextAvail.getWidth() * nextAvail.getDepth();
        // The next type is priced on total bits alone, rounded up: 192 × 130 = 24960 bits over
        // 612-bit M512s needs 41.
        int nextInstances = (usedBits + nextBlock - 1) / nextBlock;
        // With the defaults, one M-RAM at 2696 loses to 7 M4Ks at 420, so the first pass moves on.
        // M4K at 6 × 60 = 360 beats 41 × 28, so it is kept. The remaining 120 stages then become a
        // 48-bit, 120-deep M4K chunk.
        if (avail._cost * instances > nextAvail._cost * nextInstances)
        {
          i++;
          continue;
        }
      }
      anonMems.add(new AnonBlock(usedWidth, usedDepth, depthRepeats, avail));
      i = 0;
      // Subtracts every stage the chunk holds, so the loop stops exactly when none remain.
      remain._depth -= usedDepth * depthRepeats;
    }

    Collection<Memory> memories = new Vector<Memory>();
    Iterator<AnonBlock> anonIter = anonMems.iterator();
    while (anonIter.hasNext())
    {
      AnonBlock block = anonIter.next();
      // pos becomes this memory's index; pos − 1 is the previous memory, or −1 for the first,
      // which getSource maps to INDATA.
      int pos = memories.size();
      Wiring[] memWiring;
      // A single chunk takes the low width bits of the previous stage. A folded chunk also feeds
      // its own output bits from width upward back in, width × (count − 1) bits, so its data
      // totals width × count, the memory's width.
      if (block._count == 1)
        memWiring = new Wiring[] { new Wiring(pos - 1, 0, width) };
      else
        memWiring = new Wiring[] {
            new Wiring(pos, width, width * (block._count - 1)),
            new Wiring(pos - 1, 0, width) };
      Memory mem = new Memory(block.getWidth(), block.getDepth(), memWiring,
          block._template);
      memories.add(mem);
    }

    _memories = memories.toArray(new Memory[memories.size()]);
    _outWiring = new Wiring[] { new Wiring(memories.size() - 1, 0, width) };
  }

  /**
   * Width in bits and depth in stages; layoutMemories lowers _depth of its working Block in place
   * as chunks are taken.
   */
  public static class Block
  {
    private int _width, _depth;

    public Block(int width, int depth)
    {
      _width = width;
      _depth = depth;
    }

    public int getDepth()
    {
      return _depth;
    }

    public int getWidth()
    {
      return _width;
    }
  }

  public static class AvailBlock extends Block
  {
    private int _cost;
    private String _type;

    public AvailBlock(int width, int depth, int cost, String type)
    {
      super(width, depth);
      _cost = cost;
      _type = type;
    }

    /**
     * M-RAM is the one type that cannot stretch, which costs it an extra address in
     * createDelayBlock and a DONT_CARE read-during-write mode.
     */
    public boolean canStretch()
    {
      return !_type.equals("M-RAM");
    }
  }

  /**
   * A chunk chosen by layoutMemories before it is placed in the chain; count is the number of
   * repeats folded into its width.
   */
  public static class AnonBlock extends Block
  {
    private int _count;
    private AvailBlock _template;

    public AnonBlock(int width, int depth, int count, AvailBlock template)
    {
      super(width, depth);
      _count = count;
      _template = template;
    }
  }

  /**
   * Selects count bits starting at lsb of a source memory's output; a negative source means
   * INDATA.
   */
  public static class Wiring
  {
    private int _source, _lsb, _count;

    public Wiring(int source, int lsb, int count)
    {
      _source = source;
      _lsb = lsb;
      _count = count;
    }

    public String getSource()
    {
      return (_source < 0) ? INDATA : "mem_" + _source + "_q";
    }
  }

  /**
   * One element of the delay chain: the emitted block's width and depth, the wiring for its data
   * input and its block type.
   */
  public static class Memory extends Block
  {
    private Wiring[] _wiring;
    private AvailBlock _template;

    public Memory(int width, int depth, Wiring[] wiring, AvailBlock template)
    {
      super(width, depth);
      _wiring = wiring;
      _template = template;
    }
  }

  /**
   * An address counter identified by modulus and start value; getName encodes both, so equal
   * counters share one VHDL name.
   */
  private static class Counter implements Comparable
  {
    private int _modulus, _initial;

    public Counter(int modulus, int initial)
    {
      _modulus = modulus;
      _initial = initial;
    }

    String getName()
    {
      return "count_" + _modulus + "_" + _initial;
    }

    /**
     * Orders by modulus descending, then by start value ascending, so buildCounters meets larger
     * counters first.
     */
    public int compareTo(Object o)
    {
      Counter other = (Counter) o;
      if (_modulus != other._modulus)
        return other._modulus - _modulus;
      return _initial - other._initial;
    }
  }

  /**
   * Declares the wdata, rdata and shift sockets and four parameters defaulting to width 16, length
   * 640, three taps and output width 48. WIDTH is tied to the wdata socket and OUTPUT_WIDTH to
   * rdata.
   */
  public AltTappedDelayInstance()
  {
    setFunctionalDescription("Efficient tapped shift register");
    setTypeName(ALT_TAPPED_DELAY);

    ISocketInstance wdata = new DefaultInputSocketInstance();
    wdata.setName(WDATA);
    wdata.setUseThinVector(true); // lock to non-wide vectors
    addSocket(wdata);

    ISocketInstance rdata = new DefaultOutputSocketInstance();
    rdata.setName(RDATA);
    rdata.setUseThinVector(true);
    addSocket(rdata);

    // A one-bit triggered input; its VHDL port feeds DOSHIFT.
    ISocketInstance shift = new TriggeredInputSocketInstance();
    shift.setName(SHIFT);
    shift.setWidth(1);
    addSocket(shift);

    /* Parameterisation defaults */
    IParameterisation paramWidth = new DefaultParameterisation(0, new String[] {
            WIDTH}, new String[] {}, new Long(16), new ISocketInstance[] {wdata});
    IParameterisation paramLength = new DefaultParameterisation(1,
        new String[] { TAP_LENGTH }, new String[] {}, new Long(640),
        new ISocketInstance[] {});

    IParameterisation paramTaps = new DefaultParameterisation(1, new String[] {
        TAP_COUNT }, new String[] {}, new Long(3), new ISocketInstance[] {});

    // The default output width of 48 is 16 x 3, matching the default width times the default tap
    // count.
    IParameterisation paramOutWidth = new DefaultParameterisation(2,
        new String[] {OUTPUT_WIDTH }, new String[] {}, new Long(48),
        new ISocketInstance[] {rdata });

    setParameterisation(new IParameterisation[] { paramWidth,
        paramLength, paramTaps, paramOutWidth });
  }

  /**
   * Returns FU_VHDL for the VHDL view; every other adapter type is left to the superclass.
   */
  public Object newAdapter(Class<?> c, Object inst)
  {
    if (c == IFUInstance_VHDL.class)
      return new FU_VHDL(this);
    return super.newAdapter(c, inst);
  }
}
