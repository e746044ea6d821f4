package com.torrazo.dspbuilder.common;

/**
 * Implemented by event types so listeners can be registered per event class.
 */
public interface IDSPBEvent {

	// Marker interface
}
