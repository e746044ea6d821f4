/*
 * Evaluates the four ordering comparisons. Both inputs are read as BigInteger, compared with
 * compareTo, and the outcome is returned as a boolean value. The comparison is numeric, so 10 > 9
 * is true even though "10" sorts before "9" as text.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

/**
 * Evaluates operators like less than and greater than on integer arguments.
 */
public class ComparatorOpEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue arg0 = eval.evaluate(op.getInEdges()[0]);
        MiniEvalValue arg1 = eval.evaluate(op.getInEdges()[1]);
        
        BigInteger left = arg0.getIntValue();
        BigInteger right = arg1.getIntValue();
        boolean result;
        
        switch (op.getKind()) {
            // compareTo returns a negative, zero or positive number; with left 3 and right 5 it is
            // negative, so LESSTHAN and LESSTHANEQUAL are true.
            case LESSTHAN: result = left.compareTo(right) < 0; break;
            case LESSTHANEQUAL: result = left.compareTo(right) <= 0; break;
            case GREATERTHAN: result = left.compareTo(right) > 0; break;
            case GREATERTHANEQUAL: result = left.compareTo(right) >= 0; break;
            default:
                throw new MiniEvalException("Unrecognised Comparator Op " + op.getKind());
        }
        return MiniEvalValue.createBoolean(result);
    }

    public boolean supportsOperator(OPERATOR op) {
        switch (op) {
            case LESSTHAN: 
            case LESSTHANEQUAL:
            case GREATERTHAN:
            case GREATERTHANEQUAL:
                return true;
        }
        return false;
    }
}
