/*
 * A callback that receives events of one IDSPBEvent subtype through receiveEvent.
 */
package com.torrazo.dspbuilder.common;

import java.util.EventListener;

public interface IDSPBListener<T extends IDSPBEvent> extends EventListener {
	
	public void receiveEvent(T event);

}
