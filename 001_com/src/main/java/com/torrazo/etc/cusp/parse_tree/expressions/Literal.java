/*
 * Primary-expression node for a char, string or number literal, with its kind in type as one of
 * the three constants and its text in value.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.IParseTreeVisitor;

public class Literal extends PrimaryExpr {
	
	public final static int CHAR = 0;
	public final static int STRING = 1;
	public final static int NUMBER = 2;
	
	public int type;
	public String value;
	
	public Object visit(IParseTreeVisitor v) {
		return v.visitLiteral(this);
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Literal: ");
		// An unknown type appends nothing, so type 7 with value x gives "Literal:  x", with two
		// spaces.
		switch (type) {
		case CHAR:
			result.append("CHAR");
			break;
		case STRING:
			result.append("STRING");
			break;
		case NUMBER:
			result.append("NUMBER");
			break;
		}
		result.append(" ");
		result.append(value);
		
		return result.toString();
	}
}
