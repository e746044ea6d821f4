/*
 * Returns the smallest of one or more integer arguments as a decimal string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncMin implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		if(argList.size() < 1)
			throw new MiniEvalException("Expected arguments, No arguments given for Min function");
		int i = Integer.parseInt(argList.get(0));
		// Seeded with the first value, the loop keeps any smaller one it meets; (3, 9, -2) ends at
		// -2.
		for(String val : argList) {
			int j = Integer.parseInt(val);
			if(i > j)
				i = j;
		}
		return Integer.toString(i);
		}
}
