/*
 * While-loop node holding its condition and body statement; visit dispatches to visitWhile and
 * returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class WhileStatement extends Statement {
	public Expr cond;
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitWhile(this);
    }
}
