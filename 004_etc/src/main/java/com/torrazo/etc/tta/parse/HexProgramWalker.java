/*
 * Writes each op of an overlay as one coded hex record line on the writer registered for that
 * overlay. When the overlay closes, it appends an end-of-file record and flushes.
 */
package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintWriter;

public class HexProgramWalker extends AbstractProgramWalker implements
                                                            IProgramWalker {
    private PrintWriter _HEX_pw;
    
    public HexProgramWalker(IMachine machine)
    {
        super(machine);
    }
        
    @Override
    public void startOverlay(String name)
    {
        super.startOverlay(name);
        // Read once per overlay. If no writer is registered under this overlay name it is null,
        // and nothing is written until the next overlay starts.
        _HEX_pw = getCurrentWriter();
    }
    
    @Override
    public void processOp(AddressedASTNode aNode)
    {
        if (_HEX_pw != null)
        {
            _HEX_pw.println(aNode.toHexStringCoded());
        }
    }
    
    @Override
    public void endOverlay(String name)
    {
        if (_HEX_pw != null)
        {
            // Add the end of file marker if this is hex file
            _HEX_pw.println(":00000001ff");
            _HEX_pw.flush();
        }
        
        super.endOverlay(name);
    }
}
