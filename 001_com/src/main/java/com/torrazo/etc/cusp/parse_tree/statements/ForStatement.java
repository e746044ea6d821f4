/*
 * For-loop node keeping its header expressions in the single init_cond_action array beside the
 * body statement; visit dispatches to visitFor and returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class ForStatement extends Statement {

	public Expr[] init_cond_action;
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
        return visitor.visitFor(this);
    }

    @Override
    public String toString()
    {
        return "For: " + this.init_cond_action.toString();
    }
}
