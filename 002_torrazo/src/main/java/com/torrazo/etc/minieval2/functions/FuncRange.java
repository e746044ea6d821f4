/*
 * Tests whether the first integer argument lies between the second (low) and third (high)
 * arguments.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncRange implements IMiniEvalSimpleFunction {

	/**
	 * Returns 1 if the first argument is within the range given by the next two arguments.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=3) {
			throw new MiniEvalException("INRANGE: Expected exactly three arguments");
		} else {
			final BigInteger value = argList.get(0).getIntValue();
			final BigInteger low = argList.get(1).getIntValue();
			final BigInteger high = argList.get(2).getIntValue();
			
			// Both bounds are inclusive: with low 5 and high 10, value 5 gives true and value 11
			// gives false. If low exceeds high, no value passes.
			boolean r = (value.compareTo(low)>=0) && (value.compareTo(high)<=0);
			return MiniEvalValue.createBoolean(r);
		}
	}

}
