package com.torrazo.etc.cusp.functionunit;

/**
 * Helper proxy for dynamic parameter expansion.
 */
public interface IParamExpander {
	/**
	 * Given a list of arguments, expand the actual parameter value.
	 */
	public String expand(FunctionUnit fu, String[] arguments);
}
