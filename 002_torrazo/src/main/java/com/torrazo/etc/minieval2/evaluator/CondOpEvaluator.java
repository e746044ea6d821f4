/*
 * Evaluates the ternary operator lazily. The first input is the condition, and only the chosen
 * branch is evaluated, so lookups or calls in the other branch never run.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

public class CondOpEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue cond = eval.evaluate(op.getInEdges()[0]);
        // Only the exact string "1" selects the second input; any other condition, such as "2" or
        // "true", selects the third.
        if (cond.getStringValue().equals("1")) return eval.evaluate(op.getInEdges()[1]);
        return eval.evaluate(op.getInEdges()[2]);
    }

    public boolean supportsOperator(OPERATOR op) {
        switch (op) {
            case TERNARY:
                return true;
        }
        return false;
    }

}
