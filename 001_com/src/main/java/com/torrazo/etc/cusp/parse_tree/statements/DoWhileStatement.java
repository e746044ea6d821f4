/*
 * Do-while node holding its loop condition and body statement; visit dispatches to visitDoWhile
 * and returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class DoWhileStatement extends Statement {
	public Expr cond;
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitDoWhile(this);
    }
}
