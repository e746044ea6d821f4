package com.torrazo.etc.minieval;

/**
 * A set of functions callable from expressions.
 */
public interface IMiniEvalLibrary {

    /** The function called name, or null when the library has none. */
    public IMiniEvalFunction getFunction(String name);
}
