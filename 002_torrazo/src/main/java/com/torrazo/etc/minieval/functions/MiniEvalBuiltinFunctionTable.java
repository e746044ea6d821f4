package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEvalFunction;

/**
 * The built-in functions, by upper-case name.
 */
public enum MiniEvalBuiltinFunctionTable {
    /**
     * The constant names are the names looked up, so renaming a constant renames the function in
     * every expression that calls it.
     */
    LOG2CEIL(new FuncLog2Ceil()),
    MAX(new FuncMax()),
    MIN(new FuncMin()),
    POWER(new FuncPower()),
    INRANGE(new FuncRange()),
    STRLEN(new FuncStrlen()),
    STARTSWITH(new FuncStartsWith()),
    MATCHES(new FuncMatches()),
    SUBSCRIPT(new FuncSubscript()),
    JAVA(new FuncJava());

    /** The functions hold no state, so one instance serves every call. */
    private final IMiniEvalFunction function;

    private MiniEvalBuiltinFunctionTable(IMiniEvalFunction function) {
        this.function = function;
    }

    public IMiniEvalFunction getFunction() {
        return function;
    }
}
