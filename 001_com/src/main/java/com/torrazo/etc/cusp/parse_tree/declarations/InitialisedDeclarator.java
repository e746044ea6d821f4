/*
 * Abstract base giving each declarator subclass a name, a DeclaratorAttribute and an Initialiser;
 * it defines no visit of its own.
 */
package com.torrazo.etc.cusp.parse_tree.declarations;

import com.torrazo.etc.cusp.parse_tree.ParseObject;

public abstract class InitialisedDeclarator extends ParseObject {
	public DeclaratorAttribute attribute;
	public String name;
	public Initialiser initialiser;
} // class InitialisedDeclarator
