/*
 * Traces each operation of an overlay as a line holding its padded hex address, its raw hex form
 * and its op, written to the writer the base walker supplies once startOverlay runs; endOverlay
 * closes with a fixed line.
 */
package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.Program;

import java.io.PrintWriter;

public class TraceProgramWalker extends AbstractProgramWalker implements
		IProgramWalker {

	private PrintWriter _TRACE_pw;

	public TraceProgramWalker(Program program) {
		super(program);
	}

	public void startOverlay(String obName) {
		super.startOverlay(obName);
		// Read after super.startOverlay so it is the current overlay's writer; a null writer turns
		// tracing off.
		_TRACE_pw = getCurrentWriter();
	}

	public void processOp(AddressedASTNode aNode) {
		if (_TRACE_pw != null) {
			_TRACE_pw.print(super.getAddressAsPaddedHexString(aNode) + " ");
			_TRACE_pw.print(aNode.toHexStringRaw() + " ");
			_TRACE_pw.println(aNode.op);
		}
	}

	public void endOverlay(String obName) {
		super.endOverlay(obName);
		if (_TRACE_pw != null) {
			// Flush so the trace is complete once the overlay ends.
			_TRACE_pw.println(":00000001ff");
			_TRACE_pw.flush();
		}
	}
}
