/*
 * Socket instance that marks itself as an output by clearing its input flag when it is
 * constructed.
 */
package com.torrazo.etc.tta.core;

public class DefaultOutputSocketInstance extends DefaultSocketInstance
{
    public DefaultOutputSocketInstance()
    {
	setIsInput(false);
    }
}
