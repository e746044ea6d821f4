/*
 * Unchecked error whose message is the text of the offending expression.
 */
package com.torrazo.etc.cusp.edg;

@SuppressWarnings("serial")
public class EPNotAnIntegerError extends RuntimeException {
    public EPNotAnIntegerError(Expr expr) {
        super(expr.toString());
    }
}
