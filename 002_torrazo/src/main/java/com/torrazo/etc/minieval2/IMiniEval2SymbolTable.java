package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * Values of the variables of an expression.
 */
public interface IMiniEval2SymbolTable {

    /**
     * Whether key has an entry; get returns null when it has none.
     */
    public boolean contains(String key);

    /** The value of key, or null when unknown. */
    public MiniEvalValue get(String key);
}
