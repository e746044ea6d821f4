package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;

import java.util.Map;

/**
 * Instance wrapper of simple muxes.
 * 
 * An instance of this entity acts as a wrapper to several different types of
 * multiplexors and also handles special cases where an instance is not
 * required.
 * 
 * ZEROONE: No instance is instantiated. Here the select signal is just used to
 * drive q directly.
 * 
 * BINARY: Simple cusp90 binary encoded muxes which take a width and a number of
 * ports.
 * 
 * ONEHOT: Simple cusp90 one-hot encoded muxes which take a width and a number
 * of ports.
 * 
 * FAST: Fast but limited one-hot encoded muxes which only take a width. These
 * only support 4 or 8 to 1 muxes.
 */
public class SimpleMux extends ParameterisedFUInstance {

	public enum MuxType {
		ZEROONE, BINARY, ONEHOT, FAST;
	}

	public static final String WIDTH = "WIDTH";
	public static final String PORTS = "PORTS";

	private MuxType type;
	CuspLogger _log = CuspLogger.getLogger();

	/**
	 * At most this many inputs with width over 1 use the exact-size "mux" component and not a
	 * power-of-two one-hot mux.
	 */
	public final static int MAX_SPECIAL_MUXx = 5;

	public SimpleMux(FUEntity e) {
		super(e);
		// The mux type comes from the entity name after its first four characters; an unknown
		// suffix throws IllegalArgumentException.
		type = MuxType.valueOf(getEntityName().substring(4).toUpperCase());
	}

	protected void setSocketWidths() {
		super.setSocketWidths();
		for (ISocketInstance sock : getSockets())
			if (!sock.getName().equals("sel"))
				sock.setUseThinVector(false);
	}

	private int getWidth() {
		return getParameterIntValue(WIDTH);
	}

	private int getPorts() {
		return getParameterIntValue(PORTS);
	}

	/**
	 * Fast muxes come only in 4- and 8-input sizes: up to 4 ports uses 4, 5 to 8 uses 8, more
	 * throws an Error.
	 */
	private int _getFastMuxWidth() {
		int fastMuxWidth = 0;
		int ports = getPorts();
		switch (ports)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				fastMuxWidth = 4;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				fastMuxWidth = 8;
				break;
			default:
				String errMessage = "No fast mux supports " + ports + " to 1 !!";
				_log.severe(errMessage);
				throw new Error(errMessage);
		}
		return fastMuxWidth;

	}

	public class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		public String getVHDLComponentName(Map<String, String> packageNameMap) {
			return getVHDLComponentName();
		}

		private String getVHDLComponentName() {
			int numInputs = getPorts();
			// Checked before the type, so even ZEROONE needs at least two inputs.
			if (numInputs < 2)
				throw new CuspError(SimpleMux.this.getName() + " has less than two inputs - why bother with a mux?");
			int width = getWidth();
			String name = null;

			switch (type) {
				case ZEROONE:
					// Null means no component: callers then skip instantiation and add no
					// resources.
					return null;
				case BINARY:
					// Rounds the input count up, e.g. 5 inputs gives alt_cusp90_muxbin8.
					name = "alt_cusp90_muxbin" + nextPowerOf2(numInputs);
					break;
				case ONEHOT: {
					if (numInputs > 128)
						throw new CuspError("No mux takes more than 128 inputs");

					String style = "muxhot";
					int ports = nextPowerOf2(numInputs);
					// E.g. width 8 with 3 inputs gives alt_cusp90_mux3; width 1 with 3 inputs
					// gives alt_cusp90_muxhot16_wire.
					if (width > 1 && numInputs <= MAX_SPECIAL_MUXx) {
						style = "mux";
						ports = numInputs;
					}
					else {
						// One-hot muxes are never smaller than 16 ports.
						if (ports < 16)
							ports = 16;
					}
					name = "alt_cusp90_" + style + ports;
					break;
				}
				case FAST:
					name = "alt_cusp90_muxfast" + _getFastMuxWidth();
					break;
			}

			// One-bit muxes use the _wire variant of every component name.
			if (width == 1)
				name += "_wire";

			return name;
		}

		private int nextPowerOf2(int n) {
			int v = 1;
			// Gives 1 for n <= 1, otherwise the smallest power of two >= n, e.g. 5 gives 8.
			while (v < n)
				v <<= 1;
			return v;
		}

		@Override
		public boolean createComponent(IMachine_VHDL machine, EntityInfo entityInfo) {
			// Add the sel port, driven by the select socket's signal
			TtaSocket sock = entityInfo.getInstance().getSocket("sel");
			String selectSignalName = machine.getSignalNameForSocket(sock);
			// sel has to be added before the ZEROONE case reads it back as the source of q.
			machine.addPort(entityInfo, "sel", selectSignalName, sock.getWidth(), false, false);

			if (type == MuxType.ZEROONE) {
				SignalInfo selectInfo = entityInfo.getPort("sel");
				SignalInfo outInfo = entityInfo.getPort("q");
				// For ZEROONE the select signal drives q directly and no mux component is made.
				outInfo.driveFrom(selectInfo);
				return true;
			}

			return super.createComponent(machine, entityInfo);
		}

		@Override
		public void addComponentDeclaration(AST entityAst, String entityMap) {
			// Dud.  No need for declaration for inline
		}

		@Override
		public AST createInstantiation(IMachine_VHDL machine, AST entityAst, AST cmashAst, String entityMap) {
			if (getVHDLComponentName() == null)
				return null;
			return super.createInstantiation(machine, entityAst, cmashAst, entityMap);
		}

		@Override
		public String[] getResources() {
			String vhdlComponentName = getVHDLComponentName();
			if (vhdlComponentName == null)
				return new String[0];
			// Names the VHDL source file that the chosen component needs.
			return new String[] { "com.torrazo.etc.tta.fulib.vhd/" + vhdlComponentName + ".vhd", };
		}
	}

	public <T> T newAdapter(Class<T> c, Object context) {
		if (c == IFUInstance_VHDL.class)
			return c.cast(new FU_VHDL(this));
		return super.newAdapter(c, context);
	}
}
