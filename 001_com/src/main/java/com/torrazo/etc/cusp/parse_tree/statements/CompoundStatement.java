/*
 * Block node keeping its declarations and its statements as two separate arrays; visit dispatches
 * to visitCompoundStatement and returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;

public class CompoundStatement extends Statement {
	public Declaration[] declarations;
	public Statement[] statements;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitCompoundStatement(this);
    }
}
