package com.torrazo.etc.tta.machines;

import com.torrazo.etc.tta.core.DefaultMachine;

/**
 * Machine in which everything (transports, FUs and controls) must be explicitly specified.
 */

public class TightlyBoundMachine extends DefaultMachine {

	/**
	 * Extends DefaultMachine directly, so transports are not rebuilt as N:1 muxes here.
	 */
	public TightlyBoundMachine() {
		super();
		setTypeName( "tightly_bound" );
		setFunctionalDescription("A machine in which everything (transports, FU's and controls) must be explicitly specified\n");
	}

}
