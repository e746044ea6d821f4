/*
 * Parse-tree node for a call qualified by a type: base type, function name and argument
 * expressions, dispatched to visitClassMethodExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;

public class ClassMethodExpr extends Expr {
	public Type baseType;
	public String functionName;
	public Expr[] args;

	public Object visit(IParseTreeVisitor v) {
		return v.visitClassMethodExpr(this);
	}

}
