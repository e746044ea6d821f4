package com.torrazo.etc.cusp.edg;

/**
 * This class represents a type whose kind is not known.
 */
public class UnknownType extends Type {
    private String reason;

    UnknownType(int seq, int column, String reason) {
        super(seq, column);
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason != null ? "/*" + reason + "*/" : "/*unknown*/";
    }
}
