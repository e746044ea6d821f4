/*
 * Writes each op of an overlay as a coded hex record to that overlay's writer, then ends it with
 * an end-of-file record; overlays without a writer produce no output.
 */
package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.Program;

import java.io.PrintWriter;

public class HexProgramWalker
	extends AbstractProgramWalker
	implements IProgramWalker {
	public HexProgramWalker(Program program) {
		super(program);
	}

	private PrintWriter _HEX_pw;

	public void startOverlay(String name) {
		super.startOverlay(name);
		// super.startOverlay must run first so the lookup uses the new overlay name.
		_HEX_pw = getCurrentWriter();
	}

	public void processOp(AddressedASTNode aNode) {
		if (_HEX_pw != null) {
			_HEX_pw.println(aNode.toHexStringCoded());
		}
	}

	public void endOverlay(String name) {
		if (_HEX_pw != null) {
			_HEX_pw.println(":00000001ff");
			_HEX_pw.flush();
		}
		// Called last because the base class clears the overlay name.
		super.endOverlay(name);
	}
}
