package com.torrazo.etc.tta.machines;

/**
 * Machine in which transports and FUs must be explicitly specified.
 * Transports are built using N:1 muxes.
 */

public class BoundMachine extends N1MuxMachine {

	/**
	 * Inherits N1MuxMachine.addTransport, so each transport must have exactly one sink.
	 */
	public BoundMachine() {
		super();
		// Each machine class sets its own type name here to tell the machine kinds apart.
		setTypeName( "bound" );
		setFunctionalDescription("A machine in which transports and FU's must be explicitly specified\n"
								 +"Transports are built using N:1 mux's");
	}

}
