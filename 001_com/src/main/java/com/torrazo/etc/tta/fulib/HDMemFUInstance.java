/*
 * Describes a memory functional unit with two read addresses (aAddr, bAddr), their two data
 * outputs and one write-data input. It is sized by WIDTH and ADDRESS_WIDTH and delayed by
 * DELAY_SLOTS. newAdapter supplies three views of it: a Java simulation model, a generator of C
 * code for a compiled simulator, and a VHDL instantiation. In both simulators each read address
 * passes through a pipeline of DELAY_SLOTS + 1 entries before its word is read. Within a clock the
 * reads come before the write, so a concurrent read returns the old word.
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

import java.util.Hashtable;

/**
 * HDMEM.
 *
 * Half-dual memory with two read ports and one write port.
 */
public class HDMemFUInstance extends ParameterisedFUInstance {
    public static final String HDMEM = "hdmem";

    // ports
    public static final String AADDR  = "aAddr";
    public static final String BADDR  = "bAddr";
    public static final String ADATA  = "aRData";
    public static final String BDATA  = "bRData";
    public static final String AWDATA = "aWData";
    
    // fields
    public static final String WIDTH         = "WIDTH";
    public static final String ADDRESS_WIDTH = "ADDRESS_WIDTH";
    public static final String DELAY_SLOTS   = "DELAY_SLOTS";
    public static final String INIT_FILE     = "INIT_FILE";
    
    public static final String UNUSED = "\"UNUSED\"";
    public static final String BLANK = "\"TTA_X_blank_mem.hex\"";
    
    /**
     * Reported by both data outputs before anything is read and for words never written; also the
     * reset value of the two address registers.
     */
    public static final Long ZERO = new Long(0);
    
    /**
     * Return the number of bits for each word in the memory.
     */
    protected int getDataWidth() {
        return getParameterIntValue(WIDTH);
    }

    /**
     * Return the width of the address (in bits)
     */
    protected int getAddressWidth() {
        return getParameterIntValue(ADDRESS_WIDTH);
    }

    /** Create a new instance.
     *
     * The default data and address widths are 16 bits.
     */
    public HDMemFUInstance() {
        setFunctionalDescription("Half-Dual (2 read/ 1write ports) memory [Xilinx block RAM compatible)");
        setTypeName(HDMEM);
        ISocketInstance aAddr = new TriggeredInputSocketInstance();
        aAddr.setName(AADDR);
        addSocket(aAddr);
        ISocketInstance bAddr = new TriggeredInputSocketInstance();
        bAddr.setName(BADDR);
        addSocket(bAddr);
        ISocketInstance aData = new DefaultOutputSocketInstance();
        aData.setName(ADATA);
        addSocket(aData);
        ISocketInstance bData = new DefaultOutputSocketInstance();
        bData.setName(BDATA);
        addSocket(bData);
        ISocketInstance aWData = new TriggeredInputSocketInstance();
        aWData.setName(AWDATA);
        addSocket(aWData);
        // Each parameterisation carries its index, the parameter name, a default and the sockets
        // listed with it: WIDTH (16) with the three data sockets, ADDRESS_WIDTH (16) with the two
        // address sockets, and DELAY_SLOTS (0) and INIT_FILE (BLANK) with none.
        IParameterisation paramWidth =
                new DefaultParameterisation(0,new String[] {WIDTH},new String[] {WIDTH}, new Long(16), new ISocketInstance[] {aData, aWData, bData});
        IParameterisation paramAddr =
                new DefaultParameterisation(1,new String[] {ADDRESS_WIDTH},new String[] {ADDRESS_WIDTH}, new Long(16), new ISocketInstance[] {aAddr, bAddr});
        IParameterisation paramDelay =
                new DefaultParameterisation(2,new String[] {DELAY_SLOTS},new String[] {DELAY_SLOTS}, new Long(0), new ISocketInstance[] {});
        IParameterisation paramInit =
                new DefaultParameterisation(3,new String[] {INIT_FILE},new String[] {INIT_FILE}, BLANK, new ISocketInstance[] {});
        setParameterisation(new IParameterisation[] {
                    paramWidth,paramAddr,paramDelay,paramInit});
    }
    
    /* @override */
    public Object newAdapter(Class<?> type, Object instance) {
        // Each check asks whether the requested type is the adapter class or one of its
        // supertypes, so a request for a shared supertype gets FU_VHDL, which is tried first;
        // every call builds a new adapter.
        if (type.isAssignableFrom(FU_VHDL.class))
            return new FU_VHDL(this);
        if (type.isAssignableFrom(CSim.class))
            return new CSim(this);
        if (type.isAssignableFrom(SimModel.class))
            return new SimModel();
        
        return super.newAdapter(type, instance);
    }   
    
