package com.torrazo.etc.instancegenerator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;

import java.io.File;

/**
 * Writes an HDL wrapper that instantiates a module as the given entity, with the module's ports and
 * generic values.
 */
public class InstanceGenerator {

    private final IModule module;
    private final String entityName;
    private final boolean vhdl;

    /**
     * @param module the module to instantiate.
     * @param entityName the HDL entity name of the instance, whatever the module's element class.
     * @param vhdl true for a VHDL wrapper, false for Verilog.
     */
    public InstanceGenerator(IModule module, String entityName, boolean vhdl) {
        this.module = module;
        this.entityName = entityName;
        this.vhdl = vhdl;
    }

    /**
     * Writes the wrapper entity outputName into outputDir; a failure is reported to the logger as
     * an error.
     */
    public void generateHDL(File outputDir, String outputName, IMessageLogger logger) {
        // The callbacks write into outputDir. Every child instantiation is named entityName, so
        // the wrapper uses that entity whatever the module's element class.
        FileBasedGenerateCallbacks link = new FileBasedGenerateCallbacks(null, outputDir, outputDir, outputName) {
            @Override
            public IInstantiationInfo triggerChildInstantiation(IModule child, FileType language) {
                return new InstInfo(entityName, child);
            }
        };
        try {
            // The fileset purpose selects the language of the wrapper.
            EntityHdlOptions options = new EntityHdlOptions(vhdl ? EFilesetPurpose.SYNTH_VHDL : EFilesetPurpose.SYNTH_VERILOG);
            EntityHDLWriter.writeVariation(outputName, module, options, link, logger, null);
            // flush is inside the try, so its failure is logged like any other.
            link.flush();
        } catch (Exception e) {
            // Any exception, unchecked ones included, ends as one error message. Nothing reaches
            // the caller.
            logger.receiveMessage(MessageFactory.createErrorMessage("Unable to write the instance of " + entityName + " as " + outputName + ": " + e, null));
        }
    }
}
