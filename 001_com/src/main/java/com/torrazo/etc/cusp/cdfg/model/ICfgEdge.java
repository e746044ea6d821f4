package com.torrazo.etc.cusp.cdfg.model;

/**
 * This is an edge in the Control Flow Graph (CFG).
 * 
 */
public interface ICfgEdge {
    String getId();

    /**
     * Control flow edges are those which are responsible for contolling
     * the order of operation/iteration of the program.  They are not related
     * to data flow.
     */
    ICfgNode getConsumer();
    /**
     * Producer and consumer are CFG nodes, not ops as on ICdfgEdge.
     */
    ICfgNode getProducer();
    void setConsumer(ICfgNode node);
    void setProducer(ICfgNode node);

    /**
     * @return a value from ICfgEdgeType
     */
    int getType();

    /**
     * @param type a value from ICfgEdgeType
     */
    void setType(int type);
}
