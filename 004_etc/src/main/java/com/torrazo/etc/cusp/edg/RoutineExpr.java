/*
 * Wraps a ParsedMethod as an untyped expression; toString and getName give the method's name, or a
 * placeholder comment and null respectively when no method is set.
 */
package com.torrazo.etc.cusp.edg;

/***
 * Expression defining a function (closure).
 */
public class RoutineExpr extends Expr {
	private ParsedMethod method;

	RoutineExpr(final int seq, final int column, final ParsedMethod method) {
		super(seq, column, null);
		this.method = method;
	}

	public String toString() {
		if (method == null) {
			return "/* unknown routine */";
		} else {
			return method.getName();
		}
	}

	public Object getName() {
		if (method == null) {
			return null;
		} else {
			return method.getName();
		}
	}

	public ParsedMethod getRoutine() {
		return method;
	}
}
