package com.torrazo.dspbuilder.util.tbdiff;

public class TooManyMismatchDifference extends GeneralDifference {

	/**
	 * Maximum differences before the file isn't checked any longer.
	 */
	public static final int DEFAULT_MAX_DIFFS = 10;
	
	public TooManyMismatchDifference(int max) {
		// The message shows the cap, e.g. "Too many differences (>10).".
		setMessage(String.format("Too many differences (>%d).", max));		
	}

}
