/*
 * Models a unit with a data input d, a load input l and a one-bit select vsel. Its C simulation
 * adapter adds one of two constant parameters to d on a clock: csel when vsel is non-zero and
 * cnsel when it is zero. A load from l and then a clear by sclr are applied after the add in the
 * same clock, so each later step overrides the earlier ones. The VHDL adapter names a fixed
 * component and three source files. The width parameter resizes d, l and q together, while csel
 * and cnsel resize no socket.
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
import com.torrazo.etc.tta.sim.DefaultFU_CSim;

/**
 * A counter whose increment can be selected between two values CSEL and CNSEL depending on whether VSEL is one or zero, or the
 * initial value L can be loaded into the register
 */
public class ConstantAccumulator extends ParameterisedFUInstance {

	static final public String CONSTANT_ACCUMULATOR = "constant_accumulator";
	
	static final public String L = "l";
	static final public String D = "d";

	static final public String Q = "q";
	static final public String S = "s";
	static final public String nS = "ns";

	static final public String VSEL = "vsel";

	static final public String FUNCTION_DESCRIPTION = "DESCRIPTION: An adder that adds either of two constants (CSEL or CNSEL) depending on whether VSEL is 1 or 0";

	static final public String WIDTH  = "width";
	static final public String CSEL   = "csel";
	static final public String CNSEL  = "cnsel";
	static final public String SCLR = "sclr";

	public ConstantAccumulator() {

		setTypeName(CONSTANT_ACCUMULATOR);

		ISocketInstance l = new TriggeredInputSocketInstance();
		l.setName(L);
		addSocket(l);

		ISocketInstance d = new TriggeredInputSocketInstance();
		d.setName(D);
		addSocket(d);

		ISocketInstance vsel = new DefaultInputSocketInstance();
		vsel.setName(VSEL);
		vsel.setWidth(1);
		addSocket(vsel);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);

		ISocketInstance sclr = new DefaultInputSocketInstance();
		sclr.setName(SCLR);
		sclr.setWidth(1);
		addSocket(sclr);

		ISocketInstance s = new DefaultOutputSocketInstance();
		s.setName(S);
		s.setWidth(1);
		addSocket(s);

		ISocketInstance ns = new DefaultOutputSocketInstance();
		ns.setName(nS);
		ns.setWidth(1);
		addSocket(ns);

		// generics
		IParameterisation widthParam = new DefaultParameterisation(0
				,new String[] {WIDTH}
				,new String[] {WIDTH}
				,new Long(16) /* Default */
				,new ISocketInstance[] { d, l, q } /* Adjust data sockets */
		);

		// csel and cnsel carry only values and resize no sockets. Their defaults of 0 and 1 make
		// the default unit pass d through when vsel is 1 and add 1 when vsel is 0.
		IParameterisation cselParam = new DefaultParameterisation(0
				,new String[] {CSEL}
				,new String[] {CSEL}
				,new Long(0) /* Default */
				,new ISocketInstance[] {} /* Adjust no sockets */
				);

		IParameterisation cnselParam = new DefaultParameterisation(0
				,new String[] {CNSEL}
				,new String[] {CNSEL}
				,new Long(1) /* Default */
				,new ISocketInstance[] {} /* Adjust no sockets */
		);

		setParameterisation(new IParameterisation[] { widthParam, cselParam, cnselParam });
	}

	/**
	 * Supplies the description through this override rather than through setFunctionalDescription
	 * in the constructor, as the other units here do.
	 */
	@Override
	protected String functionalDescription() {
		String fd = FUNCTION_DESCRIPTION;
		return fd;
	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {

		// The checks run in order, so a caller asking for a type that both adapters share receives
		// the VHDL one.
		if (adapterType.isAssignableFrom(ConstantAccumulator.FU_VHDL.class)) {
			return new ConstantAccumulator.FU_VHDL(this);
		} 
		else if (adapterType.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		} 
		else
			return super.newAdapter(adapterType, parameter);
	}


	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			return "TTA_X_constant_accumulator";
		}

		@Override
		public String[] getResources() {
			return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_AddWithSload.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_constant_accumulator.vhd",
			};
		}
	}

	/** 
	 * Generate simulation code for parameterised instance
	 */
	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance fu) {
			super(fu);
		}

		@Override
		public String getFUClockFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();

			// getParameterIntValue returns an int, which is widened to long and printed as a
			// decimal literal into the C text. The constants are therefore fixed at generation
			// time.
			long csel = ConstantAccumulator.this.getParameterIntValue(CSEL);
			long cnsel = ConstantAccumulator.this.getParameterIntValue(CNSEL);
			String fuName = fu.getName(); // local variable name for fu instance

			sb.append("void " + getClockFunName(fu) + "() {" + "   //" + fu.getTypeName() + CR);
			// The add happens only when d was written this cycle, as flagged by d_en. For example,
			// d = 10 gives q = 10 + csel when vsel is set and q = 10 + cnsel otherwise.
			sb.append("  if (" + fuName + "." + D + "_en.uval) {" + CR);
			sb.append("     if (" + fuName + "." + VSEL + ".uval) " 
					+ fuName + "." + Q + ".sval = "
					+ fuName + "." + D + ".sval + " 
					+ String.valueOf(csel) + ";" + CR);
			sb.append("     if (!" + fuName + "." + VSEL + ".uval) " 
					+ fuName + "." + Q + ".sval = "
					+ fuName + "." + D + ".sval + " 
					+ String.valueOf(cnsel) + ";" + CR);
			sb.append("  };" + CR);
			// The load of l comes after the add, so if both d and l were written in one cycle, q
			// ends up equal to l.
			sb.append("  if (" + fuName + "." + L + "_en.uval) " 
					+ fuName + "." + Q + " = "
					+ fuName + "." + L + ";" + CR);

			// The clear is tested last, so it wins over both the add and the load.
			sb.append("  if (" + fuName + "." + SCLR + ".sval) " 
					+ fuName + "." + Q + ".uval = 0;" + CR);

			// The trigger flags and sclr are reset at the end so that each write acts on only one
			// clock.
			sb.append("  " + fuName + "." + D + "_en.uval = 0;" + CR);
			sb.append("  " + fuName + "." + L + "_en.uval = 0;" + CR);
			sb.append("  " + fuName + "." + SCLR + ".sval = 0;" + CR);
			sb.append("};" + CR); // end of clock

			String clockFunction = sb.toString();
			return clockFunction;
		}
	}
}
