package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNodes;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

/**
 * Calls to wiring() get generated this way in VHDL mode. In C mode, that's no good, so regenerate with an IParamExpander.
 */
public class CVersionOfWiring implements IParamExpander {

	/**
	 * Only args[0] is used; the wire nodes parsed from it produce their own C expression.
	 */
	@Override
	public String expand(FunctionUnit fu, String[] args) {
		WireNodes wires = WireConverter.toWireNodes(args[0]);
		return wires.getCString();
	}
}
