package com.torrazo.etc.tta.core;

/**
 * Implementation of an ISocketInstance which can
 * be used for triggering function units.
 */
public class TriggerSocketInstance extends DefaultSocketInstance
{

    public TriggerSocketInstance()
    {
	// Triggered and marked the same way as a role socket.
	super(true, true);
    }

}
