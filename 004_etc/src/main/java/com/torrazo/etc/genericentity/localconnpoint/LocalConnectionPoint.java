/*
 * Holds one named connection point inside a module: its ports, its string-valued parameters, and
 * the other connection points associated with it, grouped by type. The constructor copies each
 * parameter descriptor's default string from the element class LocalConnectionPointEC into a
 * property map. setValueString writes to that map, and getValue parses entries into Integer, Long,
 * String, Boolean or an enum. The name and module start as null and are filled in later through
 * the setters. The type name and the start flag are read from the element class.
 */
package com.torrazo.etc.genericentity.localconnpoint;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class is just an implementation of IConnectionPoint that is paired with
 * one or more Connecable objects within a module.
 * 
 */
public class LocalConnectionPoint implements IMutableConnectionPoint,
		IConnectionPointAssociations {
	private LocalConnectionPointEC ec;
	private IModule module;
	private String name;
	private Map<String, String> properties = new HashMap<String, String>();
	private Collection<IPort> ports = new Vector<IPort>();
	private IConnectionPoint assocClockReset;
	/**
	 * Associated points are keyed by their getType(). A key exists only while its list is
	 * non-empty, because removal drops lists that become empty.
	 */
	private Map<String, Collection<IConnectionPoint>> assocCps = new HashMap<String, Collection<IConnectionPoint>>();

	/**
	 * Seeds properties so that each parameter the element class describes at this moment already
	 * has its default value. A null descriptor collection leaves the map empty.
	 */
	LocalConnectionPoint(LocalConnectionPointEC ec) {
		this.ec = ec;
		Collection<IParameterDescriptor> params = ec.getParameterDescriptors();
		if (params != null) {
			for (IParameterDescriptor param : params) {
				properties.put(param.getName(), param.getDefaultValueString());
			}
		}

		module = null;
		name = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IModule getModule() {
		return module;
	}

	public void setModule(IModule module) {
		this.module = module;
	}

	public void addPort(IPort newPort) {
		ports.add(newPort);
	}

	public void removePort(IPort oldPort) {
		ports.remove(oldPort);
	}

	/**
	 * Returns the internal Vector itself, so changes a caller makes to it change this point's
	 * ports.
	 */
	public Collection<IPort> getPorts() {
		return ports;
	}

	public String getType() {
		return ec.getName();
	}

	public boolean isStart() {
		return ec.start;
	}

	public boolean isFannable() {
		return false;
	}

	/**
	 * A point whose type is "clock" is also kept in the single clock/reset slot, and a later one
	 * replaces an earlier one. Every point, clock points included, is appended to its type's list,
	 * so adding the same point twice lists it twice.
	 */
	public void addAssociatedConnectionPoint(IConnectionPoint cp) {
		if (cp == null) {
			return;
		}
		String type = cp.getType();
		if (type.equals("clock")) {
			assocClockReset = cp;
		}
		Collection<IConnectionPoint> cps = assocCps.get(type);
		if (cps == null) {
			cps = new ArrayList<IConnectionPoint>();
			assocCps.put(type, cps);
		}
		cps.add(cp);
	}

	/**
	 * The clock/reset slot is cleared only when it holds this very object. Only one occurrence is
	 * then removed from the type's list.
	 */
	public void removeAssociatedConnectionPoint(IConnectionPoint cp) {
		if (cp == null) {
			return;
		}
		if (assocClockReset == cp) {
			assocClockReset = null;
		}
		String type = cp.getType();
		Collection<IConnectionPoint> cps = assocCps.get(type);
		if (cps != null) {
			cps.remove(cp);
			if (cps.isEmpty()) {
				assocCps.remove(type);
			}
		}
	}

	/**
	 * Returns null rather than an empty collection for a type with no associated points. Otherwise
	 * it returns the internal list.
	 */
	public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {
		return assocCps.get(type);
	}

	@Deprecated
	public IConnectionPoint getAssociatedClockReset() {
		return assocClockReset;
	}

	public boolean isConnectable(IConnectionPoint farSide) {
		return true;
	}

	public IElementClass getElementClass() {
		return ec;
	}

	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return ec.getParameterDescriptors();
	}

	public void setValue(String parameterName, Object parameterValue) {
	}

	/**
	 * Stores the raw string and passes the name to the element class's addParameter as well.
	 */
	public void setValueString(String parameterName, String parameterValue) {
		properties.put(parameterName, parameterValue);
		ec.addParameter(parameterName);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String parameterName, Class<T> clazz) {
		String value = getValueString(parameterName);
		if (clazz.isAssignableFrom(Integer.class)) {
			return clazz.cast(Integer.parseInt(value));
		} else if (clazz.isAssignableFrom(Long.class)) {
			return clazz.cast(Long.parseLong(value));
		} else if (clazz.isAssignableFrom(String.class)) {
			return clazz.cast(value);
		} else if (clazz.isAssignableFrom(Boolean.class)) {
			return clazz.cast((!value.equals("0") && !value.equals("false")));
		} else if (clazz.isEnum()) {
			Class<? extends Enum> enumClass = clazz.asSubclass(Enum.class);
			Enum enumValue = Enum.valueOf(enumClass, value);
			return clazz.cast(enumValue);
		}
		throw new ClassCastException();
	}

	/**
	 * A name present in properties returns its string. A name missing here but known to the
	 * element class returns null. Any other name throws IllegalArgumentException.
	 */
	public String getValueString(String parameterName) {
		String value = properties.get(parameterName);
		if (value == null && !ec.hasParameter(parameterName)) {
			throw new IllegalArgumentException();
		}
		return value;
	}

	public boolean validate(IMessageLogger logger) {
		return true;
	}

	public void addChangeListener(PropertyChangeListener listener) {
	}

	public void removeChangeListener(PropertyChangeListener listener) {
	}

	@SuppressWarnings("unchecked")
	public boolean hasExtension(Class clazz) {
		return clazz.isInstance(this);
	}

	@SuppressWarnings("unchecked")
	public <T> T getExtension(Class<T> clazz) {
		if (clazz.isInstance(this)) {
			return clazz.cast(this);
		} else {
			return null;
		}
	}

	/**
	 * A point named "a" with ports p1 and p2 prints "a(p1,p2)". With no ports it prints just the
	 * name, and "null" if no name has been set.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append(name);

		if (!ports.isEmpty()) {

			sb.append("(");

			for (IPort port : ports) {
				sb.append(port.toString());
				sb.append(",");
			}

			// remove last comma.
			sb.setLength(sb.length() - 1);

			sb.append(")");
		}

		return sb.toString();
	}

}
