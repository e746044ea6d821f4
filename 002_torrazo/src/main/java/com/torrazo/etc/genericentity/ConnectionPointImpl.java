/*
 * A mutable connection point that belongs to one module, carries a type string, start and fannable
 * flags and a set of ports, and groups other connection points by their type. The constructor
 * registers the object as its own associations extension, so lookups for
 * IConnectionPointAssociations reach the same grouped map that addAssociatedConnectionPoint fills.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConnectionPointImpl extends ElementImpl implements IConnectionPoint, IMutableGenericConnectionPoint, IConnectionPointAssociations, IMutableConnectionPoint {

	private IModule module = null;
	private String type;
	private boolean fannable, start;
	/**
	 * A HashSet, so adding the same port twice keeps one entry; getPorts hands out this set
	 * itself.
	 */
	private Set<IPort> ports;
	private Map<String,Collection<IConnectionPoint>> associatedPoints = new HashMap<String,Collection<IConnectionPoint>>();

	public ConnectionPointImpl() {
		ports = new HashSet<IPort>();
		addExtension(IConnectionPointAssociations.class, this);
	}
	
	@Override
	public void addPort(IPort port) {
		ports.add(port);
	}

	@Override
	public void removePort(IPort port) {
		ports.remove(port);
	}

	@Override
	public void setModule(IModule module) {
		this.module = module;
	}

	@Override
	public void setAssociatedClockReset(IConnectionPoint clockReset) {
		// The point is filed under its own type, not under a fixed key, so getAssociatedClockReset
		// finds it only when that type is "clock"; a point of type "reset" lands in the "reset"
		// group.
		addAssociatedConnectionPoint(clockReset);
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setFannable(boolean fannable) {
		this.fannable = fannable;
	}

	@Override
	public void setIsStart(boolean start) {
		this.start = start;
	}

	@Override
	@Deprecated
	public IConnectionPoint getAssociatedClockReset() {
		Collection<IConnectionPoint> clock = getAssociatedConnectionPoint("clock");
		if(clock==null || clock.isEmpty())
			return null;
		// Returns the first point added under "clock", in list insertion order.
		return clock.iterator().next();
	}

	@Override
	public IModule getModule() {
		return module;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public boolean isFannable() {
		return fannable;
	}

	@Override
	public boolean isStart() {
		return start;
	}

	@Override
	public Collection<IPort> getPorts() {
		return ports;
	}

	@Override
	public boolean isConnectable(IConnectionPoint farSide) {
		// Connectable when the type strings are equal and exactly one side is a start: two "clock"
		// points with start true and false match, two starts do not. farSide must have a non-null
		// type.
		return farSide.getType().equals(getType()) && farSide.isStart()!=isStart();
	}

	private Collection<IConnectionPoint> getInternalAssociatedConnectionPoint(String type) {
		// Creates an empty list on first request, so lookups never return null and each queried
		// type leaves an entry in the map.
		if(!associatedPoints.containsKey(type)) {
			associatedPoints.put(type, new ArrayList<IConnectionPoint>());
		}
		return associatedPoints.get(type);
	}
	
	@Override
	public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {
		return getInternalAssociatedConnectionPoint(type);
	}

	@Override
	public void addAssociatedConnectionPoint(IConnectionPoint cp) {
		Collection<IConnectionPoint> points = getInternalAssociatedConnectionPoint(cp.getType());
		points.add(cp);
	}

	@Override
	public void removeAssociatedConnectionPoint(IConnectionPoint cp) {
		Collection<IConnectionPoint> points = getInternalAssociatedConnectionPoint(cp.getType());
		points.remove(cp);
	}

	@Override
	public void setParent(IModule module) throws IllegalAccessException {
		setModule(module);
	}

}
