package com.torrazo.dspbuilder.util.tbdiff;

/**
 * Base class to represent a file/data difference
 */
public  abstract class Difference {
	
	public abstract String getMessage();
	
	/**
	 * Lets a difference be printed or concatenated directly; the text shown is exactly the
	 * subclass message.
	 */
	public String toString() {
		return getMessage();
	}
}
