/*
 * Evaluates a CALL op. Every input is evaluated in order, the first result is used as the function
 * name, and the rest become the arguments. The function is then fetched from the context by that
 * name and called. Arguments are evaluated before the function is looked up.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;

import java.util.LinkedList;
import java.util.List;

public class FunctionCallEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        IMiniDfgEdge[] inEdges = op.getInEdges();
        List<MiniEvalValue> arguments = new LinkedList<MiniEvalValue>();

        for (int i=0; i<inEdges.length; i++) {
            MiniEvalValue argument = eval.evaluate(inEdges[i]);
            arguments.add(argument);
        }
        
        // The first argument is the function name.
        if (arguments.isEmpty()) throw new MiniEvalException("Call operator expected function name");
        // Removing the name leaves only the real arguments, e.g. inputs "max", 3, 7 become a call
        // to max with [3, 7].
        MiniEvalValue funcName = arguments.remove(0);
        
        // Now call the function..
        IMiniEvalSimpleFunction function = eval.getFunction(funcName.getStringValue());
        // An unknown name fails here, before any call; the function also receives the edge
        // evaluator, so it can reach the context itself.
        if (function == null) throw new MiniEvalException("Function named '" + funcName + "' not known");
        MiniEvalValue result = function.eval(eval, arguments);
        
        return result;
    }

    public boolean supportsOperator(OPERATOR op) {
        return op == OPERATOR.CALL;
    }
}
