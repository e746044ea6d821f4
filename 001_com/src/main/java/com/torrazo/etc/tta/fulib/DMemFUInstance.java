/*
 * Models a dual-port memory with two address inputs, two write-data inputs and two read-data
 * outputs. WIDTH sizes the data sockets, ADDRESS_WIDTH sizes the address sockets, DELAY_SLOTS sets
 * the read latency and INIT_FILE names a memory image. Both the generated C model and the Java
 * model keep a DELAY_SLOTS+1 entry address pipeline per port: an address enters at the last slot,
 * moves one slot toward index 0 each clock, and is read from slot 0 before that clock's writes are
 * applied. Writes use the port's latest address rather than the pipelined one. The Java model must
 * be reset before use.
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
 * This is the Functional unit that simulates 'data memory' in tta generator.
 */
public class DMemFUInstance extends ParameterisedFUInstance {

  public static final String                      DMEM            = "dmem";
  public static final String                      AADDR           = "aAddr";
  public static final String				BADDR 			= "bAddr";
  public static final String                      ADATA           = "aRData";
  public static final String                      BDATA           = "bRData";
  public static final String                      AWDATA          = "aWData";
  public static final String                      BWDATA          = "bWData";
  public static final String                      WIDTH           = "WIDTH";
  public static final String                      ADDRESS_WIDTH   = "ADDRESS_WIDTH";
  public static final String                      DELAY_SLOTS     = "DELAY_SLOTS";
  public static final String                      INIT_FILE       = "INIT_FILE";
  public static final String                      UNUSED          = "\"UNUSED\"";
  public static final String                      BLANK           = "\"TTA_X_blank_mem.hex\"";
  public static final Long                        ZERO            = new Long(0);

  /**
   * These two accessors are what the C adapter uses to size the data array and address pipelines,
   * so a subclass that overrides them changes the generated storage.
   */
  protected int getDataWidth() {
    return getParameterIntValue(WIDTH);
  }

  protected int getAddressWidth() {
    return getParameterIntValue(ADDRESS_WIDTH);
  }

  public DMemFUInstance() {
    super();

    setFunctionalDescription("Dual (2 read/write ports) memory");
    setTypeName(DMEM);

    // add sockets

    ISocketInstance AAddr = new TriggeredInputSocketInstance();
    AAddr.setName(AADDR );
    addSocket(AAddr );
    
    ISocketInstance BAddr  = new TriggeredInputSocketInstance();
    BAddr.setName(BADDR);
    addSocket(BAddr  );
    
    ISocketInstance aData = new DefaultOutputSocketInstance();
    aData.setName(ADATA);
    addSocket(aData);
    
    ISocketInstance bData = new DefaultOutputSocketInstance();
    bData.setName(BDATA);
    addSocket(bData);

    ISocketInstance aWData = new TriggeredInputSocketInstance();
    aWData.setName(AWDATA);
    addSocket(aWData);
    
    ISocketInstance bWData = new TriggeredInputSocketInstance();
    bWData.setName(BWDATA);
    addSocket(bWData);

    // The four parameterisations carry indexes 0 to 3 in the order they are passed to
    // setParameterisation.
    IParameterisation paramWidth = new DefaultParameterisation(
        0, new String[] { WIDTH  }, new String[] { WIDTH }, new Long(16),
        new ISocketInstance[] { aData , aWData, bData, bWData });
    
    IParameterisation paramAddr = new DefaultParameterisation(1,
        new String[] { ADDRESS_WIDTH  }, new String[] { ADDRESS_WIDTH }, new Long(16),
        new ISocketInstance[] { AAddr, BAddr });
    
    IParameterisation paramDelay= new DefaultParameterisation(2,
        new String[] { DELAY_SLOTS  }, new String[] { DELAY_SLOTS }, new Long(0),
        new ISocketInstance[] {  });
    
    // Unlike the other three defaults, this one is a String that carries its own double quotes;
    // the hex file it names is listed among the VHDL resources.
    IParameterisation paramInit = new DefaultParameterisation(3,
        new String[] { INIT_FILE  }, new String[] { INIT_FILE  }, BLANK ,
        new ISocketInstance[] {  });
    
    setParameterisation(new IParameterisation[] { paramWidth, paramAddr, paramDelay,paramInit });
  }

  public Object newAdapter(Class<?> c, Object inst) {
    // Because isAssignableFrom accepts any supertype, the first matching branch wins; a request
    // for Object.class, for instance, gets the VHDL adapter.
    if (c.isAssignableFrom(FU_VHDL.class)) {
      return new FU_VHDL(this);
    } else if (c.isAssignableFrom(CSim.class)) {
      return new CSim(this);
    } else if (c.isAssignableFrom(SimModel.class)) {
      return new SimModel();
    } else {
      return super.newAdapter(c, inst);
    }
  }

  private class CSim extends DefaultFU_CSim {
    public CSim(IFUInstance fu) {
      super(fu);
    }

