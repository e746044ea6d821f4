package com.torrazo.etc.minieval.symboltable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

/**
 * This class represents an IMiniEvalSymbolTable to the mini evaluation engine
 * that is based off a IElement implementation.
 */
public class ElementSymbolTable implements IMiniEvalSymbolTable
{
	/**
	 * IElement implementation this symbol table is based off of.
	 */
	private IElement me;

	/**
	 * Creates a symbol table that reads its symbols from the given element's
	 * parameters
	 * 
	 * @param me
	 *            IElement implementation
	 */
	public ElementSymbolTable(IElement me)
	{
		this.me = me;
	}

	@Override
	public boolean contains(String key)
	{
		for (IParameterDescriptor param : me.getParameterDescriptors()) {
			// Parameter names match regardless of case.
			if (param.getName().equalsIgnoreCase(key))
				return true;
		}
		return false;
	}

	@Override
	public String get(String key)
	{
		// Boolean parameters come back as "1" or "0" so expressions can treat them as numbers.
		for (IParameterDescriptor param : me.getParameterDescriptors()) {
			// If the parameter name is the same as key
			if (param.getName().equalsIgnoreCase(key)) {
				if (param.getType().equals(Boolean.class)) {
					Boolean value = me.getValue(key, Boolean.class);
					// A null boolean value falls through to the plain string form below.
					if(value != null)
						return value ? "1" : "0";
				}
			}
		}
		// Also reached for keys with no matching parameter; the result then depends on the
		// element.
		return me.getValueString(key);
	}
}
