/*
 * Maps function names to builtin implementations. Each name is an enum constant bound to a
 * function class, looked up case-insensitively, and each constant caches one instance of its
 * function.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;

import java.lang.ref.SoftReference;

public class MiniEvalBuiltinLibrary implements IMiniEval2Library {
	
	private enum SimpleBuiltin {
		LOG2CEIL(FuncLog2Ceil.class),
		MAX(FuncMax.class),
		STRLEN(FuncStrlen.class),
		STARTSWITH(FuncStartsWith.class),
		MATCHES(FuncMatches.class),
		POWER(FuncPower.class),
		INRANGE(FuncRange.class),
		SUBSCRIPT(FuncSubscript.class),
		MIN(FuncMin.class),
		JAVA(FuncJava.class),
		;
		/**
		 * The instance is held softly, so the garbage collector may clear it under memory
		 * pressure; getFunction then builds a new one. Enum constants exist once per class loader,
		 * so every library object shares this cache.
		 */
		private SoftReference<IMiniEvalSimpleFunction> simpleFunc;
		private Class<? extends IMiniEvalSimpleFunction> clazz;
		
		SimpleBuiltin(Class<? extends IMiniEvalSimpleFunction> clazz) {
			this.clazz = clazz;
		}
		
		private IMiniEvalSimpleFunction getFunction() throws MiniEvalException {
			IMiniEvalSimpleFunction func = null;
			if (simpleFunc!=null) func = simpleFunc.get();
			if (func==null) {
				try {
					func = clazz.newInstance();
				} catch (Exception e) {
					throw new MiniEvalException("Unable to load function " + toString() + ":" + e.getMessage());
				}
				simpleFunc = new SoftReference<IMiniEvalSimpleFunction>(func);
			}
			return func;
		}
	}

	@Override
	public IMiniEvalSimpleFunction getFunction(String name) throws MiniEvalException {
		IMiniEvalSimpleFunction function;
		
		// See if this name matches a builtin function
		try {
			// Upper-casing lets "max" and "Max" both find MAX. An unknown name makes valueOf throw
			// IllegalArgumentException, which becomes a null return; a null name fails with an
			// uncaught NullPointerException.
			SimpleBuiltin func = SimpleBuiltin.valueOf(name.toUpperCase());
			function = func.getFunction();
		} catch (IllegalArgumentException e) {
			function = null;
		}
		
		return function;
	}

}
