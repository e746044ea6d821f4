/*
 * Wraps one expression as a statement; visit goes to visitExpressionStatement, and toString prints
 * the expression itself, so expr must be non-null for it.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class ExpressionStatement extends Statement {

	public Expr expr;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitExpressionStatement(this);
    }

    @Override
    public String toString()
    {
        return this.expr.toString();
    }

}
