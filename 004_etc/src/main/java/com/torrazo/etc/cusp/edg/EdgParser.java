package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.parse.CPARSE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to manage the calling of the EDG parser.
 * The parser mode passed to parseFile selects whether the compilation is for
 * analysis, elaboration or preprocessing only.
 * 
 */
public class EdgParser {
  // Whether to use the alternate alt_cusp.cpp or not.
  private static final boolean USE_ALT_CUSP_CPP = true;

  /**
   * Held only through a Reference, so the link it points to may be reclaimed; runParser falls back
   * to a new ParserLink when it has been.
   */
  private static Reference<IParserLink> lastLink = null;

  // The logger.
  CuspLogger log = CuspLogger.getLogger();

  // A list of include paths.
  List<String> includes = new ArrayList<String>();

  // A list of defines to make.
  Map<String, String> defines = new LinkedHashMap<String, String>();

  // A typedef to include, or null if none.
  String typedef = null;

  // The parsed file.
  private ParsedFile parsedFile;

  /** 
   * Add an include path. 
   * 
   * @param string the path to add.
   */
  public void addInclude(String string) {
    includes.add(string);
  }

  /**
   * Add a define.
   * 
   * @param define the define to add.
   */
  public void addDefine(String define) {
    // A define with no '=' gets the value "1", so "FOO" becomes #define FOO 1; "A=B=C" splits at
    // the first '=', giving key "A" and value "B=C".
    String key = define;
    String value = "1";
    int equalsIndex = define.indexOf('=');
    // Requiring an index above zero means "=X" is kept whole as a key with value "1" rather than
    // giving an empty key.
    if (equalsIndex > 0) {
      key = define.substring(0, equalsIndex);
      value = define.substring(equalsIndex + 1);
    }
    // Redefining a key replaces its value but keeps its first insertion position, because the map
    // is a LinkedHashMap.
    defines.put(key, value);
  }

  /**
   * Set the typedef to include in the file to parse.
   *
   * @param typedef the typedef text.
   */
  public void setTypedef(String typedef) {
    this.typedef = typedef;
  }

