package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;

/**
 * Maker of the connection points of one bus type (see WireToolBox, ClockToolBox).
 */
public interface IToolbox {

	/**
	 * Creates a new connection point of the toolbox's type.
	 * @param isStart true for the start (source) side, false for the end side.
	 * @return the new point, not yet attached to a module.
	 */
	public IMutableConnectionPoint createConnectionPoint(boolean isStart);

}
