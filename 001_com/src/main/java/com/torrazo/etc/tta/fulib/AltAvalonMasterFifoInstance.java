/*
 * Models an Avalon bus master unit fronted by FIFOs. The constructor registers triggered inputs
 * for address, write data and byte enable, a one-bit ready output, a triggered rdata output and
 * seven parameters. newAdapter returns a FU_VHDL adapter for the VHDL interface. That adapter
 * names the component and lists its VHDL files. After the base class instantiates the component,
 * it exports the Avalon bus ports, sized from the address, data and byte-enable width parameters.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAvalonMasterFifoInstance extends ParameterisedFUInstance {
	protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		protected String getVHDLComponentName() {
			return "ALT_AVALON_MASTER_FIFO";
		}

		public String[] getResources() {
			return new String [] {
				"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
				"com.torrazo.etc.tta.fulib.vhd/ALT_AVALON_MASTER_FIFO.vhd"
			};
		}
		
		public AST instantiateComponent(IMachine_VHDL machine, AST file, 
			AST entity, AST body, AST tb_body, AST tb_comp_decl, AST tb_comp_inst)
		{
			AST ci = super.instantiateComponent(machine, file, entity, body, 
					tb_body, tb_comp_decl, tb_comp_inst);
			
			// Must run after the base instantiation, because the exports attach ports to the
			// component instance ci that the base class returns.
			_addPortsToVHDL(entity, ci, body, tb_comp_decl);

			return ci;
		}

		private void _addPortsToVHDL(AST entity, AST ci, AST body, 
				AST tb_comp_decl)
		{
			// All three widths are read from the parameters on each instantiation, so later
			// parameter changes take effect at the next call.
			String prefix = getName() + "_";
			int addrWidth = getAddressWidth();
			int dataWidth = getDataWidth();
			// Bus inputs: readdata takes dataWidth, while clock, reset, waitrequest and
			// readdatavalid pass 0 as width. This overload takes one name array, unlike the
			// two-array calls in the Atlantic source.
			int beWidth = getBEWidth();
			
			// inputs to component from Avalon bus
			exportComponentInputsThin(ci, entity, body, tb_comp_decl, 
					new String [] {
						AV_READDATA,
						AV_CLOCK,
						AV_RESET,
						AV_WAITREQUEST,
						AV_READDATAVALID
					}, new int [] { dataWidth, 0, 0, 0, 0 }, prefix);
			
			// Outputs: address takes addrWidth, writedata takes dataWidth, and write and read pass
			// 0. byteenable follows only when BYTEENABLE_WIDTH is greater than 1: the default 2
			// exports it, and a width of 1 leaves it out.
			exportComponentOutputsThin(ci, entity, body, tb_comp_decl,
					new String [] {
						AV_ADDRESS,
						AV_WRITEDATA,
						AV_WRITE,
						AV_READ					
					}, new int [] { addrWidth, dataWidth, 0, 0 }, prefix);

			// byteenable might not be used at all
			if (beWidth > 1)
				exportComponentOutputsThin(ci, entity, body, tb_comp_decl,
						new String [] { AV_BYTEENABE },
						new int [] { beWidth }, prefix);
		}

		/**
		 * Returns the single stall signal for every socket.
		 */
		public String[] getSignalNamesForStall(ISocketInstance socket) {
			return new String [] { STALL };
		}
		
	}
	
	// definitions for block
	public static final String ALT_AVALON_MASTER_FIFO = "alt_avalon_master_fifo";
	public static final String WDATA = "wdata";
	public static final String BYTEENABLE = "byteenable";
	public static final String ADDR = "addr";
	public static final String RDATA = "rdata";
	public static final String STALL = "stall";
	public static final String READY = "ready";
	/**
	 * Defaults to 0 in the constructor; it lists no socket and is not read by the VHDL adapter
	 * here.
	 */
	public static final String REGISTER_AV_INCOMING_SIGNALS = 
		"REGISTER_AV_INCOMING_SIGNALS";
	/**
	 * The Java constant is named ADDRESS_WIDTH, but the parameter string it holds is "ADDR_WIDTH".
	 */
	public static final String ADDRESS_WIDTH = "ADDR_WIDTH";
	public static final String DATA_WIDTH = "DATA_WIDTH";
	public static final String BYTEENABLE_WIDTH = "BYTEENABLE_WIDTH";
	/**
	 * These three are private and appear only in the constructor's parameter list, each with a
	 * default of 1.
	 */
	private static final String BYTEENABLE_USED = "BYTEENABLE_USED";
	private static final String WRITE_USED = "WRITE_USED";
	private static final String READ_USED = "READ_USED";
	
	// Avalon interface signals
	public static final String AV_ADDRESS = "av_address";
	public static final String AV_WRITEDATA = "av_writedata";
	public static final String AV_READDATA = "av_readdata";
	/**
	 * The constant name is spelt AV_BYTEENABE, but its value is "av_byteenable".
	 */
	public static final String AV_BYTEENABE = "av_byteenable";
	public static final String AV_CLOCK = "av_clock";
	public static final String AV_WRITE = "av_write";
	public static final String AV_READ = "av_read";
	public static final String AV_WAITREQUEST = "av_waitrequest";
	public static final String AV_READDATAVALID = "av_readdatavalid";
	public static final String AV_RESET = "av_reset";

	/**
	 * The base constructor is called implicitly. addr, wdata, byteenable and rdata get no fixed
	 * width here, while ready is set to one bit.
	 */
	public AltAvalonMasterFifoInstance() {
		setTypeName(ALT_AVALON_MASTER_FIFO);
		setFunctionalDescription("FiFo Avalon master. Has 16 element " +
				"outgoing (address, writedata) and 16 element incoming " +
				"(readdata) dual clock fifos. Moving to addr without wdata " + 
				"starts an asynchronous read transaction. Moving from rdata " + 
				"waits for, then consumes, the result of a prior read " + 
				"transaction.Addresses are byte addresses. This component is " + 
				"FOR PROTOTYPE USE ONLY - the fifo's assume worst case " +
				"conditions of two unsynchronised clocks and so introduce a " + 
				"lot of LE's and a lot of latency on reads (18 cycles). " +
				"Production code should derive Avalon clock from component " + 
				"clock and build fifo's as appropriate.");
		
		ISocketInstance addr = new TriggeredInputSocketInstance();
		addr.setName(ADDR);
		addSocket(addr);

		ISocketInstance wdata = new TriggeredInputSocketInstance();
		wdata.setName(WDATA);
		addSocket(wdata);
		
		ISocketInstance byteEnable = new TriggeredInputSocketInstance();
		byteEnable.setName(BYTEENABLE);
		addSocket(byteEnable);
		
		ISocketInstance ready = new DefaultOutputSocketInstance();
		ready.setWidth(1);
		ready.setName(READY);
		addSocket(ready);
		
		ISocketInstance rdata = new TriggeredOutputSocketInstance();
		rdata.setName(RDATA);
		addSocket(rdata);
		
		// ADDR_WIDTH (default 16) is listed with addr, DATA_WIDTH (16) with rdata and wdata, and
		// BYTEENABLE_WIDTH (2) with byteenable. The remaining four parameters list no socket.
		IParameterisation paramAWidth = new DefaultParameterisation(
				0, new String [] { ADDRESS_WIDTH }, 
		   new String [] { ADDRESS_WIDTH }, new Long(16), 
		   new ISocketInstance [] { addr });
		
		IParameterisation paramDWidth = new DefaultParameterisation(
				1, new String [] { DATA_WIDTH }, 
		   new String [] { DATA_WIDTH }, new Long(16), 
		   new ISocketInstance [] { rdata, wdata });
		
		IParameterisation paramBEWidth = new DefaultParameterisation(
				2, new String [] { BYTEENABLE_WIDTH }, 
        new String [] { BYTEENABLE_WIDTH }, new Long(2),
        new ISocketInstance [] { byteEnable });
		
		IParameterisation paramReg = new DefaultParameterisation(
				2, new String [] { REGISTER_AV_INCOMING_SIGNALS },
		   new String [] { REGISTER_AV_INCOMING_SIGNALS },
		   new Long(0), new ISocketInstance [] { });
		
		IParameterisation byteenableUsed = new DefaultParameterisation(
				2, new String [] { BYTEENABLE_USED }, 
		   new String [] { BYTEENABLE_USED }, new Long(1), 
		   new ISocketInstance [] {});
		
		IParameterisation writeUsed = new DefaultParameterisation(
				2, new String [] { WRITE_USED }, new String [] { WRITE_USED },
		   new Long(1), new ISocketInstance [] {});
		
		IParameterisation readUsed = new DefaultParameterisation(
				2, new String [] { READ_USED }, new String [] { READ_USED },
		   new Long(1), new ISocketInstance [] {});
		
		setParameterisation(new IParameterisation [] {
				paramAWidth,
				paramDWidth,
				paramBEWidth,
				paramReg,
				byteenableUsed,
				writeUsed,
				readUsed
		});
	}

	/**
	 * Returns the current ADDR_WIDTH parameter value.
	 */
	private int getAddressWidth()
	{
		return getParameterIntValue(ADDRESS_WIDTH);
	}

	/**
	 * Returns the current DATA_WIDTH parameter value.
	 */
	private int getDataWidth()
	{
		return getParameterIntValue(DATA_WIDTH);
	}
	
	/**
	 * Returns the current BYTEENABLE_WIDTH parameter value, which _addPortsToVHDL compares against
	 * 1.
	 */
	private int getBEWidth()
	{
		return getParameterIntValue(BYTEENABLE_WIDTH);
	}

	/**
	 * Matches only the exact IFUInstance_VHDL class and builds a new adapter on each call; other
	 * classes go to the base class.
	 */
	public Object newAdapter(Class<?> c, Object inst) {
		if (c == IFUInstance_VHDL.class)
			return new FU_VHDL(this);
		else
			return super.newAdapter(c, inst);
	}
}
