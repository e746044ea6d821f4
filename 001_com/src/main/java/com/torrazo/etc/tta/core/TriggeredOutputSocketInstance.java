/*
 * Output socket that triggers with DefaultBits.ONE and idles with DefaultBits.ZERO.
 */
package com.torrazo.etc.tta.core;

public class TriggeredOutputSocketInstance 
extends DefaultOutputSocketInstance { 
	public TriggeredOutputSocketInstance() {
		super();
		setNoTriggerBits(DefaultBits.ZERO);
		setTriggerBits(DefaultBits.ONE);	
	}
}
