/*
 * Adds setters to a connection point so generic code can fill in its module, name, bus type,
 * fan-out flag, start side, clock/reset point and ports after creating it.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

public interface IMutableGenericConnectionPoint extends IConnectionPoint,
		IMutableElement {

	public void setModule(IModule module);

	public void setAssociatedClockReset(IConnectionPoint clockReset);

	public void setName(String name);

	public void setType(String type);

	public void setFannable(boolean isFannable);

	public void setIsStart(boolean isStart);
	
	public void addPort(IPort port);

	public	void removePort(IPort port);

}
