package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.etc.logging.MessageFactory;

import java.io.File;

/**
 * Old-style (v1) generator of a module: generates the module's synthesis file set for the chosen
 * language into the destination directories, through FileBasedGenerateCallbacks.
 */
class GeneratorV1 implements IModuleGenerateHDL {
    private final ModuleImpl module;
    private File reportDir;
    private File hdlDir;
    /**
     * VHDL unless setGenerationLanguage says otherwise. Any language other than VERILOG selects
     * the VHDL synthesis file set.
     */
    private HDLLanguage language = HDLLanguage.VHDL;

    GeneratorV1(ModuleImpl module) {
        this.module = module;
    }

    /**
     * Must be called before generateHDL; otherwise both directories are passed on as null.
     */
    public void setDestinationPaths(File reportDir, File hdlDir) {
        this.reportDir = reportDir;
        this.hdlDir = hdlDir;
    }

    public void setGenerationLanguage(HDLLanguage language) {
        this.language = language;
    }

    /**
     * Generates the first file set whose purpose is synthesis in the chosen language; children are
     * named through reporter (or by their element class when it is null). An error is logged when
     * the module has no such file set.
     */
    public void generateHDL(String outputName, IMessageLogger logger, IQuartusSynthLink reporter) {
        IModuleGenerateFileSets.EFilesetPurpose purpose = (language == HDLLanguage.VERILOG)
                ? IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG
                : IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL;
        // Only the first file set whose purposes include the wanted one is generated. A file set
        // may serve several purposes.
        for (IModuleGenerateFileSets.IFileSet fileset : module.getAvailableFilesets()) {
            if (fileset.getPurpose().contains(purpose)) {
                FileBasedGenerateCallbacks link = new FileBasedGenerateCallbacks(reporter, reportDir, hdlDir, outputName);
                fileset.generate(outputName, logger, link);
                // The link is flushed once, after the whole file set has been generated and before
                // returning.
                link.flush();
                return;
            }
        }
        // Reached only when no file set matched. The error is logged and nothing is thrown.
        logger.receiveMessage(MessageFactory.createMessage(EMessageLevel.Error, EMessageID.Other, module, module.getName(),
                "Module " + module.getName() + " has no " + purpose + " file set", null, System.currentTimeMillis()));
    }
}
