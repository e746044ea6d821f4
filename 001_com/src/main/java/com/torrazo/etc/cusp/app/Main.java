package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.logging.DefaultLogging;

import java.io.File;

/**
 * This is the main entry point for the Cusp application.
 * It implements the command line application.
 */
public class Main 
{

  private String getVersion()
  {
    String version = "Quartus II 6.0 CusP internal build";
    
    // Comes from the jar manifest and is null when running from unpacked classes, hence the
    // internal-build fallback.
    String manifestVersion = getClass().getPackage().getImplementationVersion();
    
    if (manifestVersion != null)
    {
      version = "Quartus II 6.0 CusP Ver " + manifestVersion;
    }
    
    return version;
  }
  
  private void usage()
  {
    System.err.println("======================================================================");
    System.err.println(getVersion());
    System.err.println("======================================================================");
    System.err.println("Usage:");
    System.err.println("     cusp --help");
    System.err.println("     cusp --build <sourcefile> [--primary-file <sourcefile>]");
    System.err.println("     cusp --tclScript <tclscriptfile>");
    System.err.println("     cusp --tclCommand <tclCommand>");
  }

  private boolean _isHelp(String[] args)
  {
    return args != null && args.length == 1 && "--help".equals(args[0]);
  }
  
  private boolean _isBuild(String[] args)
  {
    return args != null && ((args.length == 2) || (args.length == 4)) && "--build".equals(args[0]);
  }

  private boolean _isTclScript(String[] args)
  {
    return args != null && ((args.length == 2)) && "--tclScript".equals(args[0]);
  }

  private boolean _isTclCommand(String[] args)
  {
    return args != null && ((args.length == 2)) && "--tclCommand".equals(args[0]);
  }
  
  /**
   * Constructor, we do nothing.
   */
  private Main()
  {
  }
   
  /**
   * This is the static main for running the application. 
   * @param args command line arguments.
   */
  public static void main(String[] args)
  {
    new Main()._run(args);
  }

  private void _run(String[] args)
  {
    boolean isHelp = _isHelp(args);
    boolean isBuild = _isBuild(args);
    boolean isTclScript = _isTclScript(args);
    boolean isTclCommand = _isTclCommand(args);
    
    File workingDir = new File(".").getAbsoluteFile();
    
    // System.exit does not return, so the flows below run only for a recognised argument form.
    if (!(isHelp || isBuild || isTclScript || isTclCommand))
    {
        usage();
        System.exit(1);
    }

    if (isHelp)
    {
      usage();
      System.exit(0);
    }
  
    int returnCode = 0;
    
    //
    // If in a Tcl flow, sourceFile could be 1 of 3 types.
    // It could be a tcl_script.
    // It could be a tcl_Command.
    // It could be a main function file. 
    // in all cases putput logs are started in pwd.
    //
    // Only in a main method flow are containg dirs of source file taken account of.
    //
    File baseName = (isTclScript || isBuild) ? new File(args[1]) : null;
    
    // initialise logging - setup root logger that is used though this whole app.
    DefaultLogging.initialise(baseName, workingDir, 0, "com.torrazo.etc.cusp");
    
    CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.app");

    try
    {
        log.info("======================================================================");
        log.info(getVersion());
        log.info("======================================================================");
        
        if (isTclCommand)
        {
          String tclCommand = args[1];
          TclFlow tclFlow = new TclFlow();
          tclFlow.runCommandFlow(tclCommand, workingDir);
          returnCode = 0;
        }
        
        if (isTclScript)
        {
          File sourceFile = new File(args[1]);
          TclFlow tclFlow = new TclFlow();
          tclFlow.runScriptFlow(sourceFile, workingDir);
          returnCode = 0;
        }
        
        if (isBuild)
        {
          File sourceFile = new File(args[1]).getAbsoluteFile();
          File primaryFile = null;
          // With four arguments and a third that is not "--primary-file", the extra pair is
          // ignored and no primary file is used.
          if(args.length > 2 && "--primary-file".equals(args[2]))
          {
            primaryFile = new File(args[3]).getAbsoluteFile();
          }
          CuspFlow flow = new CuspFlow();
          flow.runFlow(sourceFile, primaryFile, workingDir);
          returnCode = 0;
        }
    }
    catch (CuspInternalError e)
    {
      // Internal error in the app, not the users fault, but needs reporting
      log.severe("Terminating Due to Error: " + e.getMessage());
      // Internal and user errors show the stack trace only at fine level; the catch blocks for
      // Error and other exceptions below log it at severe.
      log.fine(CuspLogger.getExceptionDetails(e));
      returnCode = 1;
    }
    catch (CuspError e)
    {
      log.severe("Terminating Due to Error: " + e.getMessage());
      log.fine(CuspLogger.getExceptionDetails(e));
      returnCode = 1;
    }
    catch(java.lang.Error e)
    {
      // java thing most likely
      log.severe("Terminating Due to Error: " + e.getMessage());
      log.severe(CuspLogger.getExceptionDetails(e));
      returnCode = 1;
    }
    catch (java.lang.Exception e)
    {
      // exception - whoops
      log.severe("Terminating Due to Exception: " + e.getMessage());
      log.severe(CuspLogger.getExceptionDetails(e));
      returnCode = 1;
    }
    
    if(returnCode == 0)
      log.info("Finished");
    
    // Completely close any file handlers.
    DefaultLogging.stopLogging();
    
    
    System.exit(returnCode);
  }
}
