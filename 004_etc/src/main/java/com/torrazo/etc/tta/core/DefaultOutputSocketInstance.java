/*
 * Socket instance fixed as a non-triggered output.
 */
package com.torrazo.etc.tta.core;

public class DefaultOutputSocketInstance extends DefaultSocketInstance
{

    public DefaultOutputSocketInstance()
    {
    	super(false, false);
    }
}
