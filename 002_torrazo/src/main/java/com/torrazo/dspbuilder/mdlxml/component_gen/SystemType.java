/*
 * Extends ComponentType with three arrays that describe a system's contents. Model extends it to
 * form the top system.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A (sub)system: its blocks, the signals between them and its clock domains.
 */
public class SystemType extends ComponentType {

    /**
     * Each array starts empty rather than null, so code can loop over a system without blocks,
     * signals or domains. A setter may still store null.
     */
    private Block[] block = new Block[0];
    private Signal[] signal = new Signal[0];
    private Clockdomain[] clockdomain = new Clockdomain[0];

    public Block[] getBlock() {
        return block;
    }

    public void setBlock(Block[] block) {
        this.block = block;
    }

    public Signal[] getSignal() {
        return signal;
    }

    public void setSignal(Signal[] signal) {
        this.signal = signal;
    }

    public Clockdomain[] getClockdomain() {
        return clockdomain;
    }

    public void setClockdomain(Clockdomain[] clockdomain) {
        this.clockdomain = clockdomain;
    }
}
