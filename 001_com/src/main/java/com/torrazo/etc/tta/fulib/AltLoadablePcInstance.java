/*
 * Models a program-counter functional unit that holds its own program, sizes the instruction
 * memory from that program, and supplies three adapters: VHDL generation, generated C simulation
 * code and a Java simulation model. The constructor fixes the sockets and nine parameters, most
 * left at -1. setProgram must run before VHDL generation. Building the VHDL adapter runs
 * _updateDepthWidth, which reads the program's instruction count and the machine's decoder width
 * and writes the derived widths and depths back as parameters; instantiateComponent then reads
 * those stored values. Both simulation models pass a jump target written with usenextpc through a
 * delay line sized from LATENCY, and a write to hold freezes the unit for one clock.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.logging.Logger;

/**
 * Implements IProgramSupplier so the machine can hand it a Program; _program and _subProgramName
 * are shared by all three inner adapters, which read them through the outer instance.
 */
public class AltLoadablePcInstance extends ParameterisedFUInstance implements
IProgramSupplier {

  /**
   * Serves both as the FU type name set in the constructor and as the VHDL component name returned
   * by FU_VHDL.
   */
  public final static String ALT_LOADABLE_PC = "alt_loadable_pc";

  /**
   * HOLD, USENEXTPC and NEXTPC are also spliced into the generated C as struct member names, while
   * STALL and RESET_REQ are only signal names handed to the VHDL generator.
   */
  public final static String NEXTPC = "nextpc";
  public final static String USENEXTPC = "usenextpc";
  public final static String HOLD = "hold";
  public final static String STALL = "stall";
  public final static String RESET_REQ = "reset_req";

  /**
   * The width and depth names are overwritten by _updateDepthWidth, while PCW_WIDTH and PCW_ROUND
   * are only emitted as generics.
   */
  public final static String PCW_WIDTH = "PCW_WIDTH";
  public final static String PCW_ROUND = "PCW_ROUND";
  public final static String PC_WIDTH = "PC_WIDTH";
  public final static String PC_NUM_WORDS = "PC_NUM_WORDS";
  public final static String TTAW_WIDTH = "TTAW_WIDTH";
  public final static String TTA_WIDTH = "TTA_WIDTH";
  public final static String TTA_NUM_WORDS = "TTA_NUM_WORDS";
  public final static String AVW_WIDTH = "AVW_WIDTH";
  public final static String AV_WIDTH = "AV_WIDTH";
  public final static String AV_NUM_WORDS = "AV_NUM_WORDS";

  public final static String LATENCY = "LATENCY";

  /**
   * Generics whose quoted values name the .hex and .trace files built in instantiateComponent.
   */
  public final static String PROGRAM_FILE = "PROGRAM_FILE";
  public final static String PROGRAM_TRACE = "PROGRAM_TRACE";

  /**
   * Port names exported from the component, each prefixed with the instance name and an
   * underscore.
   */
  public final static String AV_ADDRESS = "av_address";
  public final static String AV_WRITEDATA = "av_writedata";
  public final static String AV_READDATA = "av_readdata";
  public final static String AV_CLOCK = "av_clock";
  public final static String AV_WRITE = "av_write";
  public final static String AV_CHIPSELECT = "av_chipselect";
  public final static String AV_RESET = "av_reset";
  public final static String AV_BYTEENABLE = "av_byteenable";

  /**
   * Two address bits cover four words, so the width loop in _updateDepthWidth starts from this
   * pair and adds one bit per doubling.
   */
  final static int MIN_ADDR_WIDTH = 2;
  final static int MIN_ADDR_WIDTH_DEPTH = 4;
  /**
   * An instruction width rounded to a power of two is clamped into 16..128 for the av data width;
   * MIN_TTA_WIDTH is the smallest rounded width and also the byte size used for PCW_ROUND.
   */
  final static int MIN_AV_WIDTH = 16;
  final static int MAX_AV_WIDTH = 128;
  final static int MAX_AV_MULTIPLIER = 16;
  final static int MIN_TTA_WIDTH = 8;

  /**
   * Both stay null until setProgram or setSubProgram runs; _updateDepthWidth accepts a null
   * program but instantiateComponent dereferences it.
   */
  private Program _program;
  private String _subProgramName;

  private Logger _log = Logger.getLogger("com.torrazo.etc.tta");

  /**
   * pcw and pc are outputs, nextpc a plain input, and usenextpc and hold are one-bit triggered
   * inputs that the models act on for a single clock.
   */
  public AltLoadablePcInstance() {
    setTypeName(ALT_LOADABLE_PC);

    ISocketInstance pcw = new DefaultOutputSocketInstance();
    pcw.setName("pcw");
    addSocket(pcw);
    ISocketInstance pc = new DefaultOutputSocketInstance();
    pc.setName("pc");
    addSocket(pc);
    ISocketInstance nextpc = new DefaultInputSocketInstance();
    nextpc.setName(NEXTPC);
    addSocket(nextpc);
    ISocketInstance usenextpc = new TriggeredInputSocketInstance();
    usenextpc.setName(USENEXTPC);
    usenextpc.setWidth(1);
    addSocket(usenextpc);
    ISocketInstance hold = new TriggeredInputSocketInstance();
    hold.setName(HOLD);
    hold.setWidth(1);
    addSocket(hold);

    // Each of these defaults to -1, which _updateDepthWidth reads as unset; PC_WIDTH is the only
    // parameter given sockets, pc and nextpc.
    IParameterisation pcWidthParam = new DefaultParameterisation(
        0, new String[] { PC_WIDTH },
        new String[] { PC_WIDTH }, new Long(-1), new ISocketInstance[] { pc,
        nextpc });
    IParameterisation pcDepthParam = new DefaultParameterisation(
        0, new String[] { PC_NUM_WORDS },
        new String[] { PC_NUM_WORDS }, new Long(-1),
        new ISocketInstance[] { });
    IParameterisation ttaWidthParam = new DefaultParameterisation(
        0, new String[] { TTA_WIDTH },
        new String[] { TTA_WIDTH }, new Long(-1),
        new ISocketInstance[] { });
    IParameterisation ttawWidthParam = new DefaultParameterisation(
        0, new String[] { TTAW_WIDTH },
        new String[] { TTAW_WIDTH }, new Long(-1),
        new ISocketInstance[] { });
    IParameterisation ttaDepthParam = new DefaultParameterisation(
        0, new String[] { TTA_NUM_WORDS },
        new String[] { TTA_NUM_WORDS }, new Long(-1),
        new ISocketInstance[] {  });
    IParameterisation avWidthParam = new DefaultParameterisation(
        0, new String[] { AV_WIDTH },
        new String[] { AV_WIDTH }, new Long(-1),
        new ISocketInstance[] { });
    IParameterisation avwWidthParam = new DefaultParameterisation(
        0, new String[] { AVW_WIDTH },
        new String[] { AVW_WIDTH }, new Long(-1),
        new ISocketInstance[] { });
    IParameterisation avDepthParam = new DefaultParameterisation(
        0, new String[] { AV_NUM_WORDS },
        new String[] { AV_NUM_WORDS }, new Long(-1),
        new ISocketInstance[] {  });
    // LATENCY alone defaults to 1 instead of -1; it sizes the delay queues in both simulation
    // models.
    IParameterisation latencyParam = new DefaultParameterisation(
            1, new String[] {LATENCY},
            new String[] {LATENCY}, new Long(1),
            new ISocketInstance[] { });

    setParameterisation(new IParameterisation[] { pcWidthParam, pcDepthParam, ttaWidthParam,
        ttaDepthParam, ttawWidthParam,avWidthParam, avDepthParam, avwWidthParam, latencyParam });
  }

  /**
  * @see com.torrazo.etc.tta.model.IProgramSupplier
  */
  public void setProgram(Program p, String subProgramName, boolean provideProgram) {
    _program = p;
    _subProgramName = subProgramName;
    // Records the subprogram on the pcw output socket; each call adds the current name.
    getSocket("pcw").addSubProgramMembership(_subProgramName);
  }

  /**
   * Changes only the subprogram name and keeps the earlier Program, so later sizing and file names
   * use another subprogram of the same program.
   */
  public void setSubProgram(String subProgramName) {
    _subProgramName = subProgramName;
    getSocket("pcw").addSubProgramMembership(_subProgramName);
  }
  
  /**
  * @see com.torrazo.etc.tta.model.IProgramSupplier
  */
  public boolean containsProgram() {
    // Reports a program even before setProgram has supplied one.
    return true;
  }

  /**
   * Derives every width and depth from the program and decoder, checks them against values already
   * fixed in the parameters, and stores the results; a fixed value that is too small throws
   * java.lang.Error, which catch (Exception) does not intercept.
   */
  private void _updateDepthWidth() {
    int pcwWidth = 0;
    int pcWidth = getParameterIntValue(PC_WIDTH);
    int pcDepth = getParameterIntValue(PC_NUM_WORDS);

    // -1 means no program, which skips both checks below and leaves pcWidth and pcDepth as read
    // from the parameters.
    int actualDepth = -1;
    int actualWidth = -1;

    // subprogram's program
    if (_program != null) {
      // get the program depth
      actualDepth = (int) _program.getNumberOfInstructions(_subProgramName);

      // address is minimum MIN_ADDR_WIDTH
      actualWidth = MIN_ADDR_WIDTH;
      // With 20 instructions, 4, 8 and 16 are below 20, so the width grows from 2 to 5; exactly 4
      // instructions keeps 2 bits, as do 0 or 1.
      for (int addressedDepth = MIN_ADDR_WIDTH_DEPTH; addressedDepth < actualDepth; addressedDepth *= 2)
        actualWidth++;

      // Without a program this stays 0.
      pcwWidth = getMachine().getDecoderInWidth(_subProgramName);
    }

    // if we have the width
    if (actualWidth != -1) {
      if (pcWidth == -1)
        pcWidth = actualWidth;

      if (pcWidth == -1) {
        String errorMessage = "Program " + getName()
            + " does not have " + PC_WIDTH + " defined !";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      }

      // A PC narrower than required cannot address every instruction, so generation stops; a wider
      // one is only logged as a warning.
      if (pcWidth < actualWidth) {
        String errorMessage = "Program " + getName()
            + " has width (" + PC_WIDTH + ") fixed to " + pcWidth
            + " but program requires " + actualWidth + "!";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      }
      else if (pcWidth > actualWidth) {
        String warnMessage = "Program " + getName()
            + " has width (" + PC_WIDTH + ") fixed to " + pcWidth
            + " but program only requires " + actualWidth + "!";
        _log.warning(warnMessage);
      }
    }

    if (actualDepth != -1) {
      // An unset depth becomes the exact instruction count; a fixed depth below it fails and one
      // above it only warns.
      if (pcDepth == -1)
        pcDepth = actualDepth;

      if (pcDepth == -1)
        pcDepth = (int) Math.pow(2.0, pcWidth);

      if (pcDepth == -1) {
        String errorMessage = "Program " + getName()
            + " does not have " + PC_NUM_WORDS + " defined !";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      }

      if (pcDepth < actualDepth) {
        String errorMessage = "Program " + getName()
            + " has depth (" + PC_NUM_WORDS + ") fixed to " + pcDepth
            + " but program requires " + actualDepth + "!";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      }
      else if (pcDepth > actualDepth) {
        String warnMessage = "Program " + getName()
            + " has depth (" + PC_NUM_WORDS + ") fixed to " + pcDepth
            + " but program only requires " + actualDepth + "!";
        _log.warning(warnMessage);
      }
    }

    // round the instruction word width up to a power of two
    int ttawWidth = MIN_TTA_WIDTH;
    // pcwWidth 37 steps through 8, 16 and 32 to 64; 0 keeps 8.
    for (; ttawWidth < pcwWidth; ttawWidth <<= 1)
      ;
    // maximum av_width is 128
    int avwWidth = (ttawWidth > MAX_AV_WIDTH) ? MAX_AV_WIDTH : ttawWidth;
    // minimum av_width is 16
    avwWidth = (avwWidth < MIN_AV_WIDTH) ? MIN_AV_WIDTH : avwWidth;

    // an instruction word may span at most 4 av words
    if (ttawWidth > avwWidth * 4) {

      // Because avwWidth equals ttawWidth between 16 and 128, this fires only once ttawWidth
      // reaches 1024: pcwWidth 513 rounds to 1024, above 4 * 128 = 512, and fails, while 512
      // passes.
      String errorMessage = "Program " + getName()
          + " has (" + PCW_WIDTH + ") of " + pcwWidth
          + ". Maximum allowed is 512.";
      _log.severe(errorMessage);
      throw new Error(errorMessage);
    }

    // The instruction memory takes the PC depth and width unchanged.
    int ttaDepth = pcDepth;
    int ttaWidth = pcWidth;
    // Ceiling division of total instruction bits by the av word width: 20 instructions of 256 bits
    // in 128-bit words give (5120 + 127) / 128 = 40; 20 of 8 bits in 16-bit words give 175 / 16 =
    // 10.
    int avDepth = (pcDepth * ttawWidth + avwWidth - 1) / avwWidth;
    // One more than the address bits for avDepth: 40 words give 1 + ceil(log2 40) = 1 + 6 = 7, and
    // one word gives 1.
    int avWidth = 1 + (int) Math.ceil(Math.log(avDepth) / Math.log(2));

    // store the computed values, which are derived from
    // the program depth and width
    setParameter(PC_NUM_WORDS, String.valueOf(pcDepth));
    setParameter(PC_WIDTH, String.valueOf(pcWidth));
    setParameter(TTA_NUM_WORDS, String.valueOf(ttaDepth));
    setParameter(TTA_WIDTH, String.valueOf(ttaWidth));
    setParameter(TTAW_WIDTH, String.valueOf(ttawWidth));
    setParameter(AV_NUM_WORDS, String.valueOf(avDepth));
    setParameter(AV_WIDTH, String.valueOf(avWidth));
    setParameter(AVW_WIDTH, String.valueOf(avwWidth));
  }

  /**
   * Its constructor runs _updateDepthWidth, so every new FU_VHDL recomputes and rewrites the
   * parameters before any component is instantiated.
   */
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
    public FU_VHDL(IFUInstance fu) {
      super(fu);
      _updateDepthWidth();
    }

    protected String getVHDLComponentName() { return ALT_LOADABLE_PC; }

    /**
     * Returns the same enable signal for every socket.
     */
    public String getSignalNameForEnable(ISocketInstance socket) { return "ena"; }

    public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body,
                                    AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
      int pcwWidth = AltLoadablePcInstance.this.getMachine().getDecoderInWidth(_subProgramName);
      // A subprogram with no decoder input bits gets no component, and null is returned before
      // anything is added to the AST.
      if (pcwWidth <= 0)
        return null;
      // Padding to a whole byte: 37 gives 8 - 5 = 3, making 40; 40 gives 8, which is reset to 0.
      int pcwRound = MIN_TTA_WIDTH - pcwWidth%MIN_TTA_WIDTH;
      if (pcwRound==MIN_TTA_WIDTH)
        pcwRound = 0;
      // The base class builds the component instance that the generics below are attached to.
      AST ci = super.instantiateComponent(machine, file, entity, body, tb_body,
                                          tb_comp_decl, tb_comp_inst);
      VHDLGrammar g = VHDLGrammar.getGrammar();
      g.addGenericAssociation(ci, PCW_WIDTH, "" + pcwWidth);
      g.addGenericAssociation(ci, PCW_ROUND, "" + pcwRound);

      // set the PROGRAM_FILE and PROGRAM_TRACE
      String overlay = _program.getOverlays(_subProgramName)[0];
      // Names follow machine_subprogram_overlay plus .hex or .trace, using only the first overlay;
      // indexing [0] needs at least one overlay.
      String programName = AltLoadablePcInstance.this.getMachine().getName()
          + '_' + _subProgramName
          + '_' + overlay + ".hex";
      String traceName = AltLoadablePcInstance.this.getMachine().getName()
          + '_' + _subProgramName
          + '_' + overlay+ ".trace";
      // The double quotes make the values VHDL string literals.
      g.addGenericAssociation(ci, PROGRAM_FILE, "\"" + programName + "\"");
      g.addGenericAssociation(ci, PROGRAM_TRACE, "\"" + traceName + "\"");

      // AV_WIDTH and AVW_WIDTH were stored by _updateDepthWidth when this adapter was built and
      // become the address and data widths of the exported ports.
      _addPortsToVHDL(entity, ci, body, tb_comp_decl, AltLoadablePcInstance.this.getParameterIntValue(AV_WIDTH),
          AltLoadablePcInstance.this.getParameterIntValue(AVW_WIDTH));

      return ci;
    }
    
    /**
     * Byteenable gets one bit per data byte, 8 bits for 64-bit data, while clock, write,
     * chipselect and reset are passed width 0.
     */
    private void _addPortsToVHDL(AST entity, AST ci, AST body, AST tb_comp_decl, 
                                    int addrWidth, int dataWidth) {
      exportComponentOutputsThin(ci, entity, body, tb_comp_decl, 
          new String[] {AV_READDATA}, new int[] {dataWidth}, AltLoadablePcInstance.this.getName()+"_");
      exportComponentInputsThin(ci, entity, body, tb_comp_decl, 
                                new String[] {AV_ADDRESS, AV_WRITEDATA, AV_CLOCK, 
                                              AV_WRITE, AV_CHIPSELECT, AV_RESET,
                                              AV_BYTEENABLE}, 
                                new int[] {addrWidth, dataWidth, 0, 0, 0, 0,
                                  dataWidth/8}, AltLoadablePcInstance.this.getName()+"_");
    }

    public String[] getResources() {
      // Resource paths of the VHDL sources the component needs.
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/ALT_LOADABLE_PC.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_smem_av.vhd" };
    }

    /**
     * The same stall signal is reported for any socket.
     */
    public String[] getSignalNamesForStall(ISocketInstance socket) {
      return new String[] { STALL };
    }

    public String getSignalNameForResetReq() {
      return RESET_REQ;
    }
  }

  /**
   * Checks run in order with isAssignableFrom, so a request for a supertype shared by the adapters
   * gets the first match, SimModel; each call builds a new adapter, and a request for FU_VHDL
   * reruns _updateDepthWidth.
   */
  public Object newAdapter(Class<?> c, Object inst) {
    if (c.isAssignableFrom(SimModel.class)) return new SimModel();
    if (c.isAssignableFrom(FU_VHDL.class)) return new FU_VHDL(this);
    if (c.isAssignableFrom(CSim.class)) return new CSim(this);

    return super.newAdapter(c, inst);
  }

  private class CSim extends DefaultFU_CSim {
    public CSim(IFUInstance fu) {
      super(fu);
    }

    /**
     * If hold was triggered with a nonzero value, _nextLine goes back to _line and the line
     * repeats. Otherwise both queues shift down one slot, then slot _latency takes the new target
     * and usenextpc value, or 0 when usenextpc was not triggered, and a nonzero slot 0 redirects
     * _nextLine. Because the shift comes first, with LATENCY 1 a target written at one clock takes
     * effect at the next; with LATENCY 0 the loop is empty and it takes effect at once.
     */
    public String getFUClockFunction(IFUInstance fu) {
      int _latency = AltLoadablePcInstance.this.getParameterIntValue(LATENCY);

      StringBuffer sb = new StringBuffer();
      String fuName = fu.getName();
      
      sb.append("void " + getClockFunName(fu) + "() {   //" + fu.getTypeName() + CR);
      sb.append("  int _delay_slots = "+_latency+";" + CR);
      sb.append("  int i;" + CR);
      sb.append("  if ("+fuName+"."+HOLD+"_en.uval && "+fuName+"."+HOLD+".uval != 0) { "+CR);
      sb.append("    _nextLine = _line;" + CR);
      sb.append("  } else {" + CR);
      sb.append("    for (i=0;i<_delay_slots;i++) { " + CR);
      sb.append("      "+fuName+".nextPCQ["+"i"+"]="+fuName+".nextPCQ["+"i+1"+"];" + CR);
      sb.append("      "+fuName+".usenextPCQ["+"i"+"]="+fuName+".usenextPCQ["+"i+1"+"];" + CR);
      sb.append("    }" + CR);
      sb.append("    if ("+fuName+"."+USENEXTPC+"_en.uval) {"+CR);
      sb.append("      "+fuName+".nextPCQ["+"_delay_slots"+"] = "+fuName+"."+NEXTPC+".uval;"+CR);
      sb.append("      "+fuName+".usenextPCQ["+"_delay_slots"+"] = "+fuName+"."+USENEXTPC+".uval;"+CR);
      sb.append("    } else "+fuName+".usenextPCQ["+"_delay_slots"+"] = 0;" + CR);      
      sb.append("    if ("+fuName+".usenextPCQ[0]) "+"_nextLine"+" = "+fuName+".nextPCQ[0];" + CR);
      sb.append("  }" + CR);

      // Clearing the enables after every clock limits each write to usenextpc or hold to one
      // clock.
      sb.append("  "+fuName+"."+USENEXTPC+"_en.uval = 0;" + CR);
      sb.append("  "+fuName+"."+HOLD+"_en.uval = 0;" + CR);

      sb.append("};" + CR);
      
      String clockFunction = sb.toString();
      return clockFunction;
    }

    protected String getAdditionalFUStructure() {
      StringBuffer sb = new StringBuffer();
      int _latency = AltLoadablePcInstance.this.getParameterIntValue(LATENCY);
      // the clock function indexes the queues from 0 up to _latency inclusive
      sb.append("  _u64 nextPCQ["+(_latency+1)+"];"+CR);
      sb.append("  int usenextPCQ["+(_latency+1)+"];"+CR);

      String additionalMembers = sb.toString();
      return  additionalMembers; 
    }
    
    /**
     * Every socket except pcw gets a member in the C struct.
     */
    protected boolean isSocketInStructure(String socketName) {
      return !socketName.equals("pcw");
    }
  }

  /**
   * Socket writes land in fields, doClock moves a jump target through nextPCSlots, and reading pc
   * returns what the last clock produced.
   */
  private class SimModel extends NullFUInstance_Sim {

    /**
     * null after a clock means no jump left the delay line; the HOLD string means the clock was
     * held.
     */
    public Object pc;
    
    public int _latency;
    public Object[] nextPCSlots;
    public Object nextPC;
    public Long useNextPC;
    
    public boolean hold;
    
    /**
     * LATENCY is read again here, so a change applies at the next reset; pending jumps and any
     * hold are dropped.
     */
    public void doReset() throws IMachine_Sim.SimulationException {
      _latency = AltLoadablePcInstance.this.getParameterIntValue(LATENCY);
      // Here the delay line has _latency slots, one fewer than the C model's queues; a LATENCY
      // of 0 still gets one slot so the jump target passes straight through.
      nextPCSlots = new Object[Math.max(_latency, 1)];
      pc = null;
      nextPC = null;
      useNextPC = null;
      hold = false;
    }
    
    public void simStart() throws IMachine_Sim.SimulationException {
      // Starting a simulation performs a full reset.
      doReset();
    }

    
    public void doSocketWrite(String socket, Object value)
        throws IMachine_Sim.SimulationException {
      // nextPC is kept as written, while hold and usenextpc go through convertToLong.
      if (socket.equals(NEXTPC)) {
        nextPC = value;
      }
      else if (socket.equals(HOLD)) {
        hold = convertToLong(value)!=0;
      }
      else if (socket.equals(USENEXTPC)) {
        useNextPC = new Long(convertToLong(value));
      }
      else
        super.doSocketWrite(socket, value);
    }
    
    public void doClock() throws IMachine_Sim.SimulationException {
      // The new entry goes into the last slot, slot 0 becomes pc, then the slots shift down. With
      // one slot (LATENCY 0 or 1) a target written this clock appears on pc at once; with LATENCY
      // 2 it enters slot 1, shifts to slot 0 and appears one clock later.
      if (!hold) {
        if (useNextPC!=null && useNextPC.intValue()!=0) {
          // Only a nonzero usenextpc passes the target on; otherwise null is queued, so no jump
          // comes out when that slot reaches 0.
          nextPCSlots[nextPCSlots.length-1] = nextPC;
        }
        else {
          nextPCSlots[nextPCSlots.length-1] = null;
        }
        pc = nextPCSlots[0];
        for (int i=1; i<nextPCSlots.length; i++) {
          nextPCSlots[i-1]=nextPCSlots[i];
        }
      }
      else
        pc = "____HOLD____";
      // A held clock leaves the slots untouched; clearing all three inputs afterwards limits each
      // socket write to one clock.
      hold=false;
      nextPC = null;
      useNextPC = null;
    }

    public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
      // Only pc is answered here; other sockets go to the base model.
      if (socket.equals("pc")) {
        return pc;
      }
      return super.doSocketRead(socket);
    }
  }
}
