package com.torrazo.etc.cusp.edg;

/**
 * This class represents an expression whose kind is not known.
 */
public class UnknownExpr extends Expr {
    String extra;

    UnknownExpr(int seq, int column, String extra) {
        super(seq, column, null);
        this.extra = extra;
    }

    @Override
    public String toString() {
        // A null extra prints the generic text, so the output is always a C comment.
        return "/*" + (extra == null ? "unknown expr" : extra) + "*/";
    }
}
