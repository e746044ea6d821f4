/*
 * Parse-tree node for a cast, holding the target type and operand; visit dispatches to
 * visitCastExpr.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.declarations.Type;

public class CastExpr extends Expr {
	public Type toType;
	public Expr expr;
	
	public Object visit(IParseTreeVisitor v) {
		return v.visitCastExpr(this);
	}
}
