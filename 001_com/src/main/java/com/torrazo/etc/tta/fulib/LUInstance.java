/*
 * Models a logic unit whose output q is a OR b, or a AND b when andNor is nonzero, and is then
 * bitwise inverted when invert is nonzero. The constructor declares the sockets, their paths into
 * q and one WIDTH parameter. newAdapter hands out three views of the same unit: a Java simulation
 * model, a VHDL generator and a C-simulation code generator. The Java model and the generated C
 * both clear every input at each clock, so operands and mode bits hold only until the next clock.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

public class LUInstance extends ParameterisedFUInstance {
	public LUInstance() {
		setTypeName(LU);
		setFunctionalDescription(FUNCTIONAL_DESCRIPTION);

		ISocketInstance a = new DefaultInputSocketInstance();
		a.setName(A);
		a.setUseThinVector(true);
		addSocket(a);

		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		b.setUseThinVector(true);
		addSocket(b);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		q.setUseThinVector(true);
		addSocket(q);

		ISocketInstance andNor = new DefaultInputSocketInstance();
		andNor.setName(ANDNOR);
		andNor.setWidth(1);
		addSocket(andNor);

		ISocketInstance invert = new DefaultInputSocketInstance();
		invert.setName(INVERT);
		invert.setWidth(1);
		addSocket(invert);

		// Each input has a combinational path to q, which fits the model below: q is computed from
		// the current inputs when it is read, with no register in between.
		addCombinatorialPath(a, q);
		addCombinatorialPath(b, q);
		addCombinatorialPath(andNor, q);
		addCombinatorialPath(invert, q);

		// Parameter index 0, named WIDTH, defaults to 16 and sizes a, b and q only; the two
		// control sockets stay fixed at one bit.
		IParameterisation param = new DefaultParameterisation(0, new String[] { WIDTH }, new String[] { WIDTH }, new Long(16), new ISocketInstance[] { a, b, q });
		setParameterisation(new IParameterisation[] { param });
	}

	/**
	 * The checks run in order and match when the requested type is a supertype of the adapter
	 * class, so a broad request such as Object gets the FU_VHDL adapter. Any other type goes to
	 * the parent.
	 */
	public Object newAdapter(Class<?> type, Object object) {
		if (type.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		if (type.isAssignableFrom(CSim.class))
			return new CSim(this);

		if (type.isAssignableFrom(SimModel.class))
			return new SimModel();

		return super.newAdapter(type, object);
	}

	public static final String LU = "lu";

	/**
	 * Java simulation model: keeps the last values written to the four inputs and derives q only
	 * when q is read.
	 */
	private class SimModel extends NullFUInstance_Sim {
		private long _a; // stored input values
		private long _b;
		private long _andNor;
		private long _invert;

		public Object lastValue;

		public Object doSocketRead(String socketName) throws IMachine_Sim.SimulationException {
			// Example: a=12 (1100) and b=10 (1010) give 14 (1110) for OR and 8 (1000) for AND.
			// With invert set, the NOT covers all 64 bits, so AND then invert reads as -9.
			if (socketName.equals(Q)) {
				long val = _a | _b;
				if (_andNor != 0)
					val = _a & _b;
				if (_invert != 0)
					val = ~val;
				return new Long(val);
			}

			return super.doSocketRead(socketName);
		}

		/**
		 * Clearing on every clock makes written inputs last one cycle, so reading q after a clock
		 * with no new writes gives 0.
		 */
		public void doClock() {
			doReset();
		}

		public void doReset() {
			_a = 0;
			_b = 0;
			_andNor = 0;
			_invert = 0;
		}

		public void simStart() {
			doReset();
		}

		/**
		 * Any other name, q included, goes to the parent implementation.
		 */
		public void doSocketWrite(String socketName, Object value) throws IMachine_Sim.SimulationException {
			if (socketName.equals(A))
				_a = convertToLong(value);
			else if (socketName.equals(B))
				_b = convertToLong(value);
			else if (socketName.equals(ANDNOR))
				_andNor = convertToLong(value);
			else if (socketName.equals(INVERT))
				_invert = convertToLong(value);
			else
				// forward
				super.doSocketWrite(socketName, value);
		}
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance instance) {
			super(instance);
		}

		/**
		 * These three methods return null, so the unit supplies no clock, reset or enable signal
		 * name.
		 */
		public String getSignalNameForClock() {
			return null;
		}

		public String getSignalNameForReset() {
			return null;
		}

		public String getSignalNameForEnable(ISocketInstance socket) {
			return null;
		}

		public String getVHDLComponentName() {
			return "TTA_X_lu";
		}

		/**
		 * The shared package file is listed before the component file.
		 */
		public String[] getResources() {
			return new String[] { "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", "com.torrazo.etc.tta.fulib.vhd/TTA_X_lu.vhd" };
		}
	}

	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance instance) {
			super(instance);
		}

		/**
		 * The generated C clock function zeroes the four input fields, matching SimModel.doClock.
		 */
		public String getFUClockFunction(IFUInstance req) {
			String fuClockFunCode;
			StringBuffer sb = new StringBuffer();

			String fuName = req.getName();

			sb.append("void " + this.getClockFunName(req) + "() {   //" + req.getTypeName() + CR);
			sb.append("  " + fuName + "." + ANDNOR + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + INVERT + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + A + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + B + ".uval = 0;" + CR);
			sb.append("};" + CR);
			fuClockFunCode = sb.toString();

			return fuClockFunCode;
		}

		public String getFUFireInvocation(IFUInstance req) {
			String firingFunctionInvocation;

			firingFunctionInvocation = this.getFiringFunctionName(req) + "();" + CR;
			return firingFunctionInvocation;
		}

		/**
		 * The generated C computes q in the same order as SimModel.doSocketRead: OR first, then
		 * AND if andNor is above zero, then bitwise NOT if invert is above zero.
		 */
		public String getFUFiringFunction(IFUInstance req) {
			String firingFunction;
			StringBuffer sb = new StringBuffer();
			String fuName = req.getName();

			sb.append("void " + this.getFiringFunctionName(req) + "() {   //" + req.getTypeName() + CR);

			sb.append("  " + fuName + "." + Q + ".uval = " + fuName + "." + A + ".uval | " + fuName + "." + B + ".uval;" + CR);
			sb.append("  if (" + fuName + "." + ANDNOR + ".uval > 0) " + fuName + "." + Q + ".uval = " + fuName + "." + A + ".uval & " + fuName + "." + B + ".uval;" + CR);
			sb.append("  if (" + fuName + "." + INVERT + ".uval > 0) " + fuName + "." + Q + ".uval = ~" + fuName + "." + Q + ".uval;" + CR);
			sb.append("}");
			firingFunction = sb.toString();
			return firingFunction;
		}

		public String getFUFiringFunctionPrototype(IFUInstance req) {
			String prototype;
			prototype = "void " + this.getFiringFunctionName(req) + "();" + CR;
			return prototype;
		}
	}

	public static final String A = "a";
	public static final String B = "b";
	public static final String Q = "q";
	public static final String ANDNOR = "andNor";
	public static final String INVERT = "invert";
	public static final String WIDTH = "WIDTH";
	public static final String FUNCTIONAL_DESCRIPTION = "Logic unit capable of AND/OR with invert";
}
