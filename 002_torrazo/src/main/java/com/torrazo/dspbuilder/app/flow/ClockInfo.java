/*
 * Holds the settings of one clock domain as stored in a ClockMap: the domain name fixed at
 * construction, plus a period, phase delay, initial clock value and simulation start cycle, each
 * with a default that setters can replace.
 */
package com.torrazo.dspbuilder.app.flow;

class ClockInfo
{
	private String period = "10 ns";

	private int initialClock = 1;

	private String phaseDelay = "0 ns";

	private String clockDomain;
	
	/**
	 * Simulation start cycle used until setSimulationStartCycle is called.
	 */
	private static final int DEFAULT_SIMULATION_START_CYCLE=5;

	private int simulationStartCycle=DEFAULT_SIMULATION_START_CYCLE;

	
	ClockInfo(String clockDomain)
	{
		this.clockDomain=clockDomain;
	}

	public String getPeriod()
	{
		return period;
	}

	public int getInitialClock()
	{
		return initialClock;
	}

	public String getPhaseDelay()
	{
		return phaseDelay;
	}

	public int getSimulationStartCycle()
	{
		return simulationStartCycle;
	}

	public void setInitialClock(int initialClock)
	{
		this.initialClock = initialClock;
	}

	public void setPeriod(String period)
	{
		this.period = period;
	}

	public void setPhaseDelay(String phaseDelay)
	{
		this.phaseDelay = phaseDelay;
	}

	public String getClockDomain()
	{
		return clockDomain;
	}

	public void setSimulationStartCycle(int simulationStartCycle)
	{
		this.simulationStartCycle = simulationStartCycle;
	}

}
