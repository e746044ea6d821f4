/*
 * A typed publish/subscribe contract: listeners register or unregister per event class, and
 * fireEvent publishes an event under its class.
 */
package com.torrazo.dspbuilder.common;

public interface IDSPBEventHandler {

	public <T extends IDSPBEvent> void registerEventListener(Class<T> eventClass, IDSPBListener<T> listener);
	
	public <T extends IDSPBEvent> void removeEventListener(Class<T> eventClass, IDSPBListener<T> listener);
	
	public <T extends IDSPBEvent> void fireEvent(Class<T> eventClass, T event);
}
