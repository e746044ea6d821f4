package com.torrazo.etc.cusp.parse;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.EdgParser;
import com.torrazo.etc.cusp.edg.IParserLink;
import com.torrazo.etc.cusp.edg.ParsedFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;

/**
 * API for parsing system c files and running the static analysis on it.
 */
public class ParseFlow {

    /**
     * Run the parseFlow on the specified sourceFile, and output the preprocessed file as appropriate.
     *
     * @param sourceFile     the source file to parse
     * @param outputName     the output name used to determine the preprocessed file dump name, as appropriate.
     * @param generics       the generics used to identify the module being parsed, used only in the preprocessed dump.
     * @param typedef        the typedefs to use
     * @param osf            OutputStreamFactory used to acquire dump output streams
     * @return the ParsedFile AST for the module.
     */
    public ParsedFile runFlow(File sourceFile, String outputName, Map<String, Object> generics,
            String typedef, OutputStreamFactory osf) {
        EdgParser edgParser = new EdgParser();
        ParseHelper.addIncludesFromProperties(edgParser);
        edgParser.setTypedef(typedef);
        boolean parsedOk = edgParser.parseFile(sourceFile, null, IParserLink.Mode.ELABORATE);
        final ParsedFile parsedFile = edgParser.getParsedFile();
        ParseHelper.setPragmaProperties(parsedFile);

        boolean encrypted = !parsedFile.getEncryptedSourceFiles().isEmpty();
        // dump the preprocessed source if enabled
        if (CuspProperties.getBool(Main.class, "dumpProprocessed", true) && osf != null && !encrypted) {
            OutputStream os;
            try {
                os = osf.getOutputStream(OutputStreamFactory.Where.DUMP, outputName + ".I", null);
                // Generics are written as comment lines at the top of the dump so each dump
                // records which parameterisation produced it.
                if (!generics.isEmpty()) {
                    final PrintWriter pw = new PrintWriter(os);
                    pw.println("// Module parameterisation was:");
                    for (final Map.Entry<String, Object> entry : generics.entrySet()) {
                        pw.println("//  " + entry.getKey() + " = " + entry.getValue().toString());
                    }
                    pw.println();
                    // Flushing before the second parse keeps the header ahead of the preprocessed
                    // text sharing the same stream.
                    pw.flush();
                }
                // The source is parsed a second time purely to emit preprocessed text; the
                // elaborated result above is left unchanged.
                edgParser.parseFile(sourceFile, os, IParserLink.Mode.PREPROCESS);
            } catch (IOException e) {
                // ignore any errors trying to dump the preprocessed file.
            }
        }
        // Parse errors are reported only after the dump attempt, so a preprocessed file is still
        // produced for a failing source.
        if (!parsedOk) {
            CuspLogger.getLogger().die("Errors found while Parsing input file.  Synthesis halted.");
        }
        return parsedFile;
    }

    /**
     * Convenience overload with no dumping; a null factory disables the preprocessed output.
     */
    public ParsedFile runFlow(File sourceFile) {
        return runFlow(sourceFile, "test", Collections.<String, Object>emptyMap(), null, null);
    }
}
