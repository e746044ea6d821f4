/*
 * Expression node with no fields; visit dispatches to visitEmptyExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class EmptyExpr extends Expr {
	public Object visit(IParseTreeVisitor v) {
		return v.visitEmptyExpr(this);
	}

}
