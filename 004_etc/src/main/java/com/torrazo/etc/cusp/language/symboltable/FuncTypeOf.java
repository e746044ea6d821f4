/*
 * Implements TYPEOF: looks up the single argument as a parameter of the evaluator's function unit
 * and returns that parameter's type value as text.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUParameter;

import java.util.List;

class FuncTypeOf extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    if (argList.size() != 1) throw new CuspInternalError("Expected exactly one argument for TYPEOF.");
    
    String      paramName = argList.get(0);
    FUParameter prm       = null;
    
    // Without a function unit prm stays null, so the check below raises the same error as for an
    // unknown parameter name.
    if (eval.getFunctionUnit() != null) prm  = eval.getFunctionUnit().findParameter(paramName);
    if (prm == null)                    throw new CuspInternalError("Parameter called '" + paramName + "' not found in '" + eval.getExpression() +  "'" + eval.getFunctionUnit());
    if (prm.getTypeValue() == null)     throw new CuspInternalError("Type for parameter called '" + paramName + "' not found in '" + eval.getExpression() + "'" + eval.getFunctionUnit());
    
    String      res       = prm.getTypeValue().toString();

    
    return res;
  }

}
