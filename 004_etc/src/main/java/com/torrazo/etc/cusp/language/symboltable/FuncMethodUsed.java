/*
 * Implements METHODUSED: returns "1" if the named method of the evaluator's function unit is
 * marked used, otherwise "0".
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.List;

class FuncMethodUsed extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    if (argList.size() != 1) throw new CuspInternalError("METHODUSED: Expected exactly one argument");
    
    FunctionUnit fu         = eval.getFunctionUnit();
    String       methodName = argList.get(0);

    // With no function unit the answer is "0" without any lookup; with one, an unknown method name
    // is an error.
    if (fu == null) return "0";
    FUMethod method = fu.findMethod(methodName);
    
    if (method == null) throw new CuspInternalError("Method not found: " + methodName + eval.getFunctionUnitInfo());
      
    return method.isUsed() ? "1" : "0";
  }

}
