/*
 * Primary-expression node carrying a bare name; visit dispatches to visitIdentifier, and toString
 * gives "Identifier: name".
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class Identifier extends PrimaryExpr {

	public String name;
	
	public Object visit(IParseTreeVisitor v) {
		return v.visitIdentifier(this);
	}
	
	public String toString() {
		return "Identifier: " + name;
	}
}
