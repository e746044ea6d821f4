package com.torrazo.etc.tta.parse;

import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class implements a mechanism for accessing multiple sub program files.
 * It is assumed that the calls to startProgram, startOverlay,
 * endOverlay, endProgram arrive in a sane order, so no effort is made to guard
 * against irregularities
 */
public abstract class AbstractProgramWalker implements IProgramWalker
{
  protected IMachine machine;
  protected TtaThread _subProgram;
  /**
   * Starts as an empty string, but endOverlay sets it to null. Hashtable rejects null keys, so
   * getCurrentWriter throws NullPointerException between overlays.
   */
  protected String _overlay = "";
  
  // for multiple output files
  private Map<String,PrintWriter> _subProgramNameToPrintWriter;
  
  public
  AbstractProgramWalker(IMachine program)
  {
    machine = program;
    // A Hashtable, so a null overlay name or a null writer throws NullPointerException. The map is
    // keyed by overlay name.
    _subProgramNameToPrintWriter
      = new Hashtable<String, PrintWriter>();
  }
  
  public IMachine
  getMachine()
  {
    return machine;
  }
  
  public TtaThread
  getCurrentSubProgram()
  {
    return _subProgram;
  }
  
  public String
  getCurrentOverlay()
  {
    return _overlay;
  }
  
  public PrintWriter
  getCurrentWriter()
  {
    return getWriterForOverlay(getCurrentOverlay());
  }
  
  public void
  setWriterForOverlay(String overlayName,  PrintWriter writer)
  {
    _subProgramNameToPrintWriter.put(overlayName, writer);
  }
  
  public PrintWriter
  getWriterForOverlay(String overlayName)
  {
    return _subProgramNameToPrintWriter.get(overlayName);
  }
  
  /**
   * Converts the address within an AddressedASTNode to a padded hex string
   * to a length corresponding to the program length.
   * @param aNode the node whose address is converted
   * @return the zero-padded hex address
   */
  public String
  getAddressAsPaddedHexString(AddressedASTNode aNode)
  {
    // Valid only between startProgram and endProgram, while a current sub program is set.
    long programLength = getCurrentSubProgram().getNumInstrs();
    
    // Determine how many hex digits are in the program length
    int width = 1;
    // Counts the hex digits of the largest address. For example, 256 instructions give width 2
    // (00..ff), 257 give 3, and 16 or fewer give 1.
    for (int instructionCount = 0x10; programLength > instructionCount; instructionCount *= 0x10)
    {
      width++;
    }
    
    StringBuffer sb = new StringBuffer();
    String hexAddress = Long.toHexString(aNode.address);
    // An address longer than the width is padded with nothing and is never cut.
    for (int padding = width - hexAddress.length(); padding-- > 0; )
    {
      sb.append('0');
    }
    
    sb.append(hexAddress);
    return sb.toString();
  }
  
  @Override
  public void
  startProgram(TtaThread thread, String program, String encoder)
  {
    // The program and encoder names are not kept.
    _subProgram = thread;
  }
  
  @Override
  public void
  startOverlay(String overlayName)
  {
    _overlay = overlayName;
  }
  
  @Override
  public void
  endOverlay(String overlayName)
  {
    _overlay = null;
  }
  
  @Override
  public void
  endProgram(TtaThread thread, String program, String encoder)
  {
    _subProgram = null;
  }
}
