package com.torrazo.etc.minieval;

import java.util.List;

/**
 * A function callable from an expression.
 */
public interface IMiniEvalFunction {

    /**
     * @param eval the evaluator calling the function
     * @param argList the values of the arguments, in order
     * @return the value of the call
     */
    public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException;
}
