/*
 * Reports that two data files declare different sample types, giving each file's type or
 * "UnknownType" when that file has none. The message is built only when getMessage is called, from
 * the two file objects it holds.
 */
package com.torrazo.dspbuilder.util.tbdiff;

/**
 * Type difference represents a missing or mismatched datatype.
 */
class TypeDifference extends Difference {
	
	private TypedDataFile expected;
	private TypedDataFile against;
	
	public TypeDifference(TypedDataFile expected, TypedDataFile against) {
		this.expected = expected;
		this.against = against;
	}
	
	public String getMessage() {
		String expectedType;
		if (expected.getType()!=null) {
			expectedType = expected.getType().toString();
		} else {
			expectedType = "UnknownType";
		}
		String againstType;
		if (against.getType()!=null) {
			againstType = against.getType().toString();
		} else {
			againstType = "UnknownType";
		}
		return String.format(
				"Data types do not match.  Expected %s but found %s.", 
				expectedType, 
				againstType
			);
	}
}
