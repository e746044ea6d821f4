/*
 * Scalar declarator with no fields beyond the inherited name, attribute and initialiser; visit
 * dispatches it to visitScalarDeclarator.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class ScalarDeclarator extends InitialisedDeclarator {

	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitScalarDeclarator(this);
	} // visit(IParseTreeVisitor)

} // class ScalarDeclarator
