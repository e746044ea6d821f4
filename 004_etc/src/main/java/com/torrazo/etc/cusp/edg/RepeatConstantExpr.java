/*
 * An untyped expression that holds one value with a repeat count for initializers; toString
 * prints, for value 0 and count 4, "0 REPEAT 4".
 */
package com.torrazo.etc.cusp.edg;

/***
 * Expression used in complex initializers
 */
public class RepeatConstantExpr extends Expr {
	private Expr value;
	private int repeat;

	public RepeatConstantExpr(final int seq, final int column, final Expr value, final int repeat) {
		super(seq, column, null);
		this.value = value;
		this.repeat = repeat;
	}

	public String toString() {
		return value.toString() + " REPEAT " + repeat;
	}

	public Expr getExpr() {
		return value;
	}

	public int getRepeat() {
		return repeat;
	}

}
