/*
 * Parse-tree node holding a type and argument expressions, which the dumper prints as type(args);
 * dispatches to visitConstructorExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;

public class ConstructorExpr extends Expr {
	public Type type;
	public Expr[] args;

	public Object visit(IParseTreeVisitor v) {
		return v.visitConstructorExpr(this);
	}
}
