/*
 * A module HDL generator whose methods do nothing. setDeviceFamily, init and generate have empty
 * bodies, and getDisplayName and getPurpose return null, so callers receive null rather than a
 * name or a collection.
 */
package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.util.Collection;

public class NonSynthesisableBlockGenerator implements IMutableModuleGenerateHDL  {

	@Override
	public void setDeviceFamily(IDeviceFamily deviceFamily) {
		
	}

	@Override
	public void init(IMutableModule module) {
		
	}

	/**
	 * Writes no files into outputFolderName and sends nothing to msgLogger or callbacks.
	 */
	@Override
	public void generate(String outputFolderName, IMessageLogger msgLogger,
			IGenerateCallbacks callbacks) {
		
		
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
		return null;
	}

}
