/*
 * Models a single-port memory unit with an addr input, a wdata input and an rdata output, and
 * describes it for three back ends. The constructor sets five parameters: WIDTH, ADDRESS_WIDTH,
 * DELAY_SLOTS, DEPTH and INIT_FILE. The Java SimModel and the generated C code both pass each
 * address through a pipeline of DELAY_SLOTS+1 slots and read memory at slot 0 before committing
 * any write. The read data therefore appears DELAY_SLOTS+1 clocks after the address was written.
 * The VHDL adapter names the component and its resource files.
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

public class SMemFUInstance extends ParameterisedFUInstance {
	public static final String SMEM 			= "mem";
	public static final String ADDR 			= "addr";
	public static final String WDATA			= "wdata";
	public static final String RDATA 			= "rdata";
	public static final String WIDTH			= "WIDTH";
	public static final String DEPTH			= "DEPTH";
	public static final String ADDRESS_WIDTH	= "ADDRESS_WIDTH";
	public static final String DELAY_SLOTS		= "DELAY_SLOTS";
	public static final String INIT_FILE		= "INIT_FILE";
	public static final String UNUSED			= "\"UNUSED\"";
	public static final String BLANK			= "\"TTA_X_blank_mem.hex\"";
	
	public static final Long ZERO = new Long(0);
	
	protected int getDataWidth() {
		return getParameterIntValue(WIDTH);
	}
	
	protected int getAddressWidth() {
		return getParameterIntValue(ADDRESS_WIDTH);
	}
	
	// a DEPTH of -1 means the full address range: 2^ADDRESS_WIDTH words
	@Override
	public Object getParameterValue(String name) {
    Object value = super.getParameterValue(name);
    if (DEPTH.equals(name)) {
    	// With ADDRESS_WIDTH 10 the loop runs nine times after starting at 2, giving 1024 words;
    	// any DEPTH other than -1 is returned as stored.
    	Number valLong = (Number)value;
      if (-1==valLong.intValue()) {
      	int bits = getParameterIntValue(ADDRESS_WIDTH);
      	int words = 2;
      	for (int abits=1;abits<bits;abits++) 
      		words *= 2;
      	return new Long(words);
      }
    }
		return value;
	}
	
	/**
	 * Default constructor
	 */
	public SMemFUInstance() {
		setFunctionalDescription("Single (1 read/write port) memory");
		setTypeName(SMEM);
		
		
		ISocketInstance addr = new TriggeredInputSocketInstance();
		addr.setName(ADDR);
		addSocket(addr);

		ISocketInstance data = new DefaultOutputSocketInstance();
		data.setName(RDATA);
		addSocket(data);
		
		ISocketInstance wData = new TriggeredInputSocketInstance();
		wData.setName(WDATA);
		addSocket(wData);
		

		
		// WIDTH sizes both data sockets and ADDRESS_WIDTH sizes addr, while DELAY_SLOTS, DEPTH and
		// INIT_FILE size no socket.
		IParameterisation paramWidth = new DefaultParameterisation(0, new String[]{WIDTH}, new String[]{WIDTH}, new Long(16), new ISocketInstance[]{data, wData});
		IParameterisation paramAddr = new DefaultParameterisation(1, new String[]{ADDRESS_WIDTH}, new String[]{ADDRESS_WIDTH}, new Long(16), new ISocketInstance[]{addr});
		IParameterisation paramDelay = new DefaultParameterisation(2, new String[]{DELAY_SLOTS}, new String[]{DELAY_SLOTS}, new Long(0), new ISocketInstance[]{});
		IParameterisation depthParam = new DefaultParameterisation(3, new String[]{DEPTH}, new String[]{DEPTH}, new Long(-1), new ISocketInstance[]{});
		
		IParameterisation paramInit = new DefaultParameterisation(4, new String[]{INIT_FILE}, new String[]{INIT_FILE}, BLANK, new ISocketInstance[]{});
		setParameterisation(new IParameterisation[]{paramWidth,paramAddr,paramDelay,depthParam,paramInit});
	}
	
	
	@Override
	public Object newAdapter(Class<?> c, Object inst) {
		if(c.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		}
		if(c.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		}
		if(c.isAssignableFrom(SimModel.class)) {
			return new SimModel();
		}
		return super.newAdapter(c, inst);
	}
	
	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance fu) { super(fu); }
		
		@Override
		public String getFUClockFunction(IFUInstance fu) {
			int delay_slots = SMemFUInstance.this.getParameterIntValue(DELAY_SLOTS);

		  StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
	    sb.append("void " + getClockFunName(fu) +"() {"+CR);

			sb.append("int delay_slots = "+delay_slots+";"+CR);
			sb.append("int i;"+CR);
			// The generated code shifts the pipe toward slot 0 before storing the current addr in
			// the last slot, so with DELAY_SLOTS 0 the read uses this clock's address, and with 2
			// an address latched at clock 1 reaches slot 0 at clock 3.
			sb.append("for (i=0;i<delay_slots;i++) "+fuName+"._Aaddress_pipe[i] = "+fuName+"._Aaddress_pipe[i+1];"+CR);
					
			sb.append(fuName+"._Aaddress_pipe[delay_slots].uval = "+fuName+"."+ADDR+".uval;"+CR);
					
			// The read comes before the write below, so reading and writing the same address in
			// one clock returns the old word.
			sb.append(fuName+"."+RDATA+".uval = "+fuName+"._data["+fuName+"._Aaddress_pipe[0].uval].uval;"+CR);
					
			// The write goes to the current addr, not the delayed one, and the enable is cleared
			// so each wdata write stores once.
			sb.append("if ("+fuName+"."+WDATA+"_en.uval) "+fuName+"._data["+fuName+"."+ADDR+".uval].uval = "+fuName+"."+WDATA+".uval;"+CR);
			sb.append(fuName+"."+WDATA+"_en.uval = 0;"+CR);
					 
			sb.append("};"+CR); 
			String clockFunction = sb.toString();
			return clockFunction;
    }

		@Override
		protected String getAdditionalFUStructure() {
			StringBuffer sb = new StringBuffer();
			int dataWidth = SMemFUInstance.this.getDataWidth();
			String dataStorage = getUTForWidth(dataWidth);
			int addressWidth = SMemFUInstance.this.getAddressWidth();
			int delay_slots = SMemFUInstance.this.getParameterIntValue(DELAY_SLOTS);

			String addressStorage = getUTForWidth(addressWidth);
			// The array covers the full 2^ADDRESS_WIDTH range, so ADDRESS_WIDTH 16 gives 65536
			// words, and the pipe gets DELAY_SLOTS+1 entries to match the clock function.
			int numMemWords = (int)Math.pow(2, addressWidth);
			
			sb.append("  "+dataStorage+" _data["+numMemWords+"];"+CR);
			sb.append("  "+addressStorage+" _Aaddress_pipe["+(delay_slots+1)+"];"+CR);
			
			String additionalMembers = sb.toString();
			return additionalMembers;
		}
		
		
	}
	
	private class SimModel extends NullFUInstance_Sim {

		/**
		 * Holds only addresses that have been written, keyed by Long, so simulation does not
		 * allocate the whole address range.
		 */
		private Hashtable<Object, Object> _contents = new Hashtable<Object, Object>();
		private int delay_slots;

		/**
		 * Integer 5, Long 5 and the string "5" all map to the key 5L, so a word is reached however
		 * its address arrives. Anything that does not parse as a long raises a
		 * SimulationException, and an unwritten address yields null.
		 */
		private Object _contentsGet(Object address) throws IMachine_Sim.SimulationException {
			Object found;
			if(address instanceof Long) {
				found =  _contents.get(address);
			} else if(address instanceof Number){
				Number addressAsNumber = (Number) address;
				Long addressAsLong = new Long(addressAsNumber.longValue());
				found =  _contents.get(addressAsLong);
			} else {
				try {
					Long addressAsLong = Long.valueOf(address.toString());
					found =  _contents.get(addressAsLong);
				} catch(NumberFormatException e) {
					String errorMessage = "memories can only be accessed with numeric addresses not :"+ address.getClass().getName();
					throw new IMachine_Sim.SimulationException(errorMessage);
				}
			}
			return found; 
		} 

		/**
		 * Uses the same key normalisation as _contentsGet, so reads and writes agree on keys.
		 */
		private Object _contentsPut(Object address , Object value ) throws IMachine_Sim.SimulationException {
			Object found;
			if(address instanceof Long) {
				found = _contents.put(address,value);
			} else if(address instanceof Number){
				Number addressAsNumber = (Number) address;
				Long addressAsLong = new Long(addressAsNumber.longValue());
				found = _contents.put(addressAsLong,value);
			} else {
				try {
					Long addressAsLong = Long.valueOf(address.toString());
					found = _contents.put(addressAsLong, value);
				} catch(NumberFormatException e) {
					String errorMessage = "memories can only be accessed with numeric addresses not :"+ address.getClass().getName();
					throw new IMachine_Sim.SimulationException(errorMessage);
				}
			}
			return found; 
		} 
		Object currentData;
		Object currentAddr;
		Object currentWdata;
		
	  /**
	   * Slot delay_slots receives new addresses and slot 0 is the one read. The array is allocated
	   * in doReset, so doReset or simStart must run before any socket write or clock.
	   */
	  public Object[] addressPipelineSlots;
		
		
		@Override
		public void doSocketWrite(String socket, Object value) 
			throws IMachine_Sim.SimulationException  
		{
			if(socket.equals(ADDR)) {
				currentAddr = value;
				addressPipelineSlots[delay_slots]= currentAddr;
			} else if(socket.equals(WDATA)) {
				// a write also queues the current address for read-back
				addressPipelineSlots[delay_slots]= currentAddr;
				currentWdata = value;
			} else {
				super.doSocketWrite(socket, value);
			}
		}
		
		@Override
		public void doClock() 
			throws IMachine_Sim.SimulationException 
		{
			// If no address reached slot 0 this clock, currentData keeps its last value, so rdata
			// holds steady between reads.
			if(addressPipelineSlots[0] != null) {
			  currentData = _contentsGet(addressPipelineSlots[0]);
			}
			
			// The write is committed after the read, as in the C model, so a read whose address
			// reaches slot 0 on the same clock sees the old data.
			if(currentWdata != null) {
				_contentsPut(currentAddr, currentWdata);
				currentWdata = null;
			}
      
			// Shifting toward slot 0 and then emptying the entry slot means each address is read
			// exactly once, delay_slots+1 clocks after it was written.
			for(int i=1; i<addressPipelineSlots.length;i++) {
			  addressPipelineSlots[i-1] = addressPipelineSlots[i];
			}
			
			addressPipelineSlots[delay_slots] = null;
			
		}
		
		@Override
		public Object doSocketRead(String socket) 
			throws IMachine_Sim.SimulationException 
		{
			if(socket.equals(RDATA)) {
				// A memory never read and a read of an unwritten address both show as ZERO.
				return (currentData == null) ? ZERO : currentData;
			} else {
				return super.doSocketRead(socket);
			}
		}
		
		@Override
		public void doReset() {
			// DELAY_SLOTS is read again on each reset, so a changed parameter takes effect at the
			// next reset.
			delay_slots = SMemFUInstance.this.getParameterIntValue(DELAY_SLOTS);
		  addressPipelineSlots=new Object[1+delay_slots];
			_contents.clear();
			currentData = ZERO;
			currentAddr = ZERO;
			currentWdata = null;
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
		
		@Override
		protected String getVHDLComponentName() {
			return "TTA_X_smem";
		}
		
		@Override
		public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_smem.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex"
      };
		}
	}
}
