package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.etc.genericentity.ConnectionPoints.GenericWireElementClass;
import com.torrazo.etc.genericentity.ConnectionPoints.WireToolBox;

/**
 * Connection kit card of type "wire": plain signals between blocks, whose points are made by the
 * WireToolBox.
 */
public class WireConnectionKit extends AbstractConnectionKit {

	public WireConnectionKit() {
		// Start class for the source side, end class for the other. Each side has its own
		// WireToolBox.
		super("wire", new GenericWireElementClass(new WireToolBox(), true), new GenericWireElementClass(new WireToolBox(), false));
	}

}
