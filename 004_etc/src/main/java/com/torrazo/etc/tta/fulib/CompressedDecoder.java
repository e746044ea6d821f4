/*
 * Decoder unit that answers requests assignable from CompressedProgramEncoder with an encoder for
 * its machine, leaving the rest to DecoderFUInstance.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.CompressedProgramEncoder;

public class CompressedDecoder extends DecoderFUInstance {

    public static final String DECODER = "@compresseddecoder";

    public CompressedDecoder(FUEntity entity) {
        super(entity);
    }

    @Override
    public <T> T newAdapter(Class<T> c, Object inst) {
        // A new encoder is built on every matching request.
        if (c.isAssignableFrom(CompressedProgramEncoder.class)) {
            return c.cast(new CompressedProgramEncoder(getMachine()));
        }
        return super.newAdapter(c, inst);
    }

}
