package com.torrazo.etc.cusp.parse.parsers;

import antlr.MismatchedTokenException;
import antlr.RecognitionException;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.parse.CPARSE;

/**
 * Unlike the tree parsers, this class keeps its own traceDepth field for indenting.
 */
public class CuspCParserImpl extends CuspCParser
{



  /** For logging */
  private CuspLogger _log;
  private int traceDepth;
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
   * Built-in type names, each function unit's type name and all its aliases are registered, each
   * with a new node of the same type. isTemplatedefName matches that type.
   */
  public void cuspInitialise(FunctionUnitList fuList) {
    // initialise the symbol table with the built in type names
    for (int i = 0; i < CPARSE.BUILT_IN_TYPES.length; i++) {
      String typeName = CPARSE.BUILT_IN_TYPES[i];
      symbolTable.add(typeName,
        (TNode) astFactory.create(144));
    }

    // initialise the symbol table with the registered functional unit type names
    int numFus = fuList.getFUs();
    for (int i = 0; i < numFus; i++) {
      FUTemplate fu = fuList.getFU(i);
      String typeName = fu.getTypeName();
      symbolTable.add(typeName,
        (TNode) astFactory.create(144));

      // A unit with no aliases adds only its type name.
      int numAliases = fu.getAliass();
      for (int j = 0; j < numAliases; j++) {
        String aliasTypeName = fu.getAlias(j).getName();
        symbolTable.add(aliasTypeName,
          (TNode) astFactory.create(144));
      }

    }
  }




  protected int unnamedScopeCounter = 0;



  /**
   * Every node chained by getNextSibling from the lookup is checked, not just the first. The
   * result is true if any has type 4.
   */
  public boolean isTypedefName(String name) {
    boolean returnValue = false;
    for (TNode node = (TNode) symbolTable.lookupNameInCurrentScope(name); node != null;
      node = (TNode) node.getNextSibling()) {
      if (node.getType() == 4) {
        returnValue = true;
        break;
      }
    }
    return returnValue;
  }





  /**
   * Names added by cuspInitialise carry this node type, so they answer true here.
   */
  public boolean isTemplatedefName(String name) {
    boolean returnValue = false;
    for (TNode node = (TNode) symbolTable.lookupNameInCurrentScope(name); node != null;
      node = (TNode) node.getNextSibling()) {
      if (node.getType() == 144) {
        returnValue = true;
        break;
      }
    }
    return returnValue;
  }




  /**
   * Each call yields the next of "0", "1", "2" and so on. The counter belongs to this instance and
   * is never reset.
   */
  public String getAScopeName() {
    return "" + unnamedScopeCounter++;
  }



  public void pushScope(String scopeName) {
    symbolTable.pushScope(scopeName);
  }



  public void popScope() {
    symbolTable.popScope();
  }






  /**
   * Looking up the current token name needs LA(1). If that throws, the message is logged without
   * the name, and the error is counted either way.
   */
  public void reportError (RecognitionException ex)
  {
    try
    {
      _log.severe ("Parsing Error: " + ex
        + " token name:" + tokenNames[LA(1)]);
    }
    catch (TokenStreamException e)
    {
      _log.severe ("Parsing Error: " + ex);
    }
    _log.fine (CuspLogger.getExceptionDetails (ex));
    _error();
  }




  public void reportError (String s)
  {
    _log.severe ("Parsing Error from String: " + s);
    _error();
  }




  /**
   * This counts the warning but never throws, so warnings never stop this parser.
   */
  public void reportWarning (String s)
  {
    _log.warning ("Parsing Warning from String: " + s);
    _warnCount++;
  }




  public void match (int t) throws MismatchedTokenException {
    boolean debugging = false;
    if ( debugging ) {
      for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
    }
    try {
      if ( LA(1)!=t ) {
        if ( debugging ) {
          for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
        }
        throw new MismatchedTokenException(tokenNames, LT(1), t, false, getFilename());
      } else {
        // mark token as consumed -- fetch next token deferred until LA/LT
        consume();
      }
    }
    catch (TokenStreamException e) {
      reportError (e.toString ());
    }
  }






  /**
   * Depth rises before indenting and falls after indenting in traceOut, so entry and exit share
   * one indent.
   */
  public void traceIn (String rname)
  {
    traceDepth++;
    for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
  }



  public void traceOut (String rname)
  {
    for (int x=0; x<traceDepth; x++) {System.out.print(" ");}
    traceDepth--;
  }






  public CuspCParserImpl (TokenStream lexer)
  {
    super(lexer);
    _log= CuspLogger.getLogger ("com.torrazo.etc.cusp.parse");
    traceDepth= 0;
    _warnCount= 0;
    _errorCount= 0;
    // The table is replaced after super(lexer), and cuspInitialise then fills this new one.
    symbolTable= new CuspSymbolTable ();
  }
}
