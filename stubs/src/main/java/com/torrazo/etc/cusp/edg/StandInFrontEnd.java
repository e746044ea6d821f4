/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here). The stand-in
 * native library's ParserLink.nativeParse calls parse below and returns its result.
 */
package com.torrazo.etc.cusp.edg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Java stand-in for the C++ front end that the native library cusp90_parser holds. It reads a
 * small SystemC subset (see StandInParser and StandInExprs) from the files named in the parser
 * command line EdgParser builds, and fills the ParsedFile with the tree the front end would have
 * built from the macros and headers: the source tree of line sequence numbers, the
 * <code>#pragma cusp_config</code> settings, the SC_MODULE classes and the global routines. In
 * PREPROCESS mode it writes the preprocessed text with <code># N "file"</code> line markers to the
 * --output file instead. A source error, or a construct outside the subset, is reported as an
 * error at its line through ParserLink.logMessage, as the front end reports its diagnostics, and
 * the parse fails.
 */
public final class StandInFrontEnd {
    private StandInFrontEnd() {
    }

    /**
     * Parses as ParserLink.nativeParse does.
     *
     * @param link the link to log messages through
     * @param parameters the parser command line: options, -I include paths, -D defines, --output
     *        and last the primary source file
     * @param altCuspCpp the text of the primary source file, or null to read it from the file
     * @param cuspInclude the CusP include directory
     * @param parsedFile the result to fill in
     * @param mode ANALYSE, ELABORATE or PREPROCESS
     * @param mainFunction the name of the main function (sc_main) when elaborating, else null
     * @return 0 on success, nonzero when errors were found
     */
    public static int parse(ParserLink link, String[] parameters, String altCuspCpp, String cuspInclude,
                            ParsedFile parsedFile, IParserLink.Mode mode, String mainFunction) {
        List<String> includes = new ArrayList<String>();
        List<String> defines = new ArrayList<String>();
        String output = null;
        String primary = null;
        for (int i = 1; i < parameters.length; i++) {
            String arg = parameters[i];
            if (arg.startsWith("-I")) {
                includes.add(arg.substring(2));
            }
            else if (arg.startsWith("-D")) {
                defines.add(arg.substring(2).trim());
            }
            else if (arg.equals("--output") && i + 1 < parameters.length) {
                output = parameters[++i];
            }
            else if (!arg.startsWith("-")) {
                primary = arg;
            }
        }
        if (primary == null) {
            link.logMessage(0, "Command-line error: no source file given");
            return 1;
        }
        if (mode != IParserLink.Mode.ANALYSE && mode != IParserLink.Mode.ELABORATE && mode != IParserLink.Mode.PREPROCESS) {
            link.logMessage(0, "Command-line error: the stand-in front end does not support mode " + mode);
            return 1;
        }
        primary = primary.replace(File.separatorChar, '/');

        PrintWriter preproc = null;
        StandInSource source = null;
        try {
            if (mode == IParserLink.Mode.PREPROCESS) {
                if (output == null) {
                    link.logMessage(0, "Command-line error: --output is needed to preprocess");
                    return 1;
                }
                try {
                    preproc = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output), StandInSource.BYTES));
                }
                catch (IOException e) {
                    link.logMessage(0, "Command-line error: could not open output file \"" + output + "\"");
                    return 1;
                }
            }
            source = new StandInSource(includes, preproc);
            for (String define : defines) {
                source.define(define);
            }
            source.run(primary, altCuspCpp);
            parsedFile.setSourceTree(sourceTree(source.root, null));
            for (String pragma : source.configPragmas) {
                parsedFile.addConfigPragma(pragma);
            }
            if (mode != IParserLink.Mode.PREPROCESS) {
                new StandInParser(source.tokens, parsedFile).parse();
            }
            return 0;
        }
        catch (StandInError e) {
            report(link, e, source, primary);
            return 2;
        }
        finally {
            if (preproc != null) {
                preproc.close();
            }
        }
    }

    /** Builds the SourceTree of the files read, each node before the files it includes. */
    private static SourceTree sourceTree(StandInSource.FileNode node, SourceTree parent) {
        SourceTree tree = new SourceTree(parent, node.name, node.firstSeq, node.lastSeq);
        for (StandInSource.FileNode child : node.children) {
            sourceTree(child, tree);
        }
        return tree;
    }

    /**
     * Reports an error as the front end does: <code>"file", line N: error: message</code>, the
     * source line with a caret under the column, and the count of errors.
     */
    private static void report(ParserLink link, StandInError e, StandInSource source, String primary) {
        link.logMessage(0, "\"" + e.file + "\", line " + e.line + ": error: " + e.getMessage());
        String[] lines = source != null ? source.fileLines.get(e.file) : null;
        if (lines != null && e.line >= 1 && e.line <= lines.length) {
            String text = lines[e.line - 1];
            StringBuffer caret = new StringBuffer();
            for (int i = 1; i < e.column && i <= text.length(); i++) {
                caret.append(text.charAt(i - 1) == '\t' ? '\t' : ' ');
            }
            link.logMessage(0, "  " + text);
            link.logMessage(0, "  " + caret + "^");
        }
        link.logMessage(0, "1 error detected in the compilation of \"" + primary + "\".");
    }
}
