/*
 * Decoder unit whose adapter lookup adds a DefaultProgramEncoder for its machine; other requests
 * go to DecoderFUInstance.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.DefaultProgramEncoder;

public class BasicDecoder extends DecoderFUInstance {

    public static final String DECODER = "@basicdecoder";

    public BasicDecoder(FUEntity entity) {
        super(entity);
    }

    @Override
    public <T> T newAdapter(Class<T> c, Object inst) {
        // Checked before the inherited lookup, so a type both adapters satisfy, such as Object,
        // yields the encoder.
        if (c.isAssignableFrom(DefaultProgramEncoder.class)) {
            return c.cast(new DefaultProgramEncoder(getMachine()));
        }
        return super.newAdapter(c, inst);
    }

}
