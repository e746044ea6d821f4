package com.torrazo.etc.tta.model;

import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

/**
 * Provides a standard interface by which a container may provide a sub program to interested clients.
 * Such clients may include a step handler, a program encoder or a program walker. This interface is a simple answer to
 * multiple different requirements, and is not necessarily an appropriate long-term solution.
 *
 */
public interface IProgramSupplier {
   
    /**
     * Returns whether the source supplies a program or not.
     *
     * @return <CODE>true</CODE>  if this such program is held, and <CODE>false</CODE>  otherwise
     */
    public boolean containsProgram();
   
    /**
     * Sets the sub program which will be supplied by this program supplier. Note that this method provides no idempotency, 
     * so it is left to the implementor to determine whether multiple attempts to set the sub program are invalid, and if 
     * such behaviour is considered valid, the behavour which results from those calls.
     * @param tthread   cannot be <CODE>null</CODE>
     * @param value flag passed along with the program
     */
    public void setProgram(TtaThread tthread, boolean value);
}
