/*
 * Function node pairing its Declaration with a compound body; like Ctor, it extends ParseObject
 * rather than Statement, and visit dispatches to visitFunctionDefinition.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;
import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;

public class FunctionDefinition extends ParseObject {

	public Declaration declaration;
	public CompoundStatement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitFunctionDefinition(this);
    }

}
