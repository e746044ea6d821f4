/*
 * Describes a parameterised barrel-shift function unit for the machine model. The constructor
 * declares the data, clear, select, output and shift-mode sockets and two width parameters, and
 * newAdapter hands out a VHDL adapter that names the hardware component and the source files it
 * needs. The WIDTH parameter sets the width of d and q together, while SEL_WIDTH sets only sel;
 * their defaults are 16 and 2. Any adapter type other than the VHDL one falls through to the
 * parameterised base class.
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
 * Parameterised barrel shifter with a selectable shift amount
 */
public class BShiftFUInstance extends ParameterisedFUInstance {
	static final public String BSHIFT = "bshift";

	static final public String D = "d";
	static final public String SEL = "sel";
	static final public String SCLR = "sclr";
	static final public String Q = "q";
	static final public String ARITHNLOGIC = "arithNlogic"; /* 0 : logic shift, 1 : arithmetic shift in right shifts */
	
	static final public String WIDTH     = "WIDTH"; /* In/out width */
	static final public String SEL_WIDTH = "SEL_WIDTH"; /* sel width */

	static final public String FUNCTIONAL_DESCRIPTION =
		"barrel shifter (4:1 takes 1 cycle with the output registered, >4:1 is pipelined with each stage independently enabled, sclr clears all) NB SEL_WIDTH must be even";

	public BShiftFUInstance() {
		setTypeName(BSHIFT);
	    setFunctionalDescription(FUNCTIONAL_DESCRIPTION);
	    
	    /* Input data */
		ISocketInstance d = new TriggeredInputSocketInstance();
		d.setName(D);
		addSocket(d);
		
		/* Clear */
		ISocketInstance sclr = new TriggeredInputSocketInstance();
		sclr.setName(SCLR);
		sclr.setWidth(1);
		addSocket(sclr);

		/* Select */
		ISocketInstance sel = new DefaultInputSocketInstance();
		sel.setName(SEL);
		addSocket(sel);

		/* Output */
		ISocketInstance out = new DefaultOutputSocketInstance();
		out.setName(Q); 
		addSocket(out);
		
		/* Arithmetic shift right signal */
		ISocketInstance arithNlogic = new DefaultInputSocketInstance();
		arithNlogic.setName(ARITHNLOGIC);
		arithNlogic.setWidth(1);
		addSocket(arithNlogic);

		/* Input and output data width parameter */
		IParameterisation dwparam = new DefaultParameterisation(
				0, 
				new String[] {WIDTH},
				new String[] {WIDTH},
				new Long(16), /* Default width */
				new ISocketInstance[] {d, out} /* Adjust input and output data sockets*/
		);
		
		// The functional description requires SEL_WIDTH to be even; with the default of 2 the
		// select socket is two bits wide.
		IParameterisation swparam = new DefaultParameterisation(
				0, 
				new String[] {SEL_WIDTH},
				new String[] {SEL_WIDTH},
				new Long(2), /* Default width */
				new ISocketInstance[] {sel} /* Adjust select socket*/
		);
		
		// Registers the data-width and select-width parameters as one array so the base class can
		// resize d, q and sel from their values.
		setParameterisation(new IParameterisation[] {dwparam, swparam});
	}
	
	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {
		// Because of isAssignableFrom, a caller asking for any supertype of the private FU_VHDL
		// receives this subclass rather than the generic adapter. That includes the base
		// ParameterisedFUInstance.FU_VHDL.
		if (adapterType.isAssignableFrom(FU_VHDL.class)) {
			return new FU_VHDL(this);
		}
		else {
			return super.newAdapter(adapterType, parameter);
		}
	}

	/** 
	 * Glue to HDL
	 */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}
		
		@Override
		public String getVHDLComponentName() {
			// The same component name is returned whatever WIDTH and SEL_WIDTH are set to.
			return "TTA_X_bshift";
		}

		/**
		 * The shared package file is listed before the shifter source; both are resource paths.
		 */
		@Override
		public String[] getResources() {
			
			/* Files to copy */
			return new String[] {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_bshift.vhd"
			};
		}
	}
}
