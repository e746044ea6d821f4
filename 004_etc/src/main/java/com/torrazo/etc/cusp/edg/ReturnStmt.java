/*
 * A return statement with an optional expression; dump writes it on one line after the indent, as
 * a bare "return" when the expression is null.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

/**
 * Statement that returns from a function
 */
public class ReturnStmt extends Stmt {
	Expr expr;

	ReturnStmt(final int seq, final int column, final Expr expr) {
		super(seq, column);
		this.expr = expr;
	}

	public void dump(final ParsedFile file, final PrintWriter writer, final String indent) {
		if (expr == null) {
			writer.println(indent + "return");
		} else {
			writer.println(indent + "return " + expr.toString());
		}
	}

	public Expr getExpr() {
		return expr;
	}
}
