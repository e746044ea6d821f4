/*
 * Function-pointer declarator holding its parameters as Declarations, dispatched to
 * visitFunctionPointerDeclarator so that visitors can tell it apart from plain function
 * declarators.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class FunctionPointerDeclarator extends InitialisedDeclarator {
	public Declaration[] parameters;

	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitFunctionPointerDeclarator(this);
	} // visit(IParseTreeVisitor)

} // class FunctionPointerDeclarator
