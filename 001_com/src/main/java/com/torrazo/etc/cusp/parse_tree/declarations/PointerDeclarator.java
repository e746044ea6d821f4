/*
 * Pointer declarator with no fields beyond the inherited name, attribute and initialiser; visit
 * dispatches it to visitPointerDeclarator.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class PointerDeclarator extends InitialisedDeclarator {

	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitPointerDeclarator(this);
	} // visit(IParseTreeVisitor)

} // class PointerDeclarator
