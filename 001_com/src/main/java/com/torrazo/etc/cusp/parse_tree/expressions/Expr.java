/*
 * Abstract base for expression nodes, adding no members to ParseObject.
 */
package com.torrazo.etc.cusp.parse_tree.expressions;

import com.torrazo.etc.cusp.parse_tree.ParseObject;

public abstract class Expr extends ParseObject {
	
}
