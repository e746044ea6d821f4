/*
 * Lets an expression call a function class chosen at run time. The first argument is a fully
 * qualified class name: that class is loaded, instantiated and given the remaining arguments.
 * Classes implementing the older IMiniEvalFunction interface are wrapped in a
 * LegacyFunctionBridge, so both kinds answer the same eval call.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.legacy.LegacyFunctionBridge;
import com.torrazo.etc.minieval2.legacy.MiniEvalLegacyBridge;

import java.util.LinkedList;
import java.util.List;

public class FuncJava implements IMiniEvalSimpleFunction {

	/**
	 * Load the function class named by the first argument and evaluate it with the remaining arguments.
	 */
	@Override
	public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> argList) throws MiniEvalException {
		if (argList.size()<1) {
			throw new MiniEvalException("JAVA: Expected at least one argument");
		} else {
			String classname = argList.get(0).getStringValue();
			
			IMiniEvalSimpleFunction function = null;
			try {
				// Passing false loads the class without initializing it; static initializers run
				// later, at newInstance.
				final Class<?> clazz = Class.forName(classname, false, FuncJava.class.getClassLoader());
				if (IMiniEvalSimpleFunction.class.isAssignableFrom(clazz)) {
					function = (IMiniEvalSimpleFunction)clazz.newInstance();
				} else if (IMiniEvalFunction.class.isAssignableFrom(clazz)) {
					IMiniEvalFunction legacy = (IMiniEvalFunction)clazz.newInstance();
					function = new LegacyFunctionBridge(MiniEvalLegacyBridge.createLegacyMiniEval(), legacy);
				} else {
					throw new MiniEvalException("Custom function "+classname+" does not implement IMiniEvalSimpleFunction");
				}
			} catch (Exception e) {
				throw new MiniEvalException("Error loading custom function "+classname+" :"+e.getMessage());
			}
			
			// Drops the class name, so for JAVA("x.F", 1, 2) the loaded function sees [1, 2].
			List<MiniEvalValue> funcList = new LinkedList<>(argList.subList(1, argList.size()));
			
			return function.eval(symbols, funcList);
		}
	}

}
