/*
 * Returns "1" when the first argument begins with the second and "0" otherwise. ("hello","he")
 * gives "1", while ("he","hello") gives "0".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncStartsWith implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		if(argList.size() != 2)
			throw new MiniEvalException("STARTSWITH: Expected exactly two arguments");
		
		return argList.get(0).startsWith(argList.get(1)) ? "1" : "0";
	}

}
