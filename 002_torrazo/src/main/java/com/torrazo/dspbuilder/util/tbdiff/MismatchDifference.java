/*
 * Records one differing sample from an expected and an actual data file and keeps both raw binary
 * strings. getMessage converts each value to decimal through its own file's type, and uses
 * "Unknown" for a side whose conversion throws NumberFormatException, so one unreadable value does
 * not hide the other.
 */
package com.torrazo.dspbuilder.util.tbdiff;

/**
 * This Difference represents an input value difference
 */
class MismatchDifference extends  Difference {
	
	/**
	 * Sample position counted from 1 after the type header line, since TypedDataFile.diff
	 * increments its count before creating this difference.
	 */
	private int line;
	private TypedDataFile expected;
	private String expBinaryValue;
	private TypedDataFile actual;
	private String actBinaryValue;
	
	public MismatchDifference(int line, TypedDataFile expected, String expBinaryValue, TypedDataFile actual, String actBinaryValue) {
		this.line = line;
		this.expected = expected;
		this.expBinaryValue = expBinaryValue;
		this.actual = actual;
		this.actBinaryValue = actBinaryValue;
	}
	
	public String getMessage() {
		String expDecimal;
		try {
			expDecimal = expected.getType().binaryToDecimal(expBinaryValue);
		} catch (NumberFormatException e) {
			expDecimal = "Unknown";
		}
		String actDecimal;
		try {
			actDecimal = actual.getType().binaryToDecimal(actBinaryValue);
		} catch (NumberFormatException e) {
			actDecimal = "Unknown";
		}
		String expName = expected.getDisplayName();
		String actName = actual.getDisplayName();
		return String.format("Mismatch position %d: %s %s (%s), %s %s (%s).",
				line, 
				expName, expDecimal, expBinaryValue,
				actName, actDecimal, actBinaryValue
			);	
	}
}
