package com.torrazo.etc.minieval;

/**
 * Values of the identifiers of an expression.
 */
public interface IMiniEvalSymbolTable {

    /**
     * Whether key has an entry; get returns null when it has none.
     */
    public boolean contains(String key);

    /** The value of key as text (null when unknown). */
    public String get(String key);
}
