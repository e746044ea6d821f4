/*
 * Models an output channel unit with one triggered input socket d and two parameters, the data
 * width and a signed flag. newAdapter gives each backend its own adapter. The VHDL instance wires
 * a TTA_X_channel component to entity ports and adds a reporter to the testbench. SimModel prints
 * each value written to d on the next clock, and CSim generates a C clock function that prints the
 * same way. Both simulation paths print lines made of the unit name, the type name and the value,
 * separated by colons.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.io.PrintStream;
import java.util.logging.Logger;

public class OutbufFUInstance extends ParameterisedFUInstance {
    public static final String OUTPBUF = "outbuf";
    public static final String D = "d";
    public static final String WIDTH = "width";
    public static final String ISSIGNED = "ISSIGNED";
    /**
     * Stream SimModel prints to and flushes at simulation end; being public, it can be replaced
     * before simulating.
     */
    public PrintStream os = System.out;
    private Logger _log;
    public OutbufFUInstance() {
        _log = Logger.getLogger("com.torrazo.etc.tta");
        setTypeName(OUTPBUF);
        ISocketInstance out = new TriggeredInputSocketInstance();
        out.setName(D);
        out.setUseThinVector(true);
        addSocket(out);
        setFunctionalDescription("Output channel (Atlantic master source with 1 word buffer)");
        // The width parameter is created with 16 and the d socket, ISSIGNED with 1 and no socket;
        // both are later read by name through getParameterIntValue.
        IParameterisation widthParam = new DefaultParameterisation(0, WIDTH, WIDTH, 16, out);
        IParameterisation formatParam = new DefaultParameterisation(0, ISSIGNED, null, 1, null);

        setParameterisation(new IParameterisation[]{widthParam, formatParam});
    }

    private int _getWidth() {
        return getParameterIntValue(WIDTH);
    }
    private class VHDLInstance extends FU_VHDL {
        /**
         * Port names of the channel component and of the entity ports they are exported as;
         * exported and testbench names get the unit name and an underscore in front.
         */
        private static final String VHDL_OUTPUT = "q";
        private static final String VHDL_OUTPUT_TRIG = "q_en";
        private static final String VHDL_OUTPUT_READY = "q_ready";
        private static final String VHDL_INPUT_EN = "d_ena";
        private static final String VHDL_INPUT_STALL = "d_stall";
        private static final String ENTITY_OUTPUT = "writedata";
        private static final String ENTITY_OUTPUT_REQ = "wrreq";
        private static final String ENTITY_OUTPUT_NWAIT="Nwaitrequest";

        public VHDLInstance(IFUInstance fu) {
            super(fu);
        }

        protected String getVHDLComponentName() {
            return "TTA_X_channel";
        }
        public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body, AST tb_body,
                                        AST tb_comp_decl, AST tb_comp_inst) {
            // The base class must instantiate TTA_X_channel first, since the exports attach to
            // that instance: q and q_ready leave as writedata and wrreq, and Nwaitrequest comes in
            // to q_en.
            AST ci = super.instantiateComponent(machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
            int width = OutbufFUInstance.this.getParameterIntValue(WIDTH);
            exportComponentOutputsThin(ci, entity, body, tb_comp_decl, new String[]{ENTITY_OUTPUT,ENTITY_OUTPUT_REQ}, new String[]{VHDL_OUTPUT,VHDL_OUTPUT_READY}, new int[]{width,0}, OutbufFUInstance.this.getName() + "_");
            exportComponentInputsThin(ci,entity,body,tb_comp_decl,new String[]{ENTITY_OUTPUT_NWAIT},new String[]{VHDL_OUTPUT_TRIG},new int[]{0},OutbufFUInstance.this.getName()+"_");
            _addTBComponent(tb_body, tb_comp_decl, tb_comp_inst);
            return ci;
        }

        /**
         * Builds the testbench side of this channel. It declares signals with the same prefixed
         * names the machine exports and connects them to the machine instance's ports. It then
         * adds a TTA_X_channel_reporter driven by clock and reset. Example: a unit named out0 of
         * width 8 gets out0_writedata as a vector of bits 7 down to 0.
         */
        private void _addTBComponent(AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
            int width = _getWidth();
            String dataName = OutbufFUInstance.this.getName() + "_" + ENTITY_OUTPUT;
            String wrreqName = OutbufFUInstance.this.getName() + "_" + ENTITY_OUTPUT_REQ;
            String NwaitRequestName =  OutbufFUInstance.this.getName() + "_" + ENTITY_OUTPUT_NWAIT;
            VHDLGrammar g = VHDLGrammar.getGrammar();
            // A one-bit data port is std_logic, so the reporter reads it through a one-element
            // vector, as exportComponentOutputsThin does in the machine.
            String reportName = (width == 1) ? dataName + "_vector" : dataName;
            g.addComponentSignal(tb_body, g.newSignal(reportName, "std_logic_vector", String.valueOf(width - 1), "0"));
            if (width == 1) {
                g.addComponentSignal(tb_body, g.newSignal(dataName, "std_logic", null, null));
                g.addSignalAssign(tb_body, reportName, g.newAggregate(null, g.newSlice(dataName)));
            }
            g.addComponentSignal(tb_body, g.newSignal(wrreqName, "std_logic", null, null));
            g.addComponentSignal(tb_body, g.newSignal(NwaitRequestName,"std_logic",null,null));
            g.addPortAssociation(tb_comp_inst, dataName, dataName);
            g.addPortAssociation(tb_comp_inst, NwaitRequestName, NwaitRequestName);
            g.addPortAssociation(tb_comp_inst, wrreqName, wrreqName);


            AST ci = g.newComponentInst(OutbufFUInstance.this.getName(), "TTA_X_channel_reporter");
            g.addPortAssociation(ci, "clock", "clock");
            g.addPortAssociation(ci, "reset", "reset");
            g.addPortAssociation(ci, ENTITY_OUTPUT, reportName);
            g.addPortAssociation(ci, ENTITY_OUTPUT_REQ, wrreqName);
            g.addPortAssociation(ci, ENTITY_OUTPUT_NWAIT, NwaitRequestName);
            g.addGenericAssociation(ci, "NAME", "\"" + OutbufFUInstance.this.getName() + "\"");
            // A one-bit channel is reported unsigned, as SimModel and the C model print it.
            g.addGenericAssociation(ci, "WIDTH", String.valueOf(_getWidth()));
            g.addGenericAssociation(ci, OutbufFUInstance.ISSIGNED, width == 1 ? "0" : String.valueOf(OutbufFUInstance.this.getParameterIntValue(OutbufFUInstance.ISSIGNED)));
            g.addComponentInst(tb_body, ci);
        }

        /**
         * Files the channel component and its testbench reporter need.
         */
        public String[] getResources() {
            return new String[]{
                    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                    "com.torrazo.etc.tta.fulib.vhd/TTA_X_channel.vhd",
                    "com.torrazo.etc.tta.fulib.vhd/TTA_X_channel_reporter.vhd"};
        }

        /**
         * Whatever socket is passed, stall and enable map to the component's d_stall and d_ena
         * ports.
         */
        public String[] getSignalNamesForStall(ISocketInstance socket) {
            return new String[]{VHDL_INPUT_STALL};
        }

        public String getSignalNameForEnable(ISocketInstance socket) {
            return VHDL_INPUT_EN;
        }
    }

    private class SimModel extends NullFUInstance_Sim {
        /**
         * Value written to d in the current cycle, null when there was none.
         */
        Object o;

        /**
         * Only the d socket is held here; writes to other socket names go to the parent.
         */
        public void doSocketWrite(String socket, Object value) throws IMachine_Sim.SimulationException {
            if (socket.equals(D)) {
                o = value;
            } else {
                super.doSocketWrite(socket, value);
            }
        }

        /**
         * Prints at most one line per clock: a second write in the same cycle replaces the first,
         * and clearing o afterwards stops a value being printed again.
         */
        public void doClock() {
            if (o != null) {
                String message = OutbufFUInstance.this.getName() + ":" + OutbufFUInstance.this.getTypeName() + ": " + o;
                OutbufFUInstance.this.os.println(message);
                OutbufFUInstance.this._log.fine(message);
            }
            o = null;
        }

        public void simFinish() {
            OutbufFUInstance.this.os.flush();
        }
    }

    /**
     * Each check asks whether the requested class is a supertype of an adapter, in the order
     * simulation, VHDL, C, so a broad type such as Object resolves to SimModel.
     */
    public Object newAdapter(Class<?> c, Object inst) {
        if (c.isAssignableFrom(SimModel.class)) {
            return new SimModel();
        }
        if (c.isAssignableFrom(VHDLInstance.class)) {
            return new VHDLInstance(this);
        }
        if (c.isAssignableFrom(CSim.class)) {
            return new CSim(this);
        }
        return super.newAdapter(c, inst);
    }

    private class CSim extends DefaultFU_CSim
    {
        public CSim(IFUInstance fu)
        {
            super(fu);
        }
        /**
         * Generates C for one clock step: if d's enable flag is set, print d's signed value after
         * the unit and type names, then clear the flag. Example for a unit out0: the body tests
         * out0.d_en.uval, prints out0.d.sval with %d, and sets out0.d_en.uval to 0.
         */
        public String getFUClockFunction(IFUInstance fu) {
            StringBuffer sb = new StringBuffer();
            String fuName = fu.getName();
            sb.append("void " + getClockFunName(fu) + "() {   //" + fu.getTypeName() + CR);
            sb.append("  if (" + fuName + "." + D +"_en.uval) printf(\""+ OutbufFUInstance.this.getName() +
                    ":"+ OutbufFUInstance.this.getTypeName() +": %d\\n\",")
                    .append(fuName).append(".").append(D).append(".sval);").append(CR);
            sb.append("  " + fuName + "." + D + "_en.uval = 0;" + CR);
            sb.append("};" + CR);
            String clockFunction = sb.toString();
            return clockFunction;
	}
    }
}
