/*
 * Runs the TTA build for the single module of a CDFG. It creates a tta_<module> directory under
 * the working directory, copies each .hex file from the working directory into it, and routes TTA
 * logging to the cusp logger. Flow then builds from <module>.asm in the dump directory. The file
 * list Flow reports is kept in _files, so getFiles returns null until a run has finished.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.logging.DefaultLogging;
import com.torrazo.etc.tta.Flow;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This is the driver for the TTA flow. 
 * For the CDFG, it builds TTA machines amd writes out the files.
 */
public class TtaFlow
{
  private String[] _files;

  public void runFlow(ICdfg cdfg, File workingDir, File dumpDir)
  {
    ICdfgModule[] modules = cdfg.getModules();
    // Only the first module is built; when assertions are disabled, any further modules are
    // ignored.
    assert modules.length == 1;
    _runFlow(modules[0], workingDir, dumpDir);
  }
  
  public String[] getFiles()
  {
    return _files;
  }
  
  public void _runFlow(ICdfgModule module, File workingDir, File dumpDir)
  {
    String moduleName = module.getName();
    String asmFileName = moduleName + ".asm";

    File ttaDir = new File(workingDir.getAbsolutePath(),"tta_" + moduleName);

    // The result of mkdir is not checked, so an existing directory is reused.
    ttaDir.mkdir();

    _copyFiles(workingDir, ttaDir, ".hex");

    File sourceAsmFile = new File(dumpDir.getAbsolutePath(), asmFileName);

    com.torrazo.etc.tta.ui.DefaultLogging.initialise(null, 2, DefaultLogging.provideLogger("com.torrazo.etc.cusp"));

    Flow flow = new Flow();
    
    flow.build(ttaDir,sourceAsmFile,moduleName);

    _files = flow.getFiles();    
  }
  
  private void _copyFiles(File workingDir, File targetDir, String extension)
  {
    File files[] = workingDir.listFiles();
    for (int i = 0; i < files.length; i++)
    {
      // The match is a case-sensitive suffix test, so "a.hex" is copied but "a.HEX" is not.
      if (files[i].getName().endsWith(extension))
      {
        String fn = files[i].getName();

        try
        {
          _copyFile(new File(workingDir, fn), new File(targetDir, fn));
        }
        catch (IOException e)
        {
          CuspLogger.getLogger("com.torrazo.etc.cusp.app").die("Unable to copy file " + fn);
        }
      }
    }
  }
  private void _copyFile(File in, File out) throws IOException
  {
    char cbuf[] = new char[65536];
    FileReader reader = new FileReader(in);
    FileWriter writer = new FileWriter(out);
    int cread = 0;
    do
    {
      // Reads in chunks of up to 65536 chars and stops only when read returns -1.
      cread = reader.read(cbuf);
      if (cread > 0) writer.write(cbuf, 0, cread);
    } while (cread != -1);
    writer.close();
    reader.close();
  }
}
