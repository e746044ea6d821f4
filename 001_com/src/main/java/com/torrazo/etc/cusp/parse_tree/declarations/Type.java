package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;
import com.torrazo.etc.cusp.parse_tree.ParseObject;

/**
 * All flags are set independently, so nothing here stops contradictory combinations; cType
 * defaults to "NONE".
 */
public class Type extends ParseObject{
	
	// Basics
	
	public boolean isBasicC = true; // "basic" C types, like int or float
	/**
	 * Signed by default, so an unsigned type must clear this explicitly.
	 */
	public boolean isSigned = true; // basic C types, like int or float
	public String cType = "NONE"; // basic C types, like int or float
	public boolean isInline = false;
	
	// Structure References
	public boolean isStructRef = false;
	public boolean isStructDecl = false;
	public boolean isUnionDecl = false;
	public boolean isUnionRef = false;
	public boolean isEnum = false;
	
	// Templates
	public boolean isTemplate = false;
	/**
	 * Starts as an empty array rather than null, so callers can iterate without a null check.
	 */
	public TemplateSpecifier[] templateSpecifiers = new TemplateSpecifier[0];
	
	// TypeDef
	public boolean isTypeDef = false;
	/**
	 * Left null unless set, so readers must check it for plain basic types.
	 */
	public String name; // references, type defs and enums
	
	// Inline struct declarations.
	public Declaration[] structDeclarations = new Declaration[0];
	
	// === Visitor API ===
	
	@Override
	public Object visit(IParseTreeVisitor visitor) {
		return visitor.visitType(this);
	} // visit(IParseTreeVisitor)
	
} // class Type
