package com.torrazo.dspbuilder.simulink.xml;

/**
 * A clock domain of a Simulink system.
 */
public interface ISimulinkClockDomain {

    /** Level at which the reset of a clock domain is active. */
    public enum ResetType {
        /** Reset while the reset signal is '1'. */
        ACTIVE_HIGH,
        /** Reset while the reset signal is '0'. */
        ACTIVE_LOW
    }

    public String getName();

    /** The name of the clock signal. */
    public String getClockName();

    public int getInitialClockValue();

    /**
     * Period and phase delay are strings that are passed on without parsing.
     */
    public String getPeriod();

    public String getPhaseDelay();

    /**
     * The cycle at which simulation of the domain starts.
     */
    public int getSimulationStartCycle();

    /** The name of the reset signal. */
    public String getResetName();

    /**
     * Says whether the reset signal is active at '1' or at '0'.
     */
    public ResetType getResetType();

    /** Whether the clock is exported from the system. */
    public boolean isExported();

    /** Whether a PLL output drives the domain. */
    public boolean isPllDriven();

    /** The PLL driving the domain (only when isPllDriven()). */
    public String getPllName();

    /** The PLL output driving the domain (only when isPllDriven()). */
    public String getPllOuputPortName();
}
