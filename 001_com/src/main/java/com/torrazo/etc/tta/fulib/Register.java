/*
 * Defines a single-register functional unit, parameterised by WIDTH, with a triggered input d and
 * an output q. newAdapter supplies three adapters: a Java simulation model, a VHDL builder and a
 * C-simulation code generator. In the Java model, a write to d is held in nextValue and shows on q
 * only after doClock, so a read in the same cycle as a write still returns the previous value. The
 * generated C clock function copies d to q when d's enable flag is set, then clears that flag.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

public class Register extends ParameterisedFUInstance {

    /**
     * The type name of the register FU type.
     */
    public final static String REG = "reg";

    /**
     * The name of the `d` socket of the register FU model.
     */
    public final static String D = "d";

    /**
     * The name of the `q` socket of the register FU model.
     */
    public final static String Q = "q";

    /**
     * The name of the `WIDTH` parameter of the register FU model.
     */
    public final static String WIDTH = "WIDTH";

    public Register () {
        setFunctionalDescription  ("A register - width must be > 1");

        setTypeName (Register.REG);

        ISocketInstance d = new TriggeredInputSocketInstance();
        d.setName (Register.D);
            d.setUseThinVector(true);
        addSocket (d);
        ISocketInstance q = new DefaultOutputSocketInstance(); q.setName (Register.Q);
            q.setUseThinVector(true);
        addSocket (q);

        IParameterisation param = new DefaultParameterisation (
            0,
            new String [] { Register.WIDTH },
            new String [] { Register.WIDTH },
            new Long (16),
            new ISocketInstance [] { d,q }
        );
        setParameterisation (new IParameterisation [] { param });
    }

    //---------------------------------------------
    // support for IVHDLBuilder
    //---------------------------------------------
    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL (final IFUInstance fu) {
            super (fu);
        }

        @Override protected String getVHDLComponentName() { return "TTA_X_register"; }

        @Override public String [] getResources() {
            return new String[] {
                    // the 2 core components
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                    "com.torrazo.etc.tta.fulib.vhd/TTA_X_register.vhd"
            };
        }
    } // FU_VHDL



    //-----------------------------------------------------
    // support for IInstance_Sim
    //-----------------------------------------------------
    private class SimModel extends NullFUInstance_Sim {

        public Object currentValue;
        public Object nextValue;

        /**
         * Only d is handled here; writes to any other socket, q included, go to the inherited
         * handling.
         */
        @Override public void doSocketWrite (String socket, Object value) throws IMachine_Sim.SimulationException {
            if( socket.equals (D) ) {
                nextValue = value;
            } else {
                super.doSocketWrite (socket, value);
            }
        }

        @Override public void doClock() {
            // nextValue is not cleared, so further clocks without a new write keep q at the same
            // value.
            currentValue = nextValue;
        }

        /**
         * Reading q returns the value latched at the last doClock; it is null after a reset until
         * a write to d is followed by a clock.
         */
        @Override public Object doSocketRead (String socket) throws IMachine_Sim.SimulationException {
            if( socket.equals (Q) ) {
                return currentValue;
            } else {
                return super.doSocketRead (socket);
            }
        }

        @Override public void doReset() {
            currentValue = null;
            nextValue = null;
        }

        /**
         * Resetting here makes each simulation run start with both stages null, instead of
         * carrying values over from an earlier run.
         */
        @Override public void simStart() {
            doReset();
        }

    } // SimModel

    /**
     * Each call builds a new adapter. isAssignableFrom is true when c is the adapter class or one
     * of its supertypes, so a request for an interface that an adapter implements selects that
     * adapter. The first matching branch wins, and any other request goes to the superclass.
     */
    @Override public Object newAdapter (Class<?> c, Object inst) {
        if (c.isAssignableFrom (SimModel.class)) {
            return new SimModel();
        } else if (c.isAssignableFrom (FU_VHDL.class)) {
            return new FU_VHDL (this);
        } else if (c.isAssignableFrom (CSim.class)) {
            return new CSim (this);
        } else {
            return super.newAdapter (c,inst);
        }
    }

    //---------------------------------------------
    // support for IFU_CSim
    //---------------------------------------------
    private class CSim extends DefaultFU_CSim {
        public CSim (final IFUInstance fu) {
            super (fu);
        }

        @Override public String getFUClockFunction (final IFUInstance fu) {
            StringBuffer sb = new StringBuffer();
            String fuName = fu.getName();

            // start the fn
            sb.append("void "+getClockFunName(fu)+"() {   //"+fu.getTypeName()+CR);

            // q is assigned from d as a whole rather than through its uval or sval field.
            sb.append("  if (" + fuName + "." + D + "_en.uval) " + fuName + "." + Q + " = " + fuName + "." + D + ";" + CR);
            // Clearing the enable after use means q loads only in the cycle d was written; without
            // it, q would reload from d on every clock.
            sb.append("  " + fuName + "." + D + "_en.uval = 0;" + CR);

            sb.append("};" + CR);

            String clockFunction = sb.toString();

            return clockFunction;
        }
    } // CSim

} // Register
