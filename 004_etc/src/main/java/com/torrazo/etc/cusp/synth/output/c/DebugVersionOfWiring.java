package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNode;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

/**
 * Builds a short, readable debug description of a wiring() parameter.
 */
public class DebugVersionOfWiring implements IParamExpander {

	@Override
	public String expand(FunctionUnit fu, String[] args) {
		String wireParam = args[0];
		String[] wireExpressions = wireParam.split(",");

		// Convert wires to WireNode's so we can manipulate them
		WireNode[] wires = new WireNode[wireExpressions.length];
		// After reversal, the array index equals the bit number, with bit 0 at index 0.
		for (int i=0; i<wireExpressions.length; i++) {
			// Wiring is stored in reverse order, msb first
			wires[wireExpressions.length-1-i] = WireConverter.toWireNode(wireExpressions[i]);
		}
		// Try to merge adjacent ranges
		int lsb=0;
		// lsb marks the start of the current merged run; each later wire is folded into it until a
		// merge fails, which starts a new run.
		for (int msb=0; msb<wireExpressions.length; msb++) {
			if (msb==lsb) continue;
			try {
				wires[lsb] = wires[lsb].merge(wires[msb]);
				wires[msb] = null;
			} catch (WireNode.MergeException ex) {
				// Keep looking from new start
				lsb = msb;
			}
		}

		// Convert back to strings
		// Indices: Input or output bit numbers
		String[] exprs = new String[wireExpressions.length];
		for (int i=wireExpressions.length-1; i>=0; i--) {
			if (wires[i]==null) continue;
			StringBuffer sb = new StringBuffer();
			wires[i].appendVHDLString(sb, false);
			String expr = sb.toString();
			exprs[i] = expr;
		}

		// Group up to 8 repeated instances of the same wire expression
		for (int i=0; i<wireExpressions.length; i++) {
			if (wires[i]==null || !wires[i].isWire()) continue;
			int end;
			// A group holds at most 8 bits and only identical plain wires; merged ranges are never
			// grouped.
			for (end=i+1; end<wireExpressions.length && end<i+8; end++) {
				if (wires[end]==null || !wires[end].isWire()) break;
				if (exprs[i].equals(exprs[end])) continue;
				break;
			}

			if (end-i > 1) {
				// Multiple instances of the same bit
				StringBuffer sb = new StringBuffer(exprs[i]);
				for (int k=i+1; k<end; k++) {
					sb.append('&').append(exprs[k]);
					wires[k] = null;
					exprs[k] = null;
				}
				exprs[i] = sb.toString();
			}
			// Skip past the grouped entries.
			i = end-1;
		}

		// Concatenate result in descending bit order
		StringBuffer result = new StringBuffer();
		for (int i=exprs.length-1; i>=0; i--) {
			if (exprs[i]!=null) result.append(exprs[i]).append('&');
		}
		// Index 0 is never nulled, so the result is never empty here.
		result.setLength(result.length()-1); // Remove trailing &
		// Truncate an expression if it's too long (abbreviate it by dropping the msb's)
		if (result.length() > 40) {
			// Keeps the last 40 characters (the lsb end); e.g. 50 characters become "... " plus
			// the final 40.
			result.replace(0, result.length()-40, "... ");
		}
		return result.toString();
	}
}
