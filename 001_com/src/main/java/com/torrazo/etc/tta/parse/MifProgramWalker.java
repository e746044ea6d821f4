package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.Program;

import java.io.PrintWriter;

/**
 * A walker class for for converting trees into mif files, writes the mif file
 * header information to the file at the points where it has sufficient written
 * information to do so.
 * 
 * @todo extend this class to write a full hex file as well.
 * @todo extend the base class to allow separate processing when it moves to the
 *       next overlay.
 */

public class MifProgramWalker
	 extends AbstractProgramWalker
	implements IProgramWalker  {

	private PrintWriter _MIF_pw;

	/**
	 * @see com.torrazo.etc.tta.parse.IProgramWalker#startOverlay(java.lang.String)
	 */
	public void startOverlay(String name) {
		super.startOverlay(name);
		// The header is written only when this overlay has a writer. It must come after
		// super.startOverlay, which sets the overlay name used for the lookup.
		_MIF_pw = getCurrentWriter();
		if (_MIF_pw != null) {
			Program p = getProgram();
			String subProgramName = getCurrentSubProgram();
			_MIF_pw.println();
			_MIF_pw.println();
			_MIF_pw.println(
				"WIDTH=" + p.getMachine().getDecoderInWidth(subProgramName) + ";");
			// DEPTH is the instruction count of the whole subprogram, taken from the program.
			_MIF_pw.println("DEPTH=" + p.getNumberOfInstructions(subProgramName) + ";");
			_MIF_pw.println();
			_MIF_pw.println("ADDRESS_RADIX=HEX;");
			_MIF_pw.println("DATA_RADIX=BIN;");
			_MIF_pw.println();
			_MIF_pw.println("CONTENT BEGIN");
			_MIF_pw.println();
		}
	}

	public void processOp(AddressedASTNode aNode) {
		if (_MIF_pw != null) {
			// Addresses are uppercase hex with no padding, and data is written in binary to match
			// DATA_RADIX=BIN.
			_MIF_pw.println(
				Long.toHexString(aNode.address).toUpperCase()
					+ " : " 
					+ aNode.bits.getBinaryString() + ";");
		}
	}

	/**
	 * @see com.torrazo.etc.tta.parse.IProgramWalker#endOverlay(java.lang.String)
	 */
	public void endOverlay(String name) {
		if (_MIF_pw != null) {
			_MIF_pw.println();
			_MIF_pw.println("END;");
			_MIF_pw.println();
			_MIF_pw.flush();
		}
		// The parent clears the overlay only after END has been written and the writer flushed.
		super.endOverlay(name);
	}

	public MifProgramWalker(Program program) {
		super(program);
	}
}
