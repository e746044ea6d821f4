/*
 * Holds a connection point together with one of its ports, as PortOrderer builds them; the
 * package-private constructor lets only this package create pairs, and no setters change them.
 */
package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

/**
 * A pair of IConnectionPoint and IPort.
 *
 */
public class PointPortPair {
	private IConnectionPoint point;
	private IPort port;
	
	public IConnectionPoint getPoint() {
		return point;
	}
	public IPort getPort() {
		return port;
	}
	
	PointPortPair(IConnectionPoint point, IPort port) {
		this.point = point;
		this.port = port;
	}

    
}
