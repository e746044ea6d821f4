package com.torrazo.etc.cusp.parse.parsers;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

/**
 * Error and warning bookkeeping for the converter tree parser. Counts only ever grow here, so a
 * fresh instance is needed for per-parse totals.
 */
public abstract class CuspCConverterAntlrImpl extends CuspCConverter
{


  /** For logging */
  private CuspLogger _log;
  /** Number of warnings that have occurred */
  private int _warnCount;
  /** Number of errors that have occurred */
  private int _errorCount= 0;
  /** Stop as soon as an error occurs, or keep going as far as possible */
  private boolean _stopOnFirstError;
  /** Stop as soon as a warning occurs, or keep going as far as possible */
  private boolean _stopOnFirstWarning;


  /**
   * Both stop flags start false, so by default every problem is logged and counted and the walk
   * carries on.
   */
  public CuspCConverterAntlrImpl ()
  {
    _log= CuspLogger.getLogger ("com.torrazo.etc.cusp.parse");
    _warnCount= 0;
    _stopOnFirstError= false;
    _stopOnFirstWarning= false;
  }



  /**
   * The ignored construct is logged and counted as a warning, and the walk continues past it.
   */
  public void ignoredSyntax(String type, TNode astNode) {
    String warningMessage = "Ignored Syntax  (" + type + ") at line"
      + astNode.getLineNum();
    _log.warning(warningMessage);
    _warn();
  }

  /**
   * This is counted as an error, so with stop-on-first-error set, this call throws CuspError out
   * of the tree walk.
   */
  public void unsupportedSyntax(String type, TNode astNode) {
    String errorMessage = "Unsupported Syntax  (" + type + ") at line"
      + astNode.getLineNum();
    _log.severe(errorMessage);
    _error();
  }

  public void warnedSyntax(String type, TNode astNode) {
    String errorMessage = "Warning - Undefined Syntax  (" + type + ") at line"
      + astNode.getLineNum();
    _log.warning(errorMessage);
    _warn();
  }


  /**
   * Get number of warnings that occurred during last parse
   * @return {@link #_warnCount}
   */
  public int getWarnCount ()
  {
    return _warnCount;
  }



  /**
   * Get number of errors that occurred during last parse
   * @return {@link #_errorCount}
   */
  public int getErrorCount ()
  {
    return _errorCount;
  }




  /**
   * Set whether the first error encountered stops the parse
   * by throwing a {@link CuspError}.
   * @param stopOnFirstError Stop on the first error encountered
   */
  public void setStopOnFirstError (boolean stopOnFirstError)
  {
    _stopOnFirstError= stopOnFirstError;
  }




  /**
   * The count goes up before the check, so getErrorCount includes the error that stopped the
   * parse.
   */
  private void _error ()
  {
    _errorCount++;
    if (_stopOnFirstError)
      throw new CuspError ("Stopping parse on first error");
  }





  private void _warn ()
  {
    _warnCount++;
    if (_stopOnFirstWarning)
      throw new CuspError ("Stopping parse on first warning");
  }








  /**
   * A null exception is still counted as an error; only the log text differs.
   */
  public void reportError (RecognitionException ex)
  {
    if (ex != null)
    {
      _log.severe ("Syntax Tree Parsing RecognitionException Error: "
        + ex.getClass().getName() + " " + ex.getMessage());
      _log.fine (CuspLogger.getExceptionDetails (ex));
    }
    else
      _log.severe ("Syntax Tree Parsing RecognitionException Error <null>");
    _error();
  }




  public void reportError (NoViableAltException ex)
  {
    _log.severe ("Syntax  Tree Parsing NoViableAltException Error: "
      + ex.toString());
    _log.fine (CuspLogger.getExceptionDetails (ex));
    _error();
  }





  /**
   * A null exception is not logged but is still counted.
   */
  public void reportError (MismatchedTokenException ex)
  {
    if (ex != null)
    {
      _log.severe ("Syntax Tree Parsing MismatchedTokenException Error: " + ex);
      _log.fine (CuspLogger.getExceptionDetails (ex));
    }
    _error();
  }




  public void reportError (String s)
  {
    _log.severe ("Error from String: " + s);
    _error();
  }




  public void reportWarning (String s)
  {
    _log.warning ("Warning from String: " + s);
    _warn();
  }




  /**
   * Depth rises before indenting here and falls after indenting in traceOut, so a rule's entry and
   * exit print at the same indent.
   */
  public void traceIn (String rname, AST t)
  {
    traceDepth++;
    for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
    super.traceIn (rname, t);
  }



  public void traceOut (String rname, AST t)
  {
    for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
    super.traceOut (rname, t);
    traceDepth--;
  }

}
