package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

/**
 * This class represents a use of a built in variable in the definition of a
 * method.
 *
 */
public class FUMethodBuiltinVar
{
	/**
	 * The variable name (the name used when referenced).
	 */
	private String	name;

	/**
	 * Is this methods a set, or an get reference?
	 */
	private boolean	set;

	/**
	 * Construct one of these references based on the passed XML.
	 *
	 * @param child
	 *            the XML element.
	 */
	public FUMethodBuiltinVar(Element child)
	{
		name = child.getAttribute("name");
		// Only the exact value "set" marks a set reference; anything else, including missing, is a
		// get.
		set = child.getAttribute("use").equals("set");
	}

	/**
	 * Retrieve the builtin-variable name
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns true if this is a SET.
	 *
	 * @return the value of the SET/GET flag.
	 */
	public boolean isSet()
	{
		return set;
	}
}
