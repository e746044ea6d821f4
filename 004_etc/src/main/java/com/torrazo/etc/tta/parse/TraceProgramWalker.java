package com.torrazo.etc.tta.parse;

import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintWriter;

/**
 * Writes one trace line per operation while an overlay is open.
 */
public class TraceProgramWalker extends AbstractProgramWalker implements
		IProgramWalker {
	
	private PrintWriter _TRACE_pw;

	public TraceProgramWalker(IMachine machine) {
		super(machine);
	}
	
	/**
	 * Starts an overlay writer
	 * @param overlayName the name of the overlay
	 */
	public void startOverlay(String overlayName) {
		super.startOverlay(overlayName);
		// The trace writer follows the current overlay; before the first startOverlay it is null
		// and nothing is written.
		_TRACE_pw = getCurrentWriter();
	} 
	
	/**
	 * Writes the padded hex address, the raw hex encoding and the operation
	 * of the node as one trace line.
	 * 
	 * @param aNode The operation ASTNode to dump
	 */
	public void processOp(AddressedASTNode aNode) {
		// A null writer makes this a no-op rather than an error.
		if (_TRACE_pw != null) {
			_TRACE_pw.print(getAddressAsPaddedHexString(aNode) + " ");
			_TRACE_pw.print(aNode.toHexStringRaw() + " ");
			_TRACE_pw.println(aNode.op);
		}
	}

	/**
	 * Finishes a block writer and writes an end record to the trace writer.
	 * @param overlayName the name of the overlay
	 */
	public void endOverlay(String overlayName) {
		super.endOverlay(overlayName);
		if (_TRACE_pw != null) { // finish out the trace file
			// A fixed end record closes each overlay's trace; the flush makes sure it reaches the
			// output before the next overlay starts.
			_TRACE_pw.println(":00000001ff");
			_TRACE_pw.flush();
		}
	}

}
