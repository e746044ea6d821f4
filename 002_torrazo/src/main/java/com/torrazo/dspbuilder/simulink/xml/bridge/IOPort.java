/*
 * A port for an IOBlock whose values are all fixed when it is built: direction, name, signal type,
 * owning block and clock domain. Its index is always 0, it reports no implicit kind, and its role
 * is always "wire".
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IPort;

public class IOPort implements ISimulinkPort {
	private IPort.Direction direction;
	private String name;
	private DSPBuilderType type;
	private ISimulinkBlock parent;
	private String clockdomain;

	public IOPort(IPort.Direction direction, String name, DSPBuilderType type, ISimulinkBlock parent, String clockdomain) {
		this.direction = direction;
		this.name = name;
		this.type = type;
		this.parent = parent;
		this.clockdomain = clockdomain;
	}

	public String getClock() {
		return this.clockdomain;
	}

	public IPort.Direction getDirection() {
		return this.direction;
	}

	public IMPLICIT getImplicit() {
		return ISimulinkPort.IMPLICIT.NONE;
	}

	public int getIndex() {
		return 0;
	}

	public String getName() {
		return this.name;
	}

	public DSPBuilderType getSimulinkType() {
		return this.type;
	}

	public ISimulinkBlock getParent() {
		return this.parent;
	}

	public String getRole() {
		return "wire";
	}

}
