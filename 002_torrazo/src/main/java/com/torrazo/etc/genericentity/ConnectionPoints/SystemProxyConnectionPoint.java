/*
 * Wraps an existing connection point so that it appears under a new name and parent module. Most
 * queries, parameter reads and writes, and listener registration pass straight to the wrapped
 * point. Ports are the exception: each wrapped port is replaced by a SystemProxyPort that reports
 * this wrapper as its connection point. A per-wrapper cache hands back the same wrapper port for
 * the same wrapped port on every call. Port names come from a role-to-name map when it has an
 * entry, and otherwise from this point's name joined to the wrapped port's name.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SystemProxyConnectionPoint implements IConnectionPoint {
		
	private IConnectionPoint proxyObject;
	private String name;
	private IModule parent;
	private IConnectionPoint clockreset;
	/**
	 * May be null, in which case every port gets a generated name.
	 */
	private Map<String, String> portRoleNameMap;
	

	public SystemProxyConnectionPoint(IModule parent, IConnectionPoint proxyObject, String name, IConnectionPoint external_clock, Map<String,String> portRoleNameMap) {
		// Only the wrapped point is checked; name, parent, clock point and map may all be null.
		if (proxyObject == null) {
			throw (new NullPointerException(
					"ConnectionPoint to proxy must not be null"));
		}
		this.proxyObject = proxyObject;
		this.name = name;
		this.parent = parent;
		this.clockreset = external_clock;
		this.portRoleNameMap = portRoleNameMap;
	}

	public String getName() {
		return name;
	}

	/**
	 * A new list is built on each call, but its elements come from the cache, so repeated calls
	 * give the same SystemProxyPort objects, in the wrapped point's port order.
	 */
	public Collection<IPort> getPorts() {
		
		Collection<IPort> proxyPorts = new ArrayList<IPort>();
		for (IPort port : proxyObject.getPorts()) {
			IPort proxyPort = getProxyPort(this, port);
			proxyPorts.add(proxyPort);
		}
		
		return proxyPorts;
	 }
	
	/**
	 * Keyed by the wrapped port using its equals and hashCode; the shown code only adds entries,
	 * so a port stays cached for the life of this wrapper.
	 */
	private Map<IPort, IPort> proxycache = new HashMap<IPort,IPort>();
	private IPort getProxyPort(IConnectionPoint parent, IPort proxy) {
		if (proxycache.containsKey(proxy) == false) {
			String newPortName = null;
			// A mapped name takes priority; a role that maps to null falls through to the
			// generated name below.
			if (portRoleNameMap != null && portRoleNameMap.containsKey(proxy.getRole())) {
				newPortName = portRoleNameMap.get(proxy.getRole());
			}
			if (newPortName == null) {
				// Example: for a wrapper named "sys" and a wrapped port named "clk", the port name
				// is "sys_clk".
				newPortName = String.format("%s_%s", getName(), proxy.getName());
			}
			// The name is chosen only on first lookup, so later changes to the shared role map do
			// not rename a port that is already cached.
			proxycache.put(proxy, new SystemProxyPort(this, proxy, newPortName));
		}
		return proxycache.get(proxy);
	}

	public IModule getModule() {
		return parent;
	}

	/**
	 * The listener is registered on the wrapped point; this wrapper keeps no listener list of its
	 * own.
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		proxyObject.addChangeListener(listener);
	}

	@Deprecated
	public IConnectionPoint getAssociatedClockReset() {
		// Returns the clock point given to the constructor, not anything read from the wrapped
		// point.
		return clockreset;
	}

	public IElementClass getElementClass() {
		return proxyObject.getElementClass();
	}

	public <T> T getExtension(Class<T> clazz) {
		return proxyObject.getExtension(clazz);
	}

	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return proxyObject.getParameterDescriptors();
	}

	public String getType() {
		return proxyObject.getType();
	}

	public <T> T getValue(String parameterName, Class<T> clazz) {
		return proxyObject.getValue(parameterName, clazz);
	}

	public String getValueString(String parameterName) {
		return proxyObject.getValueString(parameterName);
	}

	public boolean hasExtension(Class clazz) {
		return proxyObject.hasExtension(clazz);
	}

	public boolean isConnectable(IConnectionPoint farSide) {
		 return proxyObject.isConnectable(farSide);
	}
	

	public boolean isFannable() {
		return proxyObject.isFannable();
	}

	public boolean isStart() {
		return proxyObject.isStart();
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		proxyObject.removeChangeListener(listener);
	}

	public void setValue(String parameterName, Object parameterValue) {
		proxyObject.setValue( parameterName,  parameterValue);
	}

	public void setValueString(String parameterName, String parameterValue) {
		proxyObject.setValueString(parameterName, parameterValue);
	}

	public boolean validate(IMessageLogger logger) {
	   return proxyObject.validate(logger);
	}
}
