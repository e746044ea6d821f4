/*
 * Describes a floating-point comparator functional unit: the constructor registers four sockets
 * and two parameters, and newAdapter hands out a private VHDL adapter that names the hardware
 * component and the source files to bundle. Sockets a and b share the width parameter, while sel
 * and q keep fixed widths of 3 and 1 bits.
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

public class AltFpCmpInstance extends ParameterisedFUInstance {

    public static final String ALT_FP_CMP = "alt_fp_cmp";
    public static final String A = "a";
    public static final String B = "b";
    public static final String SEL = "sel";
    
    public static final String Q = "q";
    
    public static final String WIDTH = "width";
    public static final String LATENCY = "latency";
    public static final String RESTART = "restart";
    
    public AltFpCmpInstance () {
	setTypeName(ALT_FP_CMP);
	
	// Only a is built as a TriggeredInputSocketInstance; b and sel use the default input socket
	// type.
	ISocketInstance a = new TriggeredInputSocketInstance();
	a.setName(A);
	addSocket(a);
	
	ISocketInstance b = new DefaultInputSocketInstance();
	b.setName(B);
	addSocket(b);
	
	ISocketInstance sel = new DefaultInputSocketInstance();
	sel.setName(SEL);
	sel.setWidth(3);
	addSocket(sel);
	
	ISocketInstance q = new DefaultOutputSocketInstance();
	q.setName(Q);
	q.setWidth(1);
	addSocket(q);
	
	// Parameter 0, default 32, lists a and b as its sockets; sel and q are not listed with it.
	IParameterisation width = new DefaultParameterisation(
		0, new String [] { WIDTH },
		new String [] { WIDTH }, 
		new Long(32),
		new ISocketInstance [] { a,b });
	
	// Parameter 1 gives a default latency of 7 and is tied to no socket.
	IParameterisation latency = new DefaultParameterisation(
		1, new String [] { LATENCY },
		new String [] { LATENCY }, 
		new Long(7L),
		new ISocketInstance [] { });
	
	setParameterisation(new IParameterisation [] {width,latency});
    }

    protected String functionalDescription() {
	return "DESCRIPTION: Comparator.\n";
    }

    public Object newAdapter(Class c, Object instance) {
	// isAssignableFrom is true for FU_VHDL and for every supertype of it, so a request for the
	// parent adapter class also receives this subclass; any other class falls through to the
	// inherited lookup.
	if (c.isAssignableFrom(FU_VHDL.class)) {
	    return new FU_VHDL(this);

	}
	return super.newAdapter(c, instance);
    }

    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

	public FU_VHDL(final IFUInstance fu) {
	    super(fu);
	}

	protected String getVHDLComponentName() {
	    return "ALT_FP_CMP";
	}

	public String[] getResources() {
	    return new String[] {
		    "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_dp_l7.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_dp_l8.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_sp_l7.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/altfp_add_sub_sp_l8.vhd",
		    "com.torrazo.etc.tta.fulib.vhd/ALT_FP_CMP.vhd" };
	}
    }
}
