/*
 * Input socket that triggers with DefaultBits.ONE and idles with DefaultBits.ZERO.
 */
package com.torrazo.etc.tta.core;

public class TriggeredInputSocketInstance 
extends DefaultInputSocketInstance { 
	public TriggeredInputSocketInstance() {
		super();
		setTriggerBits(DefaultBits.ONE);
		setNoTriggerBits(DefaultBits.ZERO);
	}
}
