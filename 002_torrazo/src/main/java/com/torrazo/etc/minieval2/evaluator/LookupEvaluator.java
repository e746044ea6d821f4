/*
 * Resolves a variable: the first input is evaluated to a name, and that name is checked in the
 * context and then read from it.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class LookupEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue name = eval.evaluate(op.getInEdges()[0]);
        String strName = name.getStringValue();
        MiniEvalValue value;
        // Check for value
        if (!eval.contains(strName)) value = null;
        else value = eval.get(strName);
        
        // Both a name the context lacks and one mapped to null end here, so a variable can never
        // yield null.
        if (value == null) throw new MiniEvalException("Variable " + strName + " not found.");
        // The name is read again here, so a found variable is fetched from the context twice.
        return eval.get(name.getStringValue());
    }
    
    public boolean supportsOperator(OPERATOR op) {
       return op == OPERATOR.LOOKUP;
    }
}
