/*
 * Wraps a legacy string-based function so the newer evaluator can call it. Each argument value is
 * turned into its string form, the legacy function runs against the stored legacy evaluator, and
 * its string result is wrapped back into a value. The symbol table passed to eval is not
 * forwarded.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapts a legacy function to the new design.
 *
 */
public class LegacyFunctionBridge implements IMiniEvalSimpleFunction {

    private IMiniEvalFunction legacyFunc;

    /**
     * The legacy evaluator handed to every call of the legacy function as its context.
     */
    private IMiniEval baseContext;

    public LegacyFunctionBridge(IMiniEval context, IMiniEvalFunction legacyFunc) {
        this.baseContext = context;
        this.legacyFunc = legacyFunc;
    }

    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args)
            throws MiniEvalException {
        List<String> argList = new LinkedList<String>();
        for (MiniEvalValue arg : args) {
            // Should work for basic value types:
            argList.add(arg.getStringValue());
        }

        // Now run the legacy function:
        String r = legacyFunc.eval(baseContext, argList);

        return MiniEvalValue.createValue(r);
    }
}
