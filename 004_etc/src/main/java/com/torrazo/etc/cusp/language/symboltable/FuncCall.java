/*
 * Implements a function that loads a class by name and checks that it implements IParamExpander.
 * It creates the class through its no-argument constructor and returns what its expand method
 * gives for the evaluator's function unit and the remaining arguments.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

import java.util.List;

class FuncCall extends CuspFunction
{

  @Override
  public String cusp_eval(CuspMiniEval eval, List<String> argList)
  {
    String      expanderClassName = argList.get(0);
    // The first argument is the class name; removing it changes the caller's list, and an empty
    // list already fails at the get above.
    argList.remove(0);
    String[]    args              = argList.toArray(new String[argList.size()]);
    String      res               = "?";
    
    try
    {
      Class<?>                expanderClass = Class.forName(expanderClassName);
      
      if (!IParamExpander.class.isAssignableFrom(expanderClass))
        throw new CuspInternalError("Class specified did not implement " + IParamExpander.class.getName() + ": " + expanderClassName + eval.getFunctionUnitInfo());
      
      // A new expander instance is created on every call, so no state carries over between calls.
      IParamExpander          paramExpander = (IParamExpander)expanderClass.newInstance();
      res               = paramExpander.expand(eval.getFunctionUnit(), args);
    }
    catch (ClassNotFoundException e)
    {
      // Load and construction failures are rethrown as internal errors that name the class and the
      // function unit type.
      throw new CuspInternalError("Class specified was not found: " + expanderClassName + eval.getFunctionUnitInfo(), e);
    }
    catch (IllegalAccessException e)
    {
      throw new CuspInternalError("Class could not be constructed: " + expanderClassName + eval.getFunctionUnitInfo(), e);
    }
    catch (InstantiationException e)
    {
      throw new CuspInternalError("Class could not be constructed: " + expanderClassName + eval.getFunctionUnitInfo(), e);
    }

    
    return res;
  }

}
