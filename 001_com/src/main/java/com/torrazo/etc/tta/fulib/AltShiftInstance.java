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
 *  Shift Instance for <i>alt</i> architecture.
 *
 *  <p>This Function Unit is a Barrel Shifter.</p>
 *
 *  <p>The Barrel Shifter instance is parameterised by its data width and
 *  shift-amount width.</p>
 *
 *  <p>This function unit has the following sockets:
 *     <table>
 *        <tr><td align="center"><b>Name</b></td>
 *        <td align="center"><b>Width</b></td>
 *        <td align="center"><b>Direction</b></td>
 *        <td align="center"><b>Use</b></td>
 *        <td align="center"><b>Comments</b></td></tr>
 *
 *        <tr><td>data</td>
 *        <td align="center">DATA_WIDTH</td>
 *        <td align="center">input</td>
 *        <td align="center">trigger</td>
 *        <td align="center">The input data.</td></tr>
 *
 *        <tr><td>shift</td>
 *        <td align="center">SHIFT_WIDTH</td>
 *        <td align="center">input</td>
 *        <td align="center">normal</td>
 *        <td align="center">The shift amount.</td></tr>
 *
 *         <tr><td>direc</td>
 *        <td align="center">1</td>
 *        <td align="center">input</td>
 *        <td align="center">normal</td>
 *        <td>The shift direction.</td></tr>
 *
 *        <tr><td>result</td>
 *        <td align="center">DATA_WIDTH</td>
 *        <td align="center">output</td>
 *        <td align="center">normal</td>
 *        <td>The shifted result.</td></tr>
 *
 *     </table>
 *     </p>
 */
public class AltShiftInstance extends ParameterisedFUInstance
{
	/**
	 * These names must match the VHDL ports of ALT_SHIFT.
	 */
	public static final String ALT_SHIFT = "alt_shift", DATA = "data", SHIFT = "shift",
		DIREC = "direc", RESULT = "result";

	/** Name of width parameter. */
	public static final String DATA_WIDTH = "DATA_WIDTH";

	/** Name of width parameter. */
	public static final String SHIFT_WIDTH = "SHIFT_WIDTH";

	/** Name of latency parameter. */
	public static final String LATENCY = "LATENCY";

	/** Name of mode parameter. */
	public static final String MODE = "MODE";

	/** Name of direction parameter. */
	public static final String DIRECTION = "DIRECTION";

	/** Create a new barrel shifter instance. */
    public AltShiftInstance()
	{
		setFunctionalDescription( "A Barrel Shifter" );
		setTypeName(ALT_SHIFT);

		ISocketInstance data = new TriggeredInputSocketInstance();
		data.setName( DATA );
		addSocket( data );

		ISocketInstance shift = new DefaultInputSocketInstance();
		shift.setName( SHIFT );
		addSocket( shift );

		ISocketInstance direc = new DefaultInputSocketInstance();
		direc.setName( DIREC );
		direc.setWidth( 1 );
		addSocket( direc );

		ISocketInstance result = new DefaultOutputSocketInstance();
		result.setName( RESULT );
		addSocket( result );

		// DATA_WIDTH, default 16, sizes both data and result, so input and output widths always
		// match.
		IParameterisation param = new DefaultParameterisation(0,
				new String[] {DATA_WIDTH},
				new String[] {DATA_WIDTH},
				new Long(16),
				new ISocketInstance[] {data, result} );

		// SHIFT_WIDTH, default 4, sizes only the shift socket. Four bits give shift amounts 0 to
		// 15, which covers a 16-bit word.
		IParameterisation paramInwidth = new DefaultParameterisation(0,
				new String[] {SHIFT_WIDTH},
				new String[] {SHIFT_WIDTH},
				new Long(4),
				new ISocketInstance[] {shift} );

		// A LATENCY of 0 is the default, unlike the other units here, which default to 1.
		IParameterisation paramLatency = new DefaultParameterisation(0,
				new String[] {LATENCY},
				new String[] {LATENCY},
				new Long(0),
				new ISocketInstance[] {} );

		IParameterisation paramMode = new DefaultParameterisation(0,
				new String[] {MODE},
				new String[] {MODE},
				new Long(1),
				new ISocketInstance[] {} );

		IParameterisation paramDirection = new DefaultParameterisation(0,
				new String[] {DIRECTION},
				new String[] {DIRECTION},
				new Long(1),
				new ISocketInstance[] {} );

		setParameterisation( new IParameterisation[] { param, paramInwidth, paramLatency, paramMode, paramDirection } );
	}

	/**
	 * Only a VHDL adapter is provided here; every other adapter request falls through to the
	 * parent class.
	 */
	public Object newAdapter(Class<?> adapterClass, Object adaptable) {

		if (adapterClass.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		return super.newAdapter(adapterClass, adaptable);
	}

	/** Provide synthesis support for this Instance. */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
	{
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		protected String getVHDLComponentName() { return "ALT_SHIFT"; }

		public String[] getResources() { return new String[] {
			"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
			"com.torrazo.etc.tta.fulib.vhd/ALT_SHIFT.vhd"}; }

	}

}
