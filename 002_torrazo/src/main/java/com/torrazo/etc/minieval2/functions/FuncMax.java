/*
 * Returns the largest of one or more integer arguments, compared as BigInteger.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncMax implements IMiniEvalSimpleFunction {

	/**
	 * Return the maximum of the input arguments.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.isEmpty()) {
			throw new MiniEvalException("Expected arguments, No arguments given for Max function");
		} else {
			BigInteger i = argList.get(0).getIntValue();
			// The loop starts again at the first element, so that element is compared with itself
			// once. For [3, 7, 5] the running value goes 3, 3, 7, 7, and 7 is returned.
			for (final MiniEvalValue val : argList) {
				BigInteger j = val.getIntValue();
				if (i.compareTo(j)<0) i = j;
			}
			return MiniEvalValue.createValue(i);
		}
	}

}
