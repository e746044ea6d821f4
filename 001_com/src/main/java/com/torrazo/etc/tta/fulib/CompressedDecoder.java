package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.CompressedEncoder_VHDL;
import com.torrazo.etc.tta.core.CompressedProgramEncoder;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.sim.NullFUInstance_CSim;

/**
 * Provide a compressed instruction decoder. This defines a matching decoder for use by program encoders and simulation
 */
public class CompressedDecoder extends DecoderFUInstance {
	static final public String DECODER = "compresseddecoder";
	
	public CompressedDecoder() {
		setFunctionalDescription("Efficient instruction encoder/decoder (\"-decoder="+
				DECODER+"\") ");
		setTypeName(DECODER);
	}

	@Override
	public Object newAdapter(Class<?> adapterType, Object parameter) {

		// Only the compressed encoder is offered; the default encoder is not matched here and
		// falls to the superclass.
		if (adapterType.isAssignableFrom(CompressedProgramEncoder.class)) {
			return new CompressedProgramEncoder(_subProgramName, getMachine());
		} else if (adapterType.isAssignableFrom(CompressedEncoder_VHDL.class)) {
			return new CompressedEncoder_VHDL(this, _subProgramName);
		
		} else if (adapterType.isAssignableFrom(IFUInstance_CSim.class)) {
			/* Decoder is stateless, no additional code required for simulations*/ 
			return new NullFUInstance_CSim();
		} else
			return super.newAdapter(adapterType, parameter);
	}

}
