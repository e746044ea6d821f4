/*
 * Defines a multiplier functional unit with two operand inputs, two one-bit sign inputs and a
 * product output, plus three parameters for operand width, product width and latency. newAdapter
 * supplies the nested FU_VHDL adapter, which reports the hardware component name and the VHDL and
 * .vqm files to bundle.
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

public class AltMultInstance extends ParameterisedFUInstance {

	public final static String ALT_MULT = "alt_mult";

	public final static String A = "a";
	public final static String B = "b";
	public final static String SIGNA = "signa";
	public final static String SIGNB = "signb";
	public final static String Q = "q";

	public final static String WIDTH = "WIDTH";
	public final static String WIDTHX2 = "WIDTHX2";
	public final static String LATENCY = "LATENCY";

	public AltMultInstance() {
		super();

		setFunctionalDescription("A multiplier");

		setTypeName(ALT_MULT);

		// Only operand a is a triggered socket; b and the two sign inputs are plain inputs.
		ISocketInstance a = new TriggeredInputSocketInstance();
		a.setName(A);
		addSocket(a);

		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		addSocket(b);

		ISocketInstance signa = new DefaultInputSocketInstance();
		signa.setName(SIGNA);
		signa.setWidth(1);
		addSocket(signa);

		ISocketInstance signb = new DefaultInputSocketInstance();
		signb.setName(SIGNB);
		signb.setWidth(1);
		addSocket(signb);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		addSocket(q);

		IParameterisation inParam = new DefaultParameterisation(0, new String[] { WIDTH }, 
				new String[] { WIDTH }, new Long(16), new ISocketInstance[] { a, b });
		// WIDTHX2 defaults to 32, twice the 16-bit WIDTH default, since 16 x 16 gives at most a
		// 32-bit product; the two are separate parameters, each listing its own sockets.
		IParameterisation outParam = new DefaultParameterisation(0, new String[] { WIDTHX2 }, 
				new String[] { WIDTHX2 }, new Long(32), new ISocketInstance[] { q });
		
		IParameterisation latancyParam = new DefaultParameterisation(0, new String[] { LATENCY }, 
				new String[] { LATENCY }, new Long(1), new ISocketInstance[] { });
		
		setParameterisation(new IParameterisation[] { inParam, outParam, latancyParam });

	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object componentInstance) {
		// Same lookup as the memory unit: a request for FU_VHDL or any of its supertypes yields
		// this adapter, and any other type goes to the parent.
		if (adapterType.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		return super.newAdapter(adapterType, componentInstance);
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			// Upper-case component name handed to the parent adapter, separate from the alt_mult
			// type name.
			return "ALT_MULT";
		}

		@Override
		public String[] getResources() {
			return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/hopt_mult_l3.vqm",
					"com.torrazo.etc.tta.fulib.vhd/hopt_mult_l4.vqm",
					"com.torrazo.etc.tta.fulib.vhd/hopt_mult_l5.vqm",
					"com.torrazo.etc.tta.fulib.vhd/ALT_MULT.vhd" };
		}

	}

}
