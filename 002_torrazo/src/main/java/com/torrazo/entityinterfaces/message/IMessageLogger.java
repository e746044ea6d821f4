package com.torrazo.entityinterfaces.message;

/**
 * Sink for IMessage diagnostics.
 */
public interface IMessageLogger {

    /** Handle (print, collect, forward) one message. */
    void receiveMessage(IMessage message);
}
