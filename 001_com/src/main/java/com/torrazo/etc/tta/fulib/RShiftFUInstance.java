package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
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

import java.util.logging.Logger;

public class RShiftFUInstance extends ParameterisedFUInstance {

    /**
     * The type name of the rshift FU type.
     */
    public final static String RSHIFT = "rshift";

    /**
     * The name of the `d` socket of the rshift FU model.
     */
    public final static String D = "d";

    /**
     * The name of the `l` socket of the rshift FU model.
     */
    public final static String L = "l";

    /**
     * The name of the `q` socket of the rshift FU model.
     */
    public final static String Q = "q";

    /**
     * The name of the `logicalNarithmetic` control socket of the rshift FU model.
     */
    public final static String LOGICALNARITHMETIC = "logicalNarithmetic";


    /**
     * The name of the `WIDTH` parameter of the rshift FU model.
     */
    public final static String WIDTH = "WIDTH";

    private Logger _log;


    /**
     * Builds the rshift FU: triggered inputs d and l, output q, and a one-bit logicalNarithmetic
     * control input. WIDTH (default 16) sizes d, l and q together; the control socket keeps its
     * fixed width of 1.
     */
    public RShiftFUInstance() {

        setFunctionalDescription  (
            "A register width a rshift on loading - width must be > 1\n" +
            "Control port can be used to specify arithmetic or logical(default)"
        );

        setTypeName (RShiftFUInstance.RSHIFT);

        ISocketInstance d = new TriggeredInputSocketInstance();
        d.setName (RShiftFUInstance.D);
        addSocket (d);

        ISocketInstance l = new TriggeredInputSocketInstance();
        l.setName (RShiftFUInstance.L);
        addSocket (l);

        ISocketInstance q = new DefaultOutputSocketInstance();
        q.setName (RShiftFUInstance.Q);
        addSocket (q);

        ISocketInstance lNa = new DefaultInputSocketInstance();
        lNa.setName (RShiftFUInstance.LOGICALNARITHMETIC);
        lNa.setWidth(1);
        addSocket (lNa);

        // One parameter set: WIDTH is both the parameter name and the generic it drives, default
        // 16, and it applies only to the d, l and q sockets listed here.
        IParameterisation param = new DefaultParameterisation (
            0, 
            new String [] { RShiftFUInstance.WIDTH }, 
            new String [] { RShiftFUInstance.WIDTH }, 
            new Long (16), 
            new ISocketInstance [] { d,l,q } 
        );
        setParameterisation (new IParameterisation [] { param });

        _log = Logger.getLogger("com.torrazo.etc.tta"); 

    }

    //-----------------------------------------------------
    // support for IInstance_Sim
    //-----------------------------------------------------
    private class SimModel extends NullFUInstance_Sim {

        public Object currentValue;
        public Object nextValue;
        public boolean logical;

        /**
         * Writing d stores the value shifted right by one, logically on its WIDTH bits when the
         * control was last written 1, else arithmetically; writing l stores it unchanged.
         * Either write takes effect only on the next doClock. A write to any other socket is
         * ignored. A non-Number value throws ClassCastException, which this catch does not handle.
         */
        @Override public void doSocketWrite (String socket, Object value) throws IMachine_Sim.SimulationException {
            try {
                if( socket.equals (D) ) {
                    Number n = (Number)value;
                    // Arithmetic: -6 becomes -3. Logical: -6 on 16 bits (0xFFFA) becomes 0x7FFD.
                    int unused = 64 - RShiftFUInstance.this.getParameterIntValue (WIDTH);
                    nextValue = new Long  (logical ? (n.longValue() << unused >>> unused) >>> 1 : n.longValue() >> 1);
                } else if( socket.equals (L) ) {
                    Number n = (Number)value;
                    nextValue = n;
                } else if( socket.equals (LOGICALNARITHMETIC) ) {
                    logical = convertToLong (value) == 1;
                }
            } catch (NumberFormatException e1) {
                String errorMessage = "Could not interpret writing value " + value + " to " + RShiftFUInstance.this.getName() + "." + socket;
                RShiftFUInstance.this._log.severe(errorMessage);
                throw new IMachine_Sim.SimulationException (errorMessage);
            }
        }

        /**
         * Moves the pending value into view, so a read in the same cycle as a write still returns
         * the previous value.
         */
        @Override public void doClock() {
            currentValue = nextValue;
        }

        /**
         * Every socket name returns the same value. Before any write, and after a reset, this is
         * null.
         */
        @Override public Object doSocketRead (String socket) {
            return currentValue;
        }

        @Override public void doReset() {
            currentValue = null;
            nextValue = null;
            logical = false;
        }

        @Override public void simStart() {
            doReset();
        }

    } // SimModel


    /**
     * Returns one of the three local adapters when the requested class can hold it, and otherwise
     * defers to the parent class.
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
    // support for IVHDLBuilder
    //---------------------------------------------
    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL (final IFUInstance fu) {
            super (fu);
        }

        @Override protected String getVHDLComponentName() { return "TTA_X_rshift"; }

        @Override public String [] getResources() {
            return new String[] {
                    // the 2 core components
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                    "com.torrazo.etc.tta.fulib.vhd/TTA_X_rshift.vhd"
            };
        }
    } // FU_VHDL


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

            // Control value 1 gives a logical shift on the unsigned view, and 0 gives an
            // arithmetic shift on the signed view. Any other value leaves q unchanged on a d
            // trigger.
            sb.append("  int op = " + fuName + "." + LOGICALNARITHMETIC+".sval;" + CR );
            sb.append("  if (" + fuName + "." + D + "_en.uval) { " + CR);
            sb.append("    if ( op == 1) " + fuName + "." + Q + ".uval = " + fuName+"."+D+".uval >> 1;" + CR );
            sb.append("    if ( op == 0) " + fuName + "." + Q + ".sval = " + fuName+"."+D+".sval >> 1;" + CR );
            sb.append("   }" + CR);
            // This line runs after the d branch, so when d and l both fire in one cycle, the load
            // from l wins.
            sb.append("  if (" + fuName + "." + L + "_en.uval) "  + fuName + "." + Q + ".uval = " + fuName+"."+L+".uval;" + CR );

            // reset trigger enable bits so the pipeline is not abused
            sb.append("  " + fuName + "." + D + "_en.uval = 0;" + CR );
            sb.append("  " + fuName + "." + L + "_en.uval = 0;" + CR );

            sb.append("};" + CR);

            String clockFunction = sb.toString();

            return clockFunction;
        }
    } // CSim

} // RShiftFUInstance
