/*
 * Return node holding its returned expression in the target field; visit dispatches to visitReturn
 * and passes back its result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class ReturnStatement extends Statement {
	public Expr target;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitReturn(this);
    }
}
