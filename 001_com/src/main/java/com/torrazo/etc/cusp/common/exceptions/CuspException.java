/*
 * Checked exception that callers must catch or declare, unlike the unchecked CuspError; each
 * constructor only passes its message or cause to Exception.
 */
package com.torrazo.etc.cusp.common.exceptions;

public class CuspException extends Exception {

	private static final long serialVersionUID = -3080811088156941855L;

	public CuspException() {
		super();
	}

	public CuspException(String message) {
		super(message);
	}

	public CuspException(Throwable cause) {
		super(cause);
	}

	public CuspException(String message, Throwable cause) {
		super(message, cause);
	}


}
