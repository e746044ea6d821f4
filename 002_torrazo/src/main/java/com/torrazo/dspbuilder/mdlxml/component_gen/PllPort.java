/*
 * Names a PLL and one of its output ports, the pair a Clockdomain keeps when a PLL drives it. Both
 * strings start null.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * The PLL output that drives a clock domain.
 */
public class PllPort {

    private String pllName;
    private String outputPortName;

    public String getPllName() {
        return pllName;
    }

    public void setPllName(String pllName) {
        this.pllName = pllName;
    }

    public String getOutputPortName() {
        return outputPortName;
    }

    public void setOutputPortName(String outputPortName) {
        this.outputPortName = outputPortName;
    }
}
