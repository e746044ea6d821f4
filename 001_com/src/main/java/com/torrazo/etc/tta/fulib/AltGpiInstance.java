/*
 * Sets the alt_gpi type name, then builds sockets and parameters through the shared setup with
 * flags true, false.
 */
package com.torrazo.etc.tta.fulib;

public class AltGpiInstance extends AltAbstractGpioInstance {
    public static final String ALT_GPI = "alt_gpi";
    
    public AltGpiInstance() {
	super();
	setTypeName(ALT_GPI);
	setupSocketsAndParams(true, false);
    }

}
