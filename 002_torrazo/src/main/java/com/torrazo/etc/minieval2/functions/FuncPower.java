/*
 * Raises the first integer argument to the power of the second and returns the exact BigInteger
 * result.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncPower implements IMiniEvalSimpleFunction {

	/**
	 * Return the x to the power of y of the input arguments.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=2) {
			throw new MiniEvalException("POWER: Expected exactly two arguments");
		} else {
			final BigInteger x = argList.get(0).getIntValue();
			final BigInteger y = argList.get(1).getIntValue();
			// The exponent is narrowed with intValue, which keeps only its low 32 bits. POWER(2,
			// 10) gives 1024; a negative exponent makes BigInteger.pow throw ArithmeticException.
			final BigInteger r = x.pow(y.intValue());
			
			return MiniEvalValue.createValue(r);
		}
	}

}
