/*
 * Returns the ceiling of log2 of a single integer argument as a decimal string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncLog2Ceil implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
	 	if(argList.size() != 1)
	 		throw new MiniEvalException("Log2Ceil: Expected exactly one argument");
	
	 	int v = Integer.parseInt(argList.get(0));
	 	int i;
	 	// Grows i until 2^i-1 reaches v-1. For 5, the values 0, 1 and 3 are below 4 but 7 is not,
	 	// giving 3; any v up to 1 gives 0.
	 	for(i=0; ((1<<i)-1) < (v-1); i++);
	 	return Integer.toString(i);
	}

}
