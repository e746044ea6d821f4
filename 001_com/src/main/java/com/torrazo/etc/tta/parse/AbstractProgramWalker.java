package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.Program;

import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * Base program walker keeping track of the current subprogram, overlay and writer.
 */
public abstract class AbstractProgramWalker implements IProgramWalker {
	protected Program _program;
	protected String _subProgram;
	/**
	 * Before any startOverlay the current overlay is this initial value. endOverlay sets it to
	 * null.
	 */
	protected String _overlay = "";

	public void setProgram(Program program) {
		_program = program;
	}

	/**
	 * return Program
	 */
	public Program getProgram() {
		return _program;
	}

	public String getCurrentSubProgram() {
		/**
		 * TODO: what about picking up the current subprogram variable properly
		 */
		return _subProgram;
	}
	
	/**
	 * TODO: This is wrong, needs information on the order of the walk for each overlay. 
	 * In all likelyhood it needs a seperate walk and this object should represent a walk over
	 * a single overlay.
	 */
	public String getCurrentOverlay() {
		return _overlay;
	}
	


	/**
	 * @todo This is causing some problems because you lookup the overlay writer using the name
	 * of the overlay but then have to remember the currentoverlay. It is different when it should be same.
	 * @return
	 */
	public PrintWriter getCurrentWriter() {
		// Call this only between startOverlay and endOverlay. endOverlay leaves the overlay null,
		// and Hashtable throws NullPointerException on a null key.
		return getWriterForOverlay(getCurrentOverlay());
	}
	
	/**
	 * The map is keyed by overlay name, as setWriterForOverlay fills it.
	 */
	private Hashtable _subProgramNameToPrintWriter;

	public AbstractProgramWalker(Program program) {
		setProgram(program);
		_subProgramNameToPrintWriter = new Hashtable();
	}

	public void setWriterForOverlay(String overlayName, PrintWriter writer) {
		_subProgramNameToPrintWriter.put(overlayName,writer);
	}
	/** 
	 * getWriterForOverlay
	 * @param overlayName
	 */
	public PrintWriter getWriterForOverlay(String overlayName) {
		return (PrintWriter) _subProgramNameToPrintWriter.get(overlayName);
	}

	/**
	 * @todo Move to listener
	 */
	public String getAddressAsPaddedHexString(AddressedASTNode aNode) {
		long instCount = getProgram().getNumberOfInstructions(getCurrentSubProgram());
        // i is the number of hex digits needed for the instruction count. 16 instructions give 1
        // digit, 17 give 2, and 257 give 3.
        int i = 1;
        for (int c = 16; instCount > c; c*=16) {
            i++;
        }
        StringBuffer sb = new StringBuffer();
        String hexAddress = Long.toHexString(aNode.address);
        // The address must need no more than i digits. With 300 instructions, address 0x1f pads to
        // "01f".
        int sback = i - hexAddress.length();
        
        for (;0 != sback--;)
            sb.append('0');
        sb.append(hexAddress);
        return sb.toString();
    }
	
	
	/**
	 * @see com.torrazo.etc.tta.parse.IProgramWalker#startProgram(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void startProgram(String name, String program,String encoder) {
		_subProgram = name;
	}
	public void startOverlay(String overlayName) {
		_overlay = overlayName;
	}

	public void endOverlay(String overlayName) {
		_overlay = null;
	}


	/**
	 * @see com.torrazo.etc.tta.parse.IProgramWalker#endProgram(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endProgram(String name,String program, String encoder) {
		_subProgram = null;
	}

}
