package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IParameterStatics;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a FU generic.
 */
public class FUGeneric implements Comparable<FUGeneric>
{
	/**
	 * The generic name.
	 */
	private String	_name;

	/**
	 * Emit this generic in the final configuration?
	 */
	private boolean	_emit;

	/**
	 * Does this generic affect generation?
	 */
	private boolean	affects;

	/**
	 * The default value for this generic.
	 */
	private String	_defValue;

	/**
	 * The type of this generic.
	 */
	private Type	_type;

	/**
	 * Possible generic types.
	 */
	public enum Type
	{
		/**
		 * Only STRING values are quoted; INTEGER, BOOLEAN and TIME values are not.
		 */
		INTEGER(false), STRING(true), BOOLEAN(false), TIME(false);

		private boolean	quoted;

		Type(boolean quoted)
		{
			this.quoted = quoted;
		}

		public boolean isQuoted()
		{
			return quoted;
		}
	};

	/**
	 * Ranges of values for the generic.
	 */
	private List<Range>	ranges	= new LinkedList<Range>();

	/**
	 * Add a function unit generic.
	 *
	 * @param child
	 *            the generic XML element
	 */
	public FUGeneric(Element child)
	{
		fromXML(child);
	}

	/**
	 * Create a generic from the given parameter.
	 */
	public FUGeneric(IParameterStatics<?> param)
	{
		_name = param.getName();
		_emit = true;
		affects = true;
		_defValue = "";

		Class<?> type = param.getType();

		// Any Number subclass (Integer, Long, BigInteger...) maps to INTEGER; every type that is
		// neither numeric nor Boolean falls back to STRING.
		if (Number.class.isAssignableFrom(type))
			_type = Type.INTEGER;
		else if (Boolean.class.isAssignableFrom(type))
			_type = Type.BOOLEAN;
		else
			_type = Type.STRING;
	}

	public void fromXML(Element genericElem)
	{
		// Names are upper-cased so lookups and isSpecial() compare case-insensitively against the
		// XML; e.g. "width" becomes "WIDTH".
		_name = genericElem.getAttribute("name").toUpperCase();
		_defValue = genericElem.getAttribute("default");

		String existsStr = genericElem.getAttribute("exists-on-hdl");
		String affectsStr = genericElem.getAttribute("affects-generation");

		// A missing affects-generation attribute inherits exists-on-hdl, so a generic absent from
		// the HDL also defaults to not affecting generation.
		if (affectsStr.length() == 0)
			affectsStr = existsStr;

		// Only the exact string "false" disables; an empty or any other value (including "FALSE")
		// counts as true.
		_emit = !(existsStr.equals("false"));
		affects = !(affectsStr.equals("false"));

		try
		{
			String type = genericElem.getAttribute("type");
			// An unknown or empty type attribute makes valueOf throw, and the generic then
			// defaults to INTEGER.
			_type = Type.valueOf(type.toUpperCase());
		} catch (IllegalArgumentException e)
		{
			_type = Type.INTEGER;
		}

		/*
		 * See if there are any legal ranges for this parameter
		 */

		NodeList children = genericElem.getChildNodes();

		// Only direct "range" children are read; ranges accumulate, so calling fromXML twice keeps
		// the earlier ranges too.
		for( int i =0; i< children.getLength(); i++)
		{
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element child = (Element) childNode;
				String childTag = child.getTagName();

				if (childTag.equals("range"))
					ranges.add(new Range(child));
			}
		}
	}

	/**
	 * Retrieve the generic name.
	 *
	 * @return the generic name
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Retrieve the emit property of the generic.
	 *
	 * @return the emit property
	 */
	public boolean getEmit()
	{
		return _emit;
	}

	/**
	 * Retrieve the affects property of the generic.
	 *
	 * @return the affects property
	 */
	public boolean getAffects()
	{
		return affects;
	}

	/**
	 * Retrieve the default value of the generic.
	 *
	 * @return the default value
	 */
	public String getDefault()
	{
		// An empty default becomes "0" for INTEGER and "" for every other type.
		if (_defValue.length() > 0)
			return _defValue;
		else
			switch (_type)
			{
				case INTEGER:
					return "0";

				default:
					return "";
			}
	}

	/**
	 * Retrieve the type of the generic.
	 *
	 * @return the type
	 */
	public Type getType()
	{
		return _type;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(FUGeneric o)
	{
		FUGeneric other = o;
		// Ordering is by name, then type (enum declaration order), then raw default value, so
		// generics differing only in default are not equal.
		int rc = _name.compareTo(other._name);
		if (rc == 0)
			rc = _type.compareTo(other._type);
		if (rc == 0)
			rc = _defValue.compareTo(other._defValue);
		return rc;
	}

	/**
	 * Return the name of the generic.
	 *
	 * @return the generic name
	 */
	@Override
	public String toString()
	{
		return _name;
	}

	/**
	 * Is this generic a 'magic' special config generic?
	 *
	 * @return true of it is a special generic
	 */
	public boolean isSpecial()
	{
		// The name is already upper-case from fromXML, so these exact-case comparisons match any
		// case in the XML.
		if (_name.equals("NAME") || _name.equals("FAMILY")
				|| _name.equals("MANUFACTURER")
				|| _name.equals("SIMULATION")
				|| _name.equals("OPTIMIZED"))
			return true;
		else
			return false;
	}

	/**
	 * Is the given value legal for this parameter?
	 *
	 * @param value
	 *            the value to be tested
	 * @return true if value is OK
	 */
	public boolean isValid(String value)
	{
		switch (_type)
		{
			// Kept only to satisfy the compiler; every Type constant has its own case below.
			default:
				return false;

			case INTEGER:
				try
				{
					// BigInteger avoids overflow for large values; text such as "0x10" or " 5"
					// throws and is rejected.
					BigInteger intValue = new BigInteger(value);

					// With no ranges any parseable integer is accepted; otherwise the value must
					// fall in at least one range, e.g. ranges [1,4] and [8,] accept 3 and 9 but
					// reject 6.
					if (ranges.isEmpty())
						return true;

					Iterator<Range> rangeIterator = ranges.iterator();

					while (rangeIterator.hasNext())
					{
						Range range = rangeIterator.next();

						if (range.contains(intValue))
							return true;
					}

					return false;
				} catch (NumberFormatException e)
				{
					return false;
				}

			case STRING:
				return true;

			case BOOLEAN:
				return true;

			case TIME:
				return true;
		}
	}

	/**
	 * A class to represent a legal range of values for an INTEGER parameter.
	 */
	private static class Range
	{
		private BigInteger minimum = null;
		private BigInteger maximum = null;

		/**
		 * A missing bound is left null and treated as unbounded; a non-numeric bound throws
		 * NumberFormatException from the constructor.
		 */
		public Range(Element element)
		{
			String minimumValue = element.getAttribute("low");
			if (!minimumValue.equals(""))
				minimum = new BigInteger(minimumValue);

			String maximumValue = element.getAttribute("high");
			if (!maximumValue.equals(""))
				maximum = new BigInteger(maximumValue);
		}

		public boolean contains(BigInteger value)
		{
			// Both bounds are inclusive.
			return (minimum == null || value.compareTo(minimum) >= 0)
					&& (maximum == null || value.compareTo(maximum) <= 0);
		}
	}
}
