package com.torrazo.entityinterfaces.moduleext;

import java.io.File;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Old-style (v1) HDL generator of a module (IModule.getGenerator()).
 */
public interface IModuleGenerateHDL {

    /** HDL language. */
    enum HDLLanguage {
        /** VHDL. */
        VHDL,
        /** Verilog. */
        VERILOG
    }

    /** Set where reports and HDL go. */
    void setDestinationPaths(File reportDir, File hdlDir);

    /** Select the HDL to produce. */
    void setGenerationLanguage(HDLLanguage language);

    /** Write HDL for entity outputName; reporter is null when called from SOPC Builder. */
    void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter);
}
