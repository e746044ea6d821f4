package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

/**
 * What an evaluation sees: the variables and the functions.
 */
public interface IEvaluationContext extends IMiniEval2SymbolTable {

    /** The function called name, or null when unknown. */
    public IMiniEvalSimpleFunction getFunction(String name);
}
