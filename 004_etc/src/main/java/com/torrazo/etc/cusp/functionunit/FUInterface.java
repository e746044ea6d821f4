package com.torrazo.etc.cusp.functionunit;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of an interface on a FU.
 *
 */
public class FUInterface implements Comparable<Object>
{
	private String name; // The name of the interface (from the CUSP script
							// ...this is the key).
	private String _suffix; // the name assigned in the HDL to the interface.
	private String _condition; // Condition for including the interface on the
								// FU.
	private String _ifaceBusType; // The type of bus for the portion *on* the
									// FU.
	private boolean _isStart; // Does this interface initiate transactions?
	private String _clock; // Name of this interface's clock, if
							// present/required.
	private String _reset; // Name of this interface's reset, if
							// present/required.
	private String count; // The FU property that records how many of these
							// interfaces
							// are present
	private boolean alphaLabel; // Does the count property use 0-25 or A-Z to
								// label
								// the
								// interfaces?
	private String associateWith; // What FU property does this interface show
									// up
									// in?
	private Set<String> associateTo; // What FU properties does this interface
										// handle?

	// The set of properties attached directly to the interface.
	private FUIfProperty[] _properties;

	// The set of FU ports associated with this interface.
	private FUExtPort[] _ports;

	/**
	 *
	 * Create an interface object based on a portion of the XML in the FU
	 * database.
	 *
	 * @param child
	 *            the interface element in the XML
	 */
	public FUInterface(Element child)
	{
		fromXML(child);
	}

	/**
	 * Retrieve the name of the interface.
	 *
	 * @return the interface name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Retrieve the bus type of the interface.
	 *
	 * @return the bus type
	 */
	public String getBusType()
	{
		return _ifaceBusType;
	}

	/**
	 * Is this interface a START interface (i.e. does it initiate transactions).
	 *
	 * @return true if it is a start interface
	 */
	public boolean isStart()
	{
		return _isStart;
	}

	/**
	 * Retrieve the condition under which the interface is present.
	 *
	 * @return the condition
	 */
	public String getCondition()
	{
		return _condition;
	}

	/**
	 * Retrieve the property accosted with this interface.
	 *
	 * @return the properties
	 */
	public FUIfProperty[] getProperties()
	{
		return _properties;
	}

	/**
	 * Retrieve the FU Ports accossted with this interface.
	 *
	 * @return the ports
	 */
	public FUExtPort[] getPorts()
	{
		return _ports;
	}

	/**
	 * Retrieve the clock associated with the interface (if any).
	 *
	 * @return the clock (or empty string)
	 */
	public String getClock()
	{
		return _clock;
	}

	/**
	 * Retrieve the reset associated with the interface (if any).
	 *
	 * @return the reset (or empty string)
	 */
	public String getReset()
	{
		return _reset;
	}

	/**
	 * Retrieve the FU property this interface is associated with, or null.
	 */
	public String getAssociateWith()
	{
		return associateWith;
	}

	/**
	 * Return the set of FU properties this interface handles
	 *
	 * @return set of property names
	 */
	public Set<String> getAssociateTo()
	{
		return associateTo;
	}

	/**
	 * Retrieve how many of these interfaces are present. This may be a number
	 * or a generic name, or null if the interface doesn't repeat.
	 *
	 * @return the count property
	 */
	public String getCount()
	{
		return count;
	}

	/**
	 * Retrieve whether the count labels are alphabetic (A, B, C, ...) or
	 * numeric.
	 *
	 * @return true->alpha, false->numeric.
	 */
	public boolean isAlphaCountLabel()
	{
		return alphaLabel;
	}

	/**
	 * Initialize the interface from the given XML.
	 *
	 * @param ifaceElem
	 *            The XML interface description
	 */
	public void fromXML(Element ifaceElem)
	{
		name = ifaceElem.getAttribute("name");
		// An unnamed interface gets the key "main", so two unnamed interfaces on one FU share that
		// key.
		if (name.length() == 0)
			name = "main";

		_suffix = ifaceElem.getAttribute("suffix");
		_condition = ifaceElem.getAttribute("condition");
		_ifaceBusType = ifaceElem.getAttribute("bustype");
		String ifaceDir = ifaceElem.getAttribute("direction").toLowerCase();
		// Any direction other than "slave" or "end" (case-insensitive), including none, makes the
		// interface a start interface.
		_isStart = !ifaceDir.equals("slave") && !ifaceDir.equals("end");
		_clock = ifaceElem.getAttribute("clock");
		_reset = ifaceElem.getAttribute("reset");
		associateWith = ifaceElem.getAttribute("associate-with");
		if (associateWith.length() == 0)
			associateWith = null;
		count = ifaceElem.getAttribute("count");
		if (count.length() == 0)
			count = null;
		// Only the exact value "ALPHA" selects letter labels; anything else means numeric labels.
		alphaLabel = ifaceElem.getAttribute("count-label").equals("ALPHA");

		// Now read in all of the properties associated with this interface:
		Vector<FUIfProperty> properties = new Vector<FUIfProperty>();
		Vector<FUExtPort> ports = new Vector<FUExtPort>();
		associateTo = new HashSet<String>();
		NodeList fuChildren = ifaceElem.getChildNodes();
		for (int i = 0; i < fuChildren.getLength(); i++)
		{
			Node childNode = fuChildren.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element child = (Element) childNode;
				String childTag = child.getTagName();

				if (childTag.equals("property"))
				{
					properties.add(new FUIfProperty(this, child));
				} else if (childTag.equals("port"))
				{
					ports.add(new FUExtPort(child));
				} else if (childTag.equals("associate"))
				{
					String assoc = child.getAttribute("name");
					if (assoc.length() > 0)
					{
						// Duplicate or empty associate names are dropped by the set and the length
						// check.
						associateTo.add(assoc);
					}
				}
			}
		}
		_properties = properties.toArray(new
		FUIfProperty[properties.size()]);
		_ports = ports.toArray(new
		FUExtPort[ports.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		FUInterface other = (FUInterface) o;
		// The name is not compared, so two interfaces with different names but identical contents
		// compare equal; suffix, condition and other strings are never null because getAttribute
		// returns "" for missing attributes.
		int rc = _suffix.compareTo(other._suffix);
		if (rc == 0)
			rc = _condition.compareTo(other._condition);
		if (rc == 0)
			rc = _ifaceBusType.compareTo(other._ifaceBusType);
		if (rc == 0)
			rc = (_isStart ? 1 : 0) - (other._isStart ? 1 : 0);
		if (rc == 0)
			rc = _clock.compareTo(other._clock);
		if (rc == 0)
			rc = _reset.compareTo(other._reset);
		if (rc == 0)
			rc = _properties.length - other._properties.length;
		// Properties and ports are compared pairwise in document order after their counts, so the
		// same items in another order compare unequal.
		for (int i = 0; i < _properties.length && rc == 0; i++)
			rc = _properties[i].compareTo(other._properties[i]);
		if (rc == 0)
			rc = _ports.length - other._ports.length;
		for (int i = 0; i < _ports.length && rc == 0; i++)
			rc = _ports[i].compareTo(other._ports[i]);
		return rc;
	}
}
