/*
 * Describes a floating-point multiplier functional unit: the constructor sets its description and
 * type name, adds inputs a and b and output q, and defines width and latency parameters.
 * newAdapter supplies a private VHDL adapter that names the component and its two source files.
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

public class AltFpMultInstance extends ParameterisedFUInstance {
    public static final String ALT_FP_MULT = "alt_fp_mult";
    public static final String A = "a";
    public static final String B = "b";
    public static final String Q = "q";
    public static final String WIDTH = "WIDTH";
    public static final String WIDTH_EXP = "WIDTH_EXP";
    public static final String LATENCY = "LATENCY";
    public static final String FORMAT = "FORMAT";
    
    public AltFpMultInstance () {
	setFunctionalDescription("A Floating Point Multiplier");
	setTypeName(ALT_FP_MULT);
	
	// Inputs
	ISocketInstance input_a = new TriggeredInputSocketInstance();
	input_a.setName(A);
	addSocket(input_a);
	
	ISocketInstance input_b = new DefaultInputSocketInstance();
	input_b.setName(B);
	addSocket(input_b);
	
	// Outputs
	ISocketInstance output_q = new DefaultOutputSocketInstance();
	output_q.setName(Q);
	addSocket(output_q);
	
	// Parameter 0, default 32, lists all three sockets, so output q is tied to the width along
	// with both inputs.
	IParameterisation width = new DefaultParameterisation(
		0, new String [] { WIDTH },
		new String [] { WIDTH },
		new Long(32L),
		new ISocketInstance [] { input_a, input_b, output_q});
	// Parameter 1 sets a default latency of 5 and is tied to no socket.
	IParameterisation latentcy = new DefaultParameterisation(
		1, new String [] { LATENCY },
		new String [] { LATENCY }, 
		new Long(5L),
		new ISocketInstance [] { });
	setParameterisation(new IParameterisation[] { width, latentcy});
    }

    public Object newAdapter(Class c, Object instance) {
	// A request for FU_VHDL or any of its supertypes gets this unit's own adapter; other classes
	// go to the inherited lookup.
	if (c.isAssignableFrom(FU_VHDL.class)) {
	    return new FU_VHDL(this);
	} 
	return super.newAdapter(c, instance);
    }
	 
	
    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
	public FU_VHDL(final IFUInstance fu ) {
	    super(fu);
	}
	
	protected String getVHDLComponentName() {
	    return "ALT_FP_MULT";
	}
	
	public String[] getResources() {
	    return new String[] { 
			"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
			"com.torrazo.etc.tta.fulib.vhd/ALT_FP_MULT.vhd"
		    };
	}
    }

    
}
