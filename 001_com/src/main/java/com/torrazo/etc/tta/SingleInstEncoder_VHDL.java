package com.torrazo.etc.tta;

import com.torrazo.etc.tta.fulib.DecoderFUInstance;
import com.torrazo.etc.tta.model.IMachine;

/**
 * <p>
 * A SingleInstEncoder_VHDL names the VHDL component of the single instruction
 * decoder of a machine.
 * </p>
 * 
 */
public class SingleInstEncoder_VHDL extends CompressedEncoder_VHDL {

    private IMachine _m;

    private static final String BASE_DECODER_TYPE_NAME = "TTA_X_single_inst_decoder_";

    public SingleInstEncoder_VHDL(DecoderFUInstance fu, String subProgramName) {
        super(fu, subProgramName);
        _m = fu.getMachine();
    }

    @Override
    protected String getVHDLComponentName() {
        // The name is the fixed prefix plus the machine name, e.g. machine "m1" gives
        // "TTA_X_single_inst_decoder_m1".
        return BASE_DECODER_TYPE_NAME + _m.getName();
    }

}
