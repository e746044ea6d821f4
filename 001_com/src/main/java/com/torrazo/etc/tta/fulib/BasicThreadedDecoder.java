package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.BasicEncoder_VHDL;
import com.torrazo.etc.tta.core.DefaultProgramEncoder;
import com.torrazo.etc.tta.core.DefaultProgramThreadEncoder;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.sim.NullFUInstance_CSim;

/**
 * Provide a basic decoder for multi-threaded code. This defines a matching decoder for use by program encoders and simulation
 */
public class BasicThreadedDecoder extends DecoderFUInstance {

	static final public String THREADDECODER = "basicthreaddecoder";

	public BasicThreadedDecoder() {
		setFunctionalDescription("Simplest instruction encoder/decoder for " +
				"multi-threaded code (\"-decoder="+
				THREADDECODER+"\") ");
		setTypeName(THREADDECODER);
	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {

		// Requests for DefaultProgramEncoder get the thread-aware subclass, so callers asking for
		// the base encoder still encode multi-threaded code.
		if (adapterType.isAssignableFrom(DefaultProgramEncoder.class)) {
			return new DefaultProgramThreadEncoder(_subProgramName, getMachine());
		} else if (adapterType.isAssignableFrom(BasicEncoder_VHDL.class)) {
			return new BasicEncoder_VHDL(this, _subProgramName);
		
		} else if (adapterType.isAssignableFrom(IFUInstance_CSim.class)) {
			/* Decoder is stateless, no additional code required for simulations*/ 
			return new NullFUInstance_CSim();
		} else
			return super.newAdapter(adapterType, parameter);
	}

}
