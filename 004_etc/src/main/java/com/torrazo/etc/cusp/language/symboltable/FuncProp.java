/*
 * Implements PROP: returns the application property named by its single argument, or an empty
 * string when that property is not set.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.util.List;

class FuncProp extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    if (argList.size() != 1) throw new CuspInternalError("Expected exactly one argument for PROP");
    
    return CuspProperties.getProperty(argList.get(0), "");
  }

}
