/*
 * An Error carrying only a message, so it needs no throws clause.
 */
package com.torrazo.etc.tta.parse;

public class LegalityError extends Error {
	/**
	 * Required for serialised forms
	 */
	private static final long serialVersionUID = -1173665220156886950L;
	public LegalityError (String s) { super(s); }
}
