/*
 * Wraps an IMachine so its TTA programs can be interpreted. The constructor maps each FU to the
 * IFUInstance_Sim adapter it supplies and finds the program counter FU. startFile, doReset,
 * endInstruction and endFile visit every mapped adapter and then notify observers with a matching
 * event. setField, move and cmove look up the adapters of the sockets' FUs, read and write socket
 * values, and notify observers only once the transfer has succeeded. getPC reads the PC adapter's
 * "pc" socket, which Sim polls after each instruction.
 */
package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Design wide simulation model.
 * 
 * Builds a simulation model wrapper for an IMachine from the simulation
 * adapters of its FUs. The simulation model can then be used to interpret
 * TTA assembly programs.
 *
 */
public class DefaultMachine_Sim extends NullMachine_Sim implements IMachine_Sim
{  
	private IMachine _m;
	/**
	 * Maps each IFUInstance to its simulation adapter. FUs without an adapter are left out, so
	 * lookups for them return null and the transport methods then throw Error.
	 */
	private Hashtable FUtoSimFU;
	/**
	 * Adapter of the program counter FU; it stays null when that FU has no simulation model, and
	 * getPC dereferences it.
	 */
	private IFUInstance_Sim _pc;
	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");
	
	public DefaultMachine_Sim(IMachine m) {
		_m = m;
		FUtoSimFU = new Hashtable();
		IFUInstance[] FUs = _m.getFUs();
		for (int i = 0; i<FUs.length; i++) {
			// A missing model is only a warning here; the failure comes later, when a socket of
			// that FU is used.
			IFUInstance_Sim sfu = (IFUInstance_Sim)FUs[i]
			                                           .getAdapter(IFUInstance_Sim.class);
			if (sfu == null) {
				// no simulation model
				_log.warning("FU "+FUs[i].getName()+" does not have a simulation model.");
			} else {
				FUtoSimFU.put(FUs[i],sfu);
			}
		}
		// find program counter
		String[] subPrograms = _m.getSubPrograms();
		// Zero sub-programs also fail this test, so exactly one program is needed before
		// subPrograms[0] is used.
		if (subPrograms.length != 1) {
			String errorMessage = "Multiple Programs Found - cannot simulate!";
			_log.severe(errorMessage);
			throw new Error(errorMessage);
		}
		IFUInstance pcFU = _m.getPC(subPrograms[0]);
		_pc= (IFUInstance_Sim)FUtoSimFU.get(pcFU);
		if (_pc == null) {
			_log.severe("No Program Counter in design !");
		}
	}
	// Simulation ---------------------------------------------------------
	
	public void doReset()
	throws  SimulationException {
		// Hashtable enumeration has no defined order, so adapters are reset, clocked, started and
		// finished in an arbitrary order. No adapter may rely on another having been visited
		// first.
		Enumeration e = FUtoSimFU.elements();
		while (e.hasMoreElements()) {
			IFUInstance_Sim sfu = (IFUInstance_Sim)e.nextElement();
			sfu.doReset();
		}
		notifyObservers(new ResetEvent());
	}
	
	public void endInstruction() throws SimulationException {
		Enumeration e = FUtoSimFU.elements();
		// clock every FU simulation model
		while (e.hasMoreElements()) {
			IFUInstance_Sim sfu = (IFUInstance_Sim)e.nextElement();
			sfu.doClock();
		}		
		// send a clock event for the observers.
		notifyObservers(new ClockEvent());
	}
	
	public void startFile() throws SimulationException {
		Enumeration e = FUtoSimFU.elements();
		while (e.hasMoreElements()) {
			IFUInstance_Sim sfu = (IFUInstance_Sim)e.nextElement();
			sfu.simStart();
		}		
		notifyObservers(new StartEvent());
	}
	
	public void endFile() throws SimulationException {
		Enumeration e = FUtoSimFU.elements();
		while (e.hasMoreElements()) {
			IFUInstance_Sim sfu = (IFUInstance_Sim)e.nextElement();
			sfu.simFinish();
		}		
		notifyObservers(new FinishEvent());
	}
	
	public void setField(
			IFUInstance fu,
			ISocketInstance valueSocket,
			String value)
	throws SimulationException
	{
		// A null lookup means the FU has no simulation model. That is raised as an Error, not a
		// SimulationException, so Sim's SimulationException handlers do not catch it.
		IFUInstance_Sim sfu = (IFUInstance_Sim) FUtoSimFU.get(fu);
		String fuName = fu.getName();
		String socketName = valueSocket.getName();
		if (sfu== null) {
			String message = "Trying to send a control event to "+fuName+"."+
			socketName+" ("+fu.getTypeName()+") but this FU has no simulation model";
			_log.severe(message);
			throw new Error(message);
		}
		
		SetEvent ce = new SetEvent();
		// event for the observers
		ce.ctrlSocket = valueSocket;
		ce.ctrlWord = value;
		try {
			// actually do set socket on FU_Sim;
			sfu.doSocketWrite(socketName,value);
		} catch (SimulationException e1) {
			_log.severe("exception during SET "+ce.ctrlSocket.getFU().getName()+"."+ce.ctrlSocket.getName()+
					"<-"+ce.ctrlWord+
					" ("+fu.getTypeName()+":"+fu.getName()+")");
			throw e1;
		}
		// Observers hear of the SET only when the write succeeded; a failing write is logged and
		// rethrown with no event.
		notifyObservers(ce);
	}
	
	
	
