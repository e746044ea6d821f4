/*
 * Computes the ceiling of the base-2 logarithm of one integer argument by counting left shifts.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.math.BigInteger;
import java.util.List;

public class FuncLog2Ceil implements IMiniEvalSimpleFunction {

	/**
	 * Return the log2ceil of the integer argument.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=1) {
			throw new MiniEvalException("Log2Ceil: Expected exactly one argument");
		} else {
			int i=0;
			BigInteger v = argList.get(0).getIntValue();
			// Finds the smallest i with 2^i >= v. For v=5 the loop tries 1, 2, 4 and 8, giving
			// i=3; any v of 1 or less gives 0.
			while (BigInteger.ONE.shiftLeft(i).compareTo(v)<0) {
				i++;
			}
			return MiniEvalValue.createValue(BigInteger.valueOf(i));
		}
	}

}
