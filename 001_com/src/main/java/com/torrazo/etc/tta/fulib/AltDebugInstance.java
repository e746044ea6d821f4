package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * The ALT_DEBUG Adapter line from Instance to DB
 * <p>
 * This class will generate appropriate VHDL ALT_DEBUG from the db
 *
 */

public class AltDebugInstance extends ParameterisedFUInstance {

	/**
	 * Builds an ALT_DEBUG unit with two data inputs sharing one WIDTH generic, default 16. Only
	 * socket a is triggered, so a move to a fires the unit while b is just latched.
	 */
	public AltDebugInstance() {
		
		//set type
		setTypeName(ALT_DEBUG);
		
		//construct the socket: data inputs
		//a
		ISocketInstance socket_a = new TriggeredInputSocketInstance();
		socket_a.setName(A);
		addSocket(socket_a);
		
		//b
		ISocketInstance socket_b = new DefaultInputSocketInstance();
		socket_b.setName(B);
		addSocket(socket_b);
		
		//parameterised values
		{
			//WIDTH
			IParameterisation gc = new DefaultParameterisation(
					0,//generic
					new String[]{WIDTH},//generic name
					new String[]{WIDTH},//items with same are aliased and should have same type - not valid for this use.
					new Long(16),//default value
					new ISocketInstance[]{socket_a, socket_b}//associated socket all same kind
					);
			
			//all parameterisation must be registered
			setParameterisation(new IParameterisation[]{gc});
		}
	}
	
	/**
	 * Adapter returned by newAdapter when a VHDL generator is requested; it fixes the component
	 * name and the VHDL files to copy.
	 */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		
		public FU_VHDL(IFUInstance fu) {
			super(fu);
			
		}

		@Override
		protected String getVHDLComponentName() {
			return "ALT_DEBUG";
		}

		@Override
		public String[] getResources() {
			// The package file comes first, since ALT_DEBUG.vhd is compiled after it and can
			// depend on it.
			return new String[] { 
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_DEBUG.vhd" };
		}
	}
	
	@Override
	protected String functionalDescription() {
		return "DESCRIPTION: Debug Block.\n";
	}

	/**
	 * Any requested class that FU_VHDL can be assigned to gets this unit's VHDL adapter; every
	 * other request falls through to the parent.
	 */
	public Object newAdapter(Class<?> arg0, Object arg1) {
		if (arg0.isAssignableFrom(AltDebugInstance.FU_VHDL.class)) {
			return new AltDebugInstance.FU_VHDL(this);
		} else
			return super.newAdapter(arg0, arg1);
	}

	/**
	 * The debug block type name
	 */
	public static final String ALT_DEBUG = "alt_debug";
	
	public static final String A = "a";
	public static final String B = "b";
	
	public static final String WIDTH = "width";

}