    public String getFUClockFunction(IFUInstance fu) {
      // The delay count is baked into the generated C as a literal, so changing DELAY_SLOTS
      // requires generating the C again.
      int delay_slots = DMemFUInstance.this.getParameterIntValue(DELAY_SLOTS);
      StringBuffer sb = new StringBuffer();
      String fuName = fu.getName();
      sb.append("void " + getClockFunName(fu) + "() {" + CR);
      sb.append("int delay_slots = " + delay_slots + ";" + CR);
      sb.append("int i;" + CR);
      // This shifts each pipeline one slot toward index 0 and then stores the current address
      // register in the last slot, every clock whether or not an address was written. With
      // DELAY_SLOTS 2, an address captured on one clock reaches slot 0 and is read two clocks
      // later; with 0 it is read on the same clock.
      sb.append("for (i=0;i<delay_slots;i++) " + fuName + "._Aaddress_pipe[i] = " + fuName + "._Aaddress_pipe[i+1];" + CR);
      sb.append("for (i=0;i<delay_slots;i++) " + fuName + "._Baddress_pipe[i] = " + fuName + "._Baddress_pipe[i+1];" + CR);
      sb.append(fuName + "._Aaddress_pipe[delay_slots].uval = " + fuName +  "." + AADDR + ".uval;" + CR);
      sb.append(fuName + "._Baddress_pipe[delay_slots].uval = " + fuName +  "." + BADDR + ".uval;" + CR);
      
      // The data outputs are loaded from slot 0 before the write statements below, so a write to
      // the same address this clock is not yet visible.
      sb.append(fuName + "." + ADATA + ".uval = "+ fuName + "._data["+ fuName + "._Aaddress_pipe[0].uval].uval;" + CR);
      sb.append(fuName + "." + BDATA + ".uval = "+fuName + "._data["+ fuName + "._Baddress_pipe[0].uval].uval;" + CR);


      sb.append("// model behaviour that reads get _old_ value on concurrent write" + CR);
      // Writes index the memory with the address register itself, not the pipeline, so they take
      // effect without the read latency.
      sb.append("if (" + fuName + "." + AWDATA + "_en.uval) " + fuName + "._data["+ fuName + "." + AADDR + ".uval].uval = "
    		  + fuName + "." + AWDATA + ".uval;" + CR);
      sb.append("if (" + fuName + "." + BWDATA + "_en.uval) " + fuName + "._data["+ fuName + "." + BADDR + ".uval].uval = "
    		  	+ fuName + "." + BWDATA + ".uval;" + CR);
      // Clearing the write enables ensures that each write-data transfer stores once rather than
      // on every later clock.
      sb.append(fuName + "." + AWDATA + "_en.uval = 0;" + CR);
      sb.append(fuName + "." + BWDATA + "_en.uval = 0;" + CR); 
      sb.append("};" + CR);
      String clockFunction = sb.toString();
      return clockFunction;
    }
    protected String getAdditionalFUStructure() {
      StringBuffer sb = new StringBuffer();
      int dataWidth = DMemFUInstance.this.getDataWidth();
      String dataStorage = getUTForWidth(dataWidth);
      int addressWidth = DMemFUInstance.this.getAddressWidth();
      int delay_slots = DMemFUInstance.this.getParameterIntValue(DELAY_SLOTS);
      String addressStorage = getUTForWidth(addressWidth);
      // The memory holds 2 to the power ADDRESS_WIDTH words; with the default 16 that is 65536,
      // and both pipelines need DELAY_SLOTS+1 entries, from slot 0 up to slot delay_slots.
      int numMemWords = (int)Math.pow(2,addressWidth);
      sb.append("  " + dataStorage + " _data[" + numMemWords + "];" + CR);
      sb.append("  " + addressStorage + " _Aaddress_pipe[" + (delay_slots + 1) + "];"  + CR);
      sb.append("  " + addressStorage + " _Baddress_pipe[" + (delay_slots + 1) + "];"  + CR);
      String additionalMembers = sb.toString();
      return additionalMembers;
    }
  }

  private class SimModel extends NullFUInstance_Sim {
    /**
     * Only written addresses have entries; a read of any other address returns null, which
     * doSocketRead reports as ZERO.
     */
    private Hashtable<Object, Object> _contents = new Hashtable<Object, Object>();
    private int delay_slots;
    Object 	currentAData, currentAAddr, currentAWdata;
    Object 	currentBData, currentBAddr, currentBWdata;
    /**
     * Both arrays are created in doReset with DELAY_SLOTS+1 entries, so doReset or simStart must
     * run before any socket write or clock.
     */
    public Object addressAPipelineSlots[];
    public Object addressBPipelineSlots[];
    
    /**
     * Addresses are normalised to Long so that an Integer 5, a Long 5 and the String "5" all find
     * the same entry; anything whose text is not a number raises a SimulationException.
     */
    private Object _contentsGet(Object address) throws IMachine_Sim.SimulationException {
      Object found;
      if (address instanceof Long ) {
        found= _contents.get(address);
      } else if (address instanceof Number) {
        Number addressAsNumber = (Number) address;
        Long addressAsLong = new Long(addressAsNumber.longValue());        
        found = _contents.get(addressAsLong);
      } else {
        try {
          Long addressAsLong;
          addressAsLong = Long.valueOf(address.toString());
          found = _contents.get(addressAsLong);
        } catch (NumberFormatException noFormat) {
          String errorMessage = "memories can only be accessed with numeric addresses not :"+address.getClass().getName();
          throw new IMachine_Sim.SimulationException(errorMessage );
        }
      }
      return found;
    }

