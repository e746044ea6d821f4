/*
 * Returns the smallest of one or more integer arguments, compared as BigInteger.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncMin implements IMiniEvalSimpleFunction {

	/**
	 * Return the minimum of the input arguments.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()<1) {
			throw new MiniEvalException("Expected arguments, No arguments given for Min function");
		} else {
			BigInteger i = argList.get(0).getIntValue();
			for (final MiniEvalValue val : argList) {
				BigInteger j = val.getIntValue();
				// The running value is replaced whenever it is larger. For [4, 2, 9] it goes 4, 4,
				// 2, 2, so 2 is returned.
				if (i.compareTo(j)>0) i = j;
			}
			return MiniEvalValue.createValue(i);
		}
	}

}
