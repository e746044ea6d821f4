/*
 * Source block bound to the vcc library entry; its output point and null version are inherited.
 */
package com.torrazo.dspbuilder.knownblocks;

public class ImplicitVCCBlock extends ImplicitSourceBlock {

	@Override
	public String getLibraryName() {
		return "alt_dspbuilder_vcc";
	}

}
