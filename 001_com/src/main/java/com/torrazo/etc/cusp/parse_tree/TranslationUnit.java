/*
 * Root node holding an array of modules; visit calls visitTranslationUnit.
 */
package com.torrazo.etc.cusp.parse_tree;

public class TranslationUnit extends ParseObject
{
	public Module[] modules;

	@Override
	public Object visit(IParseTreeVisitor visitor)
	{
		return visitor.visitTranslationUnit(this);
	}
}
