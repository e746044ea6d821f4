/*
 * Template argument node holding a Type and an Expr; visit dispatches to visitTemplateSpecifier,
 * whose override must visit those two children itself.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;
import com.torrazo.etc.cusp.parse_tree.expressions.Expr;

public class TemplateSpecifier extends ParseObject {

	public Type type;
	public Expr expr;

	// === Visitor API ===

	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitTemplateSpecifier(this);
	} // visit(IParseTreeVisitor)
	
} // class TemplateSpecifier
