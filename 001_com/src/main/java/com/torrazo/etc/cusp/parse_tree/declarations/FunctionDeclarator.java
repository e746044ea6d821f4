/*
 * Function declarator whose parameters are each a full Declaration; visit passes it to
 * visitFunctionDeclarator and returns the visitor's result.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class FunctionDeclarator extends InitialisedDeclarator {
	public Declaration[] parameters;

	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitFunctionDeclarator(this);
	} // visit(IParseTreeVisitor)

} // class FunctionDeclarator
