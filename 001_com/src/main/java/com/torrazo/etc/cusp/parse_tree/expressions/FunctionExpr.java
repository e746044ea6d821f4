/*
 * Node for a call of a named function with argument expressions; dispatches to visitFunctionExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class FunctionExpr extends Expr {

	public String functionName;
	public Expr[] args;

	public Object visit(IParseTreeVisitor v) {
		return v.visitFunctionExpr(this);
	}

}
