package com.torrazo.etc.cusp.cdfg;

import com.torrazo.etc.cusp.app.DebugDottyDump;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;

import java.io.File;

/**
 * Dumps CDFG diagrams for debugging. This is used to generate dotty
 * files, so if Dotty is installed they can be turned into SVG files
 * easily to visualise the graph.
 */
public class CdfgDump extends DebugDottyDump {

  /**
   * Dump the CDFG object into dotty files in the dump directory if the
   * configuration option dumpAllDotty is enabled.
   * <p>
   * The dotty files all have the prefix nnn_name in the dumpDottyDir directory
   * where nnn is a number and name is the argument name.
   * 
   * @param cdfg
   *          the CDFG to dump in dotty format
   * @param name
   *          a descriptive name to explain the context behind the dump
   */
  public static void dumpDotty(ICdfg cdfg, String name) {
    // Null means dumping is off; nothing is written and the counter is not advanced.
    File dottyDir = getDottyDir();
    if (dottyDir == null) {
      return;
    }

    CdfgDumpFlow cdfgDottyFlow = new CdfgDumpFlow();
    // The prefix "nnn_name_" fits the parsing in CdfgDottyConverter, which reads the number and
    // the name between the first underscores; a name that contains an underscore breaks that
    // split.
    cdfgDottyFlow.dumpCdfgDottyFiles(cdfg, dottyDir, getCounter() + "_" + name
        + "_");
  }
}
