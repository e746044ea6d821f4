/*
 * Describes an integer multiplier functional unit with a trigger operand a, a plain operand b and
 * six outputs: the product, its high and low halves, and the same three taken from the product
 * shifted left one bit. Three adapters read the parameters. A Java simulation model moves products
 * through an array pipe, a VHDL adapter checks the width pair, and a C adapter emits a clock
 * function plus its pipe fields. In both simulations a product triggered on one clock reaches the
 * outputs delay_slots clocks later, so 0 means the same clock.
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
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

import java.util.logging.Logger;

public class MultiplierInstance extends ParameterisedFUInstance {
	public static final String MULT="mult";
	public static final String A = "a";
	public static final String B = "b";
	public static final String Q = "q";
	public static final String QHI = "q_hi";
	public static final String QLO = "q_lo";
	public static final String QS = "qs";
	public static final String QSHI = "qs_hi";
	public static final String QSLO = "qs_lo";
	public static final String WIDTH = "WIDTH";
	public static final String WIDTHX2 = "WIDTHX2";
	public static final String DELAY_SLOTS = "delay_slots";
	public static final String DESCRIPTION = "Simple integer multiplier with shifted (qs,qshi,qslo) outputs for fixed point ops." +
										     " NB width parameters must be set as a pair. WIDTHX2 must equal 2X WIDTH";
	
	protected Logger _log = Logger.getLogger("com.torrazo.etc.tta");
	
	
	public MultiplierInstance() {
		setTypeName(MULT);

		ISocketInstance a = new TriggeredInputSocketInstance();
		a.setName(A);
		addSocket(a);

		// b is not a trigger; writing it only stages the second operand for the next write to a.
		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		addSocket(b);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);
		
		ISocketInstance qhi = new DefaultOutputSocketInstance();
		qhi.setName(QHI);
		addSocket(qhi);
		
		ISocketInstance qlo = new DefaultOutputSocketInstance();
		qlo.setName(QLO);
		addSocket(qlo);
		
		ISocketInstance qs = new DefaultOutputSocketInstance();
		qs.setName(QS);
		addSocket(qs);
		
		ISocketInstance qshi = new DefaultOutputSocketInstance();
		qshi.setName(QSHI);
		addSocket(qshi);
		
		ISocketInstance qslo = new DefaultOutputSocketInstance();
		qslo.setName(QSLO);
		addSocket(qslo);


		// delay_slots defaults to 1 and sizes the pipes of both the Java and C simulators.
		IParameterisation delaySlotParam = new DefaultParameterisation(0,
				new String[] { DELAY_SLOTS }, new String[] { DELAY_SLOTS }, new Long(1),
				new ISocketInstance[] { } );		
		// WIDTH (16) lists the operands and the four half-width outputs, WIDTHX2 (32) the
		// full-width q and qs; only the VHDL adapter checks that they pair up.
		IParameterisation widthParam = new DefaultParameterisation(0,
				new String[] { WIDTH }, new String[] { WIDTH }, new Long(16),
				new ISocketInstance[] { a, b, qhi, qlo, qshi, qslo });		
		IParameterisation widthx2Param = new DefaultParameterisation(0,
				new String[] { WIDTHX2 }, new String[] { WIDTHX2 }, new Long(32),
				new ISocketInstance[] { q, qs  });
		
		setParameterisation(new IParameterisation[] { delaySlotParam, widthParam,widthx2Param });
		
		setFunctionalDescription(DESCRIPTION);
	}
	
	/* simulation adapter */
	
	private class SimModel extends NullFUInstance_Sim {
		/**
		 * The pipes hold delaySlots+2 stages: a product enters at the top index and shifts toward
		 * index 0, which feeds currentValue. pipeEntries counts the shifts still due, and nextA
		 * and nextB hold operands written since the last clock.
		 */
		public int delaySlots;
		public long[] valuePipe;
		public boolean[] valueValidPipe;
		int pipeEntries;
		public long currentValue;
		public boolean valueValid;
		public Object nextA;
		public Object nextB;
		
		@Override
		public void doSocketWrite(String socket, Object value)
				throws IMachine_Sim.SimulationException {
			// Writes only stage operands, so a and b may arrive in either order within a clock;
			// nothing is computed before doClock.
			if (socket.equals("a")) {
				nextA = value;
			} else if (socket.equals("b")) {
				nextB = value;
			} else
				super.doSocketWrite(socket, value);
		}
		
		@Override
		public void doClock() {		
			// Missing operands are only logged: with a but no b, the product is computed with b as
			// 0 and marked invalid.
			if (nextA==null && nextB!=null)
				_log.severe("multiplier has input on B but no A trigger!!!");			
			if (nextA!=null && nextB==null)
				_log.severe("multiplier has only valid input on A !!!");			
			
			if (nextA != null) {
				long vA = ((Number)nextA).longValue();
				long vB = nextB==null ? 0 : ((Number)nextB).longValue();
				valuePipe[delaySlots + 1] = vA * vB;
				valueValidPipe[delaySlots + 1] = (nextA==null || nextB==null) ? false : true;
				// A new entry needs delaySlots+1 shifts to reach index 0, whatever is still
				// draining ahead of it.
				pipeEntries = delaySlots + 1;
			}
			// Staged operands are dropped every clock, so each product needs both writes again.
			nextA = null;
			nextB = null;
			// With delaySlots 1 the pipe has 3 stages. The trigger clock writes index 2, shifts it
			// to 1 and publishes the old index 0. The next clock shifts the product to 0 and
			// publishes it, leaving pipeEntries at 0, so later clocks hold it.
			if (pipeEntries>0) {
				for (int i=1;i<delaySlots+2;i++) {
					valuePipe[i-1] = valuePipe[i];
					valueValidPipe[i-1] = valueValidPipe[i];
				}
				currentValue = valuePipe[0];
				valueValid = valueValidPipe[0];
				pipeEntries--;
			}
		}

		public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
			// doReset marks every stage valid, so reads before any product return 0; only a
			// product made without b makes reads return null.
			if (!valueValid)
			{
				_log.severe("Trying to read unknown multiplier value");
				return null;
			}
			if (socket.equals("q")) {
				return new Long(currentValue);
			} else if (socket.equals("q_hi")) {
				// The split point is the constant 16, not taken from WIDTH; a product of 0x12345
				// gives q_hi 0x1 and q_lo 0x2345.
				return new Long(currentValue >> 16);
			} else if (socket.equals("q_lo")) {
				return new Long( currentValue & 0x0000FFFF);
			} else if (socket.equals("qs")) {
				return new Long(currentValue << 1);
			} else if (socket.equals("qs_hi")) {
				return new Long(currentValue >> 15);
			} else if (socket.equals("qs_lo")) {
				return new Long(( currentValue<<1 )& 0x0000FFFF);
			} else
				return super.doSocketRead(socket);
		}
		
		public void doReset()
		{
			// doReset allocates the pipes, so it must run before doClock; simStart calls it, and
			// each reset resizes to the current delay_slots.
			delaySlots = getParameterIntValue(DELAY_SLOTS);
			valuePipe = new long[delaySlots+2];
			valueValidPipe = new boolean[delaySlots+2];
			for (int i=0;i<delaySlots+2;i++)
			{
				valuePipe[i] = 0;
				valueValidPipe[i] = true;
			}
			pipeEntries = 0;
			currentValue = 0;
			valueValid = true;
			nextA = null;
			nextB = null;
		}

		public void simStart() {
			doReset();
		}		
	}	
	
	@Override
	public Object newAdapter(Class<?> c, Object inst) {
		  // Checks run in order with isAssignableFrom, so a class that several adapters satisfy,
		  // such as Object, gets SimModel.
		  if (c.isAssignableFrom(SimModel.class))
			  return new SimModel();
		  else if (c.isAssignableFrom(FU_VHDL.class))
			  return new FU_VHDL(this);
		  else if (c.isAssignableFrom(CSim.class))
			  return new CSim(this);
		  return super.newAdapter(c, inst);
	}
	
	
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);			
		}
		
		protected String getVHDLComponentName() {
			return "TTA_X_"+MULT;
		}

		public String[] getResources() {
			String[] pkgs;
			int width = getParameterIntValue(MultiplierInstance.WIDTH);
			int widthx2 = getParameterIntValue(MultiplierInstance.WIDTHX2);
			// A mismatch is only logged and the list is returned anyway; WIDTH 16 with WIDTHX2 30
			// warns because 2*16 is 32.
			if (widthx2 != 2*width)
				_log.warning("Width of mult " + getName() +" output is not twice input (" + width + "*2 != "+widthx2+")");
			
			pkgs = new String[] {
				"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
				"com.torrazo.etc.tta.fulib.vhd/TTA_X_"+MULT+".vhd"
			};
			return pkgs; 
		}
	}
	
	private class CSim extends DefaultFU_CSim
	{		
		public CSim(IFUInstance fu) {
		    super(fu);		    
		}
		
		@Override
		public String getFUClockFunction(IFUInstance fu) {
			
			// Must agree with the qpipe size emitted by getAdditionalFUStructure, which reads the
			// same parameter.
			int _delay_slots = getParameterIntValue(DELAY_SLOTS);
			
			StringBuffer sb = new StringBuffer();
	        String fuName = fu.getName();
	        sb.append("void "+getClockFunName(fu)+"() {   //"+fu.getTypeName() + CR);
	        sb.append("  int i;" + CR);
	        sb.append("  long _newQ;" + CR);
	        // The emitted shift runs before the trigger write. With 1 delay slot, the trigger
	        // clock publishes the older qpipe[0] and sets _mult_res_ena to 1; the next clock
	        // shifts the product into qpipe[0], publishes it and counts down to 0. With 0 delay
	        // slots, the product lands in qpipe[0] and is published on the trigger clock.
	        sb.append("  int _delay_slots = "+ _delay_slots+";"+ CR);
	        
	        // shift the pipe values
	        sb.append("  for (i=0;i<_delay_slots;i++) " + fuName + ".qpipe[i]=" + fuName + ".qpipe[i+1];" + CR);
	        
	        // on trigger, put the product into the last pipe stage
	        sb.append("  if (" + fuName + "." + A + "_en.uval) " + fuName + ".qpipe[_delay_slots] = ((_s32)" + fuName + "." + A +".sval) * ((_s32)" + fuName + "." + B +".sval);" + CR);
	        
	        // delay multipler value write by 1 clock versus inputs (if pipe depth is 1)
	        sb.append("  if (" + fuName + "._mult_res_ena | " + fuName + "." + A + "_en.uval) { " + CR);
	        // Outputs update on a trigger cycle and on each delay-slot cycle after a
	        // trigger.
	        sb.append("    _newQ = " + fuName + ".qpipe[0]; " + CR);
	        
	        sb.append("    " + fuName + "." + MultiplierInstance.Q + ".sval = _newQ; " + CR);
	        // As in the Java model the halves split at bit 16, and the 16-bit casts truncate.
	        sb.append("    " + fuName + "." + MultiplierInstance.QHI + ".sval = (_s16) (_newQ >> 16); " + CR);
	        sb.append("    " + fuName + "." + MultiplierInstance.QLO + ".uval = (_u16) (0x0000FFFF & _newQ); " + CR);
	        sb.append("    " + fuName + "." + MultiplierInstance.QS + ".sval = _newQ << 1; " + CR);
	        sb.append("    " + fuName + "." + MultiplierInstance.QSHI + ".sval = (_s16) (_newQ >> 15); " + CR);
	        sb.append("    " + fuName + "." + MultiplierInstance.QSLO + ".uval = (_u16) (0x0000FFFF & (_newQ<<1)); " + CR);
	        sb.append("  }"+ CR);
	        
	        // The follow-up update count covers every delay slot after a trigger.
	        sb.append("  if (" + fuName + "." + A + "_en.uval) " + fuName + "._mult_res_ena = _delay_slots; else if (" + fuName + "._mult_res_ena > 0) " + fuName + "._mult_res_ena--;" + CR);
	       
	        
	        sb.append("  "+ fuName + "." + A + "_en.uval = 0;" + CR);
	        // Overwriting the operands after each clock means a trigger without a fresh b
	        // multiplies by this marker instead of the previous b.
	        sb.append("  "+ fuName + "." + A + ".sval = 99; // set to garbage to ensure pipeline is not abused" + CR);
	        sb.append("  "+ fuName + "." + B + ".uval = -1; // set to garbage to ensure pipeline is not abused" + CR);
	        
	        sb.append("};"+ CR);
	        String clockFunction = sb.toString();
	        return clockFunction;
		}
		
		@Override
		protected String getAdditionalFUStructure() {
			StringBuffer sb = new StringBuffer();
			int _delay_slots = getParameterIntValue(DELAY_SLOTS);
			// qpipe has delay_slots+1 entries, indices 0 to delay_slots, matching the stages the
			// clock function shifts and writes.
			sb.append("  _s32  qpipe["+(_delay_slots + 1)+"];"+CR);
			sb.append("  int _mult_res_ena; // used to track second firing in pipelined multiplier"+CR);
	        String structureInstantiation = sb.toString();
	        return structureInstantiation;
		}
	}
}
