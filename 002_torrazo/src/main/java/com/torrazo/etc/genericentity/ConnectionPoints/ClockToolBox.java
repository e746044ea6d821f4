/*
 * Creates connection points of bus type "clock" from a new GenericWireElementClass instance,
 * marked as start or end side by the caller.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ExtensibleImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

public class ClockToolBox extends ExtensibleImpl implements IToolbox {
	
	private static String BUSTYPE = "clock";

	@Override
	public IMutableConnectionPoint createConnectionPoint(boolean isStart) {
		
		GenericWireElementClass eclass = new GenericWireElementClass();
		
		IMutableGenericConnectionPoint point = eclass.newInternalInstance();
		point.setType(BUSTYPE);
		point.setIsStart(isStart);
		// The cast succeeds only if the instance created by the element class also implements
		// IMutableConnectionPoint; otherwise it throws ClassCastException.
		return (IMutableConnectionPoint) point;
	}

}