    private class CSim extends DefaultFU_CSim {
        
        public CSim(IFUInstance fu) {
            super(fu);            
        }
        
        public String getFUClockFunction(IFUInstance fu) {
            
            // DELAY_SLOTS is written into the generated code as a constant and must match the pipe
            // sizes declared in getAdditionalFUStructure.
            int delay_slots = getParameterIntValue(DELAY_SLOTS);
            
            StringBuffer sb = new StringBuffer();
            String fuName = fu.getName();
            
            sb.append("void " + getClockFunName(fu) + "() {" + CR);

            sb.append("int delay_slots = " + delay_slots +";" + CR);
            sb.append("int i;" + CR);
            // The shift loops read at most index delay_slots, which fits the delay_slots + 1
            // entries of each pipe; with delay_slots = 0 they do nothing.
            sb.append("for (i=0;i<delay_slots;i++) " + fuName + "._Aaddress_pipe[i] = " + fuName + "._Aaddress_pipe[i+1];" + CR);
            sb.append("for (i=0;i<delay_slots;i++) " + fuName + "._Baddress_pipe[i] = " + fuName + "._Baddress_pipe[i+1];" + CR);
            // The new address enters the last slot after the shift and data is read from slot 0.
            // With delay_slots = 2 an address placed at one clock moves to slot 1, then slot 0,
            // and is read two clocks later; with 0 it is read in the same clock.
            sb.append(fuName +"._Aaddress_pipe[delay_slots].uval = " + fuName + "." + AADDR + ".uval;" + CR);
            sb.append(fuName +"._Baddress_pipe[delay_slots].uval = " + fuName + "." + BADDR + ".uval;" + CR);

            // need the data out before possibly updating the input values
            sb.append(fuName + "." + ADATA + ".uval = " + fuName + "._data[" + fuName + "._Aaddress_pipe[0].uval].uval;" + CR); 
            sb.append(fuName + "." + BDATA + ".uval = " + fuName + "._data[" + fuName + "._Baddress_pipe[0].uval].uval;" + CR); 
            
            // The generated write uses aAddr directly rather than the pipelined address, then
            // clears the aWData enable so each write to aWData stores one word.
            sb.append("// model behaviour that reads get _old_ value on concurrent write" + CR);
            
            // these hold values and possibly override any previously clocked in
            sb.append("if (" + fuName + "." + AWDATA + "_en.uval) " + fuName + "._data[" + fuName + "." + AADDR + ".uval].uval = " + fuName + "." + AWDATA + ".uval;" + CR);
                        
            // reset the enable for next time
            sb.append(fuName + "." + AWDATA + "_en.uval = 0;" + CR);

            sb.append("};" + CR);
            String clockFunction = sb.toString();
            
            return clockFunction;
        }
        
        /**
         * Return member declarations for any variables, pipeline storage etc
         * that are required for the C model.
         *
         * The string contains ONLY the member declarations (one declaration per line)
         * intended for inclusion in the structure, and not the struct keyword
         * nor the value type.
         */
        protected String getAdditionalFUStructure() {
            StringBuffer sb = new StringBuffer();
            
            int dataWidth    = getDataWidth();
            String dataStorage = getUTForWidth(dataWidth);        
            int addressWidth = getAddressWidth();
            int delay_slots = getParameterIntValue(DELAY_SLOTS);
            String addressStorage = getUTForWidth(addressWidth);
            // The memory holds 2^ADDRESS_WIDTH words, e.g. 65536 for the default width of 16.
            int numMemWords  = (int)Math.pow(2,addressWidth);
            sb.append("  " + dataStorage + " _data[" + numMemWords + "];" + CR);

            sb.append("  " + addressStorage + " _Aaddress_pipe[" + (delay_slots +1) + "];" + CR);
            sb.append("  " + addressStorage + " _Baddress_pipe[" + (delay_slots +1) + "];" + CR);

            String additionalMembers = sb.toString();
            
            return additionalMembers;
        }
                
        
    }
    
    
    private class SimModel extends NullFUInstance_Sim {    
        
        /**
         * Words keyed by Long address; a word never written is absent, reads as null and is
         * reported as ZERO.
         */
        public Hashtable<Object,Object> contents = new Hashtable<>();
        
        Object currentAData;
        Object currentAAddr;
        Object currentAWdata;
              
