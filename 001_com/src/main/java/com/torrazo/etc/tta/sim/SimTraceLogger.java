/*
 * Observer that writes each simulation event as one fine-level line on the shared logger, tagged
 * START, FINISH, RESET, CLOCK, SET, CMOV or MOV. Event objects of any other type are ignored.
 */
package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.base.IObservable;
import com.torrazo.etc.tta.base.IObserver;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.logging.Logger;

/**
 * Observer of the simulator model that logs the simulation events.
 */

public class SimTraceLogger implements IObserver {

	private Logger _out = Logger.getLogger("com.torrazo.etc.tta");
	
	public void update(IObservable observable, Object event) {

		if (event instanceof IMachine_Sim.ClockEvent) {
			_out.fine("sim: CLOCK");
		} else if (event instanceof IMachine_Sim.StartEvent) {
			_out.fine("sim: START");
		} else if (event instanceof IMachine_Sim.FinishEvent) {
			_out.fine("sim: FINISH");
		} else if (event instanceof IMachine_Sim.ResetEvent) {
			_out.fine("sim: RESET");
		}  else if (event instanceof IMachine_Sim.SetEvent) {
			IMachine_Sim.SetEvent ce = (IMachine_Sim.SetEvent)event;
			ISocketInstance s = ce.ctrlSocket;
			Object ctrlWord = ce.ctrlWord;
			// ctrlWord holds the raw value string that was given to setField.
			_out.fine("sim: SET "+s.getFU().getName()+"."+s.getName()+
					"<-"+ctrlWord+
					" ");
		} else if (event instanceof IMachine_Sim.ConditionalTransportEvent) {
			// checked before TransportEvent, which it extends
			IMachine_Sim.ConditionalTransportEvent te = (IMachine_Sim.ConditionalTransportEvent)event;
			// The condition socket is printed through its toString, unlike the FU.socket form used
			// for source and destination. data is null when a zero condition suppressed the move.
			_out.fine("sim: CMOV "+
					te.condition+" "+
					te.to.getFU().getName()+"."+te.to.getName()+"<-"+
					te.from.getFU().getName()+"."+te.from.getName()+
					":"+te.data+" ");
		} else if (event instanceof IMachine_Sim.TransportEvent) {
			IMachine_Sim.TransportEvent te = (IMachine_Sim.TransportEvent)event;
			_out.fine("sim: MOV "+
					te.to.getFU().getName()+"."+te.to.getName()+"<-"+
					te.from.getFU().getName()+"."+te.from.getName()+
					":"+te.data+" ");
		}
	}
}
