/*
 * Default-label node wrapping the single body statement it labels; visit dispatches to
 * visitDefault.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class DefaultStatement extends Statement {
	public Statement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitDefault(this);
    }
}
