/*
 * A fixed pair of ports set at construction, returned unchanged by getStart and getEnd. The
 * constructor takes null without checking.
 */
package com.torrazo.dspbuilder.simulink.xml;

/**
 * A signal between two ports.
 */
public class SimulinkConnection implements ISimulinkConnection {

    private final ISimulinkPort start;
    private final ISimulinkPort end;

    public SimulinkConnection(ISimulinkPort start, ISimulinkPort end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public ISimulinkPort getStart() {
        return start;
    }

    @Override
    public ISimulinkPort getEnd() {
        return end;
    }
}
