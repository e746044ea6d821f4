package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

/**
 * A method parameter for a function unit method template.
 */
public class FUMethodParam
{
	private String _paramName; // The name of the parameter
	private boolean varArg; // Is this a vararg?
	private boolean _fuVar; // Is this parameter a FU variable?
	private boolean _altEval; // Enables alternative evaluation order for this
								// parameter.

	/**
	 * Add a parameter to this function unit method. If this is an FU variable,
	 * then track it.
	 *
	 * @param child
	 *            - the param child element in the XML
	 */
	public FUMethodParam(Element child)
	{
		fromXML(child);
	}

	/**
	 * Add a parameter to this function unit method. If this is an FU variable,
	 * then track it.
	 *
	 * @param child
	 *            - the param child element in the XML
	 */
	public void fromXML(Element child)
	{
		_paramName = child.getAttribute("paramname");
		// Each flag is true only for the exact string "true"; a missing attribute reads as "" and
		// so as false.
		varArg = child.getAttribute("varArg").equals("true");
		_fuVar = child.getAttribute("isFuVar").equals("true");
		_altEval = child.getAttribute("isAltEval").equals("true");
	}

	/**
	 * Get the name of the parameter of this FU definition line
	 *
	 * @return the parameter name
	 */
	public String getParamName()
	{
		return _paramName;
	}

	/**
	 * Is this parameter declared as a varArg parameter in the CUSP script?
	 *
	 * @return true if varArg
	 */
	public boolean isVarArg()
	{
		return varArg;
	}

	/**
	 * Is this parameter declared as a FuVar?
	 *
	 * @return true if FuVar
	 */
	public boolean isFuVar()
	{
		return _fuVar;
	}

	/**
	 * Is this parameter declared as eval-able as an alternative parameter
	 * (deferred evaluated)?
	 *
	 * @return true if alt-eval
	 */
	public boolean isAltEval()
	{
		return _altEval;
	}
}
