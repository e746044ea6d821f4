/*
 * A plain mutable connection record: a type string and the start and end connection points, each
 * stored and read back unchanged with no checks between them.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;

public class ConnectionImpl extends ElementImpl implements IMutableConnection {

	private String type;
	private IConnectionPoint start, end;
	
	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public IConnectionPoint getEnd() {
		return end;
	}

	@Override
	public IConnectionPoint getStart() {
		return start;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setEnd(IConnectionPoint end) {
		this.end = end;
	}

	@Override
	public void setStart(IConnectionPoint start) {
		this.start = start;
	}

}
