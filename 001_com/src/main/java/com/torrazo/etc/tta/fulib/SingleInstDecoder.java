/*
 * Defines a decoder unit of type singleinstdecoder. Its newAdapter tests each candidate with
 * isAssignableFrom, so a request for any supertype gets the first match in this order: program
 * encoder, VHDL encoder, then a null C simulation model. Every other request goes to
 * DecoderFUInstance.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.SingleInstEncoder_VHDL;
import com.torrazo.etc.tta.core.SingleInstProgramEncoder;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.sim.NullFUInstance_CSim;

public class SingleInstDecoder extends DecoderFUInstance {

	public static final String DECODER = "singleinstdecoder";

	public SingleInstDecoder() {
		setFunctionalDescription("Efficient instruction encoder/decoder "
				+ "(\"-decoder=" + DECODER + "\") ");
		setTypeName(DECODER);
	}

	public Object newAdapter(Class<?> c, Object inst) {
		if (c.isAssignableFrom(SingleInstProgramEncoder.class)) {
			return new SingleInstProgramEncoder(_subProgramName, getMachine());
		} else if (c.isAssignableFrom(SingleInstEncoder_VHDL.class)) {
			return new SingleInstEncoder_VHDL(this, _subProgramName);
		} else if (c.isAssignableFrom(IFUInstance_CSim.class)) {
			return new NullFUInstance_CSim();
		}
		return super.newAdapter(c, inst);
	}

}
