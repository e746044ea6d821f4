/*
 * Models a unit that joins two inputs into one output, with a placed in the bits above b, and
 * supplies three adapters for it. The VHDL adapter picks one of four component files according to
 * whether each input width is 1. The C simulation adapter emits source that computes q when fired,
 * and SimModel computes q in Java on each read. All three shift a left by B_WIDTH. Q_WIDTH is only
 * compared with A_WIDTH plus B_WIDTH, with a warning logged on mismatch. In both simulation forms
 * the stored inputs are zeroed on every clock.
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

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Provide a generic signal combiner: q is a concatenated with b.
 */
public class CombineFUInstance extends ParameterisedFUInstance {

	static final public String COMBINE = "combine";

	static final public String A           = "a";
	static final public String B           = "b";
	static final public String Q          = "q";

	static final public String A_WIDTH = "A_WIDTH";
	static final public String B_WIDTH = "B_WIDTH";
	static final public String Q_WIDTH = "Q_WIDTH";

	static final public String FUNCTIONAL_DESCRIPTION = "Signal combiner";
	
	private Logger _log;

	public CombineFUInstance() {

		setTypeName(COMBINE);
		setFunctionalDescription(FUNCTIONAL_DESCRIPTION);

		/* Input a */
		ISocketInstance a = new DefaultInputSocketInstance();
		a.setName(A);
		addSocket(a);
		
		/* Input b */
		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		addSocket(b);
		
		/* Output q */
		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);

		// Both inputs feed q combinatorially, matching the simulation code that derives q straight
		// from the current a and b.
		addCombinatorialPath(a, q);
		addCombinatorialPath(b, q);

		/* Generics */
		IParameterisation Aparam = new DefaultParameterisation(
				0,
				new String[] {A_WIDTH},
				new String[] {A_WIDTH}, /* GENERIC NAME == PARAMETER NAME */
				new Long(16),
				new ISocketInstance[] {a});
	
		// Each width has its own parameter index (0, 1, 2) and default. The Q default of 32 equals
		// the sum of the two 16-bit input defaults, so the default unit raises no width warning.
		IParameterisation Bparam = new DefaultParameterisation(
				1,
				new String[] {B_WIDTH},
				new String[] {B_WIDTH}, /* GENERIC NAME == PARAMETER NAME */
				new Long(16),
				new ISocketInstance[] {b});
	
		IParameterisation Qparam = new DefaultParameterisation(
				2,
				new String[] {Q_WIDTH},
				new String[] {Q_WIDTH}, /* GENERIC NAME == PARAMETER NAME */
				new Long(32),
				new ISocketInstance[] {q});

		setParameterisation(new IParameterisation[] { Aparam, Bparam, Qparam });
		
		_log = Logger.getLogger("com.torrazo.etc.tta");
	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {
		if (adapterType.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		} else if (adapterType.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		} else if (adapterType.isAssignableFrom(SimModel.class)) {
			return new SimModel();
		} else
			return super.newAdapter(adapterType, parameter);
	}

