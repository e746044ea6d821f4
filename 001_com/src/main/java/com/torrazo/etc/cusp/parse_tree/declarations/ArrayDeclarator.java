/*
 * Array declarator node holding dimension expressions and a dimensionality count, plus the
 * inherited name, attribute and initialiser; visit dispatches it to visitArrayDeclarator.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class ArrayDeclarator extends InitialisedDeclarator {
	public Expr[] dimensions;
	public int dimensionality;
	
	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitArrayDeclarator(this);
	} // visit(IParseTreeVisitor)
	
} // class ArrayDeclarator
