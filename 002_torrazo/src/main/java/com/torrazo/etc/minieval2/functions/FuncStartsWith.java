/*
 * Tests whether the first string argument begins with the second and returns a boolean value.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;

public class FuncStartsWith implements IMiniEvalSimpleFunction {

	
	/**
	 * Return 1 if the given string starts with a given string.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()!=2) {
			throw new MiniEvalException("STARTSWITH: Expected exactly two arguments");
		} else {
			// The second argument is the prefix. STARTSWITH("abc", "ab") is true, and an empty
			// prefix always gives true.
			final boolean r = argList.get(0).getStringValue().startsWith(argList.get(1).getStringValue());
			return MiniEvalValue.createBoolean(r);
		}
	}

}
