/*
 * Tests a string against a regular expression in two forms. One takes plain strings and returns
 * "1" or "0"; the other takes evaluator values and returns a boolean value.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;
import java.util.regex.Pattern;

public class FuncMatches implements IMiniEvalSimpleFunction {

	/**
	 * Return 1 if the given regex argument matches the given string.
	 */
	public String eval(IMiniEval eval, List<String> argList) throws MiniEvalException {
		if (argList.size()!=2) {
			throw new MiniEvalException("MATCHES: Expected exactly two arguments");
		} else {
			String pattern = argList.get(0);
			String str = argList.get(1);
			
			boolean matches = Pattern.matches(pattern, str);
			return matches?"1":"0";
		}
	}
	
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=2) {
			throw new MiniEvalException("MATCHES: Expected exactly two arguments");
		} else {
			String pattern = argList.get(0).getStringValue();
			String str = argList.get(1).getStringValue();

			// The first argument is the pattern. Pattern.matches must match the whole string, so
			// "a.c" matches "abc" but not "xabcx". An invalid pattern throws
			// PatternSyntaxException.
			boolean matches = Pattern.matches(pattern, str);
			return MiniEvalValue.createBoolean(matches);
		}
		
	}
}
