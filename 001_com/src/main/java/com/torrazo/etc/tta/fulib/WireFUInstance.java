/*
 * Models a piece of wire: thin-vector input d feeds output q through a combinatorial path, and
 * both are sized by the single WIDTH parameter (default 16). newAdapter checks three adapters in
 * order with isAssignableFrom. The VHDL adapter names a fixed component and its files. The C
 * simulation adapter emits C functions that copy d to q and zero both on each clock. The Java
 * simulation model holds the value written to d until the next clock or reset. Any other request
 * goes to the parent.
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

import java.util.logging.Logger;

public class WireFUInstance extends ParameterisedFUInstance {

	public static final String WIRE = "wire";

	public static final String D = "d";

	public static final String Q = "q";

	public static final String WIDTH = "WIDTH";

	public static final String FUNCTIONAL_DESCRIPTION = "Piece of wire";

	/**
	 * Used by the simulation model to report a read of q before any write to d.
	 */
	private Logger _log;

	public WireFUInstance() {
		setTypeName(WIRE);
		setFunctionalDescription(FUNCTIONAL_DESCRIPTION);
		ISocketInstance d = new DefaultInputSocketInstance();
		d.setName(D);
		d.setUseThinVector(true);
		addSocket(d);
		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		q.setUseThinVector(true);
		addSocket(q);
		addCombinatorialPath(d, q);
		// One parameter is bound to both sockets, so d and q always share the same width.
		IParameterisation param = new DefaultParameterisation(
				0, new String[] { WIDTH },
				new String[] { WIDTH }, new Long(16),
				new ISocketInstance[] { d, q });
		setParameterisation(new IParameterisation[] { param });

		_log = Logger
				.getLogger("com.torrazo.etc.tta");

	}

	public Object newAdapter(Class<?> c, Object inst) {
		// The first match wins; this FU_VHDL is the private class declared below, not the
		// parent's.
		if (c.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		}
		if (c.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		}
		if (c.isAssignableFrom(SimModel.class)) {
			return new SimModel();
		}
		return super.newAdapter(c, inst);
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		public String getSignalNameForClock() {
			// doesn't have one, return null
			return null;
		}

		public String getSignalNameForEnable(ISocketInstance si) {
			// has no enables
			return null;
		}

		public String getSignalNameForReset() {
			// doesn't have one, return null
			return null;
		}

		public String getVHDLComponentName() {
			// Gives TTA_X_wire, which matches the component file listed in getResources.
			return "TTA_X_" + WIRE;
		}

		public String[] getResources() {
			return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_wire.vhd" };
		}

	}

	private class CSim extends DefaultFU_CSim {

		public CSim(IFUInstance fu) {
			super(fu);
		}

		// clock function clears both sockets
		public String getFUClockFunction(IFUInstance fu) {
			// For a unit named w1, this emits a function that sets w1.d.uval and w1.q.uval to 0
			// and ends with "};". CR is the line separator inherited from the parent.
			StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
			sb.append("void " + getClockFunName(fu) + "() {   //"
					+ fu.getTypeName() + CR);
			sb.append("  " + fuName + "." + D + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + Q + ".uval = 0;" + CR);
			sb.append("};" + CR);
			String clockFunction = sb.toString();
			return clockFunction;
		}

		public String getFUFireInvocation(IFUInstance fu) {
			// The emitted call takes no arguments, matching the generated prototype and
			// definition.
			String firingFunctionInvocation = getFiringFunctionName(fu) + "();"
					+ CR;
			return firingFunctionInvocation;
		}

		public String getFUFiringFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
			sb.append("void " + getFiringFunctionName(fu) + "() {   //"
					+ fu.getTypeName() + CR);
			// For w1 this emits "w1.q.uval = w1.d.uval ;", copying the whole unsigned value in one
			// step.
			sb.append("  " + fuName + "." + Q + ".uval = " + fuName + "." + D
					+ ".uval ;" + CR);
			sb.append("}");
			String firingFunction = sb.toString();
			return firingFunction;
		}

		public String getFUFiringFunctionPrototype(IFUInstance fu) {
			// Must match the signature emitted by getFUFiringFunction so the C code compiles.
			String prototype = "void " + getFiringFunctionName(fu) + "();" + CR;
			return prototype;
		}
	}

	private class SimModel extends NullFUInstance_Sim {

		/**
		 * Null means nothing has been written to d since the last clock, reset or simulation
		 * start.
		 */
		public Object _lastValue;

		public Object doSocketRead(String socket)
				throws IMachine_Sim.SimulationException {
			// Reading q before d has been written in the current cycle logs a severe message and
			// throws SimulationException; reads of every other socket go to the parent.
			if (socket.equals(Q)) {
				if (_lastValue==null) {
					String errorMessage = "Trying to read from wire before writing value";
					_log.severe(errorMessage);
					throw new IMachine_Sim.SimulationException(errorMessage);
				}
				return _lastValue;
			}
			return super.doSocketRead(socket);
		}

		public void doClock()  {
			// The value lasts only one clock cycle, so d must be written again in each cycle
			// before q is read.
			_lastValue = null;
		}

		public void doReset() {
			_lastValue = null;
		}

		public void simStart() {
			// Starting the simulation clears any value left over from a previous run.
			doReset();
		}

		public void doSocketWrite(String socket, Object value)
				throws IMachine_Sim.SimulationException {
			// Only d is stored; writes to q or any other socket are passed to the parent.
			if (socket.equals(D)) {
				_lastValue = value;
			} else { // no triggers
				super.doSocketWrite(socket, value);
			}
		}
	}
}
