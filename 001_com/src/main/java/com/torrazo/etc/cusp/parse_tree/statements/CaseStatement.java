/*
 * Case-label node pairing the cond expression with the body statement it labels; visit dispatches
 * to visitCase.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class CaseStatement extends Statement {
	public Expr cond;
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitCase(this);
    }
}
