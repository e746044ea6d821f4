package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;

/**
 * Attribute attached to a declarator, holding the section name for the declared symbol.
 */
public class DeclaratorAttribute extends ParseObject{
	/**
	 * The section the symbol should be placed in.
	 */
	public String sectionName;

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitDeclaratorAttribute(this);
	} // visit
}