  /**
   * Run the parser on the specified source file.
   *
   * @param sourceFile the file to parse.
   * @param preprocStream the stream for the preprocessed output.
   *
   * @param mode the parser mode.
   * @return true if successful, false if not.
   */
  public boolean parseFile(File sourceFile, OutputStream preprocStream, IParserLink.Mode mode) {
    File cuspIncludeDir = CuspEnvironment.getCuspIncludeDir();

    List<String> commandStringList = new ArrayList<String>();

    // Build up the alt-cusp.cpp we are using.
    StringBuffer altCuspCpp = new StringBuffer();
    
    if (USE_ALT_CUSP_CPP) {
    	altCuspCpp.append("#include <alt_cusp.h>\n");
    	altCuspCpp.append("#pragma hdrstop\n");
    }
      
    commandStringList.add("cuspparser");   

    // Add the normal parser options.
    boolean precompiledHeaders = CuspProperties.getBool(EdgParser.class, "usePrecompiledHeaders", true);
    // Precompiled headers are skipped when preprocessing or gathering units, even when the
    // usePrecompiledHeaders property is true.
    if (precompiledHeaders && mode != IParserLink.Mode.PREPROCESS && mode != IParserLink.Mode.GET_ALL_FUS) {
      commandStringList.add("--pch");
      commandStringList.add("--pch_dir=" + cuspIncludeDir.getAbsolutePath());
      commandStringList.add("--pch_verbose");
    }

    commandStringList.add("--g++");
    commandStringList.add("--c++0x");
    commandStringList.add("--no_wrap_diagnostics");
    commandStringList.add("--diag_suppress=extra_semicolon");
    
    if (mode == IParserLink.Mode.PREPROCESS) {
      commandStringList.add("--preprocess");
      commandStringList.add("--comments");
    }

    // Add in the required includes.
    for (String include : includes) {
      commandStringList.add("-I" + include);
    }

    // User include paths are added before the built-in directories, so they are searched first.
    commandStringList.add("-I" + cuspIncludeDir);
    commandStringList.add("-I" + CuspEnvironment.getSystemCIncludeDir());
    commandStringList.add("-I" + CuspEnvironment.getCuspSynthSTLIncludeDir());
    commandStringList.add("-I" + CuspEnvironment.getCuspSynthIncludeDir());

    // Add in the base EDG defines required.
    for (String define : CPARSE.CUSP_EDG_DEFINES) {
      commandStringList.add("-D " + define);
    }

    // Add the user defines to the generated source.
    for (String define : defines.keySet()) {
      // User defines become #define lines in the generated source rather than -D options, so they
      // appear after the precompiled-header stop point.
      altCuspCpp.append("#define " + define + " " + defines.get(define) + "\n");
    }

    //
    // Building the preprocessed file requires us to do a bit more.
    //
    File preprocFile = null;
    if (mode == IParserLink.Mode.PREPROCESS) {
      // These extra defines are only added in preprocess mode, for the tidied output.
      for (String define : SynthincludeSummary.defines) {
        commandStringList.add("-D " + define);
      }

      try {
        preprocFile = File.createTempFile("cusp", null);
      }
      catch (IOException e) {
        // On failure the caller's stream is closed here, since no output will be written to it.
        try {
          preprocStream.close();
        }
        catch (IOException ee) {
          // If it fails here, just ignore it.
        }
        return false;
      }

      commandStringList.add("--output");
      commandStringList.add(preprocFile.getAbsolutePath());

    }

    //
    // Create the full source file name, replacing the platform separator with '/'
    // for EDG.
    //
    String sourceFileName = sourceFile.getAbsolutePath();
    // On Windows, C:\a\b.cpp becomes C:/a/b.cpp.
    String edgSourceFileName = sourceFileName.replace(File.separatorChar, '/');
    
    // The source path is escaped, so a backslash or quote left in it cannot end the string literal
    // early.
    altCuspCpp.append("#include \"" + cppEscape(edgSourceFileName) + "\"\n");
    
    // Are we adding a typedef to the source file?
    if (typedef != null) {
      // The typedef text is appended after the include, so it can refer to names declared in the
      // source.
      altCuspCpp.append("\n").append(typedef);
    }


    //
    // The generated source is passed to the parser in place of alt_cusp.cpp.
    //
    String fakeSourceFile = CuspEnvironment.getCuspIncludeDir() + File.separator + "alt_cusp.cpp";
    // The generated text is passed in place of this file, so the path itself is only a name handed
    // to the parser.
    commandStringList.add(fakeSourceFile);

    if (mode == IParserLink.Mode.ELABORATE)
      log.info("Parsing file " + sourceFileName);

    String[] command = commandStringList.toArray(new String[commandStringList.size()]);
    log.fine(commandStringList.toString());

    // Create a new top-level compilation.
    parsedFile = new ParsedFile(sourceFile);

    // Run EDG, timing its usage.
    long start = System.currentTimeMillis();
    Map<String, String> logReplacements = null;
    if (USE_ALT_CUSP_CPP) {
    	logReplacements = new HashMap<String, String>();
    	// Diagnostics that name the generated alt_cusp.cpp are reported against the user's source
    	// path instead.
    	logReplacements.put(fakeSourceFile, edgSourceFileName);
    }
    
    boolean rc = runParser(command, altCuspCpp.toString(), mode, logReplacements);

    long elapsed = System.currentTimeMillis() - start;
    // With 12345 ms this logs "12.345s".
    log.fine(String.format("Parser took %d.%03ds", elapsed / 1000, elapsed % 1000));

    // If a preprocess step was run, copy a tidied version of its output to the preprocStream.
    if (rc && mode == IParserLink.Mode.PREPROCESS) {
      // A failed run leaves preprocStream unwritten and not closed by this method.
      rc = tidyPreprocFile(preprocFile, preprocStream);
    }

    // Clean up temporary files.
    if (preprocFile != null)
      preprocFile.delete();

    return rc;
  }

