/*
 * Reports how many sample pairs were skipped because either value contained X.
 */
package com.torrazo.dspbuilder.util.tbdiff;

public class ModelSimUnknownMisMatchDifference extends GeneralDifference {
	
	public ModelSimUnknownMisMatchDifference(int numberofunknowns) {
		setMessage("Matched "+numberofunknowns+" unknown values");
	}
}
