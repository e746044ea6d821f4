/*
 * Sets up a testbench clock block from a ClockSource and exposes its testbench clock and system
 * clock points. setClockSource copies the source's initial clock, period, phase delay and
 * simulation start cycle into the module's parameters in one pass.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.util.testbench.ClockSource;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.IVersion;

public class ClockGenerator extends AbstractBlockType {

	public static final Point CLOCKTBPOINT = new Point("clock_tb", false);
	/**
	 * Uses the same port name, clock_output, as ClockBlock's clock output point.
	 */
	public static final Point CLOCKSYSPOINT = new Point("clock_output", false);
	public static final Param<Integer> INITIAL_CLOCK = new Param<Integer>("INITIAL_CLOCK", Integer.class);
	public static final Param<Integer> SIMULATION_START_CYCLE = new Param<Integer>("SIMULATION_START_CYCLE", Integer.class);
	/**
	 * Period and phase delay are stored as strings, while the initial clock and start cycle are
	 * integers.
	 */
	public static final Param<String> PHASE_DELAY = new Param<String>("PHASE_DELAY", String.class);
	public static final Param<String> PERIOD = new Param<String>("PERIOD", String.class);
	
	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_testbench_clock";
	}

	@Override
	public IVersion getVersion() {
		return null;
	}

	public IConnectionPoint getTBClock() {
		return getConnectionPoint(CLOCKTBPOINT);
	}
	
	public IConnectionPoint getSysClock() {
		return getConnectionPoint(CLOCKSYSPOINT);
	}
	
	/**
	 * A module must already be wrapped. Each value is written under its Param name, so each
	 * ClockSource getter must return the type of its Param for the generic setValue calls to
	 * compile.
	 */
	public void setClockSource(ClockSource clock) {
		setValue(INITIAL_CLOCK, clock.getInitialClock());
		setValue(PERIOD, clock.getPeriod());
		setValue(PHASE_DELAY, clock.getPhaseDelay());
		setValue(SIMULATION_START_CYCLE, clock.getSimulationStartCycle());
	}
	
}