	public void move(
			ISocketInstance destSocket,
			ISocketInstance srcSocket,
			IFUInstance transportFu)
	throws SimulationException {
		cmove(null,destSocket,srcSocket,transportFu);
	}

	
	public Object getPC()
	throws SimulationException {
		return _pc.doSocketRead("pc");
	}

	
	public void cmove(
			ISocketInstance condition,
			ISocketInstance destSocket,
			ISocketInstance srcSocket,
			IFUInstance transportFu) 
	throws SimulationException {
		boolean isConditional = condition != null;
		// from
		String from_fu = srcSocket.getFU().getName();
		String from_socket = srcSocket.getName();
		// to
		String to_fu = destSocket.getFU().getName();
		String to_socket = destSocket.getName();
		// condition
		String cond_fu = isConditional ? condition.getFU().getName() : null;
		String cond_socket = isConditional ? condition.getName() : null;
		
		// simulation models
		
		IFUInstance fu_src = srcSocket.getFU();
		IFUInstance_Sim sfu_src = (IFUInstance_Sim)FUtoSimFU.get(fu_src);
		IFUInstance fu_dest = destSocket.getFU();
		IFUInstance_Sim sfu_dest = (IFUInstance_Sim)FUtoSimFU.get(fu_dest);
		IFUInstance fu_cond = isConditional ? condition.getFU() : null;
		IFUInstance_Sim sfu_cond = isConditional ? 
				(IFUInstance_Sim)FUtoSimFU.get(fu_cond) : null;
		if (sfu_src == null) {
			String message = "Trying to move data from FU "+
			from_fu+" but it has no simulation model";
			_log.severe(message);
			throw new Error(message);
		}
		if (sfu_dest == null) {
			String message = "Trying to move data to FU "+
			to_fu+" but it has no simulation model";
			_log.severe(message);
			throw new Error(message);
		}
		if (isConditional && sfu_cond==null) {
			String message = "Trying to read condition from FU "+
			cond_fu+" but it has no simulation model";
			_log.severe(message);
			throw new Error(message);
		}
		if (isConditional) {
			ConditionalTransportEvent cte = new ConditionalTransportEvent();
			cte.condition = condition;
			cte.from = srcSocket;
			cte.to = destSocket;
			try {
				// actually do transport on FU_Sim;
				// move only occurs if the condition is non-zero
				Object conditionValue = sfu_cond.doSocketRead(cond_socket);
				// The condition may be a Number or a numeric String: "0" gives 0 and suppresses
				// the move, while "1" or "-3" lets it happen. Any other string becomes a
				// SimulationException, which the catch below logs as a failed CMOV.
				long numberValue;
				if (conditionValue instanceof Number) {
					numberValue = ((Number)conditionValue).longValue();
				} else {
					try {
						numberValue = Long.parseLong((String)conditionValue);
					} catch (NumberFormatException n) {
						SimulationException e = 
							new SimulationException("Cannot recognise number in string: "+
									conditionValue);
						throw e;
					}
				}
				if (numberValue != 0) { // ie "true"
					Object o = sfu_src.doSocketRead(from_socket);
					cte.data = o;
					sfu_dest.doSocketWrite(to_socket,o);
				}
			} catch (SimulationException e) {
				_log.severe("exception during CMOV "+
						cte.to.getFU().getName()+"."+cte.to.getName()+"<-"+
						cte.from.getFU().getName()+"."+cte.from.getName()+
						":"+cte.data+" ");
				throw e;
			}
			// The event is sent even when the condition was zero, and its data then stays null.
			notifyObservers(cte);
		} else {
			TransportEvent te = new TransportEvent();
			te.from = srcSocket;
			te.to = destSocket;
			try {
				// actually do transport on FU_Sim;
				Object o = sfu_src.doSocketRead(from_socket);
				// Set before the write, so a failing write still logs the value that was read; if
				// the read itself fails, the log shows null.
				te.data = o;
				sfu_dest.doSocketWrite(to_socket,o);
			} catch (SimulationException e) {
				_log.severe("exception during MOV "+
						te.to.getFU().getName()+"."+te.to.getName()+"<-"+
						te.from.getFU().getName()+"."+te.from.getName()+
						":"+te.data+" ");
				throw e;
			}
			notifyObservers(te);
		}
	}
}
