package com.torrazo.etc.minieval;

/**
 * Evaluates text expressions over a symbol table, with values as strings.
 */
public interface IMiniEval {

    /**
     * @param symbolTable values of the identifiers used (may be null when none are used)
     * @return the value of the expression
     */
    public String evaluate(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

    /**
     * Evaluates an expression whose value must be "1" (true) or "0" (false).
     */
    public boolean evaluateBoolean(String expression, IMiniEvalSymbolTable symbolTable) throws MiniEvalException;

    /** Adds functions, searched before the built-in ones in the order the libraries were added. */
    public void addLibrary(IMiniEvalLibrary library);

    /**
     * Removes library added through addLibrary, so its functions are no longer searched.
     */
    public void removeLibrary(IMiniEvalLibrary library);
}
