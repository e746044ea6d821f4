package com.torrazo.dspbuilder.util.tbdiff;

/**
 * Represents an input file value difference which is consistent
 * with one file having more values than another.
 */
class EOFDifference extends GeneralDifference {
	
	public EOFDifference(TypedDataFile eofFile, TypedDataFile other, int shortLines, int longLines) {
		// The count still in the other file is the gap, e.g. 8 and 12 values give "still contains
		// 4 values".
		String message = String.format("Unexpected end of file %s after %d values,  %s still contains %d values.",
				eofFile.getDisplayName(), shortLines, other.getDisplayName(), longLines-shortLines);
		setMessage(message);
	}
	
}
