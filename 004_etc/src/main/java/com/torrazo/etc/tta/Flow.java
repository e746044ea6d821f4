package com.torrazo.etc.tta;

import antlr.RecognitionException;
import antlr.collections.AST;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnitFlow;
import com.torrazo.etc.cusp.synth.output.c.CycleAccurateC;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.io.DumpModuleDotty;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.parse.AsmParser;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Reader;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Reader2;
import com.torrazo.etc.tta.parse.TTAAsmLexer;
import com.torrazo.etc.tta.passes.MachineFlow;
import com.torrazo.etc.tta.timing.TimingDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * This class is used to generate all output files that are necessary
 * to implement a cusp application in an Altera device.
 */
public class Flow {

    /**
     * The extension for MIF program files
     **/
    public static final String BASE_PROGRAM_FILE_NAME_MIF =
        ".mif";

    /**
     * The extension for hex program files
     **/
    public static final String BASE_PROGRAM_FILE_NAME_HEX =
        ".hex";

    /**
     * The extension for trace files
     **/
    public static final String BASE_PROGRAM_FILE_NAME_TRACE =
        ".trace";

    /**
     * The suffix for the C simulator source file
     **/
    public static final String BASE_PROGRAM_FILE_NAME_CSIM =
        "_csim.c";

    /**
     * The extension for the labels file
     **/
    public static final String BASE_PROGRAM_FILE_NAME_LABELS =
        ".labels";

    /**
     * Logging instance
     */
    private CuspLogger _log = CuspLogger.getLogger();

    /**
     * Instrumentation
     */
    private CuspInstrumentation _inst = CuspInstrumentation.getInstrumentation();


    /**
     * Open the file asmFile and read it into a TtaModule object, for further processing.
     * 
     * @param   asmFile   the assembler file to parse
     * @return ttaModule  the parsed module, or null if the file could not be opened
     */
    TtaModule readAsmFile(File asmFile) {

        java.io.Reader  asmSourceReader = null;  // the source file stream for antlr
        
        try {
            asmSourceReader =
                new java.io.FileReader(asmFile);
        } catch (java.io.FileNotFoundException except) {
            String errorMessage =
                "Unable to open input file '" + asmFile.getPath() + "'";
            _log.severe(errorMessage);
        }
        // Stays null only when the file could not be opened; the failure is logged and null is
        // returned instead of throwing.
        if (asmSourceReader == null) {
            return null;
        }
        
        return readAsmFile(asmSourceReader);
    }


