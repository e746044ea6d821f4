/*
 * Treats the first argument as a comma-separated list and returns the entry at the zero-based
 * index given by the second.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;

public class FuncSubscript implements IMiniEvalSimpleFunction {

	
	/**
	 * Parse the given argument as a comma-separated string and return the nth entry.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=2) {
			throw new MiniEvalException("SUBSCRIPT: Expected exactly two arguments");
		} else {
			final String value = argList.get(0).getStringValue();
			// String.split drops trailing empty entries, so "a,b," gives two entries while "a,,b"
			// keeps its empty middle one. An empty input gives a single empty entry.
			final String[] values = value.split("\\,");
			
			final int index;
			try {
				index = argList.get(1).getIntValue().intValue();
			} catch (NumberFormatException e) {
				throw new MiniEvalException("SUBSCRIPT: Second argument should be a number");
			}
			
			// Return the indexed value
			if (index>=0 && index<values.length) {
				return MiniEvalValue.createValue(values[index]);
			} else {
				throw new MiniEvalException("SUBSCRIPT: Second (index) argument out of range");
			}
		}
	}

}
