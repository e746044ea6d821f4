/*
 * Implements VHDLCONST: maps its single argument to a package constant and returns that constant's
 * integer value in decimal.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;

import java.util.List;

class FuncVhdlConst extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    if (argList.size() != 1) throw new CuspInternalError("VHDLCONST: Expected exactly one argument");
    
    // Upper-casing lets a name in any case match an enum constant name; an unknown name makes
    // valueOf throw IllegalArgumentException, which is turned into an internal error.
    String constantName   = argList.get(0).toUpperCase();
    
    try
    {
      AllEntities.PackageConstant     pc    = AllEntities.PackageConstant.valueOf(constantName);
      
      return Integer.toString(pc.getValue());
    }
    catch (IllegalArgumentException iex)
    {
      throw new CuspInternalError("Package constant not found: " + constantName);
    }

  }

}
