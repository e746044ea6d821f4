package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval.MiniEvalImpl;
import com.torrazo.etc.minieval.symboltable.CompositeSymbolTable;
import com.torrazo.etc.minieval.symboltable.SimpleSymbolTable;

import java.util.List;
import java.util.Map;

/**
 * This class is used to be able to change a string based on the current function unit.
 * If symbols are currently used from the function unit they will be replaced with their value.
 */
public class CuspMiniEval extends MiniEvalImpl
{
  private FunctionUnit          fu;
  private IMiniEvalSymbolTable  symbolTable;
  
  
  private CuspMiniEval(FunctionUnit theFU, IMiniEvalSymbolTable theSymbolTable)
  {
    super();
    fu          = theFU;
    symbolTable = theSymbolTable;
  }

  
  /**
   * Evaluate the expression. Will use the information in theFU for variable lookup
   *  
   * @param expr Expression to evaluate
   * @return Result of the expression
   * @throws MiniEvalException 
   */
  public String evaluate(String expr) throws MiniEvalException
  {
    return evaluate(expr, symbolTable);
  }
  
  /**
   * Evaluate the given expression without a function unit and without a symbol map
   * @param expr Expression to evaluate
   * @return Evaluated string.
   */
  public static String eval(final String expr)
  {
    return eval(expr, null);
  }

  /**
   * Evaluate the given expression without a function unit and a given map
   * @param expr Expression to evaluate
   * @param nameMap Name of symbols with their values
   * @return Evaluated string.
   */
  public static String eval(final String expr, final Map<String, String> nameMap)
  {
    return eval(expr, null, nameMap, null);
  }

  /**
   * Evaluate the given condition without a function unit and a given map
   * @param cond Condition to evaluate
   * @param nameMap Name of symbols with their values
   * @return True if the condition holds, false otherwise.
   */
  public static boolean evalBoolean(final String cond, final Map<String, String> nameMap)
  {
    return evalBoolean(cond, null, nameMap);
  }

  /**
   * Evaluate the given expression. The evaluation will be in the context of the given function unit
   * 
   * @param expr     Expression to evaluate
   * @param fu       Function unit to use when looking up symbols, can be null
   * @param nameMap Name of symbols with their values
   * @return Evaluated string.
   */
  public static String  eval(final String expr, final FunctionUnit fu, final Map<String,String> nameMap, final List<IMiniEvalLibrary> libraries)
  {
    // The function unit table is added first, so when a name is both a parameter of fu and a key
    // in nameMap, the parameter value is the one used, assuming the composite asks its tables in
    // insertion order.
    CompositeSymbolTable symbolTable = new CompositeSymbolTable();
    symbolTable.add(new FUSymbolTable(fu));
    symbolTable.add(new SimpleSymbolTable(nameMap));
    
    CuspMiniEval  me        = new CuspMiniEval(fu, symbolTable);
    
    if (libraries != null)
    {
      for (IMiniEvalLibrary library : libraries)
      {
        me.addLibrary(library);
      }
    }
    
    try
    {
      return me.evaluate(expr, symbolTable);
    }
    catch (MiniEvalException e)
    {
      // A MiniEvalException never escapes; it becomes an unchecked CuspInternalError tagged with
      // the function unit type, if any.
      throw new CuspInternalError(e.getMessage() + me.getFunctionUnitInfo());
    }
  }

  /**
   * Evaluate the given condition. The evaluation will be in the context of the given function unit
   * 
   * @param cond     Condition to evaluate
   * @param fu       Function unit to use when looking up symbols, can be null
   * @param nameMap Name of symbols with their values
   * @return True if the condition holds, false otherwise.
   */
  public static boolean  evalBoolean(final String cond, final FunctionUnit fu, final Map<String,String> nameMap)
  {
    CompositeSymbolTable symbolTable = new CompositeSymbolTable();
    symbolTable.add(new FUSymbolTable(fu));
    symbolTable.add(new SimpleSymbolTable(nameMap));
    
    CuspMiniEval  me        = new CuspMiniEval(fu, symbolTable);
    
    try
    {
      return me.evaluateBoolean(cond, symbolTable);
    }
    catch (MiniEvalException e)
    {
      throw new CuspInternalError(e.getMessage() + me.getFunctionUnitInfo());
    }
  }

  /**
   * Replace all occurrences of '$[expr]' where expr is some CUSP language expression;
   * with the evaluated expression.
   * 
   * @param s String to process
   * @param nameMap Name of symbols with their values
   * @return The processed string with expressions replaced
   */
  public static String  replace(final String s, final Map<String,String> nameMap, final List<IMiniEvalLibrary> libraries)
  {
    return replace(s, null, nameMap, libraries);
  }
  
  public static String  replace(final String s, final FunctionUnit fu, final Map<String,String> nameMap, final List<IMiniEvalLibrary> libraries)
  {
    // Find the first starting pattern.
    int   start = s.indexOf("$[");
    if (start < 0) return s;
    
    StringBuffer  out = new StringBuffer(s);
        
    while (true)
    {
      // Find the end, ignoring ] inside a quoted string
      final int   outlen = out.length();
      // qc holds the open quote character, or 0 outside a quote; a ']' inside "..." or '...' does
      // not end the expression.
      char        qc    = 0;
      int         end   = start+2;
      for (; end!=outlen; ++end)
      {
        char  c = out.charAt(end);
        if (qc == 0)
        {
          if (c == ']') break;
          if (c == '"' || c=='\'') qc = c;
        }
        else if (c == qc)
        {
          qc = 0;
        } 
      }
      
      // The scan reached the end without a closing ']', for example "$[a" or "$['x]".
      if (end == outlen) throw new CuspInternalError("MiniEval failed replacing '" + s + "'");
      
      // Evaluate the expression
      final String  expr = out.substring(start+2, end);
      // Each $[...] is evaluated in a fresh evaluator with the same fu, map and libraries.
      final String  newexpr = eval(expr, fu, nameMap, libraries);
      
      // The evaluated text replaces "$[" through the closing ']' inclusive.
      if (newexpr == null) throw new CuspInternalError("MiniEval failed replacing '" + s + "'");
      
      // The nice part, we can replace the range in a StringBuffer.
      out.replace(start, end+1, newexpr);
      
      // look for the next
      start = out.indexOf("$[", start+newexpr.length());
      
      // If no more, we are done.
      if (start < 0) return out.toString();
    }
  }
  
  /**
   * Locate the function given by the name
   * @param name Name of function
   * @return The function found, null if not found
   */
  @Override
  public IMiniEvalFunction getFunction(String name)
  {
    // Names from CuspFunctionTable take priority; valueOf is exact and case-sensitive, and an
    // unknown name falls back to the base library functions.
    try
    {
      return CuspFunctionTable.valueOf(name).getFunction();
    }
    catch (IllegalArgumentException iex)
    {
      // Fall through
    }
    
    return super.getFunction(name);
  }
  
  public IMiniEvalSymbolTable getSymbolTable()
  {
    return symbolTable;
  }
  
  public FunctionUnit getFunctionUnit()
  {
    return fu;
  }
  
  /**
   * Used as an error message suffix, such as " (TypeName)", or "" when there is no function unit.
   */
  public String getFunctionUnitInfo()
  {
    return fu == null ? "" : " (" + fu.getTypeName() + ")";
  }
}
