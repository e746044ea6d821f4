package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * C version of compact() using bit-level parallelism tricks. Bits that move by the same shift are grouped into
 * one masked term, and the terms are ORed together, like:
 * <br><code>(((in >> 7) &amp; 2) | ((in >> 3) &amp; 0x10) | ((in >> 2) &amp; 0x20))</code>
 */
public class CVersionOfCompact implements IParamExpander {
	private static String ERROR = "@@ERROR@@";

	@Override
	public String expand(FunctionUnit fu, String[] args) {
		// First arg is specification of masked xor's, just as in VHDL mode. From that specification, we want to
		// deduce the shifts and masking operations.
		int semiIndex = args[0].indexOf(';');
		// Everything before the first ';' is ignored; only the comma list after it gives, per
		// destination bit, its source bit.
		if (semiIndex < 0) return ERROR; // Malformed specification
		String sources[] = args[0].substring(semiIndex + 1).split(",");

		// Second arg is the input expression
		String input = args[1];

		// Insertion order fixes the order of the ORed terms, so terms come out by highest
		// destination bit first.
		Map<Integer,Long> maskForShift = new LinkedHashMap<Integer, Long>();

		// Example: {2,0,4,5,6,7,8,-1}. Destination bits sharing the same shift (source - destination) are combined
		// into one mask.
		for (int i=sources.length-1; i>=0; i--) {
			int source = Integer.parseInt(sources[i]);
			if (source < 0) continue; // Unused destination bit
			// In the example, destination bits 0 and 2..6 all have shift 2, so they share one
			// mask, 125 (0x7D).
			int shift = source - i;
			Long mask = maskForShift.get(shift);
			if (mask==null) mask=0L;
			mask |= 1L<<i;
			maskForShift.put(shift, mask);
		}

		StringBuffer sb = new StringBuffer();
		for (Integer shift : maskForShift.keySet()) {
			Long mask = maskForShift.get(shift);
			// Masks are printed in decimal.
			sb.append("((").append(input).append(shift < 0 ? " << " : " >> ").append(Math.abs(shift)).append(") & ").append(mask).append(") | ");
		}

		// Remove the final OR
		sb.setLength(sb.length()-3);

		return sb.toString();
	}
}
