/*
 * One module of a translation unit: its name, top-level declarations, function definitions and
 * optional ctor; visit dispatches to visitModule.
 */
package com.torrazo.etc.cusp.parse_tree;

import com.torrazo.etc.cusp.parse_tree.declarations.Declaration;
import com.torrazo.etc.cusp.parse_tree.statements.Ctor;
import com.torrazo.etc.cusp.parse_tree.statements.FunctionDefinition;

public class Module extends ParseObject
{
	public String name;
	public Declaration[] declarations;
	public FunctionDefinition[] functions;
	public Ctor ctor;

	@Override
	public Object visit(IParseTreeVisitor visitor)
	{
		return visitor.visitModule(this);
	}
}
