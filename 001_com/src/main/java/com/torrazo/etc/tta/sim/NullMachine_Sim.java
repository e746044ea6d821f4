/*
 * Abstract base machine simulator whose callbacks are empty methods, so subclasses override only
 * the steps they model. DefaultMachine_Sim inherits the no-op basic-block, instruction-start and
 * instruction-part hooks, and it supplies the getPC and doReset methods left undeclared here.
 * Observer registration and notification come from DefaultObservable.
 */
package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.base.DefaultObservable;
import com.torrazo.etc.tta.base.IObservable;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * Convenience class for description of machines with no realised simulation model.
 * 
 *  All simulation callbacks do nothing.
 * 
 * @see DefaultMachine_Sim
 * 
 */
public abstract class NullMachine_Sim extends DefaultObservable  implements IMachine_Sim
{	
	/**
	 * DefaultMachine_Sim does not use this constructor; its constructor implicitly calls the
	 * no-argument one below.
	 */
	public NullMachine_Sim(IObservable object) {
		super(object);
	}
	
public NullMachine_Sim() {
}
		
public void startFile() throws SimulationException {
	}
	
	public void startBasicBlock(String label, Long address) throws SimulationException {
	}
	
	public void startInstruction(Long entryAddress, String label) throws SimulationException {
	}
	
	public void startInstructionPart()
	throws SimulationException {
	}
	
		public void setField(
				IFUInstance fu,
				ISocketInstance valueSocket,
				String value)
		throws SimulationException
		{
		}
		
	
		public void move(
				ISocketInstance destSocket,
				ISocketInstance srcSocket,
				IFUInstance transportInstance)
		throws SimulationException {
		}

		
		
		public void cmove(
				ISocketInstance condition,
				ISocketInstance destSocket,
				ISocketInstance srcSocket,
				IFUInstance transportInstance) 
		throws SimulationException {
		}
		
		
		public void endInstructionPart()
		throws SimulationException {
		}

		
		public void endInstruction() throws SimulationException {
		}

		public void endBasicBlock() throws SimulationException {
		}
		public void endFile() throws SimulationException {
		}

}
