/*
 * STAND-IN for the native C++ front end (the EDG library cusp90_parser, not here): a token of the
 * small SystemC subset the Java stand-in front end reads.
 */
package com.torrazo.etc.cusp.edg;

/**
 * A token with its place in the source: the global line sequence number and column the tree
 * records, and the file and line the error messages name.
 */
final class StandInToken {
    enum Kind { IDENT, NUMBER, CHAR, STRING, PUNCT, PRAGMA, EOF }

    final Kind kind;
    final String text;
    final int seq;
    final int column;
    final String file;
    final int line;
    /** Value of a NUMBER or CHAR token. */
    long value;
    /** A NUMBER with a u suffix. */
    boolean unsigned;
    /** A NUMBER with one (1) or two (2) l suffixes. */
    int longs;
    /** Bytes of a STRING token, without the closing NUL. */
    byte[] bytes;
    /** An identifier that must not be expanded again (it named the macro being expanded). */
    boolean noExpand;

    StandInToken(Kind kind, String text, int seq, int column, String file, int line) {
        this.kind = kind;
        this.text = text;
        this.seq = seq;
        this.column = column;
        this.file = file;
        this.line = line;
    }

    /** A copy of this token placed where a macro was invoked. */
    StandInToken at(StandInToken where) {
        StandInToken t = new StandInToken(kind, text, where.seq, where.column, where.file, where.line);
        t.value = value;
        t.unsigned = unsigned;
        t.longs = longs;
        t.bytes = bytes;
        t.noExpand = noExpand;
        return t;
    }

    boolean is(String s) {
        return (kind == Kind.PUNCT || kind == Kind.IDENT) && text.equals(s);
    }

    boolean isIdent() {
        return kind == Kind.IDENT;
    }

    @Override
    public String toString() {
        return text;
    }
}
