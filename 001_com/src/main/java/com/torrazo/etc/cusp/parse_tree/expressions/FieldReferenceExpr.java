/*
 * Node reading a field of an object expression; isPointerDeref, false by default, picks '->' over
 * '.' when dumped.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class FieldReferenceExpr extends Expr {

	public boolean isPointerDeref = false;
	public Expr object;
	public String field;
	
	public Object visit(IParseTreeVisitor v) {
		return v.visitFieldReferenceExpr(this);
	}

}
