/*
 * Goto node whose target is held as an expression rather than a string; visit dispatches to
 * visitGoto.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class GotoStatement extends Statement {
	public Expr target;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitGoto(this);
    }
}
