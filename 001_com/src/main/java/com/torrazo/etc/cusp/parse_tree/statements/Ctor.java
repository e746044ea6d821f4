/*
 * Named node with a compound body; it extends ParseObject, not Statement, so it cannot fill a
 * Statement-typed slot.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;

public class Ctor extends ParseObject {

	public String name;
	public CompoundStatement body;

    @Override
    public Object visit(IParseTreeVisitor visitor) {
    	return visitor.visitCtor(this);
    }

}
