/*
 * Abstract intermediate base for Identifier and Literal, adding no members.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

public abstract class PrimaryExpr extends Expr {
	
}
