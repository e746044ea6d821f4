package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * A set of functions callable from expressions.
 */
public interface IMiniEval2Library {

    /**
     * The function called name, or null when the library has none.
     *
     * @throws MiniEvalException when the function exists but cannot be loaded
     */
    public IMiniEvalSimpleFunction getFunction(String name) throws MiniEvalException;
}
