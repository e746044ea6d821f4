/*
 * Exposes a function unit to expression evaluation as a symbol table: the key #NAME, in any case,
 * yields the unit's external name, and any other key yields the matching parameter's string value.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

class FUSymbolTable implements IMiniEvalSymbolTable
{
  private FunctionUnit fu;
  
  public FUSymbolTable(FunctionUnit fu)
  {
    this.fu = fu;
  }
  
  public boolean contains(String key)
  {
    // Without a function unit no key is known, and get likewise returns null.
    if (fu == null) return false;
    return key.equalsIgnoreCase("#NAME") || fu.findParameter(key) != null;
  }

  public String get(String key)
  {
    if (fu != null)
    {
      if (key.equalsIgnoreCase("#NAME"))
      {
        return fu.getExtName();
      }
      else
      {
        FUParameter prm           = fu.findParameter(key);
        
        if (prm != null)
        {
          return prm.getString();
        }
      }
    }
    
    return null;
  }

}
