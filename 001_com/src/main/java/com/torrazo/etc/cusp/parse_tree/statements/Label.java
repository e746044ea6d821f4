/*
 * Statement node carrying a label name as a string; visit dispatches to visitLabel.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class Label extends Statement {
	public String label;
	
    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitLabel(this);
    }
}
