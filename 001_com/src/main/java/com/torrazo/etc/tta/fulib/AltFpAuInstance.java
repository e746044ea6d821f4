/*
 * Describes a floating-point adder/subtractor functional unit and adapts it to VHDL generation.
 * The constructor builds operand inputs a and b, result output q, a 1-bit triggered enable and a
 * 1-bit plain subNadd input. It then registers WIDTH (default 32, sizing a, b and q) and LATENCY
 * (default 5, sizing no socket). newAdapter returns the inner FU_VHDL, which names the ALT_FP_AU
 * component and lists its VHDL sources.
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

/**
 * The ALT_FP_AU Adapter line from Instance to DB
 */

public class AltFpAuInstance extends ParameterisedFUInstance {

	public AltFpAuInstance() {
		
		//set docs
		setFunctionalDescription("A Floating Point Adder/Subtractor");
			
		//set type
		setTypeName(ALT_FP_AU);
		
		//construct the socket: data inputs
		//a
		ISocketInstance socket_a = new DefaultInputSocketInstance();
		socket_a.setName(A);
		addSocket(socket_a);
		
		//b
		ISocketInstance socket_b = new DefaultInputSocketInstance();
		socket_b.setName(B);
		addSocket(socket_b);

		//q
		ISocketInstance socket_q = new DefaultOutputSocketInstance();
		socket_q.setName(Q);
		addSocket(socket_q);
		
		{
			//enable
			ISocketInstance socket = new TriggeredInputSocketInstance();
			// enable is the only triggered input here; a, b and subNadd are plain input sockets.
			socket.setName(ENABLE);
			socket.setWidth(1);
			addSocket(socket);					
		}
		{
			//subNadd
			ISocketInstance socket = new DefaultInputSocketInstance();
			// The constant ADDNSUB holds the string "subNadd", so the socket is named subNadd.
			socket.setName(ADDNSUB);
			socket.setWidth(1);
			addSocket(socket);					
		}
	
		
		//parameterised values
		//WIDTH
		IParameterisation widthParam = new DefaultParameterisation(
				0,
				new String[]{WIDTH},
				new String[]{WIDTH},
				new Long(32),
				new ISocketInstance[]{socket_a, socket_b, socket_q}
				);
		
		//LATENCY
		IParameterisation latancyParam = new DefaultParameterisation(
				1,
				new String[]{LATENCY},
				new String[]{LATENCY},
				new Long(5),
				new ISocketInstance[]{}
				);
		// LATENCY is built with 1 as its first argument where WIDTH uses 0; each parameter has to
		// appear in this array to be registered.
		setParameterisation(new IParameterisation[]{widthParam, latancyParam});
	
	}
	
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			return "ALT_FP_AU";
		}

		@Override
		public String[] getResources() {
			// Besides the package and ALT_FP_AU.vhd, four altfp_add_sub source files are listed,
			// returned for every instance whatever its WIDTH or LATENCY.
			return new String[] { 
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_dp_l7.vhd",
					"com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_dp_l8.vhd",
					"com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_sp_l7.vhd",
					"com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_sp_l8.vhd",
					"com.torrazo.etc.tta.fulib.vhd/ALT_FP_AU.vhd" };
		}
	}
	

	/**
	 * Returns FU_VHDL when FU_VHDL or any of its supertypes is requested; other requests go to the
	 * parent.
	 */
	public Object newAdapter(Class<?> arg0, Object arg1) {
		if (arg0.isAssignableFrom(AltFpAuInstance.FU_VHDL.class)) {
			return new AltFpAuInstance.FU_VHDL(this);
		} else
			return super.newAdapter(arg0, arg1);
	}


	/**
	 * The ALT_FP_AU type
	 */
	public static final String ALT_FP_AU = "alt_fp_au";
	
	//socket names
	public static final String A = "a";
	public static final String B = "b";

	public static final String Q = "q";
	public static final String ADDNSUB = "subNadd";
	public static final String ENABLE = "enable";
	
	//generics
	public static final String WIDTH = "WIDTH";
	public static final String WIDTH_EXP = "WIDTH_EXP";
	public static final String LATENCY = "LATENCY";
}
