/*
 * If node holding its condition and the body_and_else statement array; visit dispatches to visitIf
 * and returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class IfStatement extends Statement {
	public Expr cond;
	public Statement[] body_and_else;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitIf(this);
    }
}
