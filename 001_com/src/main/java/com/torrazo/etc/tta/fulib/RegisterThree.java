/*
 * Defines the "reg3" unit, a register loaded from whichever of the triggered inputs a, b or c was
 * written, driving q, with a one-bit SCLR that zeroes it. The constructor builds the sockets and
 * one WIDTH parameter, default 16, shared by a, b, c and q. newAdapter hands out a Java simulation
 * model, a C clock-function generator and a VHDL description of the same unit. In both the Java
 * and C models SCLR overrides a load in the same clock.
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

public class RegisterThree extends ParameterisedFUInstance{
	public static final String REG3 		= "reg3";
	public static final String A			= "a";
	public static final String B			= "b";
	public static final String C			= "c";
	public static final String SCLR			= "SCLR";
	public static final String Q			= "q";
	public static final String WIDTH		= "WIDTH";

	public RegisterThree() {
		setFunctionalDescription("A 3 input register (3:1 register mux) with sclr - width must be > 1");
		
		setTypeName(REG3);
		
		
		ISocketInstance a = new TriggeredInputSocketInstance();
		a.setName(A);
		a.setUseThinVector(true);
		addSocket(a);

		ISocketInstance b = new TriggeredInputSocketInstance();
		b.setName(B);
		b.setUseThinVector(true);
		addSocket(b);

		ISocketInstance c = new TriggeredInputSocketInstance();
		c.setName(C);
		c.setUseThinVector(true);
		addSocket(c);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		q.setUseThinVector(true);
		addSocket(q);

		
		ISocketInstance sclr = new DefaultInputSocketInstance();
		sclr.setName(SCLR);
		
		// SCLR is fixed at one bit and left out of the WIDTH parameterisation below, so changing
		// WIDTH resizes only a, b, c and q.
		sclr.setWidth(1);
		addSocket(sclr);
		
		IParameterisation param = new DefaultParameterisation(0, new String[]{WIDTH}, new String[]{WIDTH}, new Long(16), new ISocketInstance[]{a,b,c,q});
		setParameterisation(new IParameterisation[]{param});
	}
	
	private class SimModel extends NullFUInstance_Sim {
		/**
		 * currentValue is what q shows, while nextValue is the pending load and is never cleared
		 * by a clock, so without new writes each clock reloads the same value and q holds.
		 */
		public Object currentValue;
		public Long ZERO = new Long(0);
		public boolean doClear;
		/**
		 * Counts writes to a, b and c since the last clock; SCLR writes are not counted.
		 */
		public int nonSclrWrites;
		public Object nextValue;
		
		@Override
		public void doSocketWrite(String socket, Object value) 
			throws IMachine_Sim.SimulationException 
		{
			if(socket.equals(SCLR)) {
				doClear = convertToLong(value)>0;
			} else if(socket.equals(A) || socket.equals(B) || socket.equals(C)) {
				nextValue = value;
				nonSclrWrites++;
			}
			// A second write to a, b or c before doClock throws, so the Java model rejects what
			// the generated C code resolves by priority.
			if(nonSclrWrites > 1) {
				throw new IMachine_Sim.SimulationException("Too many (" + nonSclrWrites + ") writes to register3 in one clock");
			}
		}

		@Override
		public void doClock() 
			throws IMachine_Sim.SimulationException 
		{
			// Clear is applied after the load and also zeroes nextValue, so q stays 0 on later
			// clocks until a new write: a=5 plus SCLR=1 in one clock gives q=0.
			currentValue = nextValue;
			if(doClear) {
				currentValue = nextValue = ZERO;
			}
			// Both per-clock flags reset here, so SCLR must be written again for every clock it
			// should act.
			nonSclrWrites = 0;
			doClear = false;
		}
	
		@Override
		public Object doSocketRead(String socket) 
			throws IMachine_Sim.SimulationException 
		{
			if(socket.equals(Q)) {
				return currentValue;
			} else {
				return super.doSocketRead(socket);
			}
		}
		
		public void doControl(String socket, String ctrlWord)  {
		}
		
		@Override
		public void doReset() {
			currentValue = null;
			nextValue = null;
			doClear = false;
			nonSclrWrites = 0;
		}
		
		
		@Override
		public void simStart() {
			doReset();
		}
	}
	
	@Override
	public Object newAdapter(Class<?> c, Object inst) {
		// Each test asks whether the requested class is a supertype of the adapter and the first
		// match wins, so a class that all three adapters extend gets SimModel.
		if(c.isAssignableFrom(SimModel.class)) {
			return new SimModel();
		}
		if(c.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		}
		if(c.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		}
		return super.newAdapter(c, inst);
	}
	
	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance fu) { super(fu); }
		
		@Override
		public String getFUClockFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
	    sb.append("void " + getClockFunName(fu) +"() {   //"+fu.getTypeName()+CR);
			
			// Enables are tested in the order c, b, a, so if several are set the assignment from a
			// wins. Each enable is cleared after its test, so a value latches only once, and with
			// no enable or SCLR set q keeps its value.
			sb.append("  if ("+fuName+"."+C+"_en.uval) "+fuName+"."+Q+" = "+fuName+"."+C+";"+CR);
			sb.append("  "+fuName+"."+C+"_en.uval = 0;"+CR);
			sb.append("  if ("+fuName+"."+B+"_en.uval) "+fuName+"."+Q+" = "+fuName+"."+B+";"+CR);
			sb.append("  "+fuName+"."+B+"_en.uval = 0;"+CR);
			sb.append("  if ("+fuName+"."+A+"_en.uval) "+fuName+"."+Q+" = "+fuName+"."+A+";"+CR);
			sb.append("  "+fuName+"."+A+"_en.uval = 0;"+CR);
			// SCLR is tested last, so as in the Java model it wins over a load; it acts for one clock.
			sb.append("  if ("+fuName+"."+SCLR+".uval) "+fuName+"."+Q+".uval = 0;"+CR);
			sb.append("  "+fuName+"."+SCLR+".uval = 0;"+CR);
			
			sb.append("};"+CR);
			String clockFunction = sb.toString();
			return clockFunction;
    }

	}
	
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}
		
		@Override
		protected String getVHDLComponentName() {
			return "TTA_X_register3";
		}
		@Override
		public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_register3.vhd",
      };  
    }
	}
}
