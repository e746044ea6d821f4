/*
 * A library block backed by a generated library-block component. getLibraryBlock casts the stored
 * component, so a component of another type throws ClassCastException there. The version is built
 * from the component's version record, or is a default DSPBuilderVersion when there is none.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Version;
import com.torrazo.dspbuilder.simulink.xml.ILibraryBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.librarianinterfaces.IVersion;

public  class LibraryBlock extends AbstractBlock implements ILibraryBlock {

	public LibraryBlock(ComponentType component, ISimulinkSystem parent) {
		super(component, parent);
	}

	@Override
	public SimulinkBlockType getBlockType() {
		return SimulinkBlockType.LibraryBlock;
	}
	
	public com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock getLibraryBlock() {
		return (com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock) getComponent();
	}

	@Override
	public IVersion getVersion() {
		IVersion result = null;
		Version v = getLibraryBlock().getVersion();
		
		if (v == null) {
			result = new DSPBuilderVersion();
		} else {
			// The numbers field is a comma-separated list; any item that does not parse becomes 0.
			// For example, "3,1,x" gives {3,1,0}, and " 2" with a space also gives 0 because
			// parseInt does not trim.
			String[] numArray = v.getNumbers().split(",");
			int[] numbers = new int[numArray.length];
			for (int i = 0; i < numArray.length; i++) {
				try {
					numbers[i] = Integer.parseInt(numArray[i]);
				} catch (NumberFormatException e) {
					numbers[i] = 0;
				}
			}
			// Combines the parsed numbers with the record's date and long and short strings into
			// one version object.
			result = com.torrazo.etc.version.Version.createVersion(v.getDate().toDate(),
					v.getLongstring(), v.getShortstring(), numbers);
		}
		return result;
	}
	
	public String getEntityName() {
		return getLibraryBlock().getEntityName();
	}
}
