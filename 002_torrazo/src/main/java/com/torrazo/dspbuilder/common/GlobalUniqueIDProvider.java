/*
 * Hands out process-wide sequential IDs from one lazily created instance; the first call returns
 * 1001, the next 1002, and getStringID consumes an ID the same way.
 */
package com.torrazo.dspbuilder.common;

/**
 * Singleton that can provide unique identifier/name throughout the whole program.
 *
 */
public final class GlobalUniqueIDProvider {

	private static final long START_ID = 1001;
	private long uniqueID = START_ID;

	private GlobalUniqueIDProvider(){
		
	}
	
	private static class Holder {
		private static GlobalUniqueIDProvider instance = new GlobalUniqueIDProvider();
	}
	
	public static GlobalUniqueIDProvider getInstance(){
		return Holder.instance;
	}
	
	public Long getIntegerID(){
		return uniqueID++;
	}
	
	public String getStringID(){
		return getIntegerID().toString();
	}
}
