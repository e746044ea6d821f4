package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * Base interface for describing a program visitor class that navigates over a schedule. 
 */

public interface IScheduleVisitor {
	/**
	 * Informs you a have an outer most block.
	 */
	public void startFile();

	/**
	 * Informs you a sub program is about to start.
	 * 
	 * @param program  the name of the sub program. 
	 */
	public void startSubProgram(String program);
	/**
	 * Informs you a sub program has finished.
	 * 
	 * @param program  the name of the sub program being processed. 
	 */
	public void endSubProgram(String program);
	
	/**
	 * Informs you a overlay is about to start
	 * 
	 * @param pointer      the name of the overlay. 
	 */
	public void startOverlay(String pointer);
	
	/**
	 * @param pointer
	 */
	public void endOverlay(String pointer);
	
	/**
	 * @param blockName
	 * @param address
	 */
	public void startBasicBlock(String blockName, Long address);
	
	/**
	 * @param height
	 * @param address
	 */
	public void startInstruction(Long height, String address);
	
	/**
	 * Start a part of an instruction
	 */
	public void startInstructionPart();

	/**
	 * Set the value of a socket, giving the position, width and value for the socket.
	 * 
	 * @param fu 	   the fu we are to set
	 * @param socket   the part of the fu we are to set
	 * @param field    the field name
	 * @param dataStr  the value to set represented as a binary string.
	 * @param offset   the location of the socket on the instruction
	 * @param width    the width in bits of the socket on the instruction
	 */
	public void setField(IFUInstance fu, ISocketInstance socket, String field, String dataStr, int offset, int width);
	
	/**
	 * Set the value of a socket to idle.
	 * 
	 * @param fu      the fu.
	 * @param socket   the socket
	 * @param field    the field name
	 * @param offset   the location of the socket on the instruction
	 * @param width    the width in bits of the socket on the instruction
     * 
	 */
	public void idle(IFUInstance fu, ISocketInstance socket, String field, int offset, int width);

	/**
	 * @param source
	 * @param sink
	 */
	public void move(ISocketInstance source, ISocketInstance sink, IFUInstance fu, String field, int offset, int width);
	
	/**
	 * End a part of an instruction.
	 */
	public void endInstructionPart();
	
	/**
	 * End an instruction.
	 */
	public void endInstruction();
    
	/**
	 * Closes the block begun by startBasicBlock, and each start call has a matching end call. Note
	 * that startInstruction passes its address as a String, while startBasicBlock passes a Long.
	 */
	public void endBasicBlock();
	
	/**
	 * Informs you that all processing is finished
	 */
	public void endFile();
}
