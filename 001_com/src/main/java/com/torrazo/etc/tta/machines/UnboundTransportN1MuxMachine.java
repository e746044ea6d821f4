package com.torrazo.etc.tta.machines;

import com.torrazo.etc.tta.model.ITransport;

/**
 * This machine builds all transports as needed using N:1 muxes.
 * Note that this class overrides getTransport(ITransport)
 * so that missing transports are added when they are looked up.
 */
public class UnboundTransportN1MuxMachine extends N1MuxMachine {

	public UnboundTransportN1MuxMachine() {
		super();
		setTypeName( "unbound_transport_n1mux" );
		setFunctionalDescription("A machine in which transports are built as needed\n"
								 +"Transports are built using N:1 mux's\n");
	}

	/**
	 * If necessary build a new transport
	 */
	public ITransport getTransport(ITransport transport) {
		ITransport t = super.getTransport(transport);
		if (t != null) return t;
		// On a miss the transport goes through N1MuxMachine.addTransport, which throws for more
		// than one sink. The result is whatever the second lookup then finds.
		addTransport(transport);
		t = super.getTransport(transport);
		return t;
	}
}
