/*
 * Loads a class named by the first argument, checks that it implements IMiniEvalFunction, creates
 * it with its no-argument constructor and hands it the remaining arguments. This lets expressions
 * call functions that are not built in.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.LinkedList;
import java.util.List;

public class FuncJava implements IMiniEvalFunction {

	@Override
	public String eval(IMiniEval eval, List<String> argList)
			throws MiniEvalException {
		String classname = argList.get(0);
		IMiniEvalFunction function = null;
		
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(classname);
			if(!IMiniEvalFunction.class.isAssignableFrom(clazz)) {
				throw new MiniEvalException("Custom function " + classname + " does not implement IMiniEvalFunction");
			}
			function = (IMiniEvalFunction)clazz.newInstance();

		} catch (Exception e) {
			// A failure in the class lookup, the interface check or the instantiation surfaces
			// here under one message.
			throw new MiniEvalException("Error loading custom function " + classname);
		}
		
		// Pass the remaining arguments as an independent copy
		List<String> funcList = new LinkedList<String>(argList.subList(1, argList.size()));
		
		return function.eval(eval,funcList);
	}

}
