/*
 * Node applying an operator, held by name as a string, to argument expressions; visit dispatches
 * to visitOperatorExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class OperatorExpr extends Expr {
	public String operator;
	public Expr[] arguments;
	
	public Object visit(IParseTreeVisitor v) {
		return v.visitOperatorExpr(this);
	}
	
	public String toString() {
		return "Operator " + operator + ":" + arguments.toString();
	}
	
}
