package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * A Instance to instantiate a Altera ALT_FIFO
 * 
 * Socket description
 * 
 * data in		n-bit data (unsigned) value to be written into fifo
 * data out		n-bit data (unsigned) value being read from fifo
 * readnext		when triggered signals intention to read from fifo
 * writenext	when triggered signals intention to write to fifo. data 'in' also available
 * dataavail	triggered output if data available (1 bit)
 * spaceavail	triggered output if space available (1 bit)
 * 
 *
 */

public class AltFifoInstance extends ParameterisedFUInstance {
	
	/**
	 * Constructor for this Instance
	 */
	public AltFifoInstance() {
		//set docs
		setFunctionalDescription("A fifo for use between threads. Width must be >1");
			
		//set type
		setTypeName(ALT_FIFO);
		
		//construct the socket:
		//data in
		ISocketInstance socket_wdata = new DefaultInputSocketInstance();
		socket_wdata.setName(WDATA);
		addSocket(socket_wdata);
		
		//data out
		ISocketInstance socket_rdata = new DefaultOutputSocketInstance();
		socket_rdata.setName(RDATA);
		addSocket(socket_rdata);
		
		{
			//read next
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(READNEXT);
			// The readnext and writenext triggers and the two status outputs are one bit each;
			// their width is fixed and is not tied to WIDTH.
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//write next
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(WRITENEXT);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//data avail
			ISocketInstance socket = new TriggeredOutputSocketInstance();
			socket.setName(DATAAVAIL);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//space avail
			ISocketInstance socket = new TriggeredOutputSocketInstance();
			socket.setName(SPACEAVAIL);
			socket.setWidth(1);
			addSocket(socket);					
		}
		
		//parameterised values
		//WIDTH
		IParameterisation gcWidth = new DefaultParameterisation(
				0,//generic
				new String[]{WIDTH},//generic name
				new String[]{WIDTH},//items with same are aliased and should have same type - not valid for this use.
				new java.lang.Long(16),//default value
				new ISocketInstance[]{socket_rdata, socket_wdata}//associated socket all same kind
				);

		//DEPTH
		IParameterisation gcDepth = new DefaultParameterisation(
				0,//generic
				new String[]{DEPTH},//generic name
				new String[]{DEPTH},//items with same are aliased and should have same type - not valid for this use.
				new java.lang.Long(16),//default value
				new ISocketInstance[]{}//associated socket all same kind
				);

		//ADDRESS_WIDTH
		IParameterisation gcAddressWidth = new DefaultParameterisation(
				0,//generic
				new String[]{ADDRESS_WIDTH},//generic name
				new String[]{ADDRESS_WIDTH},//items with same are aliased and should have same type - not valid for this use.
				new java.lang.Long(4),//default value
				new ISocketInstance[]{}//associated socket all same kind
				);
		
		//all parameterisation must be registered
		setParameterisation(new IParameterisation[]{gcWidth, gcDepth, gcAddressWidth});

	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

        /**
         * Related RTL port name
         */
        public String getSignalNameForEnable(ISocketInstance s) {
            String enable = ENA_READ;
            
            //write side sockets use the write enable
            if (
            	(s.getName().equals(WDATA)) ||
            	(s.getName().equals(WRITENEXT)) ||
            	(s.getName().equals(SPACEAVAIL))
            	) {
            	enable = ENA_WRITE;
            }
            return enable;
        }

        /**
         * readnext stalls on the read stall, writenext on the write stall,
         * other sockets never stall
         */
        public String[] getSignalNamesForStall(ISocketInstance socketInstance) {
            String[] signals;
            
            if (socketInstance.getName().equals(READNEXT)) {
                signals = new String[] {STALL_READ};
            } else if (socketInstance.getName().equals(WRITENEXT)) {
                signals = new String[] {STALL_WRITE};
            } else {
                // An empty array, not null, so callers can loop over it without a check.
                signals = new String[0];
            }
            
            return signals;
        }
		
		@Override
		protected String getVHDLComponentName() {
			return "ALT_FIFO";
		}

		@Override
		public String[] getResources() {
			return new String[] { 
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_FIFO.vhd" };
		}
	}
	
	public Object newAdapter(Class<?> arg0, Object arg1) {
		if (arg0.isAssignableFrom(AltFifoInstance.FU_VHDL.class)) {
			return new AltFifoInstance.FU_VHDL(this);
		} else
			return super.newAdapter(arg0, arg1);
	}


	
	/**
	 * The ALT_FIFO type
	 */
	public static final String ALT_FIFO = "alt_fifo";	

	//socket names
	public static final String RDATA = "rdata";
	public static final String WDATA = "wdata";
	
	public static final String READNEXT = "readnext";
	public static final String WRITENEXT = "writenext";
	
	public static final String DATAAVAIL = "dataavail";
	public static final String SPACEAVAIL = "spaceavail";
	
	//RTL port names 
	public static final String ENA_READ = "ena_read";
	public static final String ENA_WRITE = "ena_write";

	public static final String STALL_READ = "stall_read";
	public static final String STALL_WRITE = "stall_write";	
	
	//generics
	public static final String WIDTH = "WIDTH";
	public static final String ADDRESS_WIDTH = "ADDRESS_WIDTH";
	public static final String DEPTH = "DEPTH";
}
