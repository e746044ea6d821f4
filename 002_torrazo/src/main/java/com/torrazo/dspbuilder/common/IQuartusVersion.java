package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/*
 * Here we define the strings that make up the current version.
 */

public interface IQuartusVersion {
	/**
	 * Build and service pack strings are fixed constants describing the current release.
	 */
	public static final String ALTERA_BUILD_VERSION = "Build 234";
	public static final String ALTERA_BUILD_DATE    = "03/01/2009";
	public static final String ALTERA_MINI_VERSION  = "9.0";
	
	/* the Service Pack version and build date are held here */

	/** Service pack number. */
	public static final String ALTERA_SERVICE_PACK = "2"; 
	
	/** Service pack build date. */
	public static final String ALTERA_SERVICE_PACK_BUILD_DATE = "06/14/2009"; 
	
	
	/**
	 * Returns the Quartus version as an IVersion for version comparison.
	 */
	public IVersion getQuartusVersion();
}
