/*
 * Sets the alt_gpo type name, then runs the shared socket and parameter setup with flags false,
 * true.
 */
package com.torrazo.etc.tta.fulib;

public class AltGpoInstance extends AltAbstractGpioInstance {
    public static final String ALT_GPO = "alt_gpo";

    public AltGpoInstance() {
	super();
	setTypeName(ALT_GPO);
	setupSocketsAndParams(false, true);
    }    
}
