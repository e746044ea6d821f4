package com.torrazo.etc.minieval2.dataflow;

/**
 * An operation of an expression's dataflow graph.
 */
public interface IMiniDfgOp {

    /** The operands, in order. */
    public IMiniDfgEdge[] getInEdges();

    /**
     * The operation; getInEdges holds its operands in the order this kind takes them.
     */
    public OPERATOR getKind();

    /** The edge carrying the result. */
    public IMiniDfgEdge getOutEdge();
}
