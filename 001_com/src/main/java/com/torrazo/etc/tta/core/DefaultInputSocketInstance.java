package com.torrazo.etc.tta.core;

/**
 * An input socket. Direction is fixed when it is constructed.
 */
public class DefaultInputSocketInstance extends DefaultSocketInstance {

	public DefaultInputSocketInstance() {
		/* Setup socket direction type */
		setIsInput(true);
	}

}
