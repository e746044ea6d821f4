/*
 * Method call node whose instance_and_args[0] is the receiver and later entries the arguments;
 * isPointerDeref picks '->'.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class InstanceMethodExpr extends Expr {
	public boolean isPointerDeref = false;
	public String functionName;
	public Expr[] instance_and_args;

	public Object visit(IParseTreeVisitor v) {
		return v.visitInstanceMethodExpr(this);
	}

}