	/** 
	 * Glue to HDL
	 */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
	
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}
		
		@Override
		public String getSignalNameForClock() {
			/* Hack to allow no enable, clock or reset signals on this unit */
			return null;
		}
		
		@Override
		public String getSignalNameForReset() {
			/* Hack to allow no enable, clock or reset signals on this unit */
			return null;
		}
		
		@Override
		public String getSignalNameForEnable(ISocketInstance socket) {
			/* Hack to allow no enable, clock or reset signals on this unit */
			return null;
		}

		@Override
		public String getVHDLComponentName() {
			
			int a_width = CombineFUInstance.this.getParameterIntValue(A_WIDTH);
			int b_width = CombineFUInstance.this.getParameterIntValue(B_WIDTH);
			int q_width = CombineFUInstance.this.getParameterIntValue(Q_WIDTH);
			
			// The mismatch is only logged, and the component name is still chosen and returned.
			// For example, A_WIDTH 8, B_WIDTH 8 and Q_WIDTH 32 log "32 != 8+8".
			if (q_width != a_width+b_width)
				_log.warning("Width of combine "+CombineFUInstance.this.getName()+" output is not equal to sum of " +
						"input widths ("+q_width+" != "+a_width+"+"+b_width+")");
			
			/* Implementation name varies with whether each input is a single wire or a vector */
			String fuType; // wire = 1, vec = > 1
			// A width of exactly 1 counts as a wire and any other width as a vector. For example,
			// A_WIDTH 1 with B_WIDTH 8 selects TTA_X_combine_wire_vec.
			if (a_width == 1 && b_width == 1)
				fuType = "TTA_X_combine_wire_wire";
			else if (a_width != 1 && b_width == 1)
				fuType = "TTA_X_combine_vec_wire";
			else if (a_width == 1 && b_width != 1)
				fuType = "TTA_X_combine_wire_vec";
			else 
				fuType = "TTA_X_combine_vec_vec";

			return fuType;
		}

		@Override
		public String[] getResources() {
			LinkedList<String> resources = new LinkedList<String>();
			resources.add("com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd");

			/* Files to copy */
			int a_width = CombineFUInstance.this.getParameterIntValue(A_WIDTH);
			int b_width = CombineFUInstance.this.getParameterIntValue(B_WIDTH);
			
			// This chain must stay in step with getVHDLComponentName so that the copied file
			// defines the component that is named. The package file is always added first.
			if (a_width == 1 && b_width == 1)
				resources.add("com.torrazo.etc.tta.fulib.vhd/TTA_X_combine_wire_wire.vhd");
			else if (a_width != 1 && b_width == 1)
				resources.add("com.torrazo.etc.tta.fulib.vhd/TTA_X_combine_vec_wire.vhd");
			else if (a_width == 1 && b_width != 1)
				resources.add("com.torrazo.etc.tta.fulib.vhd/TTA_X_combine_wire_vec.vhd");
			else 
				resources.add("com.torrazo.etc.tta.fulib.vhd/TTA_X_combine_vec_vec.vhd");

			return resources.toArray(new String[0]);
		}
	}
	
	/** 
	 * Generate simulation code for parameterised instance
	 */
	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance fu) {
			super(fu); // pass a parameterised instance
		}

		@Override
		public String getFUClockFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();

			String fuName = fu.getName(); // local variable name for fu instance

			sb.append("void " + getClockFunName(fu) + "() {" + "   //" + fu.getTypeName() + CR);
			
			// The generated clock function zeroes both inputs every cycle, so a firing in a later
			// cycle sees 0 for any input that was not written again.
			sb.append("  " + fuName + "." + A + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + B + ".uval = 0;" + CR);
			sb.append("};" + CR); // end of clock

			String clockFunction = sb.toString();
			return clockFunction;
		}

		@Override
		public String getFUFireInvocation(IFUInstance fu) {
			// can return a list of firing functions if more complicated:
			String firingFunctionInvocation = this.getFiringFunctionName(fu) + "();" + CR;
			return firingFunctionInvocation;
		}

		@Override
		public String getFUFiringFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();

			String fuName = fu.getName(); // local variable name for fu instance
			int b_width = CombineFUInstance.this.getParameterIntValue(B_WIDTH);

			sb.append("void " + getFiringFunctionName(fu) + "() {" + "   //" + fu.getTypeName() + CR);

			// The shift amount is B_WIDTH as it stands when the C text is generated. For example,
			// with B_WIDTH 16, a = 0x3 and b = 0x5 give q = 0x30005.
			sb.append("  " + fuName + "." + Q + ".uval = (" + fuName + "." + A + ".uval << " + b_width + " ) | " + fuName + "." + B + ".uval;" + CR);

			sb.append("}");

			String firingFunction = sb.toString();
			return firingFunction;
		}

		@Override
		public String getFUFiringFunctionPrototype(IFUInstance fu) {
			String prototype = "void " + this.getFiringFunctionName(fu) + "();" + CR;
			return prototype;
		}
	}

	/**
	 * Java model of the same behaviour as the generated C. Writes to a and b are held in _a and
	 * _b, and q is computed on demand when it is read.
	 */
	private class SimModel extends NullFUInstance_Sim {
		private long _a;
		private long _b;

		public Object lastValue;

		public SimModel() {
		}

		@Override
		public Object doSocketRead(String socketName) throws IMachine_Sim.SimulationException {
			
			if (socketName.equals(Q)) {
				int b_width = CombineFUInstance.this.getParameterIntValue(B_WIDTH);
				// Uses the same concatenation as the C code, with B_WIDTH read at the time of the
				// call. For example, B_WIDTH 4, _a 2 and _b 3 give (2<<4)|3 = 35.
				long q = (_a << b_width) | _b;
				return new Long(q);
			} else
				return super.doSocketRead(socketName);
		}

		@Override
		public void doClock() { 
			// Clocking discards both stored inputs, mirroring the generated clock function.
			doReset();
		}
		
		@Override
		public void doReset() {
			_a = 0;
			_b = 0;
		}

		@Override
		public void simStart() {
			// Starting a simulation clears the inputs, so q reads 0 until a or b is written.
			doReset();
		}

		@Override
		public void doSocketWrite(String socketName, Object input) throws IMachine_Sim.SimulationException {
			
			if (socketName.equals(A)) {
				_a = convertToLong(input);
			} else if (socketName.equals(B)) {
				_b = convertToLong(input);				
			} else {
				// Writes to any socket other than a and b are handed to the base model.
				super.doSocketWrite(socketName, input);
			}
		}
	}
}
