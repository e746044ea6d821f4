package com.torrazo.dspbuilder.common;

/**
 * Thrown when a tool install location, such as an environment variable root, cannot be resolved.
 */
public class DSPBLocationException extends DSPBuilderException {

	/**
	 * The value is fixed so that serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 200605151636L;

	/**
	 * Creates a new instance of <code>DSPBLocationException</code> without
	 * detail message.
	 */
	public DSPBLocationException() {
	}

	/**
	 * Constructs an instance of <code>DSPBLocationException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public DSPBLocationException(String msg) {
		super(msg);
	}

	public DSPBLocationException(String msg, Throwable e) {
		super(msg, e);
	}

	public DSPBLocationException(Throwable cause) {
		super(cause);
	}
}
