/*
 * Adapts a generated Clockdomain element to the ISimulinkClockDomain interface by passing each
 * getter through to the wrapped object. Whether a PLL drives the domain is derived from whether a
 * PLL port is set.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;

public class SimulinkClockDomain implements ISimulinkClockDomain {

    private Clockdomain clk;

    public SimulinkClockDomain(Clockdomain clk) {
        this.clk = clk;
    }

    @Override
    public String getName() {
        return clk.getName();
    }

    @Override
    public int getInitialClockValue() {
        return clk.getInitialClockValue();
    }

    @Override
    public String getPeriod() {
        return clk.getPeriod();
    }

    @Override
    public String getPhaseDelay(){
        return clk.getPhaseDelay();
    }

    @Override
    public int getSimulationStartCycle(){
        return clk.getSimulationStartCycle();
    }

    @Override
    public String getResetName() {
        return clk.getReset();
    }

    @Override
    public String getPllName() {
        // Call this only when isPllDriven() is true, because the PLL port is dereferenced
        // directly.
        return clk.getPllPort().getPllName();
    }

    @Override
    public String getPllOuputPortName() {
        return clk.getPllPort().getOutputPortName();
    }

    @Override
    public boolean isPllDriven() {
        return (clk.getPllPort()!=null);
    }

    @Override
    public boolean isExported() {
        return clk.getExport();
    }

    @Override
    public ResetType getResetType() {
        // Maps the generated reset type onto this interface's ResetType by constant name. A name
        // with no matching constant makes valueOf throw IllegalArgumentException.
        return ResetType.valueOf(clk.getResetType().toString());
    }

    @Override
    public String getClockName() {
        return clk.getClockName();
    }

}
