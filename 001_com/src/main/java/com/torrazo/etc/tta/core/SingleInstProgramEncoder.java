/*
 * Wraps the compressed encoder to check that a sub-program fits in a single instruction. Calls to
 * startAnalysisPass and endAnalysisPass bracket each pass; while a pass is open, endInstruction
 * counts instructions and startInstruction warns when a second one begins. When the pass counter
 * reaches the superclass's pass count, endAnalysisPass fails unless every decoder IO map entry is
 * -1 or -2.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IMachine;

import java.util.logging.Logger;

public class SingleInstProgramEncoder 
extends CompressedProgramEncoder {

	public SingleInstProgramEncoder(
			final String subProgramName, final IMachine machine) 
	{
		super(subProgramName, machine);
		_machine = machine;
		_log = Logger.getLogger("com.torrazo.etc.tta");
		_subProgramName = subProgramName;
		_analysisPass = 0;
	}

	public boolean endAnalysisPass() {
		_analysing = false;
		if (!super.endAnalysisPass()) {
			return false;
		}
		_analysisPass++;

		if (_analysisPass == super.getNumberOfAnalysisPasses()) {
			final int[] map = _machine.getDecoderIOMap(_subProgramName);
			for (int i = 0; i < map.length; i++) {
				// -2 and -1 mark instruction bits stuck at a constant value
				if (map[i] != -2 &&
						map[i] != -1) 
				{
					_log.severe("Not all instruction bits are stuck at ONE or ZERO.");
					return false;
				}
			}
		}
		return true;
	}

	public void startAnalysisPass() {
		_noCalls = 0;
		_analysing = true;
		super.startAnalysisPass();
	}

	public IBits endInstruction() {
		if (_analysing) {
			_noCalls++;
		}
		return super.endInstruction();
	}

	public void startInstruction() {
		if (_analysing && _noCalls == 1)
			_log.warning("Multiple instructions are being analyzed.");
		super.startInstruction();
	}

	private IMachine _machine;
	private Logger _log;
	private int _noCalls;
	private boolean _analysing;
	private String _subProgramName;
	private int _analysisPass;
}
