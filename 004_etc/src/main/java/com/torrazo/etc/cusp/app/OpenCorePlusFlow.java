package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.etc.cusp.encrypt.EncryptedFilterOutputStream;
import com.torrazo.etc.cusp.entity.CuspElementClass;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;

public class OpenCorePlusFlow {

  /**
   * Write a Core+ specification file.
   * 
   * @param osf
   *          the factory used to open the output file
   * @param outputName
   *          the name used for the spec file and its entity
   * @param ec
   *          the top level element class
   * @param encryptedSources
   *          the encrypted source files, passed to the encrypting stream
   */
  void writeSpecFile(OutputStreamFactory osf, String outputName,
      CuspElementClass ec, Collection<File> encryptedSources) {
    try {
      // The spec file is an HDL fileset file, so it is written even when reports are disabled.
      OutputStream os = osf.getHdlOutputStream(outputName + ".ocp",
          FileType.OCP);
      // The encrypting stream wraps the raw stream, so every line below passes through it before
      // reaching the file.
      os = new EncryptedFilterOutputStream(os, encryptedSources);
      PrintWriter pw = new PrintWriter(os);
      pw.println("// CusP Generated File.");
      pw.println("timeout = 1 hour;");
      pw.println("soft_timeout = 0;");
      pw.println("entity = " + outputName + ";");
      // Names are quoted with single quotes unescaped; a quote inside a name would end the string
      // early.
      pw.println("core_name = '" + ec.getName() + "';");
      pw.println("message = '" + ec.getDisplayName()
          + " MegaCore will be disabled after the timeout is reached';");
      pw.println("// Time-out ports");
      pw.println("input reset = 1'b1;");
      // Closing the writer flushes it and closes the wrapped streams; without it buffered text is
      // lost.
      pw.close();
    } catch (IOException e) {
      // No need to die when this simple operation fails
    }
  }

}
