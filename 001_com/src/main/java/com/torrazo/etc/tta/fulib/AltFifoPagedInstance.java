/*
 * Describes a paged FIFO functional unit with two symmetrical sides, a and b, and adapts it to
 * VHDL generation. The constructor builds each socket name by joining a side prefix to a shared
 * suffix. Each side gets addr, rdata and wdata, 1-bit wdataen, takeb, takenb and returnnb
 * triggers, a 2-bit pagesel trigger and a 1-bit page_to_take output; nine generics with defaults
 * are then registered. newAdapter hands out the inner FU_VHDL, whose enable and stall mappings use
 * those prefixes to tell which side a socket belongs to.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

public class AltFifoPagedInstance extends ParameterisedFUInstance {

	/**
	 * The sockets have to exist before the parameterisations, because WIDTH and ADDRESS_WIDTH are
	 * given references to them. WIDTH (default 16) sizes both sides' rdata and wdata,
	 * ADDRESS_WIDTH (default 8) sizes both addr sockets, and the other seven generics size no
	 * socket. PAGES defaults to 4 and LOG2_PAGES to 2, which agree, but they are separate
	 * parameters, so changing one leaves the other as it was.
	 */
	public AltFifoPagedInstance() {
		
		//set docs
		setFunctionalDescription("A fifo for use between threads. Width must be >1");
				
		//set type
		setTypeName(ALT_FIFO_PAGED);
		
		//construct the socket:
		//a_addr
		ISocketInstance socket_a_addr = new DefaultInputSocketInstance();
		// Names join the side prefix and a suffix, e.g. "a_" + "addr" gives "a_addr"; the FU_VHDL
		// mappings below match on these exact strings.
		socket_a_addr.setName(A + ADDR);
		addSocket(socket_a_addr);
		
		//a_rdata
		ISocketInstance socket_a_rdata = new DefaultOutputSocketInstance();
		socket_a_rdata.setName(A + RDATA);
		addSocket(socket_a_rdata);
		
		//a writes
		//a_wdata
		ISocketInstance socket_a_wdata = new DefaultInputSocketInstance();
		socket_a_wdata.setName(A + WDATA);
		addSocket(socket_a_wdata);
		{
			//a_wdataen
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(A + WDATAEN);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//a_takeb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(A + TAKEB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//a_takenb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(A + TAKENB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//a_returnnb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(A + RETURNNB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//a_pagesel
			ISocketInstance socket = new TriggeredInputSocketInstance();
			// pagesel is the only 2-bit socket; the other control sockets are fixed at 1 bit,
			// while data and address sockets take their widths from the generics.
			socket.setName(A + PAGESEL);
			socket.setWidth(2);
			addSocket(socket);					
		}
		{
			//a_page_to_take
			ISocketInstance socket = new DefaultOutputSocketInstance();
			// page_to_take is a plain output, not a triggered one, unlike the side's control
			// inputs.
			socket.setName(A + PAGE_TO_TAKE);
			socket.setWidth(1);
			addSocket(socket);					
		}
		
		//b_addr
		ISocketInstance socket_b_addr = new DefaultInputSocketInstance();
		// The b side repeats the a side socket for socket with only the prefix changed;
		// getSignalNameForEnable relies on that prefix to route these sockets to b_ena.
		socket_b_addr.setName(B + ADDR);
		addSocket(socket_b_addr);
		
		//b_rdata
		ISocketInstance socket_b_rdata = new DefaultOutputSocketInstance();
		socket_b_rdata.setName(B + RDATA);
		addSocket(socket_b_rdata);
		
		//b writes
		//b_wdata
		ISocketInstance socket_b_wdata = new DefaultInputSocketInstance();
		socket_b_wdata.setName(B + WDATA);
		addSocket(socket_b_wdata);
		{
			//b_wdataen
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(B + WDATAEN);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//b_takeb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(B + TAKEB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//b_takenb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(B + TAKENB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//b_returnnb
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(B + RETURNNB);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//b_pagesel
			ISocketInstance socket = new TriggeredInputSocketInstance();
			socket.setName(B + PAGESEL);
			socket.setWidth(2);
			addSocket(socket);					
		}
		{
			//b_page_to_take
			ISocketInstance socket = new DefaultOutputSocketInstance();
			socket.setName(B + PAGE_TO_TAKE);
			socket.setWidth(1);
			addSocket(socket);					
		}
		//parameterised values
		//WIDTH
		IParameterisation gcWidth = new DefaultParameterisation(
				0,
				new String[]{WIDTH},
				new String[]{WIDTH},
				new Long(16),
				new ISocketInstance[]{socket_a_rdata, socket_a_wdata, socket_b_rdata, socket_b_wdata}
				);
		//ADDRESS_WIDTH
		IParameterisation gcAddressWidth = new DefaultParameterisation(
				0,
				new String[]{ADDRESS_WIDTH},
				new String[]{ADDRESS_WIDTH},
				new Long(8),
				new ISocketInstance[]{socket_a_addr, socket_b_addr}
				);			
		//PAGES
		IParameterisation gcPages = new DefaultParameterisation(
				0,
				new String[]{PAGES},
				new String[]{PAGES},
				new Long(4),
				new ISocketInstance[]{}
				);			
		//LOG2_PAGES
		IParameterisation gcLog2Pages = new DefaultParameterisation(
				0,
				new String[]{LOG2_PAGES},
				new String[]{LOG2_PAGES},
				new Long(2),
				new ISocketInstance[]{}
				);			
		//FULL_BIDIR
		IParameterisation gcFullBidir = new DefaultParameterisation(
				0,
				new String[]{FULL_BIDIR},
				new String[]{FULL_BIDIR},
				new Long(1),
				new ISocketInstance[]{}
				);			
		//SOURCE_ACTIVE_PAGES
		IParameterisation gcSourceActivePages = new DefaultParameterisation(
				0,
				new String[]{SOURCE_ACTIVE_PAGES},
				new String[]{SOURCE_ACTIVE_PAGES},
				new Long(1),
				new ISocketInstance[]{}
				);			
		//SINK_ACTIVE_PAGES
		IParameterisation gcSinkActivePages = new DefaultParameterisation(
				0,
				new String[]{SINK_ACTIVE_PAGES},
				new String[]{SINK_ACTIVE_PAGES},
				new Long(1),
				new ISocketInstance[]{}
				);			
		//PAGE_SIZE
		IParameterisation gcPageSize = new DefaultParameterisation(
				0,
				new String[]{PAGE_SIZE},
				new String[]{PAGE_SIZE},
				new Long(8),
				new ISocketInstance[]{}
				);			
		//FULL_AT_START
		IParameterisation gcFullAtStart = new DefaultParameterisation(
				0,
				new String[]{FULL_AT_START},
				new String[]{FULL_AT_START},
				new Long(0),
				new ISocketInstance[]{}
				);
		//all parameterisation must be registered
		setParameterisation(new IParameterisation[]{gcWidth, gcAddressWidth, gcPages, gcLog2Pages, gcFullBidir,
				gcFullAtStart, gcSourceActivePages, gcSinkActivePages, gcPageSize});
	}
	
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

        /**
         * Related RTL port name
         */
        public String getSignalNameForEnable(ISocketInstance s) {
            
        	// Every socket name starts with "a_" or "b_", so this default covers the whole a side;
        	// e.g. "a_pagesel" keeps "a_ena" while "b_pagesel" passes the startsWith test and gets
        	// "b_ena". The literal equals A + ENA.
        	String enable = "a_ena";
            
            //b side sockets use the b enable
            if (
            	(s.getName().startsWith(B))
            	) {
            	enable = "b_ena";
            }
            return enable;
        }

        /**
         * The take sockets stall on their side's stall signal,
         * other sockets never stall
         */
        public String[] getSignalNamesForStall(ISocketInstance socketInstance) {
            String[] signals;
            
            // Only the two takeb triggers can stall; takenb, returnnb and all other sockets get an
            // empty array. The literals equal A + STALL and B + STALL.
            if (socketInstance.getName().equals(A + TAKEB)) {
                signals = new String[] {"a_stall"};
            } else if (socketInstance.getName().equals(B + TAKEB)) {
                signals = new String[] {"b_stall"};
            } else {
                signals = new String[0];
            }
            
            return signals;
        }
		
		@Override
		protected String getVHDLComponentName() {
			return "ALT_FIFO_PAGED";
		}

		@Override
		public String[] getResources() {
			// The shared ALT_CUSP_PACKAGE file is listed ahead of the component's own VHDL source.
			return new String[] { 
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_FIFO_PAGED.vhd" };
		}
	}
	
	/**
	 * Returns the VHDL adapter when the requested class is FU_VHDL or one of its supertypes, since
	 * isAssignableFrom tests in that direction; any other request, together with arg1, goes to the
	 * parent's newAdapter.
	 */
	public Object newAdapter(Class<?> arg0, Object arg1) {
		if (arg0.isAssignableFrom(AltFifoPagedInstance.FU_VHDL.class)) {
			return new AltFifoPagedInstance.FU_VHDL(this);
		} else
			return super.newAdapter(arg0, arg1);
	}

	
	/**
	 * The ALT_FIFO_PAGED type
	 */
	public static final String ALT_FIFO_PAGED = "alt_fifo_paged";
	
	//op names
	public static final String ENA = "ena";
	
	//socket names
	public static final String ADDR = "addr";
	
	/**
	 * Socket suffixes; a full socket name is always one of these prefixed with A or B, so none of
	 * them names a socket alone.
	 */
	public static final String RDATA = "rdata";
	public static final String WDATA = "wdata";
	public static final String WDATAEN = "wdataen";

	public static final String TAKEB = "takeb";
	public static final String TAKENB = "takenb";
	public static final String RETURNNB = "returnnb";

	public static final String PAGESEL = "pagesel";
	public static final String PAGE_TO_TAKE = "page_to_take";
	
	/**
	 * STALL and ENA are the suffixes behind the "a_stall"/"b_stall" and "a_ena"/"b_ena" literals
	 * in FU_VHDL.
	 */
	public static final String STALL = "stall";
	
	//RTL port names 
	public static final String A = "a_"; 
	/**
	 * The prefixes include the underscore, so B + ADDR is "b_addr", and the enable test matches
	 * any name starting with "b_".
	 */
	public static final String B = "b_"; 

	//generics
	public static final String WIDTH = "WIDTH";
	public static final String ADDRESS_WIDTH = "ADDRESS_WIDTH";
	
	/**
	 * These generics size no socket; their registered defaults are PAGES 4, LOG2_PAGES 2,
	 * PAGE_SIZE 8, FULL_BIDIR 1, SOURCE_ACTIVE_PAGES 1, SINK_ACTIVE_PAGES 1 and FULL_AT_START 0.
	 */
	public static final String PAGES = "PAGES";
	public static final String LOG2_PAGES = "LOG2_PAGES";
	public static final String PAGE_SIZE = "PAGE_SIZE";
	public static final String FULL_BIDIR = "FULL_BIDIR";
	public static final String SOURCE_ACTIVE_PAGES = "SOURCE_ACTIVE_PAGES";
	public static final String SINK_ACTIVE_PAGES = "SINK_ACTIVE_PAGES";
	public static final String FULL_AT_START = "FULL_AT_START";
	
}
