package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.BasicEncoder_VHDL;
import com.torrazo.etc.tta.core.DefaultProgramEncoder;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.sim.NullFUInstance_CSim;

/**
 * Provide the default 1 function unit decoder. This defines a matching decoder for use by program encoders and simulation
 */
public class BasicDecoder extends DecoderFUInstance {

	static final public String DECODER = "basicdecoder";

	public BasicDecoder() {
		setFunctionalDescription("Simplest instruction encoder/decoder (\"-decoder="+
				DECODER+"\") ");
		setTypeName(DECODER);
	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {

		// The program encoder for this decoder is the plain DefaultProgramEncoder; it must match
		// the VHDL decoder built below or the encoded program will not decode.
		if (adapterType.isAssignableFrom(DefaultProgramEncoder.class)) {
			return new DefaultProgramEncoder(_subProgramName, getMachine());
		} else if (adapterType.isAssignableFrom(BasicEncoder_VHDL.class)) {
			return new BasicEncoder_VHDL(this, _subProgramName);
		
		} else if (adapterType.isAssignableFrom(IFUInstance_CSim.class)) {
			/* Decoder is stateless, no additional code required for simulations*/ 
			return new NullFUInstance_CSim();
		} else
			return super.newAdapter(adapterType, parameter);
	}

}
