/*
 * Describes a modulo-N counter functional unit with three triggered inputs (load value, count
 * enable, synchronous clear), one output, and width and modulo parameters. newAdapter returns a
 * VHDL adapter or a C-simulation adapter on request. The C adapter emits a per-clock C function
 * that clears first, then loads, then counts with a wrap to zero, and that resets every enable
 * flag before returning.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;

public class ModCounterFUInstance extends ParameterisedFUInstance {
	public static final String MOD_COUNTER="mod_counter";
	public static final String D = "d";
	public static final String SCLR="sclr";
	public static final String CNT = "cnt";
	public static final String Q = "q";
	public static final String WIDTH = "width";
    public static final String MODULO = "modulo";
	public static final String DESCRIPTION = "Modulo N counter with synchronous load and clear";

	public ModCounterFUInstance() {
		setTypeName(MOD_COUNTER);

		ISocketInstance d = new TriggeredInputSocketInstance();
		d.setName(D);
		addSocket(d);

		ISocketInstance cnt = new TriggeredInputSocketInstance();
		cnt.setName(CNT);
		cnt.setWidth(1);
		addSocket(cnt);
		
		ISocketInstance sclr = new TriggeredInputSocketInstance();
		sclr.setName(SCLR);
		addSocket(sclr);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);

		// Width defaults to 16 and lists only d and q, so cnt keeps the fixed one-bit width set
		// above.
		IParameterisation widthParam = new DefaultParameterisation(0,
				new String[] { WIDTH }, new String[] { WIDTH }, new Long(16),
				new ISocketInstance[] { d, q });
		// Modulo defaults to 66 and lists no sockets; the C adapter reads it to build the wrap
		// test.
		IParameterisation moduloParam = new DefaultParameterisation(0,
				new String[] { MODULO }, new String[] { MODULO }, new Long(66),
				new ISocketInstance[] { });
		setParameterisation(new IParameterisation[] { widthParam,moduloParam });

		setFunctionalDescription(DESCRIPTION);
	}
	
	
	@Override
	public Object newAdapter(Class<?> c, Object inst) {
		// The VHDL adapter needs an exact class match, while the C adapter is returned for CSim or
		// any of its supertypes.
		if (c == IFUInstance_VHDL.class)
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
			return "TTA_X_" + MOD_COUNTER;
		}

		public String[] getResources() {
			return new String[] { "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_addsubcarry.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_mod_counter.vhd" };
		}
	}
	
	
	private class CSim extends DefaultFU_CSim
	{		
		public CSim(IFUInstance fu) {
		    super(fu);		    
		}
		
		@Override
		public String getFUClockFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();
	        String fuName = fu.getName();
	        
	        // Read when the code is generated, so the modulus goes into the C code as a literal.
	        long moduloValue = getParameterIntValue("modulo");
	        
	        sb.append("void "+getClockFunName(fu)+"() {   //"+fu.getTypeName() + CR);
	        // Clear wins over load: with both enabled in one clock, q becomes 0 and d is ignored.
	        sb.append("  if ("+fuName + "." + SCLR + "_en.uval" +
	        		  " && " +
	        		  fuName + "." + SCLR + ".uval) " +
	        		  fuName + "." + Q + ".uval=0;" + CR);
	        // Load copies the whole d value struct into q, not only its unsigned field.
	        sb.append("  else if ("+fuName + "." + D + "_en.uval) " +
	        		  fuName+"."+Q+" = " + fuName + "." + D + ";" + CR);	        
	        sb.append("  else {" + CR);
	        sb.append("   if ("+fuName + "." + CNT + "_en.uval" +
	        		  " && " +
	        		  fuName + "." + CNT + ".uval) " +
	        		  fuName + "." + Q + ".uval++;" + CR);
	        // The wrap test runs on every clock without clear or load, even with cnt idle. With
	        // modulo 66, q at 65 plus a count gives 66, which is >= 66, so q returns to 0 and the
	        // counter cycles 0 to 65.
	        sb.append("   if ("+fuName + "." + Q + ".uval >= " + moduloValue + ") " + 
	        		   fuName + "." + Q + ".uval = 0;" + CR);
	        sb.append("  }" + CR);
	        
	        // Resetting the enables here limits each socket write to the clock it lands in.
	        sb.append("  "+ fuName + "." + CNT + "_en.uval = 0;" + CR);
	        sb.append("  "+ fuName + "." + SCLR + "_en.uval = 0;" + CR);
	        sb.append("  "+ fuName + "." + D + "_en.uval = 0;" + CR);
	        
	        
	        sb.append("};" + CR);
	        String clockFunction = sb.toString();
	        return clockFunction;
		}
	}
}
