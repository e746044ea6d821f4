/*
 * Holds a function unit list with an instance of its _BUILTIN unit, and generates names from one
 * counter shared across all instances.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;

public class SymbolTable
{
  private static int      _uniqueID = 0;
  
  private FunctionUnitList _fuList;
  private FunctionUnit    basicFu;
  
  public static void  resetUniqueId()
  {
    _uniqueID              = 0;
  }

  public SymbolTable(FunctionUnitList fuList)
  {
    super();
    _fuList = fuList;
    // With a null list no builtin unit is created and getBuiltinFu returns null.
    if (_fuList != null)
    {
      basicFu = fuList.findUnit("_BUILTIN").instantiate(null, "_BUILTIN");
    }
  }
  
  public FunctionUnit  getBuiltinFu()
  {
    return basicFu;
  }
  
  public FunctionUnitList getFUList()
  {
    return _fuList;
  }
  
  public static String getUniqueID()
  {
    // Gives "_id_0", "_id_1" and so on; resetUniqueId restarts the sequence at "_id_0".
    return "_id_" + _uniqueID++;
  }
}
