/*
 * Switch node holding the switched expression and a single body statement; visit dispatches to
 * visitSwitch.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class SwitchStatement extends Statement {
	public Expr cond;
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitSwitch(this);
    }
}