    /**
     * This uses the same Long normalisation as _contentsGet, so stored keys match lookups, and it
     * returns the previous value at that address or null.
     */
    private Object _contentsPut(Object address, Object value) throws IMachine_Sim.SimulationException {
      Object found;
      if (address instanceof Long ) {
        found= _contents.put(address,value);
      } else if (address instanceof Number) {
        Number addressAsNumber = (Number) address;
        Long addressAsLong = new Long(addressAsNumber.longValue());        
        found = _contents.put(addressAsLong, value);
      } else {
        try {
          Long addressAsLong;
          addressAsLong = Long.valueOf(address.toString());
          found = _contents.put(addressAsLong, value);
        } catch (NumberFormatException noFormat) {
          String errorMessage = "memories can only be accessed with numeric addresses not :"+address.getClass().getName();
          throw new IMachine_Sim.SimulationException(errorMessage );
        }
      }
      return found;
    }

    public void doSocketWrite(String socket, Object value)
        throws IMachine_Sim.SimulationException {
      // An address write both remembers the address for later data writes and queues a read of it.
      // A data write queues the remembered address again, so a write is also followed by a read of
      // that address after the delay.
      if (socket.equals(AADDR)) {
        currentAAddr = value;
        addressAPipelineSlots[delay_slots]= value;
      } else if (socket.equals(AWDATA)) {
        addressAPipelineSlots[delay_slots]= currentAAddr;
        currentAWdata = value;
      } else if (socket.equals(BADDR)) {
          currentBAddr = value;
          addressBPipelineSlots[delay_slots]= value;
      } else if (socket.equals(BWDATA)) {
          addressBPipelineSlots[delay_slots]= currentBAddr;
          currentBWdata = value;
      }  else {
        super.doSocketWrite(socket, value);
      }
    }

    @Override
    public void doClock() throws IMachine_Sim.SimulationException{
      // Reads happen before the writes below, as in the C model, so a read of an address being
      // written this cycle sees the old value.
      // A null slot means no address was issued that cycle, so the previous read data is held.
      if (addressAPipelineSlots[0] != null) 
          currentAData = _contentsGet(addressAPipelineSlots[0]);

      if (addressBPipelineSlots[0] != null) 
          currentBData = _contentsGet(addressBPipelineSlots[0]);
      
      // The write goes to the port's most recent address, which persists across cycles and is ZERO
      // after reset. With DELAY_SLOTS 0, writing 3 then 7 to the A port reads the old contents of
      // 3 on this clock and only then stores 7.
      if (currentAWdata != null) {
        _contentsPut(currentAAddr, currentAWdata);
        currentAWdata = null;
      }
      
      if (currentBWdata != null) {
          _contentsPut(currentBAddr, currentBWdata);
          currentBWdata = null;
        }
      
        // Each slot takes the value from the slot above it, and the last slot is then emptied so
        // an address is read only once unless it is written again.
        for (int i=1;i<addressAPipelineSlots.length;i++) {
          addressAPipelineSlots[i-1]=addressAPipelineSlots[i];
        }
        for (int i=1;i<addressBPipelineSlots.length;i++) {
            addressBPipelineSlots[i-1]=addressBPipelineSlots[i];
        }
        addressAPipelineSlots[delay_slots]= null;
        addressBPipelineSlots[delay_slots]= null;
    }

    public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
      if (socket.equals(BDATA)) {
        // ZERO is returned when the last completed read found an address that was never written.
        return currentBData == null ? ZERO:currentBData;
      } else if (socket.equals(ADATA)) {
          return currentAData == null ? ZERO:currentAData;
        } else {
        return super.doSocketRead(socket);
      }
    }

    @Override
    public void doReset() {
      // DELAY_SLOTS is sampled only here, so a changed parameter takes effect on the next reset,
      // which also empties the memory and zeroes both ports' addresses and read data.
      delay_slots = DMemFUInstance.this.getParameterIntValue(DMemFUInstance.DELAY_SLOTS) ;
      addressAPipelineSlots = new Object[1 + delay_slots];
      addressBPipelineSlots = new Object[1 + delay_slots];
      _contents.clear();
      currentAData = ZERO;
      currentAAddr = ZERO;
      currentAWdata = null;
      currentBData = ZERO;
      currentBAddr = ZERO;
      currentBWdata = null;
    }

    @Override
    public void simStart() {
      doReset();
    }
  }

  protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

    public FU_VHDL(IFUInstance fu) {
      super(fu);
    }

    protected String getVHDLComponentName() {
      return "TTA_X_dmem";
    }

    /**
     * The blank hex file is shipped alongside the VHDL so that the default INIT_FILE value names
     * an existing resource.
     */
    public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_dmem.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex"};
    }
  }
}
