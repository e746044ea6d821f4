package com.torrazo.etc.minieval;

/**
 * Raised when an expression cannot be parsed or evaluated (unknown symbol or function, wrong
 * arguments, malformed text...).
 */
public class MiniEvalException extends Exception {

    /**
     * Fixed version id for serialisation; the class adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public MiniEvalException(String message) {
        super(message);
    }
}