    /**
     * Parse the ASM using ANTLR and the TTA parser, returning the TTA module
     * 
     * @param asmSourceReader
     *            Reader for ASM to read
     * @return ttaModule the parsed module
     */
    private TtaModule readAsmFile(
            java.io.Reader asmSourceReader) {

        // instrumentation
        _inst.start("parsing_asm_file");

        // parse and create a module
        TtaModule module = loadAsmFile(asmSourceReader);
        try {
            // The reader is closed here even though the caller opened it, so callers must not
            // reuse it after parsing.
            asmSourceReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // instrumentation end
        _inst.end("parsing_asm_file");

        return module;

    }

    /**
     * Load an ASM file into a TTAModule. This is done using the ANTlR and 
     * the TTA parser
     * 
     * @param reader  Assembler file reader
     * @return The resulting module representing the file loaded
     */
    public static TtaModule loadAsmFile(java.io.Reader reader) {
        // create the parser and feed the file into the parser
        AsmParser parser =
            new AsmParser(new TTAAsmLexer(reader), "<null>");

        // run the parser over the text to create an AST
        AST ast = parser.parseFileAndSetProgram();

        // The parser's result goes straight to the AST overload, so a recognition error there also
        // yields null.
        return loadAsmFile(ast);

    }

    /**
     * Load an ASM file into a TTAModule. This is done using the ANTlR and 
     * the TTA parser
     * 
     * @param ast  Abstract syntax tree created by parsing
     * @return The resulting module representing the file loaded, or null on a recognition error
     */
    public static TtaModule loadAsmFile(AST ast) {

        // convert this AST into a TTA model in two passes over the tree
        try {
            TTAAsmGrammar_Reader reader = new TTAAsmGrammar_Reader();

            // The first pass builds the module skeleton; the second pass needs that module set up
            // before it walks the same AST again.
            reader.file(ast);
            TtaModule module = reader.getModule();
            // if we have a module, go around again and fill in details, otherwise
            // stop, we have an error
            if (module != null) {
                TTAAsmGrammar_Reader2 reader2 = new TTAAsmGrammar_Reader2();
                reader2.setup(module);
                reader2.file(ast);
                // The module from the second pass replaces the first, so a null from either pass
                // is returned as is.
                module = reader2.getModule();
            }
            return module;
        } catch (RecognitionException e) {
            // A recognition error is swallowed and reported only as a null module, with no log
            // entry.
            return null;
        }
        
    }


    /**
     * Drive the synthesis build from the TTA module 
     * 
     * @param   outputStreamFactory  Factory to create output directories and writers
     * @param   ttaModule  TTA description of the core in TTA assembler format
     * @param   outputName Name of the final design (other the asm file written)
     * @param   userAttachments the parameter map to attach to the program, can be null
     * @param   encryptSources encrypt these sources
     * @param   cuspModule  cusp module, can be null
     * @return  True on success
     */
    public boolean buildForCusp(OutputStreamFactory outputStreamFactory,
            TtaModule ttaModule,
            String outputName,
            Map<String, Object> userAttachments,
            Collection<File> encryptSources,
            CuspModule cuspModule) {

        // indicate we are not in the TTA testing framework
        CuspProperties.setProperty("runningTtaTests", "no");

        // instrumentation to record how long we spend writing asm files
        CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();

        // Timing covers only the disk write of the asm, not the build steps that follow.
        inst.start("asm_write");

        // Always write out the asm as documentation of final design
        writeAsmFile(ttaModule, outputStreamFactory, outputName);

        inst.end("asm_write");


        // Do the stuff we need to do once we have an assembler file
        return _buildForCusp(
                outputStreamFactory,
                ttaModule,
                outputName,
                userAttachments,
                encryptSources,
                cuspModule);

    }

    /**
     * Write out the ASM file from the TTA module. If the "verifyWrittenAsm" property is
     * set, the written assembler is read back and compared with the module.
     * 
     * @param   ttaModule  TTA description of the core in TTA assembler format
     * @param   outputStreamFactory  Factory to create output directories and writers
     * @param   outputName Name of the final design (other the asm file written)
     */
    public void writeAsmFile(TtaModule ttaModule,
            OutputStreamFactory outputStreamFactory,
            String outputName) {

        try {
            // spit out .asm file for debugging
            Writer writer =
                outputStreamFactory.getDumpWriter(outputName + ".asm");

            CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();

            _log.fine("Writing assembler...");

            inst.start("write_asm");

            // The module is written to the dump writer first; verification below writes it again
            // to memory, not from the file on disk.
            MovWriter.writeMovs(ttaModule, writer);

            inst.end("write_asm");

            _log.fine("Assembler written");

            // The writer is closed only on the normal path; an IOException thrown earlier leaves
            // it open.
            writer.close();

            // Test the writing
            boolean verifyWrittenAsm =
                CuspProperties.getBool(Flow.class, "verifyWrittenAsm", false);
            // The check is a round trip: write to a string, parse it back and compare with equals,
            // so it depends on TtaModule equality covering every written field.
            if (verifyWrittenAsm) {
                writer = new StringWriter();
                MovWriter.writeMovs(ttaModule, writer);
                writer.close();

                TtaModule readModule = readAsmFile(new StringReader(writer.toString()));
                // Check that the module written equals that read back in
                if (readModule == null || !ttaModule.equals(readModule)) {
                    _log.warning("ASM file read back from disk does not match written out file");
                }

            }

        } catch (IOException except) {
            // Write failures are logged but not returned, so buildForCusp carries on and its
            // result does not reflect them.
            _log.severe("Problem writing assembler");
        }
    }

    /**
     * Contents of this method are in a separate method (not the above) so they can
     * be tested independently of writing the asm file.
     * 
     * @param   outputStreamFactory  Factory to create output directories and writers
     * @param   ttaModule  TTA description of the core in TTA assembler format
     * @param   outputName Name of the final design (other the asm file written)
     * @param   userAttachments  user parameters to add to program
     * @param   encryptSources what input files did we encrypt
     * @param   cuspModule  cusp module, can be null
     * @return  True on success
     */
    boolean _buildForCusp(
        OutputStreamFactory outputStreamFactory,
            TtaModule ttaModule,
            String outputName,
            Map<String, Object> userAttachments,
            Collection<File> encryptSources,
            CuspModule cuspModule) {

        boolean success = true;

        // Are we running in test mode, doing testing of TTA cores?
        // If so, the cycle accurate model is not written
        boolean runningTtaTests = CuspProperties.getBool("runningTtaTests", false);

        // write out C model
        if (success && cuspModule != null && !runningTtaTests) { // bypass when running TTA testing
            // A failure in the C model stops the machine build and output below, because each step
            // is guarded by success.
            success = writeCycleAccurateModel(
                    outputStreamFactory,
                    ttaModule,
                    outputName,
                    cuspModule);
        }

        // Build the implementation model from the TTA module
        MachineConstructor mc = new MachineConstructor();
        IMachine machine = null;
        if (success) {

            // construct the machine prior to any more output
            machine = buildMachine(mc, ttaModule, outputName, outputStreamFactory);
            success = (machine != null);

        }

        // output the machine
        if (success) {
            success = mc.output(cuspModule,
                    machine,
                    outputStreamFactory,
                    outputName,
                    userAttachments,
                    encryptSources);
        }

        // completed overall build
        _log.fine("DONE build ");

        return success;
    }


    /**
     * Create a TTA machine model from the given TTA module by running the
     * machine flow over it.
     * 
     * @param   mc  Machine constructor needed to build a machine with unique names
     * @param   module  TTA description of the core in TTA assembler format
     * @param   machineName  Name to call the machine being built
     * @param   osf  Optional output stream factory to write debug information to
     * @return The machine model created
     */
    public IMachine buildMachine(
            MachineConstructor mc,
            TtaModule module,
            String machineName,
            OutputStreamFactory osf) {

        // The name is set before the flow runs, so the passes can use it.
        module.setMachineName(machineName);

        MachineFlow mf = new MachineFlow();

        // run the machine flow passes over the module
        mf.runFlow(module, osf);

        // Turn dumping on or off
        if (CuspProperties.getBool(Main.class, "dumpDebug", true) && osf != null) {
            // write out .asm file for debugging post transforms
            writeAsmFile(module, osf, machineName + "_split");
        }

        // now expect the machine to be available
        IMachine machine = (IMachine) module.getAttachment(TtaModule.Info.MACHINE);

        return machine;
    }


    /**
     * Write out a cycle accurate C model of the core.
     * 
     * @param osf  Output stream factory to write C module out with
     * @param outputName Base name of the machine
     * @param ttaModule  TTA module describing the machine of the main core
     * @param cuspModule  cusp module
     * @return  True on success
     */
    private boolean writeCycleAccurateModel(
            OutputStreamFactory osf,
            TtaModule ttaModule,
            String outputName,
            IModule cuspModule) {

        // instrumentation start
        _inst.start("cpp_dump");

        // write out the cycle-accurate C file now
        boolean ok = CycleAccurateC.output(osf, outputName, ttaModule, cuspModule);

        // instrumentation end
        _inst.end("cpp_dump");

        return ok;
    }
    
    
    /**
     * Write a wiring diagram with bus timing annotated, keeping the flow state
     * unchanged.
     * 
     * This requires the asm file and a timing paths file,
     * both found in the dump dir.
     * 
     * @param	dumpDir		Dump dir
     * @param	outputName	the output name (basically without path and ext)
     */
    public void writeAnnotatedWiring(File dumpDir, String outputName) {
        try {
            // Don't alter the flow state for the caller
            CuspFlowState.pushState();
            
            doWriteAnnotatedWiring(dumpDir, outputName);
        }
        finally {
            CuspFlowState.popState();
        }
    }

    
    /**
     * Write a wiring diagram with bus timing annotated.
     * 
     * This requires the asm file and a timing paths file,
     * both found in the dump dir.
     * 
     * @param	dumpDir		Dump dir
     * @param	outputName	the output name (basically without path and ext)
     */
    public void doWriteAnnotatedWiring(File dumpDir, String outputName) {
        // indicate we are not in the TTA testing framework
        CuspProperties.setProperty("runningTtaTests", "no");

        String asmName = outputName + ".asm";
        File asmFile = new File(dumpDir, asmName);

        // run the function unit flow before reading the asm
        FunctionUnitFlow fuf = new FunctionUnitFlow();
        // Function units must be registered before the asm is read, because reading resolves FU
        // entities by name.
        fuf.runFlow();

        // Returns null if the asm file is missing; the failure is already logged, so stop here.
        TtaModule module = readAsmFile(asmFile);
        if (module == null) {
            return;
        }
        
        // construct a machine as normal
        MachineConstructor mc = new MachineConstructor();
        // A null factory means the flow writes no debug dumps for this rebuild.
        IMachine machine = buildMachine(
                mc, module, outputName, null);
        
        
        // get the port-to-net name mapping
        Map<String, String> fromPortMap = mc.getNameMap(machine);
        
        // read the timing results into socket delays
        TimingDecoder td = new TimingDecoder();
        final String XPATH_XTN = ".timing_paths.xml";
        File timingResults = new File(dumpDir, outputName + XPATH_XTN);
        // Delays are keyed by socket of this module, so the map only fits the module read here.
        Map<TtaSocket, Integer> delayMap = td.interpretTiming(timingResults, module, fromPortMap);
        
        // write out the annotated dotty file
        try {
            File wiringFile = new File(dumpDir, outputName + ".wiring_final.dot");
            // The writer is never closed here, so output may be lost unless dump closes or flushes
            // it, and an IOException is silently ignored.
            java.io.FileWriter  fw = new FileWriter(wiringFile);
            
            DumpModuleDotty.dump(module, fw, outputName, delayMap);
        } catch(IOException ioe) {
            
        }
    }
}
