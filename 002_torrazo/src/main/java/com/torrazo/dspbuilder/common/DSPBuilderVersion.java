/*
 * Supplies the DSP Builder tool identity on top of QVersion: a name, a description and a release
 * year. getCurrentVersion returns one shared instance, and toString delegates to the inherited
 * getLongString.
 */
package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/**
 * Class for holding the version information for DSP Builder
 */
public class DSPBuilderVersion extends QVersion implements IVersion {

	private static final DSPBuilderVersion CURRENT = new DSPBuilderVersion();
	private static final String DSP_BUILDER = "DSP Builder";
	
	public static DSPBuilderVersion getCurrentVersion() {
		return CURRENT;
	}
	
	@Override
	public String getToolName() {
		return DSP_BUILDER;
	}

	@Override
	public String getToolReleaseYear() {
		return "2001";
	}

	@Override
	public String toString() {
		return getLongString();
	}

	@Override
	public String getToolDescription() {
		return "Quartus II development tool and MATLAB/Simulink Interface";
	}


}
