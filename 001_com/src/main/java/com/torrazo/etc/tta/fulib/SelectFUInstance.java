/*
 * Describes a part-select unit with one thin-vector input d and one thin-vector output q, joined
 * by a combinatorial path and configured by five numbered parameters. The constructor builds the
 * sockets and parameters, and newAdapter returns a VHDL adapter for IFUInstance_VHDL requests,
 * passing any other request to the parent. When asked for its component name, the adapter checks
 * that WIDTH_Q equals SELECT_HIGH - SELECT_LOW + 1. It only logs a severe message on a mismatch,
 * then returns a fixed component name and lists its VHDL source files.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;

import java.util.logging.Logger;

public class SelectFUInstance extends ParameterisedFUInstance {

	public static String SELECT = "select";

	public static String D = "d";

	public static String Q = "q";

	/**
	 * Parameter names are passed to DefaultParameterisation in the constructor and read back by
	 * name through getParameterIntValue in the VHDL adapter, so both uses must keep the same
	 * strings.
	 */
	public static String WIDTH_D = "WIDTH_D";

	public static String WIDTH_Q = "WIDTH_Q";

	public static String SIGN_EXTEND = "SIGN_EXTEND";

	public static String SELECT_HIGH = "SELECT_HIGH";

	public static String SELECT_LOW = "SELECT_LOW";

	public static String FUNCTIONAL_DESCRIPTION = "Part select "
			+ "(i.e. wired bus part select - input/output must be > 1 bit, "
			+ "high..low must be same width as Q, select_lo can be nagtaive)";

	/**
	 * Used only by the VHDL adapter to report a select range that does not match the output width.
	 */
	private Logger _log;

	public SelectFUInstance() {
		setTypeName(SELECT);
		setFunctionalDescription(FUNCTIONAL_DESCRIPTION);
		_log = Logger.getLogger("com.torrazo.etc.tta");

		ISocketInstance in = new DefaultInputSocketInstance();
		in.setName(D);
		in.setUseThinVector(true);
		addSocket(in);
		ISocketInstance out = new DefaultOutputSocketInstance();
		out.setName(Q);
		out.setUseThinVector(true);
		addSocket(out);
		addCombinatorialPath(in, out);

		// Parameters are numbered 0 to 4 in the order given to setParameterisation; WIDTH_D is
		// bound to socket d and WIDTH_Q to socket q, while the other three bind no socket. The
		// defaults agree with each other: 15 + 1 - 0 = 16 = WIDTH_Q.
		IParameterisation widthInParam = new DefaultParameterisation(
				0, new String[] { WIDTH_D },
				new String[] { WIDTH_D }, new Long(16),
				new ISocketInstance[] { in });
		IParameterisation widthOutParam = new DefaultParameterisation(
				1, new String[] { WIDTH_Q },
				new String[] { WIDTH_Q }, new Long(16),
				new ISocketInstance[] { out });
		IParameterisation signParam = new DefaultParameterisation(
				2, new String[] { SIGN_EXTEND },
				new String[] { SIGN_EXTEND }, new Long(1),
				new ISocketInstance[] {});
		IParameterisation selectHighParam = new DefaultParameterisation(
				3, new String[] { SELECT_HIGH },
				new String[] { SELECT_HIGH }, new Long(15),
				new ISocketInstance[] {});
		IParameterisation selectLowParam = new DefaultParameterisation(
				4, new String[] { SELECT_LOW },
				new String[] { SELECT_LOW }, new Long(0),
				new ISocketInstance[] {});
		setParameterisation(new IParameterisation[] { widthInParam,
				widthOutParam, signParam, selectHighParam, selectLowParam });
	}

	/**
	 * The class is compared by identity, so only a request for exactly IFUInstance_VHDL gets this
	 * adapter; every other class, including a subtype, goes to the parent.
	 */
	public Object newAdapter(Class<?> c, Object inst) {
		if (c == IFUInstance_VHDL.class) {
			return new FU_VHDL(this);
		}
		return super.newAdapter(c, inst);
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		protected String getVHDLComponentName() {
			// let's do some validation ...
			int selectHigh = SelectFUInstance.this.getParameterIntValue(SELECT_HIGH);
			int selectLow = SelectFUInstance.this.getParameterIntValue(SELECT_LOW);
			int widthQ = SelectFUInstance.this.getParameterIntValue(WIDTH_Q);
			// Example: SELECT_HIGH 7 and SELECT_LOW -4 give 7 + 1 - (-4) = 12, so WIDTH_Q must be
			// 12. A mismatch is only logged, and the component name is still returned.
			if (widthQ != (selectHigh + 1 - selectLow)) {
				_log
						.severe(SelectFUInstance.this.getName()
								+ " will generate illegal VHDL as range specified by "
								+ SELECT_HIGH + ".." + SELECT_LOW
								+ " does not match " + WIDTH_Q);
			}
			String componentName = "TTA_X_select";
			return componentName;
		}

		/**
		 * The shared package file is listed before the component file; both are given as
		 * package-style resource paths.
		 */
		public String[] getResources() {
			String[] resources = {
					"com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
					"com.torrazo.etc.tta.fulib.vhd/TTA_X_select.vhd" };
			return resources;
		}

		public String getSignalNameForClock() {
			// doesn't have one, return null
			return null;
		}

		public String getSignalNameForEnable(ISocketInstance si) {
			// has no enables
			return null;
		}

		public String getSignalNameForReset() {
			// doesn't have one, return null
			return null;
		}
	}
}
