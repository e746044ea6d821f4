package com.torrazo.etc.cusp.edg;

import java.util.Map;

/**
 * The interface to the CUSP parser.
 */
public interface IParserLink {
  // The modes that the parser can be used in.
  public enum Mode {
    /**
     * PREPROCESS writes source text, and it and GET_ALL_FUS both skip precompiled headers.
     */
    PREPROCESS,
    ANALYSE,
    /**
     * ELABORATE is the only mode that logs the file name and passes sc_main as the main function.
     */
    ELABORATE,
    GET_ALL_FUS
  }

  /**
   * Parse the file.
   *
   * @param args args to pass to the parser.
   * @param altCuspCpp the alt_cusp.cpp to pass the the parser, or null to use the default alt_cusp.cpp.
   * @param rootFile the root file where the results will be stored.
   * @param parseMode the parse mode.
   * @param mainFunction the function to name as main (usually "sc_main"), or null if none.
   * @param logReplacements replacements to make to the log output.
   *
   * @return true if successful, or false if not.
   */
  boolean parse(String[] args, String altCuspCpp, ParsedFile rootFile, Mode parseMode, String mainFunction,
                Map<String, String> logReplacements);
}
