package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A connection from a port of one block to a port of another.
 */
public class Signal {

    /**
     * One source and one destination, so a fan-out needs one Signal for each driven port.
     */
    private Src src;
    private Dst dst;

    public Src getSrc() {
        return src;
    }

    public void setSrc(Src src) {
        this.src = src;
    }

    public Dst getDst() {
        return dst;
    }

    public void setDst(Dst dst) {
        this.dst = dst;
    }
}
