/*
 * Evaluates two-operand integer operators. Both in edges are evaluated through the edge evaluator
 * and read as BigInteger, combined according to the operator kind, and wrapped back into a value.
 * supportsOperator and the switch in evaluate list the same ten kinds, so the default branch is
 * reached only for an op this evaluator never claimed.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.math.BigInteger;

/**
 * Evaluates binary operators where both arguments should be integers.
 */
public class BinaryOpEvaluator implements IOpEvaluator {
    
    public boolean supportsOperator(OPERATOR op) {
        switch (op) {
            case ADD:
            case MINUS:
            case DIVIDE:
            case MULTIPLY:
            
            case MOD:
            case BIT_AND:
            case BIT_OR:
            case BIT_XOR:
            case SHIFTLEFT:
            case SHIFTRIGHT:
                return true;
        }
        return false;
    }
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue arg0 = eval.evaluate(op.getInEdges()[0]);
        MiniEvalValue arg1 = eval.evaluate(op.getInEdges()[1]);
        
        BigInteger left = arg0.getIntValue();
        BigInteger right = arg1.getIntValue();
        BigInteger result = null;
        
        switch (op.getKind()) {
            case ADD: result = left.add(right); break;
            case MINUS: result = left.subtract(right); break;
            // BigInteger division truncates toward zero, e.g. -7 / 2 gives -3, and a zero divisor
            // throws ArithmeticException, not MiniEvalException.
            case DIVIDE: result = left.divide(right); break;
            case MULTIPLY: result = left.multiply(right); break;
            
            // mod never returns a negative result, e.g. -7 mod 3 gives 2, and it throws
            // ArithmeticException when the right value is zero or negative.
            case MOD: result = left.mod(right); break;
            case BIT_AND: result = left.and(right); break;
            case BIT_OR: result = left.or(right); break;
            case BIT_XOR: result = left.xor(right); break;
            // The shift count is the right operand as an int; a negative count shifts the other
            // way, e.g. 4 shiftLeft -1 gives 2.
            case SHIFTLEFT: result = left.shiftLeft(right.intValue()); break;
            case SHIFTRIGHT: result = left.shiftRight(right.intValue()); break;
            
            default:
                throw new MiniEvalException("Unrecognised Binary Op " + op.getKind());
        }
        
        if (result == null) throw new MiniEvalException("Error evaluating " + op.toString());
        return MiniEvalValue.createValue(result);
    }
}
