package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;

/**
 * Instance wrapper for entity(s):
 * @immed
 * 
 * An instance of this entity is constant so connects the 'value' port directly
 * to the 'q' port.
 */
public class ImmedInstance extends ParameterisedFUInstance {
	public static final String IMMED = "@immed";

	public static final String Q = "q";
	public static final String VALUE = "value";

	public static final String WIDTH = "WIDTH";

	public ImmedInstance(FUEntity e) {
		super(e);
	}

	public <T> T newAdapter(Class<T> c, Object context) {
		// Unlike the other wrappers this matches any requested class that FU_VHDL can be assigned
		// to, superclasses and interfaces included.
		if (c.isAssignableFrom(FU_VHDL.class))
			return c.cast(new FU_VHDL(this));
		return super.newAdapter(c, context);
	}

	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		@Override
		public boolean createComponent(IMachine_VHDL machine, EntityInfo entityInfo) {
			// Tie q to value
			SignalInfo value = entityInfo.getPort(VALUE);
			SignalInfo q = entityInfo.getPort(Q);
			// If either port is absent the value is left undriven, yet true is still returned so
			// no component is instantiated.
			if (q != null && value != null) {
				q.driveFrom(value);
			}
			return true;
		}
	}
}
