package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

/**
 * Evaluates the ops of some kinds.
 */
public interface IOpEvaluator {

    /**
     * Whether evaluate handles ops of kind op. Ops of other kinds are not to be passed to
     * evaluate.
     */
    public boolean supportsOperator(OPERATOR op);

    /** The value of op, its operands evaluated through eval. */
    public MiniEvalValue evaluate(IEdgeEvaluator eval, IMiniDfgOp op) throws MiniEvalException;
}
