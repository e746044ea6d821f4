/*
 * Holds package-wide constants: a fixed-off debug flag and the package name, which CuspFlow uses
 * as a logger name.
 */
package com.torrazo.etc.cusp.app;

public final class CAPP{
	
	public static final boolean DBG = false;
	
	public final static String CAPP_PKG = "com.torrazo.etc.cusp.app";

	
	/**
	 * Private so the class is never instantiated.
	 */
	private CAPP(){}

}
