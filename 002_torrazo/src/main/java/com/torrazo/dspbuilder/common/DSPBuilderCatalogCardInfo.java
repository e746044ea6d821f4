/*
 * Holds fixed catalog-card data for DSPBuilder components: a category label and one shared version
 * instance returned on each call.
 */
package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/**
 * Contains static information about the DSPBuilder catalog cards.
 */
public final class DSPBuilderCatalogCardInfo {
	public static final String DSPBUILDER_CATEGORY = "DSPBuilder 7.1 Components";

	private DSPBuilderCatalogCardInfo() {
	}

	private static final IVersion VERSION = new DSPBuilderVersion();

	public static IVersion getDSPBuilderVersion() {
		return VERSION;
	}
}
