/*
 * Sets the alt_gpio type name, then runs the shared socket and parameter setup with both flags
 * true.
 */
package com.torrazo.etc.tta.fulib;

public class AltGpioInstance extends AltAbstractGpioInstance {
    public static final String ALT_GPIO = "alt_gpio";
    
    public AltGpioInstance() {
		super();
		setTypeName(ALT_GPIO);
		setupSocketsAndParams(true, true);
    }
}
