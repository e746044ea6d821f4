/*
 * Wraps the single expression that initialises a declarator; visit hands the node to
 * visitInitialiser, which must itself visit expr.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class Initialiser extends ParseObject {
	public Expr expr;
	
	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitInitialiser(this);
	} // visit
}
