package com.torrazo.hdlwriter;

/**
 * The entity HDL writer cannot write a module system (a net with several drivers, a child with no
 * HDL entity, a port that cannot be matched ...).
 */
public class EntityWritingException extends Exception {
    /**
     * The class adds no state of its own.
     */
    private static final long serialVersionUID = 1L;

    public EntityWritingException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so it shows in the stack trace.
     */
    public EntityWritingException(String message, Throwable cause) {
        super(message, cause);
    }
}
