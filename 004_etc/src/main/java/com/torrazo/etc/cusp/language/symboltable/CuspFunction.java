/*
 * Adapts minieval functions to the Cusp evaluator: the final eval accepts only a CuspMiniEval,
 * throws CuspInternalError for any other evaluator, and passes it typed to cusp_eval.
 */
package com.torrazo.etc.cusp.language.symboltable;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;

import java.util.List;

abstract class CuspFunction implements IMiniEvalFunction
{
    final public String eval(IMiniEval eval, List<String> argList)
    {
        if (!(eval instanceof CuspMiniEval))
            throw new CuspInternalError("Expected CuspMiniEval received " + eval);
        return cusp_eval((CuspMiniEval)eval, argList);
    }

    public abstract String cusp_eval(CuspMiniEval miniEval, List<String> args);
}
