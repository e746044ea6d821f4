package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ConnectionPointImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

/**
 * Element class of the generic connection points made by the toolboxes. Built over a toolbox, it
 * is the start or end side of a connection kit and its instances are that toolbox's points.
 */
public class GenericWireElementClass extends ElementClassImpl<IMutableConnectionPoint> {

	/**
	 * Null when the no-argument constructor is used; newInstance then falls back to a bare point.
	 */
	private IToolbox toolbox;
	private boolean isStart;

	/**
	 * The class of points that a toolbox makes and sets up itself.
	 */
	public GenericWireElementClass() {
		// Instances are filed as connection points under either constructor, since the
		// two-argument form runs this through this().
		setSubtype(IConnectionPoint.class);
	}

	/**
	 * One side of a connection kit: new instances are made by the toolbox.
	 */
	public GenericWireElementClass(IToolbox toolbox, boolean isStart) {
		this();
		this.toolbox = toolbox;
		this.isStart = isStart;
	}

	/**
	 * Creates a bare connection point of this class (no type, no ports, not a start).
	 */
	public IMutableGenericConnectionPoint newInternalInstance() {
		ConnectionPointImpl point = new ConnectionPointImpl();
		point.setElementClass(this);
		return point;
	}

	/**
	 * The toolbox's point for this side, or a bare point when the class has no toolbox.
	 */
	@Override
	public IMutableConnectionPoint newInstance() {
		if (toolbox != null) {
			// The toolbox sets the point's type and element class; isStart only picks the side.
			return toolbox.createConnectionPoint(isStart);
		}
		// The cast holds only if ConnectionPointImpl also implements IMutableConnectionPoint;
		// otherwise it throws ClassCastException.
		return (IMutableConnectionPoint) newInternalInstance();
	}

}
