/*
 * Models a decrementing register as a functional unit with one triggered input d and three
 * outputs, q, z and nz. The constructor registers the four sockets, and newAdapter hands out a
 * private simulation model that keeps the state. In that model a write to d is latched, the next
 * clock stores that value minus one, and reads of q, z and nz report the stored value and whether
 * it is zero.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.IFUInstance_Sim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

/**
 * A decrementing register. provides a decrement functional unit operation and the
 * value held in the register.
 */
public class DecrementInstance extends DefaultFUInstance {
    public static final String DECREMENT = "decrement";
    
    // ports
    public static final String D = "d";
    public static final String Q = "q";
    public static final String Z = "z";
    public static final String NZ = "nz";
    
    /**
     * Returned by reads of z and nz as their true and false values, so the flags read as the
     * numbers 1 and 0.
     */
    public static final Number ONE = new Long(1);
    public static final Number ZERO = new Long(0);
    
    public DecrementInstance() {
        setTypeName(DECREMENT);
        ISocketInstance d = new TriggeredInputSocketInstance();
        d.setName(D);

        addSocket(d);
        ISocketInstance q = new DefaultOutputSocketInstance();
        q.setName(Q);
        
        addSocket(q); 
        ISocketInstance nz = new DefaultOutputSocketInstance();
        nz.setName(NZ);
        
        addSocket(nz); 

        ISocketInstance z = new DefaultOutputSocketInstance();
        z.setName(Z);
        
        addSocket(z); 
    }
    
    private class SimModel extends NullFUInstance_Sim {

        public Object nextValue;
        public long currentValue;
        public boolean isZ;
        public boolean isNZ;
        
      
        /**
         * Reset simulation (set registers to 0)
         */
        public void doReset() {
            // After reset the register holds 0, so z reads 1 and nz reads 0 until the first clock
            // after a write.
            currentValue = 0;
            isZ = true;
            isNZ = false;
            nextValue = null;
        }
        
        public void simStart() {
            doReset();
        }
            
        /* @override */
        public void doSocketWrite(String socket, Object value)        
        throws IMachine_Sim.SimulationException {
        
            // Only d is latched here, and the value is not applied until doClock, so reading q in
            // the same cycle still gives the old value.
            if (socket.equals(D)) {
                nextValue = value;           
            }
            else
            {
                super.doSocketWrite(socket, value);
            }            
        }

        public void doClock() {
            
            // Without a pending write the stored value is kept, but the flags are still recomputed
            // below. Writing 5 and clocking gives q = 4, z = 0, nz = 1, and writing 1 gives q = 0,
            // z = 1.
            if (nextValue != null) 
                currentValue = ((Number)nextValue).longValue() -1;

            isZ = (currentValue == 0);
            isNZ = !isZ;

            // forget this value
            nextValue = null;
        }
        
        public Object doSocketRead(String socket) 
        throws IMachine_Sim.SimulationException {
                        
            if (socket.equals(Z)) 
                return (isZ ?  ONE : ZERO);
            else if (socket.equals(NZ)) 
                return (isNZ ?  ONE : ZERO);
            else if (socket.equals(Q)) 
                return new Long(currentValue);
            else
                return super.doSocketRead(socket);
        }
    }
    
    /*@override*/
    public Object newAdapter(Class<?> type, Object subject) {
        // The simulation model is returned only when exactly IFUInstance_Sim.class is requested,
        // and each call creates a new model with its own register state.
        if (type == IFUInstance_Sim.class)
            return new SimModel();
        return super.newAdapter(type, subject);
    }    
    
}
