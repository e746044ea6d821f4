/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): an error found
 * in the source, reported the way the front end reports its diagnostics.
 */
package com.torrazo.etc.cusp.edg;

/**
 * A source error at a file and line; the stand-in front end stops at the first one.
 */
final class StandInError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final String file;
    final int line;
    final int column;

    StandInError(String file, int line, int column, String message) {
        super(message);
        this.file = file;
        this.line = line;
        this.column = column;
    }

    StandInError(StandInToken at, String message) {
        this(at.file, at.line, at.column, message);
    }
}
