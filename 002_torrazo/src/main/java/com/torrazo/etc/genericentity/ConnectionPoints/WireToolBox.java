/*
 * Creates connection points of bus type "wire" in the same way as the clock toolbox, marking each
 * as start or end side on request.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

public class WireToolBox implements IToolbox {
	private static String BUSTYPE = "wire";

	@Override
	public IMutableConnectionPoint createConnectionPoint(boolean isStart) {

		GenericWireElementClass eclass = new GenericWireElementClass();
		IMutableGenericConnectionPoint point = eclass.newInternalInstance();
		point.setType(BUSTYPE);
		point.setIsStart(isStart);
		return (IMutableConnectionPoint) point;
	}

}
