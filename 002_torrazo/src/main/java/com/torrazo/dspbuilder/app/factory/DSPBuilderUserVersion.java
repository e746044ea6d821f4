/*
 * Gives every DSPBuilder-designed system the same version: numbers 1.0, one fixed string as both
 * the short and long form, and a date.
 */
package com.torrazo.dspbuilder.app.factory;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;

/**
 * The IVersion shared by DSPBuilder designed systems.
 */
public class DSPBuilderUserVersion implements IVersion {

	@Override
	public Date getDate() {
		// A new Date is made on each call, so the date is the current time rather than a stored
		// one.
		return new Date();
	}


	@Override
	public String getLongString() {
		return this.getShortString();
	}

	@Override
	public int[] getNumbers() {
		return new int[] { 1,0 };
	}

	@Override
	public String getShortString() {
		return "DSPBuilder Designed System";
	}

	public String toString() {
		return "1.0";
	}

}
