package com.torrazo.etc.minieval2.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * The context of an evaluation that can also evaluate the operands of an op.
 */
public interface IEdgeEvaluator extends IEvaluationContext {

    /** The value carried by edge. */
    public MiniEvalValue evaluate(IMiniDfgEdge edge) throws MiniEvalException;
}
