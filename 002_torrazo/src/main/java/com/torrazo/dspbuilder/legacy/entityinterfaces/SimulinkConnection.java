/*
 * A connection whose element class is the given parent and whose type is always "wire".
 */
package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

public class SimulinkConnection extends ConnectionImpl {

	public SimulinkConnection(IMutableElementClass<IConnection> parent) {
		setElementClass(parent);
		setType("wire");
	}
}
