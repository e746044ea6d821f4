package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.cusp.common.Environment;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.DefaultLogging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/** 
* Here are some handy 'base' test cases that you might find useful, particularly for CUSP.
* 
* If you need to extend these please do it here rather than modifying
* one of the 'base' test cases.
*/
public class BaseTestCase extends BaseTestCaseTTAParse {

  /** 
   * Enables CUSP logging into a scratch directory named after the calling test method.
   *
   * @throws TestException if test fails for some reason
   */
  public void base_enableLogging_for_CUSP() throws TestException {
    // Derive scratch directory from stack level
    CuspError error = new CuspError("");
    // The frame at index 1 is the test method that called this helper, so each test gets its own
    // scratch directory; calling through another wrapper would name the directory after the
    // wrapper.
    StackTraceElement[] trace = error.getStackTrace();

    File workingDir = base_tmpDir(trace[1].getClassName() + "(" + trace[1].getMethodName() + ")");

     // Configure logging
    DefaultLogging.initialise(null,workingDir,1, "com.torrazo.etc.cusp");

  }
  
  /**
   * This is a useful method that can be used by classes which
   * extend this to collect arrays into columnly series of data
   * 
   * The Column Data is returned as a Collection.
   *  
   * @param array any array of objects
   * @return a column data stucture which contains one element for every element in the array
   */
  public Collection<Object> base_collectArray(Object[] array) {
    Collection<Object> hs = new ArrayList<Object>();
    for (int i=0; i<array.length; i++) {
      hs.add(array[i]);
    }
    return hs;
  }
  
  /**
   * Checksums the passed stream and returns its checksum.
   *  
   * @param stream to checksum
   * @param name used in verbose output
   * @return checksum or -1 if unavailable/error
   * @throws TestException if test fails for some reason
   */
  public long base_checksumStream(InputStream stream, String name) throws TestException {
    // -1 is returned when reading fails, since Tfail is expected to report instead of returning a
    // checksum.
    long result = -1;

    try {
      // use checksum classes to checksum the data
      CheckedInputStream src = new CheckedInputStream(stream,new CRC32());
      // and the standard discipline to easily read an InputStream
      LineNumberReader lnr = new LineNumberReader(new InputStreamReader(src));
      if (runTestVerbose()) {
        System.out.println();
        System.out.println("Checksum = " + result);
        System.out.println("base_checksumResource: " + name);
        System.out.println("===========================================");
      }
      String line;
      // The stream must be read to its end through the reader for the CRC to cover every byte;
      // lines are echoed only in verbose mode.
      while ((line=lnr.readLine())!=null) {
        if (runTestVerbose()) System.out.println(line);
      }
      if (runTestVerbose()) System.out.println("===========================================");
      // The reader may buffer ahead, so this confirms the underlying stream is exhausted before
      // the checksum is taken.
      TassertTrue(src.read()==-1,"more data is available than expected");
      result = src.getChecksum().getValue();
      if (runTestVerbose()) System.out.println("Checksum for " + name + " is " + result);
    } catch (IOException e1) {
      Tfail(e1);
    }
    return result;
  }

  /**
   * Preprocesses C file.
   */
  public File base_preProcess (File tmpDir, String sourceName) throws TestException {
    File processedFile = new File(tmpDir,sourceName + ".E");
    // The command is one string split on spaces, so paths containing spaces would break it.
    base_exec ("cpp -P -o " + processedFile.getPath()
          + " "
          + sourceName, tmpDir, 10000, null);
    return processedFile;
  }
    
