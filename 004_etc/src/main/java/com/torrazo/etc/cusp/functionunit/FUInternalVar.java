package com.torrazo.etc.cusp.functionunit;

/**
 * An internal variable of a function unit template (an {@code internal-var} element of the FU
 * description): its name, the output socket it is read from, and the notation used for it in
 * generated C.
 */
public class FUInternalVar
{
	private String _name;
	private String _outputSocket;
	private String _notation;

	/**
	 * @param name
	 *            - the name of the internal variable
	 * @param outputSocket
	 *            - the output socket the variable's value is read from
	 * @param notation
	 *            - the C notation of the variable
	 */
	public FUInternalVar(String name, String outputSocket, String notation)
	{
		_name = name;
		_outputSocket = outputSocket;
		// The fields are set only here and there are no setters, so an instance never changes
		// after construction. Null values are kept as given.
		_notation = notation;
	}

	public String getName()
	{
		return _name;
	}

	public String getOutputSocket()
	{
		return _outputSocket;
	}

	public String getNotation()
	{
		return _notation;
	}
}
