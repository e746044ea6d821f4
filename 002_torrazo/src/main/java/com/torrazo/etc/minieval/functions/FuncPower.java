/*
 * Raises the first integer argument to the power of the second and returns the integer result as a
 * string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncPower implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		 if(argList.size() != 2)
		 	throw new MiniEvalException("POWER: Expected exactly two arguments");

		 int x = Integer.parseInt(argList.get(0));
		 int y = Integer.parseInt(argList.get(1));
		 // Math.pow works in double and the cast truncates, so (2,10) gives 1024 and (2,-1) gives
		 // 0.
		 int r = (int)Math.pow(x, y);
		 return Integer.toString(r);
	}

}
