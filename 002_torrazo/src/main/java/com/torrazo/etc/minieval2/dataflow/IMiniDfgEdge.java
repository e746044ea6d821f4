package com.torrazo.etc.minieval2.dataflow;

/**
 * A value of an expression's dataflow graph: a constant, or the result of its producer op.
 */
public interface IMiniDfgEdge {

    /** The value of a constant edge, else null. */
    public MiniEvalValue getConstantValue();

    /** The op computing the value, or null for a constant. */
    public IMiniDfgOp getProducer();

    /** The op using the value, or null for the result of the whole expression. */
    public IMiniDfgOp getConsumer();
}
