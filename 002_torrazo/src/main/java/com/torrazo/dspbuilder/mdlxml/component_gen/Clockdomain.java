/*
 * Holds one clock domain's settings as raw values. Timing and reset details stay strings, and the
 * PLL link is an optional PllPort object.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A clock domain of a system: clock and reset signals, simulation timing, and the PLL output
 * driving it (if any).
 */
public class Clockdomain {

    private String name;
    private String clockName;
    /**
     * Primitive fields default to 0, or false for export, so an unset value cannot be told apart
     * from an explicit zero or false.
     */
    private int initialClockValue;
    /**
     * Period and phase delay are kept as unparsed strings, and no unit or format is checked here.
     */
    private String period;
    private String phaseDelay;
    private int simulationStartCycle;
    private String reset;
    /**
     * Stored as any string. The ACTIVE_HIGH or ACTIVE_LOW values named on its getter match the
     * ISimulinkClockDomain.ResetType constant names.
     */
    private String resetType;
    private boolean export;
    /**
     * A null pllPort marks a domain with no PLL driving it. When set, it carries both the PLL name
     * and its output port name.
     */
    private PllPort pllPort;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClockName() {
        return clockName;
    }

    public void setClockName(String clockName) {
        this.clockName = clockName;
    }

    public int getInitialClockValue() {
        return initialClockValue;
    }

    public void setInitialClockValue(int initialClockValue) {
        this.initialClockValue = initialClockValue;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPhaseDelay() {
        return phaseDelay;
    }

    public void setPhaseDelay(String phaseDelay) {
        this.phaseDelay = phaseDelay;
    }

    public int getSimulationStartCycle() {
        return simulationStartCycle;
    }

    public void setSimulationStartCycle(int simulationStartCycle) {
        this.simulationStartCycle = simulationStartCycle;
    }

    /** The name of the reset signal. */
    public String getReset() {
        return reset;
    }

    public void setReset(String reset) {
        this.reset = reset;
    }

    /** ACTIVE_HIGH or ACTIVE_LOW. */
    public String getResetType() {
        return resetType;
    }

    public void setResetType(String resetType) {
        this.resetType = resetType;
    }

    public boolean getExport() {
        return export;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    /** The PLL output driving the domain, or null. */
    public PllPort getPllPort() {
        return pllPort;
    }

    public void setPllPort(PllPort pllPort) {
        this.pllPort = pllPort;
    }
}
