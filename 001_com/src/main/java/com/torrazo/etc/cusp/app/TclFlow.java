package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
 * This is a flow driver for interpreting tcl script or a single tcl command.
 */
public class TclFlow
{
  /**
   * Run generic tcl interpretted flow
   * @param stringOrFile 
   * Either the source text or the file containg the source text.
   */
  private void _interpret(Object stringOrFile, File workingDir)
  {
    // Create a new instance of the interpreter and evaluate the script file
    Interp tclInterpretter = null;

    try
    {
      tclInterpretter = new Interp();

      // Only String and File inputs are evaluated; any other type runs nothing and returns
      // normally.
      if(stringOrFile instanceof String)
        tclInterpretter.eval( (String)stringOrFile );

      if(stringOrFile instanceof File)
        tclInterpretter.evalFile(((File)stringOrFile).getPath());

      // The interpreter is disposed in finally, so its result has to be read before leaving the
      // try block.
      tclInterpretter.getResult();
    }
    catch (TclException e)
    {
      String tclExceptionMessage = e.getMessage();
      if(tclExceptionMessage == null)
        tclExceptionMessage = "";
      String errorMessage = "Error occurred while processing tcl (" + tclExceptionMessage + " " + _getCompletionStatus(e,tclInterpretter) + ")";
      _log.severe(errorMessage);
      CuspError error = new CuspError(errorMessage);
      // Keeps the Tcl stack trace so the CuspError points at the failing interpreter call rather
      // than here.
      error.setStackTrace(e.getStackTrace());
      throw error;
    }
    finally
    {
      if (tclInterpretter != null) 
        tclInterpretter.dispose();
    }
  }
    
  private String _getCompletionStatus(TclException ex, Interp tclInterpretter) {
    switch (ex.getCompletionCode()) {
    // Completion codes follow Tcl: 1 error, 3 break, 4 continue. Only an error puts its message in
    // the interpreter result.
    case 1: // error
      return tclInterpretter != null ? tclInterpretter.getResult().toString() : "----";
    case 3: // break
      return "invoked \"break\" outside of a loop";
    case 4: // continue
      return "invoked \"continue\" outside of a loop";
    default:
      return "command returned bad error code: ";
    }
  }
  
  public void runCommandFlow(String tclCommand, File workingDir)
  {
    _interpret(tclCommand, workingDir);
  }

  public void runScriptFlow(File sourceFile, File workingDir)
  {
    _interpret(sourceFile, workingDir);
  }
  
  private CuspLogger _log =  com.torrazo.etc.cusp.common.logging.CuspLogger.getLogger();
}
