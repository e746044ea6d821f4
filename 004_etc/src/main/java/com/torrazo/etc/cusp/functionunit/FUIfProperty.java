package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

/**
 * Representation of a function unit interface property.
 */
public class FUIfProperty implements Comparable<Object>
{
	/**
	 * The property name.
	 */
	private String	_name;

	/**
	 * The final/default value.
	 */
	private String	_value;

	/**
	 * The condition under which the property applies, or null if there is
	 * no condition.
	 */
	private String	_condition;

	/**
	 *
	 * Create a property working on the given FU/XML
	 *
	 * @param iface
	 *            The FU interface this property relates to
	 * @param child
	 *            The XML tag for the property element
	 */
	public FUIfProperty(FUInterface iface, Element child)
	{
		// The interface argument is not stored.
		fromXML(child);
	}

	/**
	 * Retrieve the property name.
	 *
	 * @return the property name
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Retrieve the property value.
	 *
	 * @return the property value
	 */
	public String getValue()
	{
		return _value;
	}

	/**
	 * Retrieve the property condition, or null.
	 *
	 * @return the property condition
	 */
	public String getCondition()
	{
		return _condition;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		FUIfProperty other = (FUIfProperty) o;
		int rc = _name.compareTo(other._name);
		if (rc == 0)
			rc = (_condition == null ? 1 : 0)
					- (other._condition == null ? 1 : 0);
		// Reaching here with rc 0 means both conditions are non-null, so the comparison cannot see
		// a null.
		if (rc == 0 && _condition != null)
			rc = _condition.compareTo(other._condition);
		if (rc == 0)
			rc = _value.compareTo(other._value);
		return rc;
	}

	public void fromXML(Element ifaceElem)
	{
		_name = ifaceElem.getAttribute("name");
		_value = ifaceElem.getAttribute("value");
		_condition = ifaceElem.getAttribute("condition");
		// An empty condition is normalised to null so callers test for null only.
		if (_condition.length() == 0)
			_condition = null;
	}
}
