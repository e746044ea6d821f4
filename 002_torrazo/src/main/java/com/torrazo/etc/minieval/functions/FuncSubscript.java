/*
 * Treats the first argument as a comma-separated list and returns the element at the zero-based
 * index given by the second argument.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncSubscript implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		if(argList.size() != 2)
			throw new MiniEvalException("SUBSCRIPT: Expected exactly two arguments");
		
		String value = argList.get(0);
		// split drops trailing empty fields, so "a,b," has two elements and index 2 is out of
		// range. ("a,b,c",1) gives "b".
		String[] values = value.split("\\,");

		int index;
		try {
			index = Integer.parseInt(argList.get(1));
		} catch(NumberFormatException e) {
			throw new MiniEvalException("SUBSCRIPT: Second argument should be a number");
		}
		
		if(index < 0 || index >= values.length)
			throw new MiniEvalException("SUBSCRIPT: Second (index) argument out of range");
		
		return values[index];
	}

}