        Object currentBData;
        Object currentBAddr;
        Object currentBWdata;
              
        /**
         * Slot delay_slots receives an address when it is written and slot 0 is read at the clock;
         * the arrays exist only after doReset, so simStart must run before any socket write or
         * clock.
         */
        public Object[] addressAPipelineSlots;
        public Object[] addressBPipelineSlots;
        private int delay_slots;
              
        /**
         * Set the input for the enable, and for the register
         * @override
         */           
        public void doSocketWrite(String socket, Object value)        
        throws IMachine_Sim.SimulationException {
        
            if (socket.equals(AADDR)) {
                // Kept as a Long, so an address from an immediate (BigInteger) and one from an
                // AU (Long) reach the same word.
                currentAAddr  = convertToLong(value);    
                addressAPipelineSlots[delay_slots] = currentAAddr;
            }            
            else if (socket.equals(AWDATA)) {
                currentAWdata = value;   
                // A data write also queues the current A address in the read pipeline, so it
                // starts a read of that address as well.
                addressAPipelineSlots[delay_slots] = currentAAddr;
            }
            else if (socket.equals(BADDR)) {
                currentBAddr  = convertToLong(value);    
                addressBPipelineSlots[delay_slots] = currentBAddr;
            }            
            else
                super.doSocketWrite(socket, value);
        }
        
        /**
         * An empty slot 0 leaves the previous data on the output. With delay_slots = 2, an address
         * written before clock 1 sits in slot 2, reaches slot 1 at clock 1 and slot 0 at clock 2,
         * and is read at clock 3.
         */
        public void doClock() {
            
            // do reads, before the writes as in the C model, so reads get the old value on a
            // concurrent write
            if (addressAPipelineSlots[0] != null)
                currentAData = contents.get(addressAPipelineSlots[0]);

            if (addressBPipelineSlots[0] != null)
                currentBData = contents.get(addressBPipelineSlots[0]);
            
            // do writes
            if (currentAWdata != null) {
                // Stores under the latest A address and clears the pending data, so each aWData
                // write is stored once.
                contents.put(currentAAddr, currentAWdata);
                currentAWdata = null;
            }
            if (currentBWdata != null) {
                contents.put(currentBAddr, currentBWdata);
                currentBWdata = null;
            }
            
            // The shift runs after the reads, and emptying the last slot makes each written
            // address enter the pipe once.
            for (int i = 1; i < addressAPipelineSlots.length; i++ ) {
                addressAPipelineSlots[i-1] = addressAPipelineSlots[i];
            } 
            for (int i = 1; i < addressBPipelineSlots.length; i++ ) {
                addressBPipelineSlots[i-1] = addressBPipelineSlots[i];
            } 
            addressAPipelineSlots[delay_slots] = null;
            addressBPipelineSlots[delay_slots] = null;
            
        }


        public Object doSocketRead(String socket) 
        throws IMachine_Sim.SimulationException {
                        
            if (socket.equals(BDATA)) {
                return (currentBData == null) ? ZERO : currentBData;
            }
            else if (socket.equals(ADATA)) {
                return (currentAData == null) ? ZERO : currentAData;
            }
            else
                return super.doSocketRead(socket);
        }
        
        public void doReset() {
            // DELAY_SLOTS is read on every reset and the pipelines are rebuilt at that size; the
            // memory contents are cleared too.
            delay_slots = getParameterIntValue(DELAY_SLOTS);
            addressAPipelineSlots = new Object[1 + delay_slots];
            addressBPipelineSlots = new Object[1 + delay_slots];
            
            contents.clear();
            currentAData = ZERO;
            // Address registers start at the Long zero, so a data write before any address write
            // goes to word 0.
            currentAAddr = ZERO;
            currentAWdata = null;
            currentBData = ZERO;
            currentBAddr = ZERO;
            currentBWdata = null;
        }
        
        public void simStart() {
            doReset();
        }
    }

        
    /** Instance of VHDL for HDMEM */
    protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        
        public FU_VHDL(IFUInstance fu){
            super(fu);
        }
        
        protected String getVHDLComponentName() {
            return "TTA_X_hdmem";
        }

        /**
         * The resource list includes the blank memory file named by the default INIT_FILE, along
         * with the component's VHDL source.
         */
        public String[] getResources() {
            String[] resources = 
            {"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
             "com.torrazo.etc.tta.fulib.vhd/TTA_X_hdmem.vhd",
             "com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex"
            };
            return resources;
        }
    }
}
