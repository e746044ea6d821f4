package com.torrazo.etc.tta.machines;

import com.torrazo.etc.tta.core.DefaultMachine;
import com.torrazo.etc.tta.fulib.N1Mux;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Machine whose transports are built from N:1 muxes, one mux per destination socket.
 */
public abstract class N1MuxMachine extends DefaultMachine {
	private Hashtable<ISocketInstance, N1Mux> 		_muxForDestination = new Hashtable<ISocketInstance, N1Mux>();
	private int _muxCount = 0;
	private Logger _log;

	/**
	 * Add a transport by connecting its sources to the N:1 mux that drives its sink.
	 * The mux is created (or taken from the transport's associated FU) on first use of the sink.
	 * Multiple sinks not supported.
	 * @param transport
	 */
	public void addTransport(ITransport transport) {
		final ISocketInstance[] dests = transport.getSinks();
		ISocketInstance[] srcs = transport.getSources();
		
		if (dests.length != 1)
			throw new Error("cannot handle multiple destination transports");
		else {
			// Sockets are the map keys, so transports that share a sink share one mux. Later
			// transports to that sink only add their sources as inputs.
			N1Mux mux = (N1Mux) _muxForDestination.get(dests[0]);
			if (mux == null) {
				IFUInstance proposedFU = (IFUInstance) transport.getAssociatedFU();
				if (proposedFU == null) {
					mux = new N1Mux();
					// The counter advances only for muxes built here, giving mux_0, mux_1 and so
					// on. A proposed FU keeps its own name and does not advance it.
					mux.setName("mux_"+_muxCount);
					_muxCount++;
				} else {
					if (! (proposedFU instanceof N1Mux)) {
						String errorMessage = "N1Mux machine must use N:1 muxes but you have tried to use "+
						proposedFU.getName();
						_log.severe(errorMessage);
						throw new Error(errorMessage);
					}
					mux = (N1Mux) proposedFU;
				}
				// Registering the mux before its first use lets later transports to this sink find
				// it. The mux is added both as a transport and as an FU.
				_muxForDestination.put(dests[0], mux);
				super.addTransport(mux);
				addFU(mux);
				mux.addOutput(dests[0]);
			}
			for (int i = 0; i < srcs.length; i++) {
				mux.addInput(srcs[i]);
			}
		}
	}
	
	public N1MuxMachine() {
		super();
		_log = Logger.getLogger("com.torrazo.etc.tta");
	}

}
