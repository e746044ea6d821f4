/*
 * Returns the length of one string argument as an integer value.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncStrlen implements IMiniEvalSimpleFunction {

	/**
	 * Return the length of the string argument.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=1) {
			throw new MiniEvalException("StrLen: Expected exactly one argument");
		} else {
			// String.length counts UTF-16 code units, so "abc" gives 3 and a character outside the
			// Basic Multilingual Plane counts as 2.
			final BigInteger result = BigInteger.valueOf(argList.get(0).getStringValue().length());
			return MiniEvalValue.createValue(result);
		}
	}

}
