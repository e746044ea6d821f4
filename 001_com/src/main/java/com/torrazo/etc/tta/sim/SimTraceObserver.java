package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.base.IObservable;
import com.torrazo.etc.tta.base.IObserver;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.io.PrintStream;

/**
   This class is a TTA machine simulation observer that produces a trace output.
   The class is intended mainly for initial debugging.

 */
public class SimTraceObserver implements IObserver{
    private PrintStream _out;

    public SimTraceObserver( PrintStream out ){
        _out = out;
    }

    /**
       This method is called when the observed object changes.  This instance
       produces a trace output.

       @param o the observedObject
       @param arg the object presented as an argument to Observable
    */
    public void update(IObservable o, Object arg){
        // Event types are tested in this order and only the first match prints; an argument of any
        // other type produces no output.
        if( arg instanceof IMachine_Sim.ClockEvent ){
            // The blank line before CLOCK separates the output of one clock cycle from the next.
            _out.println();
            _out.println("CLOCK");
        }else if( arg instanceof IMachine_Sim.StartEvent ){
            _out.println("START");
        }else if( arg instanceof IMachine_Sim.FinishEvent ){
            _out.println("FINISH");
            // Flushing at FINISH makes the whole trace visible on the stream once the run ends,
            // even if the stream is buffered.
            _out.flush();
        }else if( arg instanceof IMachine_Sim.ResetEvent ){
            _out.println("RESET");
        }else if( arg instanceof IMachine_Sim.SetEvent ){
            IMachine_Sim.SetEvent ce = (IMachine_Sim.SetEvent)arg;
            ISocketInstance s = ce.ctrlSocket;
            Object ctrlWord = ce.ctrlWord;
            // Printed as "SET fu.socket<-word", where fu and socket are names from the control
            // socket and word is the control word's string form.
            _out.println("SET "+s.getFU().getName()+"."
                         +s.getName()+"<-"+ctrlWord+" ");
        }else if( arg instanceof IMachine_Sim.TransportEvent
                  && !(arg instanceof IMachine_Sim.ConditionalTransportEvent) ){
            IMachine_Sim.TransportEvent te = (IMachine_Sim.TransportEvent)arg;
            // Printed as "MOV toFU.toSocket<-fromFU.fromSocket:data", with the destination first.
            _out.println("MOV "+te.to.getFU().getName()+"."+te.to.getName()
                         +"<-"+te.from.getFU().getName()+"."+te.from.getName()
                         +":"+te.data+" ");
        }else if( arg instanceof IMachine_Sim.ConditionalTransportEvent ){
            IMachine_Sim.ConditionalTransportEvent te = 
                (IMachine_Sim.ConditionalTransportEvent)arg;
            // Same layout as MOV, with the condition's string form printed first.
            _out.println("CMOV "+te.condition+" "
                         +te.to.getFU().getName()+"."+te.to.getName()
                         +"<-"+te.from.getFU().getName()+"."+te.from.getName()
                         +":"+te.data+" ");
        }
    }
}
