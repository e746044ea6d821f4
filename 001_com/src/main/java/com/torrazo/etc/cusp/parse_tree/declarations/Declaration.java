/*
 * Declaration node pairing one Type with an array of declarators and a typedef flag; visit routes
 * it to visitDeclaration and returns that result.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;

public class Declaration extends ParseObject{
	public Type type;
	public InitialisedDeclarator[] declarators;
	public boolean isTypeDef;

	// === Visitor API ===
	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitDeclaration(this);
	} // visit(IParseTreeVisitor)

} // class Declaration
