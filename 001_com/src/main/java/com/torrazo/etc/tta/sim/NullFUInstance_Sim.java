package com.torrazo.etc.tta.sim;

/**
 * Class to describe FU's with no realised simulation model
 * 
 *         <p>
 *         The default implementation throws exceptions on any socket read
 *         or write; start, finish, reset and clock do nothing.
 *         </p>
 */
public class NullFUInstance_Sim implements IFUInstance_Sim {

  public NullFUInstance_Sim() {}

  public void doReset() throws IMachine_Sim.SimulationException {
    // no op.
  }

  public void doClock() throws IMachine_Sim.SimulationException {
    // no op.
  }

  /**
   * Any read fails, so a move out of an unmodelled FU stops the simulation.
   */
  public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
    IMachine_Sim.SimulationException e = new IMachine_Sim.SimulationException("Socket " + socket + " not modelled");
    logError(e);
    throw e;
  }

  public void doSocketWrite(String socket, Object value)
    throws IMachine_Sim.SimulationException {
    IMachine_Sim.SimulationException e =
      new IMachine_Sim.SimulationException("writing " + value + " to socket " + socket + " not modelled");
    logError(e);
    throw e;
  }

  public void simFinish() throws IMachine_Sim.SimulationException {
    // no op.
  }

  public void simStart() throws IMachine_Sim.SimulationException {
    // no op.
  }

  /**
   * Subclasses override this to report errors; by default they are discarded before being thrown.
   */
  protected void logError(IMachine_Sim.SimulationException exception) {}
  
  /**
   * Accepts a Number or a decimal string, e.g. "42" gives 42 and "4x" throws SimulationException.
   * Any other object type fails the String cast.
   */
  protected long convertToLong(Object numberString) throws IMachine_Sim.SimulationException {
		long l;
 		if (numberString instanceof Number) {
 			l = ((Number)numberString).longValue();
 		} else {
 			try {
 				l = Long.parseLong((String)numberString);
 			} catch (NumberFormatException n) {
 				IMachine_Sim.SimulationException e = 
 					new IMachine_Sim.SimulationException("Cannot recognise number in string: "+
 						numberString);
 				logError(e);
 				throw e;
 			}
 		}
 		return l;
 	}

}
