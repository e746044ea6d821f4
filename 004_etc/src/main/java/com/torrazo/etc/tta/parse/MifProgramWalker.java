/*
 * Writes one overlay as a memory initialization listing: startOverlay prints the header, processOp
 * prints one line per op, and endOverlay prints the closing END and flushes. Each step writes only
 * when a writer is registered for the current overlay name.
 */
package com.torrazo.etc.tta.parse;

import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintWriter;

public class MifProgramWalker extends AbstractProgramWalker implements
                                                            IProgramWalker
{
    private PrintWriter _MIF_pw;
    
    public MifProgramWalker(IMachine machine)
    {
      super(machine);
    }
    
    @Override
    public void startOverlay(String overlayName)
    {
      super.startOverlay(overlayName);
      _MIF_pw = getCurrentWriter();
      
      if (_MIF_pw != null) {
        TtaThread subProgram = getCurrentSubProgram();
        
        _MIF_pw.println();
        _MIF_pw.println();
        
        // WIDTH is the decoder input width of the current sub program's thread and DEPTH is its
        // instruction count, so startProgram must set the sub program before any overlay starts.
        _MIF_pw.println("WIDTH=" + getMachine().getThreadInfo(subProgram).getDecoderInWidth() + ";");
        _MIF_pw.println("DEPTH=" + subProgram.getNumInstrs() + ";");
        
        _MIF_pw.println();
        _MIF_pw.println("ADDRESS_RADIX=HEX;");
        _MIF_pw.println("DATA_RADIX=BIN;");
        
        _MIF_pw.println();
        _MIF_pw.println("CONTENT BEGIN");
        _MIF_pw.println();
      }
    }
    
    @Override
    public void processOp(AddressedASTNode aNode)
    {
      if (_MIF_pw != null) {
        // The address is upper-case hex with no padding; for example, address 26 gives "1A : "
        // followed by the op's bits as a binary string and a semicolon.
        _MIF_pw.println(Long.toHexString(aNode.address).toUpperCase() + " : " + aNode.bits.getBinaryString() + ";");
      }
    }
    
    @Override
    public void endOverlay(String overlayName)
    {
      if (_MIF_pw != null) {
        // End the content
        _MIF_pw.println();
        _MIF_pw.println("END;");
        _MIF_pw.println();
        _MIF_pw.flush();
      }
      
      super.endOverlay(overlayName);
    }
}
