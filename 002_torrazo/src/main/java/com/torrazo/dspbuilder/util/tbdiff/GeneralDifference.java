package com.torrazo.dspbuilder.util.tbdiff;

/**
 * A general input data difference
 */
public class GeneralDifference extends Difference {
	
	private String message;
	
	public GeneralDifference(String message) {
		this.message = message;
	}

	/**
	 * Subclasses must call setMessage, otherwise getMessage returns null.
	 */
	protected GeneralDifference() {
		
	}
	
	protected void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Message is set by the constructor or by the subtype constructors
	 */
	public String getMessage() {
		return message;
	}
}
