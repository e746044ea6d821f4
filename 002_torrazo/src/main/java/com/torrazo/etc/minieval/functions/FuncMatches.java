/*
 * Reports with "1" or "0" whether a whole string matches a regular expression given as the first
 * argument.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;
import java.util.regex.Pattern;

public class FuncMatches implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		 if(argList.size() != 2)
		 	throw new MiniEvalException("MATCHES: Expected exactly two arguments");
		 
		 String pattern = argList.get(0);
		 String str = argList.get(1);

		 // Pattern.matches needs the entire string to match, so ("a.c","abc") gives "1" but
		 // ("b","abc") gives "0".
		 return  Pattern.matches(pattern, str) ? "1" : "0";
	}

}
