package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;

/**
 * A function callable from an expression.
 */
public interface IMiniEvalSimpleFunction {

    /**
     * @param symbols the variables of the calling evaluation
     * @param argList the values of the arguments, in order
     */
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException;
}
