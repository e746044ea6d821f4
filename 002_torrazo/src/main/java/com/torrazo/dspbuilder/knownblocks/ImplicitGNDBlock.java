/*
 * Source block bound to the gnd library entry; its output point and null version are inherited.
 */
package com.torrazo.dspbuilder.knownblocks;

public class ImplicitGNDBlock extends ImplicitSourceBlock {

	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_gnd";
	}

}
