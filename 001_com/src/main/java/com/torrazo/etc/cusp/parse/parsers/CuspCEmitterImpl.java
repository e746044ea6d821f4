package com.torrazo.etc.cusp.parse.parsers;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * ANTLR and CUSP specific elements of the {@link CuspCEmitter} tree parser.
 */
public class CuspCEmitterImpl extends CuspCEmitter
{

    /** For logging */
  private CuspLogger _log;
  /** Number of warnings that have occurred */
  private int _warnCount;
  /** Number of errors that have occurred */
  private int _errorCount;
  /** Stop as soon as an error occurs, or keep going as far as possible */
  private boolean _stopOnFirstError;

  /**
   * This wraps the caller's Writer. finalizePrinting flushes it, so output may stay buffered until
   * then.
   */
  private PrintWriter currentOutput;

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
   * Current line number being emitted to output.
   * This will only be correct if parser's
   * grammar preserves the line() syntax that
   * tells us where the emitted code came from.
   */
  int lineNum = 1;

  /** Current source file being emitted to output */
  String currentSource = "";

  /** First line object pushed after first line object is created */
  LineObject trueSourceFile;

  /** Gray area between line note and new number that is acceptable
   *  to bridge. Otherwise, create line seam.
   */
  final int lineDirectiveThreshold = Integer.MAX_VALUE;

  /** Info from C preprocessor that needs to be added to output */
  PreprocessorInfoChannel preprocessorInfoChannel = null;

  /**
   * Holds src elements of the last line objects emitted.
   * Used to determine if a new LineObject indicates a file
   * transition or not.
   */
  Stack sourceFiles = new Stack();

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






  /**
   * Creates tree parser.
   *
   * @param preprocChannel  info from C preprocessor.
   * @param w               to which output will be printed.
   */
  public CuspCEmitterImpl (PreprocessorInfoChannel preprocChannel, Writer w)
  {
    preprocessorInfoChannel = preprocChannel;
    _log= CuspLogger.getLogger ("com.torrazo.etc.cusp.parse");
    traceDepth= 0;
    _warnCount= 0;
    _errorCount= 0;
    currentOutput= new PrintWriter (w);
  }



  /**
   * The grammar for C does not have a rule matcher for the global
   * context in which both functions an global variable declarations
   * must reside.
   */
  void initializePrinting () {
    // Lines queued before token number 1 come ahead of every emitted token, so they are printed
    // before anything else.
    Vector preprocs = preprocessorInfoChannel.extractLinesPrecedingTokenNumber(new Integer(1));
    printPreprocs (preprocs);
  }


  /**
   * The last token in the stream doesn't get wrapped by the grammar
   * so must pick up any extra preprocessor related elements.
   */
  void finalizePrinting () {
    // Asking for lines before a number one past the last token flushes whatever was queued after
    // the final token. For example, a maximum of 57 asks for 58.
    printPreprocs(preprocessorInfoChannel.extractLinesPrecedingTokenNumber(
        new Integer(preprocessorInfoChannel.getMaxTokenNumber()+1)));
    currentOutput.println();
    currentOutput.flush();
  }



  /**
   * Loops through preprocs to see if they are LineObjects or not and
   * emits the appropriate values.
   */
  void printPreprocs (Vector preprocs) {
    // An empty vector prints nothing and leaves lineNum untouched.
    if (preprocs.size() > 0 ) {
      // No newline is printed before the first line marker, so the output does not open with a
      // blank line.
      if (trueSourceFile != null) {currentOutput.println();}
      lineNum++;
      Enumeration e = preprocs.elements();
      while (e.hasMoreElements()) {
        Object o = e.nextElement();
        if (o instanceof LineObject) {
          LineObject l = (LineObject)o;
          // When output is away from the main file and this marker names it, the marker is
          // rewritten as returning to a file instead of entering one.
          if ((trueSourceFile != null) && !currentSource.equals(trueSourceFile.getSource()) && trueSourceFile.getSource().equals(l.getSource())) {
            l.setEnteringFile(false);
            l.setReturningToFile(true);
          }
          currentOutput.println(l);
          // A marker resets the position, so lineNum takes the marker's line instead of being
          // incremented.
          lineNum = l.getLine();
          currentSource = l.getSource();
          // The first LineObject fixes the bottom of sourceFiles. The pop loops stop at it, so
          // peek never meets an empty stack.
          if (trueSourceFile == null) {
            trueSourceFile = new LineObject(currentSource);
            // grammar always goes to the true source file first for main stuff
            sourceFiles.push(trueSourceFile);
          }
          if (l.getEnteringFile()) {
          // Just entering a new file
            sourceFiles.push(l);
          }
          if (l.getReturningToFile()) {
            // Must be returning to a discarded file
            LineObject top = (LineObject)sourceFiles.peek();
            // Entries above the one for l's file are popped; trueSourceFile stays as the floor.
            while ((top != trueSourceFile) && !l.getSource().equals(top.getSource())) {
              sourceFiles.pop();
              top = (LineObject)sourceFiles.peek();
            }
          }
        } else {
          currentOutput.println(o);
          lineNum++;
        }
      }
    }
  }


