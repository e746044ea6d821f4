/*
 * Defines a memory functional unit with three ports, A, B and C. Each port gets an address input,
 * a read-data output and a triggered enable, and only A and B also get a write-data input. The
 * constructor registers these eleven sockets, then nine parameters with defaults such as a 16-bit
 * data width, an 8-bit address width and a depth of 256. Some parameters are tied to the sockets
 * listed with them. newAdapter hands out the nested FU_VHDL adapter, which names the hardware
 * component and lists the VHDL and hex files to bundle.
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

public class AltMemInstance extends ParameterisedFUInstance {

	/**
	 * Type name set by the constructor; the VHDL adapter returns a separate upper-case component
	 * name, so the two are kept independently.
	 */
	public final static String ALT_MEM = "alt_mem";

	public final static String AADDR = "Aaddr";
	public final static String ADATA = "Ardata";
	public final static String AWDATA = "Awdata";
	public final static String BADDR = "Baddr";
	public final static String BDATA = "Brdata";
	public final static String BWDATA = "Bwdata";
	public final static String CADDR = "Caddr";
	public final static String CDATA = "Crdata";
	
	public final static String AENABLE = "Aenable";
	public final static String BENABLE = "Benable";
	public final static String CENABLE = "Cenable";
	
	public final static String INIT_FILE = "INIT_FILE";
	public final static String DATA_WIDTH = "DATA_WIDTH";
	public final static String ADDRESS_WIDTH = "ADDRESS_WIDTH";
	public final static String DEPTH = "DEPTH";
	public final static String LATENCY = "LATENCY";
	public final static String READ_PORTS = "READ_PORTS";
	public final static String WRITE_PORTS = "WRITE_PORTS";
	public final static String READ_WRITE_PORTS = "READ_WRITE_PORTS";
	public final static String MODE = "MODE";

	public final static String UNUSED = "\"UNUSED\"";
	/**
	 * Default INIT_FILE value; unlike the numeric defaults it carries its own double quotes, and
	 * it names the same hex file that getResources bundles.
	 */
	public final static String BLANK = "\"TTA_X_blank_mem.hex\"";

	public AltMemInstance() {
		super();

		setFunctionalDescription("Memory");

		setTypeName(ALT_MEM);
		
		// Address, read-data and write-data sockets use thin vectors rather than a fixed width,
		// while each enable below is pinned to one bit with setWidth.
		ISocketInstance aAddr = new DefaultInputSocketInstance();
		aAddr.setName(AADDR);
		aAddr.setUseThinVector(true);
		addSocket(aAddr);

		ISocketInstance aData = new DefaultOutputSocketInstance();
		aData.setName(ADATA);
		aData.setUseThinVector(true);
		addSocket(aData);

		ISocketInstance aWData = new TriggeredInputSocketInstance();
		aWData.setName(AWDATA);
		aWData.setUseThinVector(true);
		addSocket(aWData);

		ISocketInstance aEnable = new TriggeredInputSocketInstance();
		aEnable.setName(AENABLE);
		aEnable.setWidth(1);
		addSocket(aEnable);

		ISocketInstance bAddr = new DefaultInputSocketInstance();
		bAddr.setName(BADDR);
		bAddr.setUseThinVector(true);
		addSocket(bAddr);

		ISocketInstance bData = new DefaultOutputSocketInstance();
		bData.setName(BDATA);
		bData.setUseThinVector(true);
		addSocket(bData);

		ISocketInstance bWData = new TriggeredInputSocketInstance();
		bWData.setName(BWDATA);
		bWData.setUseThinVector(true);
		addSocket(bWData);

		ISocketInstance bEnable = new TriggeredInputSocketInstance();
		bEnable.setName(BENABLE);
		bEnable.setWidth(1);
		addSocket(bEnable);

		// Port C gets an address, read data and an enable, but no write-data socket.
		ISocketInstance cAddr = new DefaultInputSocketInstance();
		cAddr.setName(CADDR);
		cAddr.setUseThinVector(true);
		addSocket(cAddr);

		ISocketInstance cData = new DefaultOutputSocketInstance();
		cData.setName(CDATA);
		cData.setUseThinVector(true);
		addSocket(cData);

		ISocketInstance cEnable = new TriggeredInputSocketInstance();
		cEnable.setName(CENABLE);
		cEnable.setWidth(1);
		addSocket(cEnable);

		// Custom parameter
		IParameterisation paramInit = new DefaultParameterisation(0,
				new String[] { INIT_FILE }, new String[] { INIT_FILE },
				BLANK, new ISocketInstance[] {});

		// Common parameters
		IParameterisation paramWidth = new DefaultParameterisation(1,
				new String[] { DATA_WIDTH }, new String[] { DATA_WIDTH },
				new Long(16), new ISocketInstance[] { aData, aWData, bData,
						bWData, cData });

		// The default address width of 8 matches the default depth of 256, since 2^8 = 256 words;
		// these are separate parameters, so their defaults are kept in step by hand.
		IParameterisation paramAddr = new DefaultParameterisation(2,
				new String[] { ADDRESS_WIDTH },
				new String[] { ADDRESS_WIDTH }, new Long(8),
				new ISocketInstance[] { aAddr, bAddr, cAddr });

		IParameterisation paramDepth = new DefaultParameterisation(3,
				new String[] { DEPTH }, new String[] { DEPTH }, new Long(256),
				new ISocketInstance[] {});

		// Advanced parameters
		IParameterisation paramLatency = new DefaultParameterisation(4,
				new String[] { LATENCY }, new String[] { LATENCY },
				new Long(0), new ISocketInstance[] {});

		// Of the port-count defaults, only READ_WRITE_PORTS is non-zero (2); READ_PORTS and
		// WRITE_PORTS start at 0.
		IParameterisation paramReadPort = new DefaultParameterisation(4,
				new String[] { READ_PORTS }, new String[] { READ_PORTS },
				new Long(0), new ISocketInstance[] {});

		IParameterisation paramWritePorts = new DefaultParameterisation(4,
				new String[] { WRITE_PORTS }, new String[] { WRITE_PORTS },
				new Long(0), new ISocketInstance[] {});

		IParameterisation paramReadWritePorts = new DefaultParameterisation(4,
				new String[] { READ_WRITE_PORTS },
				new String[] { READ_WRITE_PORTS }, new Long(2),
				new ISocketInstance[] {});

		IParameterisation paramMode = new DefaultParameterisation(4,
				new String[] { MODE }, new String[] { MODE }, new Long(-1),
				new ISocketInstance[] {});

		// Registers all nine parameters; INIT_FILE, DEPTH, LATENCY, the port counts and MODE list
		// no sockets, and no parameter lists the enable sockets.
		setParameterisation(new IParameterisation[] { paramInit, paramWidth,
				paramAddr, paramDepth, paramLatency, paramReadPort,
				paramWritePorts, paramReadWritePorts, paramMode });

	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object componentInstance) {
		// isAssignableFrom is true when the requested type is FU_VHDL or any supertype or
		// interface of it, so a request for ParameterisedFUInstance.FU_VHDL (or Object) yields
		// this subclass; every other type falls through to the parent.
		if (adapterType.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		return super.newAdapter(adapterType, componentInstance);
	}

	protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			// Upper-case component name handed to the parent adapter, distinct from the lower-case
			// type name alt_mem.
			return "ALT_MEM";
		}

		@Override
		public String[] getResources() {
			// Bundled files: the shared package, the memory's VHDL and the blank hex image named
			// by the default INIT_FILE.
			return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_MEM.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex" };
		}
	}

}
