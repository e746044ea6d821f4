package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ConnectionPoints.GenericWireElementClass;
import com.torrazo.etc.genericentity.ConnectionPoints.IToolbox;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

/**
 * Connection kit card of type "complex": a complex (real and imaginary) signal between blocks, with
 * points made like the wire toolbox's.
 */
public class ComplexConnectionKit extends AbstractConnectionKit {

	private static final String BUSTYPE = "complex";

	public ComplexConnectionKit() {
		// Each side gets its own ComplexToolBox. They hold no state, so the points of both sides
		// differ only in the start flag.
		super(BUSTYPE, new GenericWireElementClass(new ComplexToolBox(), true), new GenericWireElementClass(new ComplexToolBox(), false));
	}

	/**
	 * Makes the kit's points: generic points of type "complex".
	 */
	private static class ComplexToolBox implements IToolbox {

		public IMutableConnectionPoint createConnectionPoint(boolean isStart) {
			// Each point gets a fresh GenericWireElementClass with no toolbox, so its element
			// class is not the kit's start or end class.
			IMutableGenericConnectionPoint point = new GenericWireElementClass().newInternalInstance();
			point.setType(BUSTYPE);
			point.setIsStart(isStart);
			return (IMutableConnectionPoint) point;
		}
	}

}
