package com.torrazo.etc.tta.model;

/**
 * This interface provides support for encoding a set of instructions made out of move/tranports 
 * into a set of Bits objects. 
 */

public interface IProgramEncoder {
	/**
	 * Return the number of passes required to encode a program.
	 * @return number of passes to do to encode this program 
	 */
	int getNumberOfAnalysisPasses();
	
	/**
	 * Called before each analysis pass takes place.
	 */
	void startAnalysisPass();
	
	/**
	 * Called after each analysis pass takes place.
	 * @return true only on the last pass
	 */
	boolean endAnalysisPass();
	
	/**
	 * This is called before a list of invocations to <tt>startInstruction()</tt> is performed
	 */
	void startEncodePass();
	
	/**
	 * This is called after all calls to endInstruction() occured.
	 */
	void endEncodePass();
	
	/**
	 * This is called before a sequence of <tt>addMove()</tt>, <tt>addSet()</tt> and <tt>addIdle()</tt>. 
	 */
	void startInstruction();
	
	/**
	 * Adds a move (a single transport)
	 * @param move
	 */
	void addMove(ITransport move);

	/**
	 * Adds a set (a single socket/bits pair representing a value to be set at some location on the instruction)
	 * @param s the socket to set
	 * @param bits bits with which to set the socket
	 */
	void addSet(ISocketInstance s, IBits bits);
	
	/**
	 * Add an idle socket.
	 * @param s the socket to set
	 */
	void addIdle(ISocketInstance s);
	
	/**
	 * Terminates the encoding of an instruction and returns the bits for the instruction.
	 * @return the complete instruction.
	 */
	IBits endInstruction();
}
