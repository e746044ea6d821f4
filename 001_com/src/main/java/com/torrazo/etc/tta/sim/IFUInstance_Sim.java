/*
 * Contract for each FU simulation adapter: start and finish hooks for a run, reset and a
 * per-instruction clock, and reads and writes of named sockets with values passed as objects.
 */
package com.torrazo.etc.tta.sim;

public interface IFUInstance_Sim {
	
	public void simStart() throws IMachine_Sim.SimulationException;
	public void simFinish() throws IMachine_Sim.SimulationException;
	
	public void doReset() throws IMachine_Sim.SimulationException;
	public void doClock() throws IMachine_Sim.SimulationException;
	
	
	public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException;
	public void doSocketWrite(String socket,Object value) throws IMachine_Sim.SimulationException;

}
