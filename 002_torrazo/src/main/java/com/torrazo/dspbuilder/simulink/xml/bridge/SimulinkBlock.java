/*
 * A block whose version is always a new default DSPBuilderVersion. Its block type is read from the
 * component's type code; only code 2 maps to a Simulink block.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.librarianinterfaces.IVersion;

public class SimulinkBlock extends AbstractBlock {

	public SimulinkBlock(ComponentType component, ISimulinkSystem parent) {
		super(component, parent);
	}

	@Override
	public SimulinkBlockType getBlockType() {
		switch (getComponent().getType().getType()) {
		case 2:
			return SimulinkBlockType.SimulinkBlock;
		}
		// Any other code reaches this line, so callers may receive null.
		return null;
	}

	@Override
	public IVersion getVersion() {
		return new DSPBuilderVersion();
	}

}
