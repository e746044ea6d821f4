package com.torrazo.etc.tta.fulib;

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

/**
 * The ALT_EXIT FU Instance
 * <p>
 * This class will generate appropriate VHDL ALT_EXIT from the db
 */

public class AltExitInstance extends ParameterisedFUInstance {
	/**
	 * The exit block type name
	 */
	public static final String ALT_EXIT = "alt_exit";

	public static final String RETURN_CODE = "return_code";
	
	/**
	 * Upper case, unlike the WIDTH name in AltDebugInstance, so the generic name differs between
	 * the two units.
	 */
	public static final String WIDTH = "WIDTH";
	
	private Logger _log;
	
	
	public AltExitInstance() {
		_log = Logger.getLogger("com.torrazo.etc.tta");
		
		//set type
		setTypeName(ALT_EXIT);
		
		//construct the socket:
		//return code
		ISocketInstance socket_return_code = new TriggeredInputSocketInstance();
		socket_return_code.setName(RETURN_CODE);
		// The return code socket is set to use a thin vector, unlike the other sockets in this
		// library.
		socket_return_code.setUseThinVector(true);
		addSocket(socket_return_code);
		
		//parameterised values
		{
			//WIDTH
			IParameterisation gc = new DefaultParameterisation(
					0,//generic
					new String[]{WIDTH},//generic name
					new String[]{WIDTH},//items with same are aliased and should have same type - not valid for this use.
					new Long(16),//default value
					new ISocketInstance[]{socket_return_code}//associated socket all same kind
					);
			
			//all parameterisation must be registered
			setParameterisation(new IParameterisation[]{gc});
		}
		// Runs after the sockets and generics are built; its position in the constructor does not
		// matter to them.
		setFunctionalDescription("Exit FU block for terminating modelsim simulation with exit code");
	}

	/**
	 * The Simulation model
	 */
	private class SimModel extends NullFUInstance_Sim {
		/**
		 * Holds the last return code written since reset; null means no exit is pending.
		 */
		public Object nextValue;
		
		/**
		 * Only the return code port is captured, and any other port name is handed to the parent.
		 */
		public void doSocketWrite(String inPortName, Object data) throws IMachine_Sim.SimulationException {
			if (inPortName.equals(RETURN_CODE)) {
				nextValue = data;
			} else {
				super.doSocketWrite(inPortName, data);
			}		
		}

		public void doClock() throws IMachine_Sim.SimulationException {
			//a written return code ends the simulation
			if (nextValue!=null) { 
				IMachine_Sim.SimulationExitException exception = new IMachine_Sim.SimulationExitException();
				String msg = "Exit FU is ending simulation with result: "+nextValue;
				_log.fine(msg);
				
				// A Number is cut to int, so a long wider than 32 bits wraps. A String that is not
				// a decimal integer throws NumberFormatException here instead of ending the run.
				if (nextValue instanceof Number) {
					exception.returnCode = ((Number)nextValue).intValue();
				} else {
					//otherwise the value is taken to be a string
					exception.returnCode = Integer.parseInt((String)nextValue);
				}
				// The pending value is not cleared, so each later clock would throw again until
				// reset.
				throw exception;
			}
		}

		public void doReset() {
			nextValue = null;
		}

		/**
		 * Clearing at the start of a run keeps a code left over from an earlier run from ending
		 * the new one at once.
		 */
		public void simStart() {
			doReset();			
		}
	}
	
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			return "ALT_EXIT";
		}

		@Override
		public String[] getResources() {
			return new String[] { 
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_EXIT.vhd" };
		}
	}
	
	private class CSim extends DefaultFU_CSim {
		public CSim(IFUInstance inst) {
			super(inst);
		}
	    /**
	     * Writes the C clock function for this unit. It tests the enable flag named by appending
	     * _en to the return code socket, prints the signed value and the cycle count, then calls
	     * exit with the signed value.
	     */
	    public String getFUClockFunction(IFUInstance f) {		  
	    	StringBuffer sb = new StringBuffer();
			final String name = f.getName();

			sb.append("void " + getClockFunName(f) + "() {   //" +  f.getTypeName() + CR);

			//when enabled print the return code and exit with it
			sb.append("  if (" + name + "." + RETURN_CODE + "_en.uval) {" + CR);
			sb.append("    printf(\"Terminating code = %d cycles = %d\\n\", " + name + "." + RETURN_CODE + ".sval, _clock);" + CR);
			sb.append("    exit(" + name + "." + RETURN_CODE + ".sval);" + CR);
			sb.append("  }"+CR);
			
			sb.append("};" + CR);
						
			String tmp = sb.toString();
	       
			return tmp;
	    }
	}

	public Object newAdapter(Class<?> arg0, Object arg1) {
		// SimModel is checked first, so a request that several adapters can be assigned to, such
		// as Object, gets the simulation model.
		if (arg0.isAssignableFrom(AltExitInstance.SimModel.class)) { 
			return new SimModel();
		} else if (arg0.isAssignableFrom(AltExitInstance.FU_VHDL.class)) {
			return new AltExitInstance.FU_VHDL(this);
		} else if (arg0.isAssignableFrom(CSim.class)) {
			return new CSim(this);
		} else
			return super.newAdapter(arg0, arg1);
	}

}
