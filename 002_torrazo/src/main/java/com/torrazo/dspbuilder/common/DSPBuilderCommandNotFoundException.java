/*
 * Checked DSPBuilder exception that carries only a detail message.
 */
package com.torrazo.dspbuilder.common;

public class DSPBuilderCommandNotFoundException extends DSPBuilderException {

	private static final long serialVersionUID = 32373807836565217L;

	public DSPBuilderCommandNotFoundException(String msg) {
		super(msg);
	}
}
