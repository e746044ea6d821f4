package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

/**
 *  Register Instance for <i>alt</i> architecture.
 *
 *  <p>This Function Unit is a simple, enabled register.</p>
 *
 *  <p>This register instance is parameterised by its width.</p>
 *
 *  <p>This function unit has the following sockets:
 *     <table>
 *        <tr><td align="center"><b>Name</b></td>
 *        <td align="center"><b>Width</b></td>
 *        <td align="center"><b>Direction</b></td>
 *        <td align="center"><b>Use</b></td>
 *        <td align="center"><b>Comments</b></td></tr>
 *
 *        <tr><td>d</td>
 *        <td align="center">WIDTH</td>
 *        <td align="center">input</td>
 *        <td align="center">thin-vector</td>
 *        <td align="center">The input data.</td></tr>
 *
 *         <tr><td>enable</td>
 *        <td align="center">1</td>
 *        <td align="center">input</td>
 *        <td align="center">trigger</td>
 *        <td>Enable register</td></tr>
 *
 *        <tr><td>sclr</td>
 *        <td align="center">1</td>
 *        <td align="center">input</td>
 *        <td align="center">normal</td>
 *        <td>Synchronous clear</td></tr>
 *
 *        <tr><td>q</td>
 *        <td align="center">WIDTH</td>
 *        <td align="center">output</td>
 *        <td align="center">thin-vector</td>
 *        <td>The registered value</td></tr>
 *
 *     </table>
 *     </p>
 *  
 * @see com.torrazo.etc.tta.sim.DefaultFU_CSim
 */
public class AltRegInstance extends ParameterisedFUInstance 
{
	/**
	 * These socket names are also used as C field names in the generated clock function.
	 */
	public static final String ALT_REG = "alt_reg", D = "d", ENABLE = "enable", SCLR = "sclr",
		Q = "q";

	/** Name of width parameter. */
	public static final String WIDTH = "WIDTH";

	/** Create a new Register instance. */
    public AltRegInstance()
	{
		setFunctionalDescription( "A register - width must be > 1" );
		setTypeName(ALT_REG);
		
		ISocketInstance enable = new TriggeredInputSocketInstance();
		enable.setName( ENABLE );
		enable.setWidth( 1 );
		addSocket( enable );
		
		ISocketInstance d = new DefaultInputSocketInstance();
		d.setName( D );
		d.setUseThinVector( true );
		addSocket( d );

		ISocketInstance sclr = new DefaultInputSocketInstance();
		sclr.setName( SCLR );
		sclr.setWidth( 1 );
		addSocket( sclr );

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName( Q );
		q.setUseThinVector( true );
		addSocket( q );

		// WIDTH defaults to 16 and sizes both d and q.
		IParameterisation param = new DefaultParameterisation(0,  
				new String[] {WIDTH},
				new String[] {WIDTH},
				new Long(16),
				new ISocketInstance[] {d, q} );
		
		setParameterisation( new IParameterisation[] { param } );
	}
	

	public Object newAdapter(Class<?> adapterClass, Object adaptable) {

		if (adapterClass.isAssignableFrom(FU_VHDL.class))
			return new FU_VHDL(this);

		if (adapterClass.isAssignableFrom(SimModel.class))
			return new SimModel();

		if (adapterClass.isAssignableFrom(CSim.class))
			return new CSim(this);
	
		return super.newAdapter(adapterClass, adaptable);
	}

	/** Provide synthesis support for this Instance. */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
	{	
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		protected String getVHDLComponentName() { return "ALT_REG"; }

		public String[] getResources() { return new String[] {
			"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
			"com.torrazo.etc.tta.fulib.vhd/ALT_REG.vhd"}; }

	}


	/**
	 *  The Simulation Model for this Function Unit.
	 */
	private class SimModel extends NullFUInstance_Sim
	{
		public Object currentValue, nextValue;
		public boolean enabled, clear;

		public void doSocketWrite(String socket, Object value)
			throws IMachine_Sim.SimulationException {
			if (socket.equals(D)) {
				nextValue = value;
			} else if (socket.equals(ENABLE)) {
				enabled = convertToLong(value) != 0;
			} else if (socket.equals(SCLR)) {
				clear = convertToLong(value) != 0;
			} else super.doSocketWrite(socket, value);
		}
		
		/**
		 * Takes d only on a clock where enable was written non-zero; sclr clears q and wins over
		 * enable, as in the generated C model. Both act for that clock only.
		 */
		public void doClock() {
			if (clear) currentValue = new Long(0);
			else if (enabled) currentValue = nextValue;
			enabled = clear = false;
		}

		public Object doSocketRead (String socket)
		throws IMachine_Sim.SimulationException {
			if (socket.equals(Q)) { return currentValue; }
			else return super.doSocketRead(socket);
		}

		/**
		 * After reset, q reads null until a clock with enable or sclr has passed.
		 */
		public void doReset() { currentValue = null; nextValue = null; enabled = clear = false; }
		public void simStart() { doReset(); }
	}
	
	private class CSim extends DefaultFU_CSim 
	{
		public CSim(IFUInstance fu) {
			super(fu);
		}
		
		public String getFUClockFunction(IFUInstance fu) {
			StringBuffer sb = new StringBuffer();
			String fuName = fu.getName();
			sb.append("void " + getClockFunName(fu) + "() {   //" + fu.getTypeName() + CR);
			// q only loads d on a clock where enable was written with a non-zero value.
			sb.append("  if (" + fuName + "." + ENABLE + ".uval && " + fuName + "." + ENABLE + "_en.uval) " +
					fuName + "." + Q + " = " + fuName + "." + D + ";" + CR);
			// Clearing the write flag limits enable to the clock in which it was written.
			sb.append("  " + fuName + "." + ENABLE + "_en.uval = 0;" + CR);
			// A non-zero sclr clears q after the load, so it wins over enable; it acts for one clock.
			sb.append("  if (" + fuName + "." + SCLR + ".uval) " + fuName + "." + Q + ".uval = 0;" + CR);
			sb.append("  " + fuName + "." + SCLR + ".uval = 0;" + CR);
			sb.append("};" + CR);
			String clockFunction = sb.toString();
			return clockFunction;
		}

  }

}
