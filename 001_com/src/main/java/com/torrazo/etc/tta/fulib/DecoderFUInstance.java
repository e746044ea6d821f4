package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * Test FU backed with a test program.
 *
 */
public class DecoderFUInstance extends DefaultFUInstance 
implements IProgramSupplier {
    
    protected Program _p;
    protected String _subProgramName;
    protected boolean _supplyProgram;
    /**
     * Stays -1 unless setParameters sees a LATENCY entry; -1 means no latency was given.
     */
    protected int _latency = -1;
    
    public DecoderFUInstance() {							    
        ISocketInstance pcf = new DefaultInputSocketInstance();
        pcf.setName("pcf");
        pcf.setUseThinVector(true);
        addSocket(pcf); 

        ISocketInstance pcw = new DefaultInputSocketInstance();
        pcw.setName("pcw");
        pcw.setUseThinVector(true);
        addSocket(pcw); 
    }
    
    
    /** Set program object to use which contains this sub program */
    public void setProgram(Program p, String subProgramName, boolean supplyProgram) {
        _p = p;
        _subProgramName = subProgramName;
        _supplyProgram  = supplyProgram;
    }
    
    /** Set the name of the sub program to use */
    public void setSubProgram(String subProgramName) {
        _subProgramName = subProgramName;
    }
    
    /**
     * Always false; this unit never holds the program itself, it only refers to one held in _p.
     */
    public boolean containsProgram() {
        return false;
    }
    
    public Program getProgram() {
        return _p;
    }
    
    public boolean getSupplyProgram() {
        return _supplyProgram;
    }
    
    
    public int getLatency() {
        return _latency;
    }
    
    
    /** 
     * Initialise the parameters from the information supplied by the user.
     *
     * Should only be called once, and before the model is used.
     *
     * @param parms An array of unordered parameter values given to the 
     * program builder.
     */
    public void setParameters(String[] parms) {
        
        if (parms == null)
            return;
            
        for(int position=0; position< parms.length; position++) {
            String arg = parms[position];
            
            // Each entry is "name", "name=value" or "name=>value"; a bare name counts as value
            // "1".
            int argIndexOfEqual = arg.indexOf('=');
            String name;
            String value;
            
            if (argIndexOfEqual == (-1)) { // implicit name =1
                name  = arg;
                value = "1";
            }
            else {
                name = arg.substring(0, argIndexOfEqual);                
                /* String.substring returns "" when same index */
                if (argIndexOfEqual + 1 < arg.length() && arg.charAt(argIndexOfEqual+1) == '>') {
                    value = arg.substring(argIndexOfEqual +2);
                }
                else {
                    value = arg.substring(argIndexOfEqual + 1);
                }
            }
            
            // Only LATENCY is used; other names are parsed and then ignored. A value that is not
            // an integer throws NumberFormatException.
            if (name.equals("LATENCY")) {
                _latency = Integer.parseInt(value);
            }
        }
        
    }
}
