package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;

/**
 * Options of EntityHDLWriter, given by the purpose of the file set being written: the Verilog
 * purposes give Verilog, the others VHDL.
 */
public class EntityHdlOptions {
    private final EFilesetPurpose purpose;

    public EntityHdlOptions(EFilesetPurpose purpose) {
        this.purpose = purpose;
    }

    /** FileType.VERILOG or FileType.VHDL. */
    public FileType getLanguage() {
        // Any other purpose, null included, gives VHDL.
        return purpose == EFilesetPurpose.SYNTH_VERILOG || purpose == EFilesetPurpose.SIM_VERILOG
               ? FileType.VERILOG : FileType.VHDL;
    }
}
