package com.torrazo.dspbuilder.simulink.xml;

/**
 * A signal of a Simulink system from one port to another.
 */
public interface ISimulinkConnection {

    /** The driving port. */
    public ISimulinkPort getStart();

    /** The driven port. */
    public ISimulinkPort getEnd();
}
