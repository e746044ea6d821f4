/*
 * Creates sockets on demand: getSocket adds a plain socket for any unknown name, so later lookups
 * of that name return it. setParameters ignores whatever it is given.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultSocketInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

public class UnboundFUInstance extends DefaultFUInstance {

	@Override
	public ISocketInstance getSocket(String name) {
		ISocketInstance socket = super.getSocket(name);
		if (socket == null) {
			socket = new DefaultSocketInstance();
			socket.setName(name);
			addSocket(socket);
		}
		return socket;
	}

	public void setParameters(String[] parms) {
		// parameters are ignored
	}
}
