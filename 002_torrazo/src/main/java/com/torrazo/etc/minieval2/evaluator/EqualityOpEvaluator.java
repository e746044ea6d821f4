/*
 * Evaluates EQUALS and NOTEQUALS by comparing the two inputs' string forms, and inverts the result
 * for NOTEQUALS. Because the test is textual, two values whose strings differ count as unequal
 * even if both are numbers.
 */
package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

/**
 * Evaluates equality operators, these compare both arguments as strings.
 */
public class EqualityOpEvaluator implements IOpEvaluator {
    
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException {
        MiniEvalValue arg0 = eval.evaluate(op.getInEdges()[0]);
        MiniEvalValue arg1 = eval.evaluate(op.getInEdges()[1]);
        // Compares the string forms of both arguments, see class description.
        boolean result = arg0.getStringValue().equals(arg1.getStringValue());
        
        switch (op.getKind()) {
            case EQUALS: break;
            // Negating after the shared test lets both kinds use one comparison; any other kind
            // still throws.
            case NOTEQUALS: result = !result; break;
            default:
                throw new MiniEvalException("Unrecognised Equality Op " + op.getKind());
        }
        return MiniEvalValue.createBoolean(result);
    }
    
    public boolean supportsOperator(OPERATOR op) {
        switch (op) {
            case EQUALS: 
            case NOTEQUALS:
                return true;
        }
        return false;
    }
}
