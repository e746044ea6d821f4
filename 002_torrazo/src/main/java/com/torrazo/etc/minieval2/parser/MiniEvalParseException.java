package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * Raised when the text of an expression is no valid expression.
 */
public class MiniEvalParseException extends MiniEvalException {

    private static final long serialVersionUID = 1L;

    /**
     * A subclass of MiniEvalException, so callers catching that also catch parse failures.
     */
    public MiniEvalParseException(String message) {
        super(message);
    }
}
