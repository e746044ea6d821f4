/*
 * Provides an input channel functional unit with a single triggered output q, whose width comes
 * from the width parameter. Its simulation model reads one integer per line from dataSource, which
 * is standard input by default. Each value stays on q until q has been read and a clock follows.
 * Its VHDL adapter instantiates a channel component and exports that component's data,
 * write-request and wait-request ports to the top-level entity.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InbufFUInstance extends ParameterisedFUInstance {
    public static final String INBUF = "inbuf";

    // ports
    public static final String Q = "q";

    public static final int READAHEAD_BUFSIZ = 63000;
    /**
     * Placed on q instead of a number when a line cannot be read or parsed, so a read of q then
     * returns this string.
     */
    public static final String ERROR = "<ERROR>";

    /**
     * Created on System.in by the constructor and shared by every simulation model of this
     * instance; it can be replaced before the simulation starts.
     */
    public BufferedReader dataSource;

    public static final String WIDTH = "width";

    public InbufFUInstance() {
        setTypeName(INBUF);

        setFunctionalDescription("Input channel (Atlantic Sink Slave with 1 word buffer)");
        dataSource = new BufferedReader(new InputStreamReader(System.in));

        ISocketInstance in = new TriggeredOutputSocketInstance();
        in.setName(Q);
        in.setUseThinVector(true);
        addSocket(in);
        IParameterisation param =
            new DefaultParameterisation(0,WIDTH,WIDTH, 16, in);
        setParameterisation(new IParameterisation[] {
                    param});
    }
    
    /** Get the width of the inbuf output port (in bits) */
    private int _getWidth() {
        int width = getParameterIntValue(WIDTH);
        return width;
    }

    private class SimModel extends NullFUInstance_Sim {
        /**
         * Set once q has been read, so that the next clock fetches a new line; nextInput is what q
         * currently returns.
         */
        boolean inputUsed;
        Object nextInput;

        public SimModel() {
            super();
        }

        public void doClock() {
            if (inputUsed) {
                try {
                    String nextLine = dataSource.readLine();
                    nextInput = new Long(nextLine);
                }
                catch (IOException e) {
                    System.err.println("Failed to read input for " +
                                       InbufFUInstance.this.getName() + ": "
                                       + e);
                    nextInput = ERROR;
                }
                catch (java.lang.NumberFormatException e) {
                    System.err.println("Failed to recognise input for " +
                                       InbufFUInstance.this.getName() + ": "
                                       + e);
                    nextInput = ERROR;
                }

            }
            inputUsed = false;
        }
        
        public void simStart() {
            try {
                // Marks the start of input so doReset can rewind to it and replay the same values;
                // BufferedReader can return to the mark only while no more than READAHEAD_BUFSIZ
                // characters have been read since then. An IOException here is ignored.
                dataSource.mark(READAHEAD_BUFSIZ);
            }
            catch (IOException ex) { ; };
            // Forcing inputUsed makes doClock load the first value now, so q has a value before
            // the first clock.
            inputUsed = true;
            doClock();
        }
        
        public void doReset() {
            try {
                // Rewinds to the mark set in simStart, after which the first value is read again.
                dataSource.reset();
            }
            catch (IOException ex) { ; };
            inputUsed = true;
            doClock(); // read the value
        }

        public Object doSocketRead(String socket)
        throws IMachine_Sim.SimulationException
        {
            if (socket.equals(Q)) {
                inputUsed = true;
                return  nextInput;
            }
            else
                return super.doSocketRead(socket);
        }
    }

    protected class VHDLInstance extends ParameterisedFUInstance.FU_VHDL {

    protected static final String VHDL_OUTPUT = "q";
    protected static final String VHDL_OUTPUT_EN = "q_ena";
    protected static final String VHDL_OUTPUT_TRIG = "q_en";
    protected static final String VHDL_OUTPUT_READY = "q_ready";
    protected static final String VHDL_OUTPUT_STALL = "q_stall";
    protected static final String VHDL_INPUT = "d";
    protected static final String VHDL_INPUT_EN = "d_ena";
    protected static final String VHDL_INPUT_TRIG = "d_en";
    protected static final String VHDL_INPUT_READY = "d_ready";
    protected static final String VHDL_INPUT_STALL = "d_stall";

    protected static final String ENTITY_INPUT = "writedata";
    protected static final String ENTITY_INPUT_EN = "wrreq";
    protected static final String ENTITY_WAIT = "waitrequest";

        public VHDLInstance(IFUInstance fu) {
            super(fu);
        }

        /** Return the name of the component to use for instantiating channel */
        protected String getVHDLComponentName() {
            return "TTA_X_channel";
        }

        public AST instantiateComponent(IMachine_VHDL machine, AST f,
                                        AST e,
                                        AST a,
                                        AST tb_f, AST tb_e, AST tb_a) {
            // The base class builds the component instance, and the channel-specific port exports
            // are added to it before it is returned.
            AST arch = super.instantiateComponent(machine, f, e,
                                                  a, tb_f, tb_e, tb_a);
            addComponentSpecifics(arch,machine, f,e,a, tb_f, tb_e, tb_a);
            return arch;
        }

        private void addComponentSpecifics(AST ci,
                                           IMachine_VHDL machine,
                                           AST file, AST entity, AST arch_flat, AST tb_f, AST tb_e, AST tb_a) {
            int width = _getWidth();

            // Each entity name is paired by position with the VHDL port name and the width that
            // follow. The data port takes the width parameter, and every exported name is prefixed
            // with the FU's name and an underscore.
            exportComponentOutputsThin(ci, entity, arch_flat, tb_e,
                                     new String[]{ENTITY_WAIT},
                                     new String[]{VHDL_INPUT_STALL},
                                     new int[]{0},  InbufFUInstance.this.getName()+"_");
            exportComponentInputsThin(ci, entity, arch_flat, tb_e,
                                        new String[]{ENTITY_INPUT,ENTITY_INPUT_EN},
                                       new String [] {VHDL_INPUT, VHDL_INPUT_TRIG},
                                       new int[]{ width,0},  InbufFUInstance.this.getName()+"_");
        }

        public String[] getResources() {

            String[] resources = {"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                                  "com.torrazo.etc.tta.fulib.vhd/TTA_X_channel.vhd",
            };

            return resources;
        }

        /**
         * The same stall and enable signal names are returned for any socket passed, and q is the
         * only socket.
         */
        public String[] getSignalNamesForStall(ISocketInstance socket) {
            return new String[] {VHDL_OUTPUT_STALL};
        }


        public String getSignalNameForEnable(ISocketInstance socket) {
            return VHDL_OUTPUT_EN;
        }
    }

    /*@override*/
    public Object newAdapter(Class<?> type, Object instance) {
        // SimModel is checked first, so a request for a type that both adapters share gets the
        // simulation model; any other type goes to the base class.
        if (type.isAssignableFrom(SimModel.class))
            return new SimModel();
        
        if (type.isAssignableFrom(VHDLInstance.class))
            return new VHDLInstance(this);

        return super.newAdapter(type, instance);
    }
}
