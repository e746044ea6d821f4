/*
 * Presents a wrapped port under a new name and a different owning connection point. Direction,
 * role, width, lower bound, VHDL type and extensions are forwarded to the wrapped port.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

public class SystemProxyPort implements IPort {

	private IPort proxyObject;
	private String name;
	private IConnectionPoint parent;

	public SystemProxyPort(IConnectionPoint parent, IPort proxyObject,
			String name) {
		// There is no null check, so a null wrapped port fails only when a forwarded getter is
		// first called.
		this.proxyObject = proxyObject;
		this.name = name;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IConnectionPoint getConnectionPoint() {
		return parent;
	}

	@Override
	public Direction getDirection() {
		return proxyObject.getDirection();
	}

	@Override
	public <T> T getExtension(Class<T> clazz) {
		return proxyObject.getExtension(clazz);
	}
	
	@Override
	public int getLowerBound() {
		return proxyObject.getLowerBound();
	}

	@Override
	public String getRole() {
		return proxyObject.getRole();
	}

	@Override
	public VhdlType getVhdlType() {
		return proxyObject.getVhdlType();
	}

	@Override
	public String getVhdlWidthExpression() {
		// Returns null rather than the wrapped port's expression, so no width expression is
		// available through this wrapper.
		return null;
	}

	@Override
	public int getWidth() {
		return proxyObject.getWidth();
	}

	@Override
	public boolean hasExtension(Class clazz) {
		return proxyObject.hasExtension(clazz);
	}
}
