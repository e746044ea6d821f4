/*
 * Implements DEBUG: takes exactly one argument, logs it at fine level and returns it unchanged, so
 * wrapping a subexpression shows its value without altering the result.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.List;

class FuncDebug extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    if (argList.size() != 1) throw new CuspInternalError("Expected exactly one argument for DEBUG");
    
    String res              = argList.get(0);
    
    CuspLogger.getLogger().fine("MiniEval DEBUG : '" + res + "'");
    
    return res;
  }

}
