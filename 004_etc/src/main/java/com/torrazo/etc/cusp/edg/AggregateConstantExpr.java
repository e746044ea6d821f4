package com.torrazo.etc.cusp.edg;

/**
 * A braced initialiser such as {1, 2, 3}. The values are in source order; an element may itself
 * be an AggregateConstantExpr (a nested brace) or a RepeatConstantExpr (a run of equal values).
 */
public class AggregateConstantExpr extends Expr {
    private Expr[] values;

    AggregateConstantExpr(int seq, int column, Expr[] values, Type type) {
        super(seq, column, type);
        // The array is stored as given, not copied, and getValues returns that same array.
        this.values = values;
    }

    public Expr[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(", ");
            // A null element prints as null instead of failing.
            sb.append(values[i] == null ? "null" : values[i].toString());
        }
        return sb.append("}").toString();
    }
}