  /**
   * Compiles and runs a C/C++ test with main method in the given source file, where given file is in tmp dir.
   * 
   * @throws TestException if test fails for some reason
   */
  public void base_testCCompileRun (File workingDir, String filename, Integer expectedReturnCode) throws TestException {
      String basename;
      // Only the last dot is stripped, so "a.b.cpp" becomes "a.b.exe"; a name with no dot keeps
      // its full name.
      if (filename.lastIndexOf(".")>=0) {
        basename = filename.substring(0,filename.lastIndexOf("."));
      } else {
        basename = filename;
      }      
      String exec = basename + ".exe";

      // configure for Visual Studio
      _base_testCCompileRunVisualStudio(workingDir, filename, expectedReturnCode, exec);
    }
  private void _base_testCCompileRunVisualStudio(File workingDir, String filename,
      Integer expectedReturnCode, String exec) throws TestException {
    if (runTestVerbose()) System.out.println("Starting Visual Studio Test");
    LinkedList<String> buildCommandList = new LinkedList<String>(); 
    buildCommandList.add("cl");
    buildCommandList.add("/TP");
    buildCommandList.add("/nologo");
    buildCommandList.add("/ML");
    buildCommandList.add("/W3");
    buildCommandList.add("/Gm");
    buildCommandList.add("/GR");
    buildCommandList.add("/GX");
    buildCommandList.add("/ZI");
    buildCommandList.add("/I" + Environment.getCuspIncludeDir());
    buildCommandList.add("/I" + Environment.getSystemCIncludeDir());
    buildCommandList.add(filename);
    buildCommandList.add("/link");
    buildCommandList.add("/libpath:" + Environment.getSystemCHome() + "/msvc60/systemc/Release");
    buildCommandList.add("systemc.lib");
    String[] buildCommand = buildCommandList.toArray(new String[buildCommandList.size()]);
    base_exec(buildCommand, workingDir, 60000, null, 0);
    // Running through sh lets "./exe" resolve in the working directory; the build must exit 0
    // while the run must match the expected return code.
    String[] executable = new String[] { "sh", "-c", ("./" + exec) };
    base_exec(executable, workingDir, 60000, null, expectedReturnCode);
  }
  private void _base_testCCompileRunGPlusPlus(File workingDir, String filename,
      Integer expectedReturnCode, String exec) throws TestException {
    if (runTestVerbose()) System.out.println("Starting G++ Test");
    LinkedList<String> buildCommandList = new LinkedList<String>();
    buildCommandList.add("g++");
    buildCommandList.add("-Wno-deprecated");
    buildCommandList.add("-I" + Environment.getCuspIncludeDir());
    buildCommandList.add("-I" + Environment.getSystemCIncludeDir());
    buildCommandList.add(filename);
    buildCommandList.add("-L" + Environment.getSystemCHome() + "/lib-cygwin");
    buildCommandList.add("-lsystemc");
    buildCommandList.add("-o");
    buildCommandList.add(exec);
    String[] buildCommand = buildCommandList.toArray(new String[buildCommandList.size()]);
    base_exec(buildCommand, workingDir, 60000, null, 0);
    String[] executable = new String[] { "sh", "-c", ("./" + exec) };
    base_exec(executable, workingDir, 60000, null, expectedReturnCode);
  }
  
  // Runs the Quartus build script build_quartus.tcl in tmpDir and expects it to succeed.
  public void base_testQuartus(File tmpDir) throws TestException {
    String[] command;
    command = new String[] { "quartus_sh", "-t", "build_quartus.tcl" };
    base_exec(command, tmpDir, 600000, null, 0);
  }
  /**
   * Find TTA output dir under the given working dir.
   * 
   * @return TTA output dir
   */
  public File base_findTtaDir(File workingDir) throws TestException {
    File[] files = workingDir.listFiles();
    File ttaDir = null;
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        File candidateTtaDir = files[i];
        // When several tta_ directories exist, the last one listed wins, and listing order is not
        // guaranteed.
        if (candidateTtaDir.isDirectory() && candidateTtaDir.getName().startsWith("tta_")) {
          ttaDir = candidateTtaDir;
        }
      }
    }
    TassertNotNull(ttaDir, "Failed to find tta output dir under " + workingDir.getAbsolutePath());
    return ttaDir;
  }
}
