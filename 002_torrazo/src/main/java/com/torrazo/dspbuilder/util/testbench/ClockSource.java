package com.torrazo.dspbuilder.util.testbench;

/**
 * The clock source represents the parameterisation of a single clock generator.
 */
public class ClockSource {

	/**
	 * Default pulse on which data changes, kept apart from the clock edge.
	 */
	private static final int DEFAULT_SIMULATION_START_CYCLE = 5;
	private String name;
	/**
	 * Clock level before the simulation starts, 0 or 1.
	 */
	private int initialClock = 1;
	private String phaseDelay = "0 ns";
	/**
	 * Period and phase delay are kept as text of a number plus a unit, such as "20 ns", and never
	 * parsed here.
	 */
	private String period = "20 ns";
	
	private int simulationStartCycle = DEFAULT_SIMULATION_START_CYCLE;
	
	public ClockSource(String name) {
		setName(name);
	}			
		
	/**
	 * Return the clock name.  This is used as a reference from other blocks.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Identify the clocks initial value.
	 * @return
	 */
	public int getInitialClock() {
		return initialClock;
	}

	/**
	 * Identify the  period of the clock
	 * @return
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * Identify the delay required to implement a phase shift in the clock.
	 * @return
	 */
	public String getPhaseDelay() {
		return phaseDelay;
	}

	/**
	 * Identify the simulation cycle in which data at the parameterised position
	 * changes with respect to the clock
	 * @return
	 */
	public int getSimulationStartCycle() {
		return simulationStartCycle;
	}
	
	
	/**
	 * Set the name - this is used as a reference for other blocks.
	 * @param name A unique name for the clock.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Set the initial value of the clock.
	 * @param initialClock 0 or 1 representing the clocks flag prior to the simulation
	 * starting.
	 */
	public void setInitialClock(int initialClock) {
		this.initialClock = initialClock;
	}
	
	/**
	 * Set the period of the clock.
	 * @param period "x unit (s)" where the units are
	 * <ul>
	 * <li>s seconds
	 * <li>us microseconds
	 * <li>ns nanoseconds
	 * <li>ps picoseconds
	 * </ul>
	 */
	public void setPeriod(String period) {
		this.period = period;
	}
	
	
	/**
	 * Set a simulation delay which can be used to position the data input in time.
	 * @param phaseDelay "x unit (s)" where the units are
	 * <ul>
	 * <li>s seconds
	 * <li>us microseconds
	 * <li>ns nanoseconds
	 * <li>ps picoseconds
	 * </ul>
	 */
	public void setPhaseDelay(String phaseDelay) {
		this.phaseDelay = phaseDelay;
	}
	
	/**
	 * Identify the simulation pulse on which data should be changed in order for it not to occur
	 * on the clock boundary.<br>
	 * @param simulationStartCycle A simulation pulse at which data changes (must not be the same as the clock pulse).
	 */
	public void setSimulationStartCycle(int simulationStartCycle) {
		this.simulationStartCycle = simulationStartCycle;
	}
			
}
