/*
 * Models one connection point of a module: its type string, direction (the start flag), fan-out
 * flag, owning module, attached ports, and other points associated with it grouped by their type.
 * isConnectable pairs two points when their types match and exactly one of them is a start. The
 * constructor registers the object as its own IConnectionPointAssociations extension. The
 * clock-reset accessors are routed through the association lists, and the getter reads the type
 * "clock".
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

public class ConnectionPointImpl extends ElementImpl 
        implements IConnectionPoint, IMutableGenericConnectionPoint, IConnectionPointAssociations, IMutableConnectionPoint {
	private IModule module = null;
	private String type;
	private boolean fannable;
	private boolean start;
	private Set<IPort> ports;
	/**
	 * Maps a connection point type to the points of that type associated with this one; each list
	 * is created on its first lookup.
	 */
	private Map<String, Collection<IConnectionPoint>> associatedPoints = new HashMap<String, Collection<IConnectionPoint>>();
	
	public ConnectionPointImpl() {
		this.ports = new HashSet<IPort>();
        addExtension(IConnectionPointAssociations.class, this);
	}
	
	public void addPort(IPort port){
		ports.add(port);
		}
	public void removePort(IPort port){
		ports.remove(port);
	}

	public void setModule(IModule module) {
		this.module  = module;
	}

	/**
	 * Adds to the list for the point's own type rather than replacing earlier entries;
	 * getAssociatedClockReset finds it only if that type is "clock".
	 */
	public void setAssociatedClockReset(IConnectionPoint clockReset) {
        addAssociatedConnectionPoint(clockReset);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFannable(boolean fannable) {
		this.fannable = fannable;
	}

	public void setIsStart(boolean start) {
		this.start = start;
	}
	
	@Deprecated
    public IConnectionPoint getAssociatedClockReset() {
        Collection<IConnectionPoint> clock = getAssociatedConnectionPoint("clock");
        if (clock != null && !clock.isEmpty()) {
            return clock.iterator().next();
        }
        return null;
    }

	public IModule getModule() {
		return module;
	}

	public String getType() {
		return type;
	}

	public boolean isFannable() {
		return fannable;
	}

	public boolean isStart() {
		return start;
	}

	public Collection<IPort> getPorts() {
		return ports;
	}

    /**
     * For example, a start point of type "clock" connects to a non-start "clock" point, but not to
     * another start point or to a point of type "reset". A null type on farSide causes a
     * NullPointerException.
     */
    public boolean isConnectable(IConnectionPoint farSide) {
        return farSide.getType().equals(getType()) && farSide.isStart() != isStart();
    }

    /**
     * Creates and stores an empty list for an unseen type, so lookups never return null but leave
     * an entry behind for every type asked about.
     */
    private Collection<IConnectionPoint> getInternalAssociatedConnectionPoint(String type) {
        if (!associatedPoints.containsKey(type)) {
            associatedPoints.put(type, new ArrayList<IConnectionPoint>());
        }
        return associatedPoints.get(type);
    }
    
    public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {
        return getInternalAssociatedConnectionPoint(type);
    }

    /**
     * The list is chosen by cp.getType() at call time, so the type must be set before adding and
     * left unchanged before removal, or removal searches a different list.
     */
    public void addAssociatedConnectionPoint(IConnectionPoint cp) {
        Collection<IConnectionPoint> points = getInternalAssociatedConnectionPoint(cp.getType());
        points.add(cp);
    }

    public void removeAssociatedConnectionPoint(IConnectionPoint cp) {
        Collection<IConnectionPoint> points = getInternalAssociatedConnectionPoint(cp.getType());
        points.remove(cp);        
    }
    
    public void setParent(IModule module) throws IllegalAccessException {
        this.setModule(module);
    }
}
