/*
 * Reads a socket element's name, direction, trigger flag and name, width string and idle flag, and
 * orders sockets by comparing these fields in turn.
 */
package com.torrazo.etc.cusp.functionunit;

import org.w3c.dom.Element;

public class FUSocket implements Comparable {
	private String _socketName, _width, _triggerName;
	private int _direction;
	private boolean _trigger, _canIdle;

	public static final int DIR_IN = 0;
	public static final int DIR_OUT = 1;

	public FUSocket(Element child) {
		fromXML(child);
	}

	public int getDirection() {
		return _direction;
	}

	public String getSocketName() {
		return _socketName;
	}

	public boolean isTrigger() {
		return _trigger;
	}

	public String getTriggerName() {
		return _triggerName;
	}

	public String getWidth() {
		return _width;
	}

	public boolean canIdle() {
		return _canIdle;
	}

	
	public void fromXML(Element child) {
		_socketName = child.getAttribute("socketname");
		String dir = child.getAttribute("direction");
		// Direction is matched ignoring case; any other value leaves the field at its initial 0,
		// which equals DIR_IN.
		if (dir.equalsIgnoreCase("input"))
			_direction = DIR_IN;
		else if (dir.equalsIgnoreCase("output"))
			_direction = DIR_OUT;
		// Only "true" in any case sets the flag; an absent attribute gives false.
		_trigger = child.getAttribute("trigger").equalsIgnoreCase("true");
		if (isTrigger())
			_triggerName = child.getAttribute("triggername");
		else
			_triggerName = "";
		_width = child.getAttribute("width");
		_canIdle = child.getAttribute("idle").equalsIgnoreCase("true");
	}

	/**
	 * Order is name, then input before output, then non-trigger before trigger, then width,
	 * trigger name, and non-idle before idle.
	 */
	public int compareTo(Object o) {
		FUSocket other = (FUSocket) o;
		int rc = _socketName.compareTo(other._socketName);
		if (rc == 0)
			rc = _direction - other._direction;
		if (rc == 0)
			rc = (_trigger ? 1 : 0) - (other._trigger ? 1 : 0);
		if (rc == 0)
			rc = _width.compareTo(other._width);
		if (rc == 0)
			rc = _triggerName.compareTo(other._triggerName);
		if (rc == 0)
			rc = (_canIdle ? 1 : 0) - (other._canIdle ? 1 : 0);
		return rc;
	}
}