  /**
   * Escape a string so that it is suitable for embedding into some C code.
   *
   * @param string the string to escape.
   *
   * @return the escaped string.
   */
  private String cppEscape(String string) {
    // Ten extra characters of capacity allow for a few escapes before the buffer has to grow.
    StringBuffer sb = new StringBuffer(string.length() + 10);
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\\\");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '"':
          sb.append("\\\"");
          break;
        default:
          sb.append(c);
          break;            
      }
    }

    return sb.toString();
  }

  private boolean runParser(String[] command, String altCuspCpp, IParserLink.Mode mode,
                            Map<String, String> logReplacements) {
    // Do the call out to the parser, calling sc_main() if required.
    IParserLink link = lastLink != null ? lastLink.get() : null;
    if (link == null) {
      link = new ParserLink();
    }

    // Only elaboration names a main function.
    String mainFunction = mode == IParserLink.Mode.ELABORATE ? "sc_main" : null;
    return link.parse(command, altCuspCpp, parsedFile, mode, mainFunction, logReplacements);
  }

  /**
   * Tidy up the preprocessed file so that it makes more sense and can be compiled.
   *
   * @param preprocFile the temporary preprocessed file.
   *
   * @param preprocStream the stream that will receive the preprocessed output.
   *
   * @return true if successful, or false if not.
   */
  private boolean tidyPreprocFile(File preprocFile, OutputStream preprocStream) {
    boolean rc = false;
    // A trailing '/' is added so that prefix matching and substring give a relative path such as
    // "include/alt_cusp.cpp".
    String cuspHome = CuspEnvironment.getCuspHome().getAbsolutePath().replace(File.separatorChar, '/') + "/";
    int cuspHomeLen = cuspHome.length();

    BufferedReader pin = null;
    PrintWriter pout = null;
    try {
      pin = new BufferedReader(new FileReader(preprocFile));
      pout = new PrintWriter(new OutputStreamWriter(preprocStream));

      // Output starts suppressed, because the first lines come from the generated alt_cusp.cpp.
      boolean inAltCuspCpp = true;
      boolean inHeader = false;
      String line;
      while ((line = pin.readLine()) != null) {
        String name = changeFile(line);
        if (name != null) {
          if (File.separatorChar == '\\') {
            // Marker paths hold doubled backslashes from the escaped include, so "\\\\" is
            // collapsed to '/' to match cuspHome.
            name = name.replace("\\\\", "/");
          }

          // We are in a new file, so see if we should use a #define or header.
          String header = null;
          if (name.startsWith(cuspHome)) {
            String pathEnd = name.substring(cuspHomeLen);
            inAltCuspCpp = pathEnd.equals("include/alt_cusp.cpp");
            header = SynthincludeSummary.files.get(pathEnd);
          }
          else {
            inAltCuspCpp = false;
          }

          if (header != null) {
            // A run of consecutive markers from mapped headers emits just one #include for the
            // first of them, and their bodies are dropped.
            if (!inHeader)
              pout.println("#include <" + header + ">");
            inHeader = true;
          }
          else {
            inHeader = false;
          }

          // Don't put the file markers back in. We have already filtered the 'alt_cusp.cpp'
          // preprocessor output out of the file.
          line = "//" + line;
        }

        if (!inAltCuspCpp && !inHeader) {
          pout.println(line);
        }
      }

      pin.close();
      // The caller's stream is closed here on success, and is left open if an IOException occurs.
      pout.close();
      rc = true;
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    return rc;
  }

  /**
   * Returns the 'file name' if the line is a #file line, or null if it's a not.
   * @param line the line to check.
   * @return the file name if it's a #file line, or null if not.
   */
  private String changeFile(String line) {
    String name = null;

    // This matches lines such as: # 12 "path/file.h"
    if (line.startsWith("# ") && line.endsWith("\"")) {
      int pos = 2;
      while (pos < line.length() && Character.isDigit(line.charAt(pos)))
        pos++;

      // At least one digit is needed. Lines ending in a quote rule out a short line after the
      // digits, and a line such as "# 12 \"" still passes and yields an empty name.
      if (pos != 2 && line.substring(pos, pos + 2).equals(" \"")) {
        name = line.substring(pos + 2, line.length() - 1);
      }
    }

    return name;
  }

  /**
   * When the parser has completed this can be called to get the top-level result
   * of the parser.
   */
  public ParsedFile getParsedFile() {
    return parsedFile;
  }
}
