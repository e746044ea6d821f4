/*
 * Evaluates parsed expressions against a caller's symbol table and resolves function names through
 * an ordered list of libraries. Each instance starts with the one shared built-in library, and
 * further libraries are appended after it. evaluate wraps the symbol table in an inner context
 * that routes function lookups back to this instance. Libraries added or removed later therefore
 * affect later evaluations.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.evaluator.Evaluator;
import com.torrazo.etc.minieval2.evaluator.IEvaluationContext;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;
import com.torrazo.etc.minieval2.functions.MiniEvalBuiltinLibrary;

import java.util.LinkedList;
import java.util.List;

public class MiniEvalImpl implements IMiniEval2 {
	private static MiniEvalBuiltinLibrary builtIns = new MiniEvalBuiltinLibrary();
	private Evaluator eval;
		
	MiniEvalImpl() {
		this.eval = Evaluator.create();
		// The libraries field initializer runs before this constructor body even though the field
		// is declared further down, so the list already exists here.
		addLibrary(builtIns);
	}
	
	@Override
	public MiniEvalValue evaluate(MiniEvalExpression expression, IMiniEval2SymbolTable symbolTable) throws MiniEvalException
	{
		Context context = new Context(symbolTable);
		IMiniDfgEdge dfg = expression.parse();
		return eval.evaluate(dfg, context);
	}
	
	private class Context implements IEvaluationContext
	{
		private IMiniEval2SymbolTable symbolTable;
		 Context (IMiniEval2SymbolTable symbolTable) {
			this.symbolTable = symbolTable;
		}
		@Override
		public IMiniEvalSimpleFunction getFunction(String function) {
			return MiniEvalImpl.this.getFunction(function);
		}
		@Override
		public boolean contains(String key){
			// A null symbol table acts as an empty one and does not fail.
			if (symbolTable==null) return false;
			return symbolTable.contains(key);
		}
		@Override
		public MiniEvalValue get(String key){
			if (symbolTable==null) return null;
			return symbolTable.get(key);
		}
	}
		
	private List<IMiniEval2Library> libraries = new LinkedList<IMiniEval2Library>();
	
	@Override
	public void addLibrary(IMiniEval2Library library) {
		libraries.add(library);		
	}

	@Override
	public void removeLibrary(IMiniEval2Library library) {
		libraries.remove(library);		
	}

	@Override
	public IMiniEvalSimpleFunction getFunction(String function) {
		// Libraries are tried in the order they were added. The first non-null function wins, and
		// a library that throws is skipped without ending the search.
		for(IMiniEval2Library lib : libraries) {
			try {
				IMiniEvalSimpleFunction func = lib.getFunction(function);
				if(func == null)
					continue;
				return func;
			} catch (MiniEvalException e) {
				e.fillInStackTrace();
			}
		}
		return null;
	}
	
}
