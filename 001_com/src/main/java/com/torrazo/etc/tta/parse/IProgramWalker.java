package com.torrazo.etc.tta.parse;

/** 
 * This is a visitor interface describing how a program walker navigates over
 * some represnetation of the assembler file. Implementations can then be
 * created which take some standard action at the appropriate times while
 * traversing the program structure.
 */

public interface IProgramWalker {
    /** 
     * The start of program (either a whole single program or subprogram,
     * name is passed in, the callee already knows the program)
    */
    public void startProgram(String name, String program,String encoder);
    
    /**
     * Pairs with startProgram and takes the same arguments. AbstractProgramWalker clears the
     * current subprogram here, so overlays and ops must be walked between the two calls.
     */
    public void endProgram(String name,String program, String encoder);

    /**
     * Tell you that you are about to walk a sequence of ops representing an overlay.
     * @param overlayName
     */
    public void startOverlay(String overlayName);
    
    /**
     * Tell you that you have just walked a sequence of ops representing an overlay.
     * @param overlayName
     */
    public void endOverlay(String overlayName);

	/**
     *  This is called to process the op with the information you get from walking over everything
     *  @param aNode is the AST of the op
	*/
    public void processOp(AddressedASTNode aNode);
}
