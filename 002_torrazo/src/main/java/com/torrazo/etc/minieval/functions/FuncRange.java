/*
 * Tests whether an integer lies in a closed range given as value, low, high, and returns "1" or
 * "0".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncRange implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		if(argList.size() != 3)
			throw new MiniEvalException("INRANGE: Expected exactly three arguments");

		 int value = Integer.parseInt(argList.get(0));
		 int low = Integer.parseInt(argList.get(1));
		 int high = Integer.parseInt(argList.get(2));
		 
		 // Both bounds are inclusive, so (5,1,5) gives "1". When low exceeds high no value is in
		 // range and the result is "0".
		 return (value >= low && value <= high) ? "1" : "0";
	}

}
