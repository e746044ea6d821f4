package com.torrazo.etc.cusp.parse.parsers;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

/**
 * Error and warning bookkeeping for the tree parser. The logger is created in the field
 * initializer, before the constructor body runs.
 */
public class CuspCTreeParserImpl extends CuspCTreeParser
{


  /** For logging */
  private CuspLogger _log= CuspLogger.getLogger ("com.torrazo.etc.cusp.parse");
  /** Number of warnings that have occurred */
  private int _warnCount;
  /** Number of errors that have occurred */
  private int _errorCount;
  /** Stop as soon as an error occurs, or keep going as far as possible */
  private boolean _stopOnFirstError;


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
   * The count goes up before the check, so the error that stops the parse is included in
   * getErrorCount.
   */
  private void _error ()
  {
    _errorCount++;
    if (_stopOnFirstError)
      throw new CuspError ("Stopping parse on first error");
  }






  /**
   * A null exception is still counted as an error; only the log text differs.
   */
  public void reportError (RecognitionException ex)
  {
    if (ex != null)
    {
      _log.severe ("ANTLR Tree Parsing RecognitionException Error: "
        + ex.getClass().getName() + " " + ex.getMessage());
      _log.fine (CuspLogger.getExceptionDetails (ex));
    }
    else
      _log.severe ("ANTLR Tree Parsinge ecognitionException Error <null>");
    _error();
  }




  public void reportError (NoViableAltException ex)
  {
    _log.severe ("ANTLR Tree Parsing NoViableAltException Error: "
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
      _log.severe ("ANTLR Tree Parsing MismatchedTokenException Error: " + ex);
      _log.fine (CuspLogger.getExceptionDetails (ex));
    }
    _error();
  }




  public void reportError (String s)
  {
    _log.severe ("ANTLR Error from String: " + s);
    _error();
  }




  public void reportWarning (String s)
  {
    _log.warning ("ANTLR Warning from String: " + s);
    _warnCount++;
  }





  protected void match (AST t, int ttype)
    throws MismatchedTokenException
  {
    super.match (t, ttype);
  }

  public void match (AST t, BitSet b)
    throws MismatchedTokenException
  {
    super.match (t, b);
  }

  protected void matchNot (AST t, int ttype)
    throws MismatchedTokenException
  {
    super.matchNot (t, ttype);
  }




  /**
   * Depth rises before indenting here and falls after indenting in traceOut, so a rule's entry and
   * exit print at the same indent.
   */
  public void traceIn (String rname, AST t)
  {
    traceDepth++;
    for (int x=0; x<traceDepth; x++)
    {
      System.out.print (" ");
    }
    super.traceIn (rname, t);
  }



  public void traceOut (String rname, AST t)
  {
    for (int x=0; x<traceDepth; x++)
    {
      System.out.print (" ");
    }
    super.traceOut (rname, t);
    traceDepth--;
  }


  /**
   * _stopOnFirstError stays false until setStopOnFirstError(true) is called, so errors are only
   * counted by default.
   */
  public CuspCTreeParserImpl ()
  {
    traceDepth= 0;
    _warnCount= 0;
    _errorCount= 0;
  }
}
