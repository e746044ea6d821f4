/*
 * Joins the string forms of the first two inputs, left then right, into a new value, and handles
 * only CONCAT. Inputs 12 and 3 give "123" whether or not they are numbers. Any inputs past the
 * second are ignored.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class ConcatOpEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue arg0 = eval.evaluate(op.getInEdges()[0]);
        MiniEvalValue arg1 = eval.evaluate(op.getInEdges()[1]);
        
        String s1 = arg0.getStringValue();
        String s2 = arg1.getStringValue();
        String result = s1.concat(s2);
        
        return MiniEvalValue.createValue(result);
    }
    
    public boolean supportsOperator(OPERATOR op) {
        return op == OPERATOR.CONCAT;
    }
}
