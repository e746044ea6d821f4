package com.torrazo.etc.cusp.edg;

/**
 * A floating point constant (float, double or long double, as given by the type).
 */
public class DoubleConstantExpr extends Expr {
    private double value;

    DoubleConstantExpr(int seq, int column, double value, Type type) {
        super(seq, column, type);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Java's format, with no C suffix: e.g. 1e20 prints as 1.0E20 and 0.5f as 0.5.
        return Double.toString(value);
    }
}
