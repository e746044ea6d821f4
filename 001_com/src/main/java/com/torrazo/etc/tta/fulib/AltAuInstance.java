/*
 * Defines an add/subtract unit with synchronous load. It has four thin-vector data sockets (a, b,
 * l, q) sized through one width parameter, four one-bit control sockets and a latency parameter.
 * Its private FU_VHDL adapter names the ALT_AU component and lists the VHDL files it needs,
 * including the shared add/sub-carry source.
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

public class AltAuInstance extends ParameterisedFUInstance
{
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		protected String getVHDLComponentName() {
			return "ALT_AU";
		}

		public String[] getResources() {
			return new String [] {
				"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
				"com.torrazo.etc.tta.fulib.vhd/TTA_X_addsubcarry.vhd",
				"com.torrazo.etc.tta.fulib.vhd/ALT_AU.vhd"
			};
		}

	}

	// define names
	public static final String ALT_AU = "alt_au";
	
	// sockets
	public static final String A = "a";
	public static final String B = "b";
	public static final String L = "l";
	public static final String Q = "q";
	public static final String ENABLE = "enable";
	public static final String SCLR = "sclr";
	public static final String SLOAD = "sload";
	public static final String SUBNADD = "subNadd";
	
	// parameters set by the user
	public static final String WIDTH = "width"; 
	public static final String LATENCY = "latency";
	
	/**
	 * Builds a fixed one-line description string that ends in a newline.
	 */
	protected String functionalDescription()
	{
		String fn = "";
		fn += "DESCRIPTION: Add/Sub block with synchronous load.\n";
		return fn;
	}
	
	public AltAuInstance()
	{
		super();
		
		setTypeName(ALT_AU);

		ISocketInstance a = new DefaultInputSocketInstance();
		a.setName(A);
		a.setUseThinVector(true);
		addSocket(a);
		
		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		b.setUseThinVector(true);
		addSocket(b);

		ISocketInstance l = new DefaultInputSocketInstance();
		l.setName(L);
		l.setUseThinVector(true);
		addSocket(l);
		
		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		q.setUseThinVector(true);
		addSocket(q);

		// enable is the only triggered input; sclr, sload and subNadd are plain one-bit inputs.
		ISocketInstance enable = new TriggeredInputSocketInstance();
		enable.setName(ENABLE);
		enable.setWidth(1);
		addSocket(enable);

		ISocketInstance sclr = new DefaultInputSocketInstance();
		sclr.setName(SCLR);
		sclr.setWidth(1);
		addSocket(sclr);
		
		ISocketInstance sload = new DefaultInputSocketInstance();
		sload.setName(SLOAD);
		sload.setWidth(1);
		addSocket(sload);
		
		ISocketInstance subNadd = new DefaultInputSocketInstance();
		subNadd.setName(SUBNADD);
		subNadd.setWidth(1);
		addSocket(subNadd);
		
		// width (default 16) is listed with a, b, l and q. The parameter name strings here are
		// lower case, unlike those of the Atlantic source and Avalon master units.
		IParameterisation widthParam = new DefaultParameterisation(
				0, new String[] {WIDTH}, new String [] {WIDTH},
				new Long(16), new ISocketInstance [] { a, b, l, q });
		
		// latency defaults to 1 and lists no socket.
		IParameterisation latancyParam = new DefaultParameterisation(
				1, new String[] {LATENCY}, new String [] {LATENCY},
				new Long(1), new ISocketInstance [] { });
		
		setParameterisation(new IParameterisation [] { 
			widthParam, 
			latancyParam
		});
	}
	
	public Object newAdapter(Class<?> c, Object inst)
	{
		// isAssignableFrom is true for FU_VHDL itself and for any class or interface it extends or
		// implements, Object included, so each of those requests gets a new FU_VHDL.
		if (c.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);
		else
			return super.newAdapter(c, inst);
	}
}
