/*
 * Describes an Atlantic II source functional unit. The constructor registers its sockets and
 * thirteen parameters with their defaults. newAdapter hands out the nested FU_VHDL adapter when
 * the VHDL interface is requested, and that adapter turns the parameter values into a component
 * name, a list of VHDL resource files and exported ports. PAGE_SIZE chooses between a plain and a
 * paged component. END_PACKET_USED decides whether packet-boundary signals are exported next to
 * valid, data and ready.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAtlanticSourceInstance extends ParameterisedFUInstance
{
	/**
	 * VHDL view of this unit; every choice it makes is read from the unit's parameter values at
	 * the time it is called.
	 */
	protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);		
		}
		
		/**
		 * Paged mode holds only when PAGE_SIZE is greater than 1. With the default of 1 the plain
		 * source is used, while a PAGE_SIZE of 4, for example, selects the paged variant.
		 */
		private boolean _paged_mode() {
			boolean fifo_mode = 
				getParameterIntValue(AltAtlanticSourceInstance.PAGE_SIZE) > 1;
			
			return fifo_mode;
		}
		
		/**
		 * Uses the same _paged_mode test as getResources, so the component name always matches the
		 * VHDL file that is shipped with it.
		 */
		protected String getVHDLComponentName() {
			return (_paged_mode()    ? 
					"ALT_ATLANTIC_SOURCE_PAGED" : 
				    "ALT_ATLANTIC_SOURCE");
		}

		/**
		 * Both lists start with the shared CUSP package. The paged list also carries the blank
		 * memory hex file, whose quoted name is the default INIT_FILE value (BLANK).
		 */
		public String[] getResources() {
			if (_paged_mode())
				return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_ATLANTIC_SOURCE_PAGED.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_blank_mem.hex"
				};
			else
				return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_ATLANTIC_SOURCE.vhd"
				};
		}
		
		public AST instantiateComponent(IMachine_VHDL machine,
				AST file, AST entity, AST body, AST tb_body, 
				AST tb_comp_decl, AST tb_comp_inst)
		{
			// The base class builds the component instance first; the exports below add ports to
			// that instance and to the entity, body and testbench declaration passed in.
			AST ci = super.instantiateComponent(machine,
					file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
			
			// valid and data are outputs and ready is an input. valid and ready pass -1 as width,
			// while data takes the WIDTH parameter (default 16).
			String[] outputs = {ATL_VALID, ATL_DATA};
			int[] outWidths = {-1, getParameterIntValue("WIDTH")};
			String[] inputs = {ATL_READY};
			int[] inWidths = {-1};
			
			// The same name array is passed for both name arguments, and the unit's name plus an
			// underscore is given as prefix for every export in this method.
			exportComponentOutputsThin(ci, entity, body, tb_comp_decl, outputs, outputs, outWidths,
					getName() + "_");
			exportComponentInputsThin(ci, entity, body, tb_comp_decl, inputs, inputs, inWidths,
					getName() +"_");
			
			// Any nonzero END_PACKET_USED turns the packet signals on. The default 0 leaves them
			// out, so with default parameters only valid, data and ready are exported.
			boolean useEndPacket = 
				getParameterIntValue(END_PACKET_USED) != 0;
			
			if (useEndPacket)
			{
				// The output arrays are reused for the second export; both packet signals pass -1
				// as width, like valid.
				outputs = new String [] { ATL_STARTOFPACKET, ATL_ENDOFPACKET };
				outWidths = new int [] {-1, -1};
				
				exportComponentOutputsThin(ci, entity, body, tb_comp_decl, outputs, outputs, outWidths,
						getName() + "_");

			}
			
			return ci;
		}
		
		/**
		 * Returns the single stall signal whatever socket is asked about.
		 */
		public String[] getSignalNamesForStall(ISocketInstance socket) {
			return new String [] { AltAtlanticSourceInstance.VHDL_OUTPUT_STALL };
		}
	}
	
	// define names
	public static final String ALT_ATLANTIC_SOURCE = "alt_atlantic_source";
	
	// sockets
	public static final String SMEM = "mem";  // special name resolved in compilation
	public static final String ADDR = "addr"; // address input
	public static final String WDATA = "wdata"; // FIFO in
	public static final String RDATA = "rdata"; // FIFO out
	public static final String EOP = "eop"; // "manual" end of packet bit on writes
	
	// parameters set by the user
	public static final String WIDTH = "WIDTH"; 
	public static final String ADDRESS_WIDTH = "ADDRESS_WIDTH";
	public static final String MEM_WIDTH = "MEM_WIDTH";
	public static final String LATENCY = "LATENCY";
	public static final String READY_LATENCY = "READY_LATENCY";
	public static final String PAGES = "PAGES";
	public static final String LOG2_PAGES = "LOG2_PAGES";
	public static final String PAGE_SIZE = "PAGE_SIZE";
	public static final String FULL_AT_START = "FULL_AT_START";
	public static final String INIT_FILE = "INIT_FILE"; 
	public static final String READ_PORTS = "READ_PORTS";
	public static final String SYM_PER_BEAT = "SYM_PER_BEAT";
	public static final String END_PACKET_USED = "END_PACKET_USED";
	
	/**
	 * Both values keep their double quotes inside the Java string, so they can be written out as
	 * quoted string values.
	 */
	public static final String UNUSED = "\"UNUSED\"";
	public static final String BLANK = "\"ALT_blank_mem.hex\"";
	
	// bit sockets
	public static final String TAKEB = "takeb"; // set PCB to FIFO empty
	public static final String TAKENB = "takenb"; // set PCB to full
	public static final String RETURNNB = "returnnb"; // decrement PCB
	public static final String SETEOP = "seteop"; // clear PCB (set eop bit on write)
	
	public static final String PAGE_TO_TAKE = "page_to_take"; // physical page address tag for writes
	
	public static final String VHDL_OUTPUT_STALL = "stall";
	
	// ATL interface signals
	public static final String ATL_READY = "ready";
	public static final String ATL_VALID = "valid";
	public static final String ATL_STARTOFPACKET = "startofpacket";
	public static final String ATL_ENDOFPACKET = "endofpacket";
	public static final String ATL_DATA = "data";
	
	// component to host stall lines for ATL bus
	public static final String FIFO_WDATA = "fifo_data";
	public static final String FIFO_FULL = "fifo_full";
	public static final String FIFO_WRREQ = "fifo_wrreq";
	
	/**
	 * addr, rdata and wdata use thin vectors and get no fixed width here; the eop, control and
	 * page_to_take sockets are one bit wide. The triggered inputs are wdata and the four bit
	 * sockets takeb, takenb, returnnb and seteop.
	 */
	public AltAtlanticSourceInstance()
	{
		super();
		setFunctionalDescription("Atlantic II Source");
		setTypeName(ALT_ATLANTIC_SOURCE);
		
		ISocketInstance addr = new DefaultInputSocketInstance();
		addr.setName(ADDR);
		addr.setUseThinVector(true);
		addSocket(addr);
		
		ISocketInstance data = new DefaultOutputSocketInstance();
		data.setName(RDATA);
		data.setUseThinVector(true);
		addSocket(data);
		
		ISocketInstance wData = new TriggeredInputSocketInstance(); 
		wData.setName(WDATA);
		wData.setUseThinVector(true);
		addSocket(wData);
		
		ISocketInstance endPacket = new DefaultInputSocketInstance();
		endPacket.setName(EOP);
		endPacket.setWidth(1);
		addSocket(endPacket);

		ISocketInstance takeb = new TriggeredInputSocketInstance();
		takeb.setName(TAKEB);
		takeb.setWidth(1);
		addSocket(takeb);
		
		ISocketInstance takenb = new TriggeredInputSocketInstance();
		takenb.setName(TAKENB);
		takenb.setWidth(1);
		addSocket(takenb);

		ISocketInstance returnnb = new TriggeredInputSocketInstance();
		returnnb.setName(RETURNNB);
		returnnb.setWidth(1);
		addSocket(returnnb);
		
		ISocketInstance setEndPacket = new TriggeredInputSocketInstance();
		setEndPacket.setName(SETEOP);
		setEndPacket.setWidth(1);
		addSocket(setEndPacket);
		
		ISocketInstance pageToTake = new DefaultOutputSocketInstance();
		pageToTake.setName(PAGE_TO_TAKE);
		pageToTake.setWidth(1);
		addSocket(pageToTake);
		
		// WIDTH is listed with the rdata and wdata sockets, and ADDRESS_WIDTH with addr; every
		// other parameter lists no socket. SYM_PER_BEAT passes an empty second name array.
		IParameterisation paramWidth = new DefaultParameterisation(
				0, new String[] {WIDTH}, new String [] {WIDTH}, new Long(16),
				new ISocketInstance [] { data, wData });
		IParameterisation paramAddr = new DefaultParameterisation(
				1, new String[] {ADDRESS_WIDTH}, 
				new String [] {ADDRESS_WIDTH}, new Long(16),
				new ISocketInstance [] { addr });
		IParameterisation paramMem = new DefaultParameterisation(
				1, new String[] {MEM_WIDTH}, 
				new String [] {MEM_WIDTH}, new Long(9),
				new ISocketInstance [] {});
		IParameterisation paramPSize = new DefaultParameterisation(
				2, new String[] {PAGE_SIZE}, 
				new String [] {PAGE_SIZE}, new Long(1),
				new ISocketInstance [] {});
		IParameterisation paramLatency = new DefaultParameterisation(
				2, new String[] {LATENCY}, new String [] {LATENCY},
				new Long(2), new ISocketInstance [] {});
		IParameterisation paramReadyLatency = new DefaultParameterisation(
				2, new String[] {READY_LATENCY}, new String [] {READY_LATENCY},
				new Long(1), new ISocketInstance [] {});
		IParameterisation paramPages = new DefaultParameterisation(
				2, new String[] {PAGES}, 
				new String [] {PAGES}, new Long(2),
				new ISocketInstance [] {});
		IParameterisation paramLog2Pages = new DefaultParameterisation(
				2, new String[] {LOG2_PAGES}, 
				new String [] {LOG2_PAGES}, new Long(1), 
				new ISocketInstance [] {});
		IParameterisation paramFullAtStart = new DefaultParameterisation(
				2, new String[] {FULL_AT_START}, 
				new String [] {FULL_AT_START}, new Long(0), 
				new ISocketInstance [] {});
		IParameterisation paramInit = new DefaultParameterisation(
				3, new String[] {INIT_FILE}, new String [] {INIT_FILE},
				BLANK, new ISocketInstance [] {});
		IParameterisation paramRPorts = new DefaultParameterisation(
				3, new String[] {READ_PORTS}, new String [] {READ_PORTS},
				new Long(1), new ISocketInstance [] {});
		IParameterisation symPerBeat = new DefaultParameterisation(
				3, new String[] {SYM_PER_BEAT}, new String[] {},
				new Long(1), new ISocketInstance[] {});
		IParameterisation useEndPacket = new DefaultParameterisation(
				3, new String[] {END_PACKET_USED}, new String[] {END_PACKET_USED},
				new Long(0), new ISocketInstance [] {});
		
		// The array order differs from the creation order: MEM_WIDTH and PAGE_SIZE come after
		// READ_PORTS here.
		setParameterisation(new IParameterisation [] {
				paramWidth, 
				paramAddr,
				paramLatency,
				paramReadyLatency,
				paramPages,
				paramLog2Pages,
				paramFullAtStart,
				paramInit,
				paramRPorts,
				paramMem,
				paramPSize,
				symPerBeat,
				useEndPacket
		});
	}
	
	/**
	 * Matches only the exact IFUInstance_VHDL class; any other request goes to the base class. A
	 * new adapter is built on each call.
	 */
	public Object newAdapter(Class<?> c, Object inst)
	{
		if (c == IFUInstance_VHDL.class)
			return new FU_VHDL(this);
		else
			return super.newAdapter(c, inst);
	}
}
