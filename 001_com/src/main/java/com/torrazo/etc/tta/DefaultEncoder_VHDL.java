/*
 * Generates the VHDL for a decoder's program word source. Without a supplied program this is just
 * a pcw input port; with one it is a ROM held in a clocked process. _supplyOrImportProgram adds
 * ports to the decoder declaration and entity, declares pipeline signals, and builds a case
 * statement. The inner ProgramWalker fills that case with one alternative per address of the
 * sub-program named at construction, as the assembly walker visits the program AST. The FU latency
 * is split into at most one register stage on the pcf address, with the rest on the pcw data.
 */
package com.torrazo.etc.tta;

import antlr.ANTLRException;
import antlr.collections.AST;

import com.torrazo.etc.tta.fulib.DecoderFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.AbstractProgramWalker;
import com.torrazo.etc.tta.parse.AddressedASTNode;
import com.torrazo.etc.tta.parse.IProgramWalker;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_ToMIF;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

public abstract class DefaultEncoder_VHDL extends DefaultFU_VHDL
  implements IFUInstance_VHDL
{
  private static final String PCF_BASE = "pcf_";
  private static final String PCW_BASE = "pcw_";

  protected DecoderFUInstance _fu;
  protected String _subProgramName;

  public DefaultEncoder_VHDL(DecoderFUInstance fu, String subProgramName)
  {
    super(fu);
    _fu = fu;
    _subProgramName = subProgramName;
  }

  protected void _supplyOrImportProgram(VHDLGrammar g,
    AST decoderDecl,
    AST decoderBody,
    AST decoderEntity,
    int inMSB)
  throws Error
  {
    
    // Without a supplied program the decoder only receives the word on a pcw port of inMSB+1 bits,
    // and nothing else is generated.
    boolean supplyProgram = _fu.getSupplyProgram();
    if (! supplyProgram)
    {
      g.addPortEntry(decoderDecl,
        g.newPortEntry("pcw", true, false,
          "std_logic_vector", String.valueOf(inMSB), "0"));
      g.addPortEntry(decoderEntity,
        g.newPortEntry("pcw", true, false,
          "std_logic_vector", String.valueOf(inMSB), "0"));
    }
    else
    {
      // The ROM address width comes from the pcf socket, so pcf and pcf_* are pcfWidth bits wide
      // while the pcw signals are inMSB+1 bits.
      ISocketInstance pcf = _fu.getSocket("pcf");
      int pcfWidth = pcf.getWidth();

      g.addPortEntry(decoderDecl,
        g.newPortEntry("clock", true, false,
          "std_logic", null, null));
      g.addPortEntry(decoderEntity,
        g.newPortEntry("clock", true, false,
          "std_logic", null, null));
      g.addPortEntry(decoderDecl,
        g.newPortEntry("reset", true, false,
          "std_logic", null, null));
      g.addPortEntry(decoderEntity,
        g.newPortEntry("reset", true, false,
          "std_logic", null, null));
      g.addPortEntry(decoderDecl,
        g.newPortEntry("pcf", true, false,
          "std_logic_vector", String.valueOf(pcfWidth - 1), "0"));
      g.addPortEntry(decoderEntity,
        g.newPortEntry("pcf", true, false,
          "std_logic_vector", String.valueOf(pcfWidth - 1), "0"));
      g.addPortEntry(decoderDecl,
        g.newPortEntry("step", true, false,
          "std_logic", null, null));
      g.addPortEntry(decoderEntity,
        g.newPortEntry("step", true, false,
          "std_logic", null, null));

      // Example: latency 3 gives inLatency 1 and outLatency 2, so data flows pcf, pcf_0, ROM into
      // pcw_0, then pcw; latency 1 reads pcf directly into pcw; latency 0 leaves the ROM outside
      // the process.
      int latency = _fu.getLatency();
      int inLatency = (latency > 1) ? 1 : 0;
      int outLatency = latency - inLatency;

      for (int i = 0; i < inLatency; i++)
        g.addComponentSignal(decoderBody,
          g.newSignal(PCF_BASE + i,
          "std_logic_vector", String.valueOf(pcfWidth - 1), "0"));

      // This declares one fewer intermediate pcw_ signal than outLatency, because the last stage
      // writes pcw itself; for outLatency 0 or 1 none is declared.
      for (int i = 0; i < (outLatency - 1); i++)
        g.addComponentSignal(decoderBody,
          g.newSignal(PCW_BASE + i,
          "std_logic_vector", String.valueOf(inMSB), "0"));

      g.addComponentSignal(decoderBody,
        g.newSignal("pcw",
          "std_logic_vector", String.valueOf(inMSB), "0"));

      // define process to latency the PCF and PCW
      AST process = g.newProcess(g.newSlice("clock"), g.newSlice("reset"));
      g.addArchitectureStmt(decoderBody, process);

      AST zero = g.newAggregate(null, g.newSlice("'0'"));
      // Builds a quoted literal of inMSB+1 'X' characters, used as the others value; the capacity
      // counts the two quotes.
      StringBuffer dontCare = new StringBuffer(inMSB + 3);
      dontCare.append('"');

      for (int i = 0; i <= inMSB; i++)
        dontCare.append("X");

      dontCare.append('"');

      String stepTrue = "step = '1'";
      String romAddr = "pcf";

      // define pcf_* signals
      for (int i = 0; i < inLatency; i++)
      {
        String nextSignal =
          "pcf_" + i;

        g.addProcessResetStmt(process,
          g.newSignalAssign(nextSignal, zero));
        AST assign = g.newSignalAssign(nextSignal, g.newSlice(romAddr));

        g.addProcessClockStmt(process,
          g.newIf(g.newSlice(stepTrue), assign, null));
        // Each stage reads from the previous one, so after the loop romAddr names the last pcf
        // stage, or pcf itself when inLatency is 0.
        romAddr = nextSignal;
      }

      // insert ROM
      String romData = (outLatency > 1) ? "pcw_0" : "pcw";
      AST romCase = g.newCase(g.newSlice(romAddr));

      if (outLatency > 0)
      {
        g.addProcessResetStmt(process,
          g.newSignalAssign(romData, zero));
        g.addProcessClockStmt(process,
          g.newIf(g.newSlice(stepTrue), romCase, null));
      }
      else
      {
        // With zero output latency the case guarded by step becomes an architecture statement
        // instead of sitting inside the clocked process, and its target gets no reset value.
        g.addArchitectureStmt(decoderBody,
          g.newIf(g.newSlice(stepTrue), romCase, null));
      }

      ProgramWalker caseWalker = new ProgramWalker(
        _fu.getProgram(), g, romCase, romData, pcfWidth);

      try
      {
        TTAAsmGrammar_ToMIF walker = new TTAAsmGrammar_ToMIF();
        walker.addWalker(caseWalker);
        // Walking must finish before the others alternative is added, so that others stays the
        // last choice of the case as VHDL requires.
        walker.file(_fu.getProgram().getBBAST());
      }
      catch (ANTLRException e)
      {
        System.err.println("Exception during Inferred program encode: " + e);
        // A parse failure prints the cause and aborts generation with an Error.
        throw new Error("errror " + e);
      }

      AST otherAssign = g.newSignalAssign(romData , g.newSlice(dontCare.toString()));
      g.addCaseAlternative(romCase, "others", otherAssign);

      // insert appropriate number of signals for delay pipeline
      for (int i = 1; i < outLatency; i++)
      {
        // Example: outLatency 3 yields stages pcw_1 then pcw, each loaded from the previous signal
        // while step is '1'.
        String nextSignal = (i == (outLatency - 1)) ? "pcw" : 
                            ("pcw_" + i);

        g.addProcessResetStmt(process,
          g.newSignalAssign(nextSignal, zero));
        AST assign = g.newSignalAssign(nextSignal, g.newSlice(romData));

        g.addProcessClockStmt(process,
          g.newIf(g.newSlice(stepTrue), assign, null));
        romData = nextSignal;
      }
    }
  }

  /**
   * Adds one case alternative per operation of the selected sub-program, mapping its address to
   * its encoded bits.
   */
  private class ProgramWalker extends AbstractProgramWalker
    implements IProgramWalker
  {
    private VHDLGrammar _g;
    private AST _romCase;
    private String _romData;
    private int _addrWidth;
    /**
     * True only while the walker is inside the sub-program whose name matches _subProgramName, so
     * other programs in the same AST add nothing.
     */
    private boolean _encoding;
    
    public ProgramWalker(Program program, VHDLGrammar g,
      AST romCase, String romData, int addrWidth)
    {
      super(program);
      
      _g = g;
      _romCase = romCase;
      _romData = romData;
      _addrWidth = addrWidth;
      _encoding = false;
    }

    public void startProgram(String name, String program, String encoder)
    {
      super.startProgram(name, program, encoder);
      _encoding = name.equals(_subProgramName);
    }

    public void processOp(AddressedASTNode aNode)
    {
      if (! _encoding)
        return;

      // Only the low _addrWidth bits of the address appear and higher bits are dropped; for
      // example width 4 and address 5 give "0101".
      StringBuffer address = new StringBuffer(_addrWidth + 3);
      address.append('"');

      // write the address as a binary literal as wide as the
      // address field, most significant bit first.
      for (long mask = (1L << (_addrWidth - 1)); mask != 0; mask >>>= 1)
        address.append((aNode.address & mask) != 0 ? '1' : '0');

      address.append('"');
      AST assign;
      // The operation's bit string is quoted as is, so its length has to equal the romData width
      // for the assignment to be valid VHDL.
      assign = _g.newSignalAssign(_romData,
        _g.newSlice("\"" + aNode.bits.getBinaryString() + "\""));
      _g.addCaseAlternative(_romCase, address.toString(), assign);
    }
  }

	/**
	 * Clock and reset are ports only when the program is supplied; otherwise null is returned
	 * because no such ports were added.
	 */
	public String getSignalNameForClock() {
		boolean supplyProgram = _fu.getSupplyProgram();
		return supplyProgram ? super.getSignalNameForClock() : null;
	}

	public String getSignalNameForReset() {
		boolean supplyProgram = _fu.getSupplyProgram();
		return supplyProgram ? super.getSignalNameForReset() : null;
	}
	
  /**
   * No enable signal and, below, no stall signals are reported for any socket.
   */
  public String getSignalNameForEnable(ISocketInstance socket)
  {
    return null;
  }

  public String[] getSignalNamesForStall(ISocketInstance socket)
  {
    return null;
  }

  /**
   * The encoder claims no named resources.
   */
  public String[] getResources()
  {
    return new String[0];
  }

	@Override
	protected String getVHDLDebugNameGeneric() {
		return null;
	}
}
