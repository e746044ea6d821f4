package com.torrazo.entityinterfaces.moduleext;

import java.util.Collection;
import java.util.List;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Module extension: the file sets (synthesis VHDL, simulation ...) the module can generate.
 */
public interface IModuleGenerateFileSets {

    /** Purpose of a file set. */
    enum EFilesetPurpose {
        /** VHDL for synthesis. */
        SYNTH_VHDL,
        /** Verilog for synthesis. */
        SYNTH_VERILOG,
        /** VHDL simulation model. */
        SIM_VHDL,
        /** Verilog simulation model. */
        SIM_VERILOG
    }

    /**
     * One generatable set of files.
     */
    interface IFileSet {

        /** Name of the set (null for an anonymous set). */
        String getDisplayName();

        /** What the set is for (may be empty). */
        Collection<EFilesetPurpose> getPurpose();

        /** Write the files, with the top entity called outputName. */
        void generate(String outputName, IMessageLogger logger, IGenerateCallbacks link);
    }

    /** Every file set this module offers. */
    List<IFileSet> getAvailableFilesets();
}
