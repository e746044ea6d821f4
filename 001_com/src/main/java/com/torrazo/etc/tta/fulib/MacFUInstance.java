/*
 * Models a pipelined multiply-accumulate unit. A write to a (the trigger) together with b
 * multiplies the two, and the product replaces, is subtracted from or is added to an accumulator,
 * chosen by mulNmac and subNadd. The result reaches the outputs after the pipeline delay, as the
 * full value q, its upper and lower 16-bit halves, and the same three views of the value shifted
 * left by one (qs, qs_hi, qs_lo). newAdapter supplies a Java simulation model, a VHDL generator
 * and a C-simulation code generator. The Java model and the generated C both use a pipeline of
 * _delay_slots + 1 stages whose last slot is the accumulator.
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
import com.torrazo.etc.tta.sim.IFUInstance_Sim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

import java.util.logging.Logger;

public class MacFUInstance extends ParameterisedFUInstance {
	public MacFUInstance() {
		setTypeName(MAC);
		_log = Logger.getLogger("com.torrazo.etc.tta");

		ISocketInstance mulNmac = new DefaultInputSocketInstance();
		mulNmac.setName(MULNMAC);
		mulNmac.setWidth(1);
		addSocket(mulNmac);

		ISocketInstance subNadd = new DefaultInputSocketInstance();
		subNadd.setName(SUBNADD);
		subNadd.setWidth(1);
		addSocket(subNadd);

		// Only a is a triggered input: in both simulations a write to a starts an operation, and b
		// is expected to be written in the same cycle.
		ISocketInstance a = new TriggeredInputSocketInstance();
		a.setName(A);
		addSocket(a);

		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		addSocket(b);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);

		ISocketInstance q_hi = new DefaultOutputSocketInstance();
		q_hi.setName(QHI);
		addSocket(q_hi);

		ISocketInstance q_lo = new DefaultOutputSocketInstance();
		q_lo.setName(QLO);
		addSocket(q_lo);

		ISocketInstance qs = new DefaultOutputSocketInstance();
		qs.setName(QS);
		addSocket(qs);

		ISocketInstance qs_hi = new DefaultOutputSocketInstance();
		qs_hi.setName(QSHI);
		addSocket(qs_hi);

		ISocketInstance qs_lo = new DefaultOutputSocketInstance();
		qs_lo.setName(QSLO);
		addSocket(qs_lo);

		// Index 0, WIDTH (default 16), sizes a, b and the four half outputs. Index 1, WIDTH_2
		// (default 32), sizes the full-width q and qs.
		IParameterisation parameterWidth = new DefaultParameterisation(0, new String[] { WIDTH }, new String[] { WIDTH }, new Long(16), new ISocketInstance[] { a, b, q_lo, q_hi, qs_lo, qs_hi });
		IParameterisation parameterWidth2 = new DefaultParameterisation(1, new String[] { WIDTH_2 }, new String[] { WIDTH_2 }, new Long(32), new ISocketInstance[] { q, qs });
		setParameterisation(new IParameterisation[] { parameterWidth, parameterWidth2 });

		setFunctionalDescription("MAC block with " + _delay_slots + " delay slot pipeline (inp,mult,acc) - defaults mode = MAC");
	}

	/**
	 * IFUInstance_Sim is tested first, so a request for it or for any of its supertypes gets the
	 * simulation model before the other adapters are considered.
	 */
	public Object newAdapter(Class<?> type, Object object) {
		if (type.isAssignableFrom(IFUInstance_Sim.class))
			return new SimModel();

		if (type.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		if (type.isAssignableFrom(CSim.class))
			return new CSim(this);

		return super.newAdapter(type, object);
	}

	public static final String MAC = "mac";
	public static final String MULNMAC = "mulNmac"; // setTo 0 for MAC or 1 for multiplication
	public static final String SUBNADD = "subNadd"; // set to 1 for SUB or 0 for ADD
	public static final String A = "a";
	public static final String B = "b";
	public static final String Q = "q";
	public static final String QHI = "q_hi";
	public static final String QLO = "q_lo";
	public static final String QS = "qs";
	public static final String QSHI = "qs_hi";
	public static final String QSLO = "qs_lo";
	public static final String WIDTH = "width";
	public static final String WIDTH_2 = "width_2";

	protected Logger _log;

	/**
	 * Pipeline depth: a result emerges after _delay_slots + 1 clocks. The same value sizes qpipe
	 * and valuePipe and appears in the functional description.
	 */
	public static final int _delay_slots = 2;

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance instance) {
			super(instance);
		}

		protected String getVHDLComponentName() {
			return "TTA_X_mac";
		}

		public String[] getResources() {
			// The defaults 16 and 32 pass silently. A pair such as 16 and 24 logs a warning, but
			// the same resource list is returned either way.
			int inW = MacFUInstance.this.getParameterIntValue(WIDTH);
			int outW = MacFUInstance.this.getParameterIntValue(WIDTH_2);
			if (outW != 2 * inW)
				MacFUInstance.this._log.warning("Width of mac " + MacFUInstance.this.getName() + " output is not twice input (" + inW + "*2 != " + outW + ")");
			return new String[] { "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd", "com.torrazo.etc.tta.fulib.vhd/TTA_X_mac.vhd" };
		}
	};

	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance fu) {
			super(fu);
		}

		public String getFUClockFunction(IFUInstance fu) {
			String fuClockFunCode;
			StringBuffer sb = new StringBuffer();

			String fuName = fu.getName();

			sb.append("void " + this.getClockFunName(fu) + "() {   //" + fu.getTypeName() + CR);
			sb.append("  int i;" + CR);
			sb.append("  long _newQ;" + CR);
			sb.append("  int _delay_slots = " + _delay_slots + ";" + CR);

			// In the generated C, both operands are cast to _s32 before multiplying.
			// qpipe[_delay_slots] is the accumulator that a write to a replaces, decreases or
			// increases.
			sb.append("  _s32 mult_res = ((_s32)" + fuName + "." + A + ".sval) * ((_s32)" + fuName + "." + B + ".sval);" + CR);

			sb.append("  if (" + fuName + "." + A + "_en.uval) { " + CR);
			sb.append("    if (" + fuName + "." + MULNMAC + ".uval) " + fuName + ".qpipe[_delay_slots] = mult_res;" + CR);
			sb.append("    else if (" + fuName + "." + SUBNADD + ".uval) " + fuName + ".qpipe[_delay_slots] -= mult_res;" + CR);
			sb.append("    else  " + fuName + ".qpipe[_delay_slots] += mult_res;" + CR);
			sb.append("  }" + CR);
			// _mult_res_ena counts the shifts still to come. Each write to a reloads it to 3, so
			// the pipe keeps moving for three clocks after the last trigger.
			sb.append("  if (" + fuName + "." + A + "_en.uval) " + fuName + "._mult_res_ena = _delay_slots + 1;" + CR);

			sb.append("  if (" + fuName + "._mult_res_ena ) { " + CR);
			sb.append("    " + fuName + "._mult_res_ena--; " + CR);
			sb.append("    _newQ = " + fuName + ".qpipe[0]; " + CR);

			sb.append("    " + fuName + "." + Q + ".sval = _newQ; " + CR);
			// Here q_hi and qs_hi are narrowed to _s16, while the Java model returns them as plain
			// shifted longs.
			sb.append("    " + fuName + "." + QHI + ".sval = (_s16) (_newQ >> 16); " + CR);
			sb.append("    " + fuName + "." + QLO + ".uval = (_u16) (0x0000FFFF & _newQ); " + CR);

			sb.append("    " + fuName + "." + QS + ".sval = _newQ << 1; " + CR);
			sb.append("    " + fuName + "." + QSHI + ".sval = (_s16) (_newQ >> 15); " + CR);
			sb.append("    " + fuName + "." + QSLO + ".uval = (_u16) (0x0000FFFF & (_newQ<<1)); " + CR);

			// The shift copies slot i+1 into slot i but leaves the last slot in place, so the
			// running sum carries into the next operation.
			sb.append("    for (i=0;i<_delay_slots;i++) {" + CR);
			sb.append("      " + fuName + ".qpipe[i]=" + fuName + ".qpipe[i+1];" + CR);
			sb.append("    }" + CR);
			sb.append("  }" + CR);
			sb.append("  " + fuName + "." + A + "_en.uval = 0;" + CR);
			sb.append("  " + fuName + "." + A + ".sval = 99; // set to garbage to ensure pipeline is not abused" + CR);
			sb.append("  " + fuName + "." + B + ".uval = -1; // set to garbage to ensure pipeline is not abused" + CR);
			sb.append("  " + fuName + "." + SUBNADD + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + MULNMAC + ".uval = 0;" + CR);
			sb.append("};" + CR);
			fuClockFunCode = sb.toString();

			return fuClockFunCode;
		}

		protected String getAdditionalFUStructure() {
			String structureInstantiation;
			StringBuffer sb = new StringBuffer();
			// Adds per-unit state to the generated C struct: one _s32 per pipeline stage plus the
			// shift counter that the clock function uses.
			sb.append("  _s32  qpipe[" + (_delay_slots + 1) + "];" + CR);
			sb.append("  int _mult_res_ena; // used to track second firing in pipelined multiplier" + CR);
			structureInstantiation = sb.toString();

			return structureInstantiation;
		}
	}

	/**
	 * doReset, reached through simStart, allocates valuePipe and valueValidPipe, so it must run
	 * before doClock. A valid flag travels beside each value, so a result built from unmatched a/b
	 * writes is caught when read.
	 */
	private class SimModel extends NullFUInstance_Sim {
		int enabledFor;
		long currentValue;
		boolean valueValid;
		long[] valuePipe;
		boolean[] valueValidPipe;

		long currentA;
		long currentB;
		long currentSUBNADD;
		long currentMULNMAC;
		boolean isAWritten; // will be true if opcode is written to "a"
		boolean isBWritten; // will be true if a value is written to "b"

		public void simStart() {
			doReset();
		}

		public void doSocketWrite(String socketName, Object object) throws IMachine_Sim.SimulationException {
			if (socketName.equals(A)) {
				isAWritten = true;
				currentA = convertToLong(object);
			} else if (socketName.equals(B)) {
				isBWritten = true;
				currentB = convertToLong(object);
			} else if (socketName.equals(SUBNADD)) {
				currentSUBNADD = convertToLong(object);
			} else if (socketName.equals(MULNMAC)) {
				currentMULNMAC = convertToLong(object);
			} else
				super.doSocketWrite(socketName, object);

		}

		/**
		 * A lone write is only logged, not rejected. With a alone, the operation runs with b at 0
		 * and the result is flagged invalid.
		 */
		public void doClock() {
			if (isAWritten && !isBWritten)
				MacFUInstance.this._log.severe("write to mac/mul port A but not to B!!!");
			if (!isAWritten && isBWritten)
				MacFUInstance.this._log.severe("write to mac/mul port B but not to A!!!");

			long multiplyResult = currentA * currentB;

			// Trace with mulNmac=1 and a=3, b=4 written before clock 1: slot 2 becomes 12 and the
			// counter 3. Clocks 1 and 2 move 12 down to slot 0, adding 0*0 to slot 2 along the
			// way. Clock 3 copies 12 into currentValue and leaves the counter at 0.
			if (isAWritten) // delay for _delay_slots + 1 cycles
				enabledFor = 1 + _delay_slots;
			if (enabledFor != 0) // ie. enabledFor > 0
			{
				// Multiply mode restarts the accumulator and its valid flag. The accumulate modes
				// keep both, so a false flag stays false until a multiply or a reset. Idle clocks
				// pass the equality test because both write flags are false.
				if (currentMULNMAC != 0)
				// unconditional multiplication
				{
					valuePipe[_delay_slots] = multiplyResult;
					valueValidPipe[_delay_slots] = isAWritten && isBWritten;
				} else if (currentSUBNADD != 0) {
					valuePipe[_delay_slots] -= multiplyResult;
					valueValidPipe[_delay_slots] &= isAWritten == isBWritten;
				} else {
					valuePipe[_delay_slots] += multiplyResult;
					valueValidPipe[_delay_slots] &= isAWritten == isBWritten;
				}
				MacFUInstance.this._log.finest(MacFUInstance.this.getName() + ": write value=" + valuePipe[_delay_slots] + " valid=" + valueValidPipe[_delay_slots]);
			}

			if (enabledFor > 0) {
				--enabledFor;

				currentValue = valuePipe[0];
				valueValid = valueValidPipe[0];

				for (int i = 0; i < _delay_slots; ++i) {
					valuePipe[i] = valuePipe[i + 1];
					valueValidPipe[i] = valueValidPipe[i + 1];
				}
			}

			// reset "input" signals
			currentMULNMAC = 0;
			currentSUBNADD = 0;
			currentA = 0;
			currentB = 0;
			isAWritten = false; // if we wrote to A, reset and wait until we write to B
			isBWritten = false;
		}

		/**
		 * While the held value is invalid, a read of any socket, including names that would go to
		 * the parent, logs and returns null.
		 */
		public Object doSocketRead(String socketName) throws IMachine_Sim.SimulationException {
			if (!valueValid) {
				MacFUInstance.this._log.severe("Trying to read undefined mac/mul value");
				return null;
			}

			MacFUInstance.this._log.finest(MacFUInstance.this.getName() + " read  value=" + currentValue + " valid=" + valueValid);

			if (socketName.equals(Q))
				return new Long(currentValue);

			// Example for currentValue 0x12345: q_hi 0x1, q_lo 0x2345, qs 0x2468A, qs_hi 0x2,
			// qs_lo 0x468A. Shifting right by 15 gives the upper half of qs, and >> keeps the sign
			// of negative values.
			if (socketName.equals(QHI))
				return new Long(currentValue >> 16);

			if (socketName.equals(QLO))
				return new Long(currentValue & 0xFFFF);

			if (socketName.equals(QS))
				return new Long(currentValue << 1);

			if (socketName.equals(QSHI))
				return new Long(currentValue >> 15);

			if (socketName.equals(QSLO))
				return new Long((currentValue << 1) & 0xFFFF);

			return super.doSocketRead(socketName);
		}

		public void doReset() {
			enabledFor = 0;
			currentValue = 0;
			// Reset marks every stage valid, so reads before any operation return 0 rather than
			// null.
			valueValid = true;
			valuePipe = new long[_delay_slots + 1];
			valueValidPipe = new boolean[_delay_slots + 1];
			for (int i = 0; i < _delay_slots + 1; ++i) {
				valuePipe[i] = 0;
				valueValidPipe[i] = true;
			}

			currentA = 0;
			currentB = 0;
			currentSUBNADD = 0;
			currentMULNMAC = 0;
			isAWritten = false;
			isBWritten = false;
		}
	}
}
