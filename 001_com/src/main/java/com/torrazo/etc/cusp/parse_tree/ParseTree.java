/*
 * Holds the root translation unit of one parse; it has no behaviour.
 */
package com.torrazo.etc.cusp.parse_tree;

public class ParseTree 
{
	public TranslationUnit translationUnit;
}