  /**
   * Main method by which subclass should emit a token. This prints
   * the token with its leading hidden tokens and adjusts the line
   * number.
   */
  void print (TNode t) {
    int tLineNum = t.getLocalLineNum();
    // A local line of 0 means none is known, and the token stays on the current line.
    if (tLineNum == 0) { tLineNum = lineNum; }
    Vector preprocs = preprocessorInfoChannel.extractLinesPrecedingTokenNumber((Integer) t.getAttribute (TNodeAttributes.ATTR_TOKEN_NUMBER));
    printPreprocs(preprocs);
    // This first step moves to a new line once, with indentation.
    if (lineNum != tLineNum) {
      currentOutput.println();
      lineNum++;
      printTabs();
    }
    // This second step adds blank lines to reach the target, or resets lineNum without moving
    // back. Example: lineNum 10 and token 13 gives one newline, then two more. lineNum 20 and
    // token 15 gives one newline, then lineNum is set to 15.
    if (lineNum != tLineNum) {
      if (lineNum < tLineNum) {
        while(lineNum < tLineNum) {
          currentOutput.println();
          lineNum++;
        }
        printTabs();
      } else {
        lineNum = tLineNum;
      }
    }
    currentOutput.print(t.getText()+" ");
  }

  /**
   * Like print(TNode), but this also writes "# line \"file\" flags" markers when the source file
   * changes or the line cannot be reached by adding blank lines.
   */
  void printAddingLineDirectives (TNode t) {
    int tLineNum = t.getLocalLineNum();
    String tSource = (String)t.getAttribute (TNodeAttributes.ATTR_SOURCE);
    // A node with no source attribute is treated as coming from the current file.
    if (tSource == null) {
      tSource = currentSource;
    }
    if (tLineNum == 0) { tLineNum = lineNum; }
    Vector preprocs = preprocessorInfoChannel.extractLinesPrecedingTokenNumber((Integer)t.getAttribute (TNodeAttributes.ATTR_TOKEN_NUMBER));
    printPreprocs(preprocs);
    if ((lineNum != tLineNum) || !currentSource.equals(tSource)) {
      currentOutput.println();
      lineNum++;
      printTabs();
    }
    if ((lineNum != tLineNum) || !currentSource.equals(tSource)) {
      if ( !currentSource.equals(tSource) ) {

        // See if we have jumped to a file we've already been on
        Enumeration sources = sourceFiles.elements();
        // A file already on sourceFiles means this is a return. Its marker gets flag 2 plus the 3
        // and 4 flags of that file's entry.
        boolean returningToEarlierFile = false;
        while(sources.hasMoreElements()) {
          LineObject l = (LineObject)sources.nextElement();
          if (l.getSource().equals(tSource)) {
            returningToEarlierFile = true;
            break;
          }
        }

      if (returningToEarlierFile) {

        LineObject l = (LineObject)sourceFiles.peek();
        // Entries above the matching file are popped, stopping at trueSourceFile so the stack
        // never empties.
        while ((l != trueSourceFile) && !l.getSource().equals(tSource)) {
            sourceFiles.pop();
            l = (LineObject)sourceFiles.peek();
          }
          StringBuffer tFlags = new StringBuffer(" 2");
          if (l.getSystemHeader()) {
            tFlags.append(" 3");
          }
          if (l.getTreatAsC()) {
            tFlags.append(" 4");
          }
          currentOutput.println("# "+tLineNum+" \""+tSource+"\""+tFlags);
          lineNum = tLineNum;
          currentSource = tSource;
          printTabs();
        } else {
          // going to a file not seen before: emit the # line marked as a push
          currentOutput.println("# "+tLineNum+" \""+tSource+"\""+" 1");
          lineNum= tLineNum;
          currentSource = tSource;
          printTabs();
        }
      }
      else {
        // Same file here, so diff is never 0. With lineDirectiveThreshold at Integer.MAX_VALUE,
        // every forward gap is padded with blank lines and every backward jump gets a marker.
        int diff = tLineNum - lineNum;
        if ( diff>0 && diff<lineDirectiveThreshold ) {
          while(lineNum < tLineNum) {
            currentOutput.println();
            lineNum++;
          }
        }
        else {
          // Before any line marker has been seen, a backward jump writes no marker and lineNum
          // keeps its value.
          if ( !sourceFiles.empty() ) {
          // only knock off flags 3 and 4 as stuff from the file
          LineObject l = (LineObject)sourceFiles.peek();
          StringBuffer tFlags = new StringBuffer("");
          if (l.getSystemHeader()) {
            tFlags.append(" 3");
          }
          if (l.getTreatAsC()) {
            tFlags.append(" 4");
          }
          currentOutput.println("# "+tLineNum+" \""+tSource+"\""+tFlags.toString());
          lineNum = tLineNum;
          }
        }
        printTabs();
      }
    }
    currentOutput.print(t.getText()+" ");
  }

  /**
   * Every printed string and token is followed by one space.
   */
  void print (String s) {
    currentOutput.print(s+" ");
  }

  void printTabs() {
    for (int i=0; i<tabs; i++) {
      currentOutput.print("\t");
    }
  }

  /**
   * A comma follows every element except the last sibling.
   */
  void commaSep(TNode t) {
    print(t);
    if ( t.getNextSibling()!=null ) {
      print(",");
    }
  }








  /**
   * A null exception is still counted as an error.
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
