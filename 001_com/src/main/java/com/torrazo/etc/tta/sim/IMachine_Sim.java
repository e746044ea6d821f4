package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.base.IObservable;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * Top level simulation model description interface.
 * 
 *         <p>
 *         Observers are notified of the simulation events (start, finish,
 *         clock, reset, set and transports).
 *         </p>
 * 
 */
public interface IMachine_Sim extends IObservable {

  /**
   * Label the PC returns to make Sim repeat the current basic block. Sim compares it by reference,
   * so models must return this constant itself, not an equal string.
   */
  public static final String HOLD_PC = "____HOLD____";

  

  // basic events defining simulation progress
  
  public static class TransportEvent {
    /**
     * Null when a conditional move did not take place or the read failed.
     */
    public Object data;
    public ISocketInstance from;
    public ISocketInstance to;
  }

  public static class ConditionalTransportEvent extends TransportEvent {
    public ISocketInstance condition;
  }

  public static class SetEvent {
    public Object ctrlWord;
    public ISocketInstance ctrlSocket;
  }

  public static class ClockEvent {
  }

  public static class StartEvent {
  }

  public static class FinishEvent {
  }
  
  public static class ResetEvent {
  }

  

  // exceptions variant on state of simulation engine

  public static class SimulationException extends Exception {
		public SimulationException() {
			super();
		}
		public SimulationException(String message) {
			super(message);
		}
		public SimulationException(String message, Throwable cause) {
			super(message, cause);
		}
		public SimulationException(Throwable cause) {
			super(cause);
		}
		private static final long serialVersionUID = -6788724795923207599L;
  }
  /**
   * A returnCode of 0 makes Sim report success; any other value reports failure. There is no
   * message constructor, so the message is always null.
   */
  public static class SimulationExitException extends SimulationException {
		public int returnCode;
		private static final long serialVersionUID = -1142527510117104219L;
  }
  
  // intended use - core simulation engine

  /**
   * Notify the start of a simulation run.
   */
  public void startFile() throws SimulationException;

  /**
   * The value is passed to the FU model as the raw string.
   */
  public void setField(
    IFUInstance fu,
    ISocketInstance valueSocket,
    String value)
    throws SimulationException;

  public void move(
    ISocketInstance destSocket,
    ISocketInstance srcSocket,
    IFUInstance transportInstance)
    throws SimulationException;

  public void cmove(
    ISocketInstance condition,
    ISocketInstance destSocket,
    ISocketInstance srcSocket,
    IFUInstance transportInstance)
    throws SimulationException;
  
  /**
   * The result drives Sim's control flow; see HOLD_PC.
   */
  public Object getPC()
  throws SimulationException;

  /**
  * Notify the start of a basic block.
  */
 public void startBasicBlock(String blockLabel, Long blockAddress) throws SimulationException;
 
 /**
  * Notify the start of an instruction.
  */
 public void startInstruction(Long entryAddress, String label) throws SimulationException;

  /**
   * Notify the start of an instruction part.
   */
  public void startInstructionPart() throws SimulationException;

  /**
   * Notify the end of an instruction part.
   */
  public void endInstructionPart() throws SimulationException;

  /**
   * Notify the end of an instruction; the clock is applied here.
   */
  public void endInstruction() throws SimulationException;

 /**
  * Notify the end of a basic block.
  * 
  */
 public void endBasicBlock() throws SimulationException;

 /**
  * Terminate the simulation run.
  */
 public void endFile() throws SimulationException;

  
  /**
   * reset the machine.
   */
 public void doReset() throws SimulationException;
  
}
