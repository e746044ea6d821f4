/*
 * Describes a program-counter function unit whose instruction memory is loaded from a hex file and
 * reached through the av_* Avalon ports. The thread stored by setProgram or setSubProgram drives
 * the sizing. Creating the VHDL adapter runs _updateDepthWidth, which derives widths and depths
 * from the thread's instruction count and decoder input width. It checks these against any fixed
 * PC_WIDTH and PC_NUM_WORDS and writes the results back as parameters. createInstantiation then
 * adds the decoder width, its rounding to whole bytes, and the hex and trace file names as
 * generics.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.Arrays;

public class AltLoadablePcInstance extends ParameterisedFUInstance implements IProgramSupplier
{
  public static final String ALT_LOADABLE_PC  = "alt_loadable_pc";

  public static final String NEXTPC           = "nextpc";
  public static final String USENEXTPC        = "usenextpc";
  public static final String HOLD             = "hold";
  public static final String STALL            = "stall";
  public static final String RESET_REQ        = "reset_req";
  
  public static final String PCW_WIDTH        = "PCW_WIDTH";
  public static final String PCW_ROUND        = "PCW_ROUND";
  
  public static final String PC_WIDTH            = "PC_WIDTH";
  public static final String PC_NUM_WORDS      = "PC_NUM_WORDS";
  
  public static final String TTAW_WIDTH   = "TTAW_WIDTH";
  public static final String TTA_WIDTH   = "TTA_WIDTH";
  public static final String TTA_NUM_WORDS = "TTA_NUM_WORDS";
  public static final String AVW_WIDTH   = "AVW_WIDTH";
  public static final String AV_WIDTH   = "AV_WIDTH";
  public static final String AV_NUM_WORDS = "AV_NUM_WORDS";

  public static final String LATENCY           = "LATENCY";
  public static final String PROGRAM_FILE      = "PROGRAM_FILE";
  public static final String PROGRAM_TRACE     = "PROGRAM_TRACE";
  
  public static final String AV_ADDRESS        = "av_address";
  public static final String AV_WRITEDATA      = "av_writedata";
  public static final String AV_READDATA       = "av_readdata";
  public static final String AV_CLOCK          = "av_clock";
  public static final String AV_WRITE          = "av_write";
  public static final String AV_CHIPSELECT     = "av_chipselect";
  public static final String AV_RESET          = "av_reset";
  public static final String AV_BYTEENABLE     = "av_byteenable";
  
  /**
   * Two address bits cover 4 words, the Avalon data width is kept between 16 and 128 bits, and the
   * per-instruction word width starts at 8 bits.
   */
  static final int MIN_ADDR_WIDTH = 2;
  static final int MIN_ADDR_WIDTH_DEPTH = 1 << MIN_ADDR_WIDTH;
  static final int MIN_AV_WIDTH = 1 << 4;
  static final int MAX_AV_WIDTH = 1 << 7;
  static final int MAX_AV_MULTIPLIER = 1 << 4;
  static final int MIN_TTA_WIDTH = 1 << 3;
  
  /**
   * Replaced by either setter; createInstantiation dereferences it, so a program must be set
   * before the VHDL instance is built.
   */
  private TtaThread thread;
  private CuspLogger _log = CuspLogger.getLogger();

  public AltLoadablePcInstance(FUEntity entity)
  {
    super(entity);
  }

  @Override
  public <T> T newAdapter(Class<T> c, Object inst)
  {
    if (c == IFUInstance_VHDL.class)
    {
      return c.cast(new FU_VHDL(this));
    }
    return super.newAdapter(c, inst);
  }

  @Override
  public void setProgram(TtaThread subProgram, boolean provideProgram)
  {
    this.thread = subProgram;
  }

  public void setSubProgram(TtaThread subProgram)
  {
    this.thread = subProgram;
  }

  @Override
  public boolean containsProgram()
  {
    // Reports true whether or not a thread has been set.
    return true;
  }
  
  private void _updateDepthWidth()
  {
    int pcwWidth = 0;
    int pcWidth = getParameterIntValue(PC_WIDTH);
    int pcDepth = getParameterIntValue(PC_NUM_WORDS);

    // validate the program against the parameters
    int actualDepth = -1;
    int actualWidth = -1;

    // Without a thread, the actual sizes stay -1 and pcwWidth stays 0; both validations are
    // skipped, and the minimum widths result below.
    if(thread != null) {
      actualDepth = thread.getNumInstrs();
      // This finds the smallest address width of at least 2 that covers the instruction count. For
      // 10 instructions, the depth goes 4, 8, 16, so the width goes 2, 3, 4.
      actualWidth = MIN_ADDR_WIDTH;
      int addressedDepth = MIN_ADDR_WIDTH_DEPTH;
      while(addressedDepth < actualDepth) {
        addressedDepth *= 2;
        actualWidth++;
      }
      
      // The thread's decoder input width sizes each instruction word in memory below.
      pcwWidth = this.getMachine().getThreadInfo(thread).getDecoderInWidth();
    }
    
    if(actualWidth != -1) {
      // A PC_WIDTH of -1 takes the required width. An explicit value smaller than required throws
      // an Error, while a larger one only logs a warning.
      if (pcWidth == -1) {
        pcWidth  = actualWidth;
      }
      
      if (pcWidth == -1) {
        String errorMessage = "Program " + getName() + " does not have " + PC_WIDTH + " defined !";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      } else if (pcWidth < actualWidth) {
        String errorMessage = "Program " + getName() + " has width (" + PC_WIDTH + ") fixed to " + pcWidth + " but program requires " + actualWidth + "!";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      } else if (pcWidth > actualWidth) {
        String warnMessage = "Program " + getName() + " has width (" + PC_WIDTH + ") fixed to " + pcWidth + " but program only requires " + actualWidth + "!";
        _log.warning(warnMessage);
      }
    }

    if(actualDepth != -1) {
      // PC_NUM_WORDS follows the same rule as PC_WIDTH, compared against the thread's instruction
      // count.
      if (pcDepth == -1) {
        pcDepth  = actualDepth;
      }
      
      if (pcDepth == -1) {
        pcDepth  = (int) Math.pow(2.0, pcWidth);
      }
      
      if (pcDepth == -1) {
        String errorMessage = "Program " + getName() + " does not have " + PC_NUM_WORDS + " defined !";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      } else if (pcDepth < actualDepth) {
        String errorMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS + ") fixed to " + pcDepth + " but program requires " + actualDepth + "!";
        _log.severe(errorMessage);
        throw new Error(errorMessage);
      } else if (pcDepth > actualDepth) {
        String warnMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS + ") fixed to " + pcDepth + " but program only requires " + actualDepth + "!";
        _log.warning(warnMessage);
      }
    }
    
    // calculate the optimized TTAW and AVW widths    
    int ttawWidth = MIN_TTA_WIDTH;
    
    // round up to the next power of 2
    while(ttawWidth < pcwWidth) {
      // ttawWidth becomes the smallest power of two that is at least pcwWidth and at least 8;
      // pcwWidth 40 steps 8, 16, 32, 64.
      ttawWidth <<= 1;
    }
    
    // ensure the avalon data width is between 2^4 and 2^7
    int avwWidth = ttawWidth > MAX_AV_WIDTH ? MAX_AV_WIDTH : ttawWidth;
    // avwWidth is ttawWidth clamped to 16..128, so 8 becomes 16, 64 stays 64, and 256 becomes 128.
    avwWidth = avwWidth < MIN_AV_WIDTH     ? MIN_AV_WIDTH : avwWidth;
    
    // Because avwWidth is at most 128, this rejects any ttawWidth above 512, and so any pcwWidth
    // above 512.
    if(ttawWidth > (avwWidth * 4)) { // very large number..
      String errorMessage = "Program " + getName() + " has (" + PCW_WIDTH + ") of " + pcwWidth + ". Maximum allowed is 512.";
      _log.severe(errorMessage);
      throw new Error(errorMessage);
    }
    
    int ttaDepth = pcDepth;
    int ttaWidth = pcWidth;
    // This is the number of Avalon words needed to hold every instruction, rounded up. pcDepth 10
    // with ttawWidth 8 and avwWidth 16 gives (80+15)/16 = 5; with ttawWidth 256 and avwWidth 128
    // it gives 20.
    int avDepth = (pcDepth * ttawWidth + avwWidth - 1) / avwWidth;
    // One bit more than ceil(log2(avDepth)): an avDepth of 5 gives 1+3 = 4, and 20 gives 1+5 = 6.
    int avWidth = 1 + (int) Math.ceil(Math.log(avDepth) / Math.log(2));
    
    // set the deduced properties
    setParameter(PC_NUM_WORDS, String.valueOf(pcDepth));
    setParameter(PC_WIDTH, String.valueOf(pcWidth));
    setParameter(TTA_NUM_WORDS, String.valueOf(ttaDepth));
    setParameter(TTA_WIDTH, String.valueOf(ttaWidth));
    setParameter(TTAW_WIDTH, String.valueOf(ttawWidth));
    setParameter(AV_NUM_WORDS, String.valueOf(avDepth));
    setParameter(AV_WIDTH, String.valueOf(avWidth));
    setParameter(AVW_WIDTH, String.valueOf(avwWidth));    
  }

  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
  {
    public FU_VHDL(IFUInstance fu)
    {
      super(fu);
      // Sizing runs here, so each VHDL adapter re-derives and stores the parameters before any
      // instantiation reads them.
      _updateDepthWidth();
    }

    @Override
    public AST createInstantiation(IMachine_VHDL machine, AST entity, AST body, String componentName)
    {
      int pcwWidth = getMachine().getThreadInfo(thread).getDecoderInWidth();
      // Returning null means no component instance is emitted for this unit.
      if (pcwWidth <= 0) return null; // pc is unconnected - don't attempt to create an instance
      
      // The number of bits needed to reach the next multiple of 8: pcwWidth 13 gives 3, and
      // pcwWidth 16 gives 8, which is reset to 0.
      int pcwRound = 8 - (pcwWidth % 8);
      if(pcwRound == 8) pcwRound = 0; // no need to round
      
      // The parent builds the instantiation, and the generics below are appended to it.
      AST ci = super.createInstantiation(machine, entity, body, componentName); 
      VHDLGrammar g = VHDLGrammar.getGrammar();
      g.addGenericAssociation(ci, PCW_WIDTH, "" + pcwWidth);
      g.addGenericAssociation(ci, PCW_ROUND, "" + pcwRound);
      
      // Only the first overlay names the files; an empty overlay array makes next() throw
      // NoSuchElementException.
      TtaOverlay overlay = Arrays.asList(thread.getOverlays()).iterator().next();

      // Machine "m", thread "t" and overlay "o" give "m_t_o.hex" and "m_t_o.trace", which are
      // wrapped in quotes below to form VHDL string literals.
      String programName = getMachine().getName() + '_' + thread.getThreadName() + '_' + overlay.getOverlayName() + ".hex";
      String traceName = getMachine().getName() + '_' + thread.getThreadName() + '_' + overlay.getOverlayName() + ".trace";
      g.addGenericAssociation(ci, PROGRAM_FILE, "\"" + programName + "\"");
      g.addGenericAssociation(ci, PROGRAM_TRACE, "\"" + traceName + "\"");
      
      return ci;
    }

    @Override
    public String getSignalNameForResetReq()
    {
      // The reset request is carried by the port named reset_req.
      return RESET_REQ;
    }
  }
}
