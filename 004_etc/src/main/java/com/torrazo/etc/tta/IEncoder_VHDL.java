package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

/**
 * Interface for VHDL encoder outputters that can be given the thread they encode.
 */
public interface IEncoder_VHDL 
{
    /**
     * Gives the thread whose instructions this encoder will emit; call before generating output.
     */
    public void setThread(TtaThread thread);
}
