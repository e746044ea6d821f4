/*
 * Evaluates UMINUS, the only kind it claims. The single input is read as a BigInteger and negated,
 * so 5 becomes -5 and -5 becomes 5. Any other kind reaches the default branch and throws.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

public class UnaryOpEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue operand = eval.evaluate(op.getInEdges()[0]);
        BigInteger value = operand.getIntValue();
        switch (op.getKind()) {
            case UMINUS: {
                value = value.negate();
                return MiniEvalValue.createValue(value);
            }
            default:
                throw new MiniEvalException("Unsupported operation " + op);
        }
        
    }

    public boolean supportsOperator(OPERATOR op) {
        return op == OPERATOR.UMINUS;
    }
}
