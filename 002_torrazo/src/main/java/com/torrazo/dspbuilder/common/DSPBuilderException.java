package com.torrazo.dspbuilder.common;

/**
 * Base checked exception for DSPBuilder; subclasses can override getErrorTitle to change the title
 * shown.
 */
public class DSPBuilderException extends Exception {

	/**
	 * The value is fixed so that serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 200601311622L;


	public DSPBuilderException() {
	}

	/**
	 * Creates a new instance of <code>DSPBuilderException</code> with the given
	 * detail message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public DSPBuilderException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance of DSPBuilderException with the given detail
	 * message and cause.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause.
	 */
	public DSPBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for the DSPBuilderException class method. The cause provides
	 * the extra information.
	 * 
	 * @param throwable
	 *            The cause.
	 */
	public DSPBuilderException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The error title of this exception is the default one, suitable for most
	 * exceptions.
	 * 
	 * @return The exception error title.
	 */
	public String getErrorTitle() {
		return "DSPBuilder error";
	}
}
