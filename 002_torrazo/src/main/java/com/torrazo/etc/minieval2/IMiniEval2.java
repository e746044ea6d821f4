package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

/**
 * Evaluates parsed expressions over a symbol table, calling functions of its libraries.
 */
public interface IMiniEval2 {

    /**
     * @param symbolTable values of the variables (may be null when none are used)
     * @throws MiniEvalException when the expression does not parse or cannot be evaluated
     */
    public MiniEvalValue evaluate(MiniEvalExpression expression, IMiniEval2SymbolTable symbolTable) throws MiniEvalException;

    /** Adds functions; libraries are searched in the order they were added. */
    public void addLibrary(IMiniEval2Library library);

    /**
     * Removes library added through addLibrary. Its functions are no longer found, and a
     * same-named function of a later library becomes visible.
     */
    public void removeLibrary(IMiniEval2Library library);

    /** The function called name from the first library that has it, or null. */
    public IMiniEvalSimpleFunction getFunction(String name);
}
