package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.hdlwriter.internal.SystemWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the structural HDL (VHDL or Verilog) of a module whose body is a module system: the
 * entity of the module, the signals joining its children, and the children, written inline or
 * instantiated (their HDL is requested through IGenerateCallbacks.triggerChildInstantiation).
 */
public final class EntityHDLWriter {

    /**
     * Static entry points only.
     */
    private EntityHDLWriter() {
    }

    /**
     * Writes entity outputName for module, whose body is system, to the file outputName + ".vhd"
     * (".v" for the Verilog purposes) that link opens.
     */
    public static void writeHDL(String outputName, EFilesetPurpose purpose, IModule module,
                                IModuleSystem2 system, IGenerateCallbacks link, IMessageLogger logger)
        throws IOException, EntityWritingException {
        // A null out makes the writer open the file from link.
        writeHDL(outputName, purpose, module, system, link, logger, null);
    }

    /**
     * As writeHDL, writing to out (closed at the end) instead; a null out means the file from
     * link.
     */
    public static void writeHDL(String outputName, EFilesetPurpose purpose, IModule module,
                                IModuleSystem2 system, IGenerateCallbacks link, IMessageLogger logger,
                                OutputStream out)
        throws IOException, EntityWritingException {
        // The language follows only the purpose: SYNTH_VERILOG and SIM_VERILOG give Verilog, and
        // every other purpose gives VHDL.
        SystemWriter.write(outputName, new EntityHdlOptions(purpose).getLanguage(), module, system, link,
                           logger, out);
    }

    /**
     * Writes entity outputName that wraps the variation's child: the child's ports and generics
     * with one instance of the child. Written to out, or to the file from link when out is null.
     */
    public static void writeVariation(String outputName, IModule child, EntityHdlOptions options,
                                      IGenerateCallbacks link, IMessageLogger logger, OutputStream out)
        throws IOException, EntityWritingException {
        // Of the options, only the language is used here.
        SystemWriter.writeVariation(outputName, options.getLanguage(), child, link, logger, out);
    }
}
