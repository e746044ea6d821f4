/*
 * Returns the length of its single argument, counted in Java char units, as a decimal string;
 * "abc" gives "3".
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class FuncStrlen  implements IMiniEvalFunction {
	public FuncStrlen() {
	}
	
	@Override
	public String eval(IMiniEval eval,List<String> argList) throws MiniEvalException {
	 if(argList.size() != 1)
		 throw new MiniEvalException("StrLen: Expected exactly one argument");
	
	 return Integer.toString(argList.get(0).length());
	}
	 
 }
