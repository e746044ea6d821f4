/*
 * Declares a control flow edge between producer and consumer cfg nodes, with a kind and long
 * constants.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICfgEdge {

    String getId();

    ICfgNode getConsumer();

    ICfgNode getProducer();

    void setConsumer(ICfgNode consumer);

    void setProducer(ICfgNode producer);

    ICfgEdgeKind getKind();

    void setKind(ICfgEdgeKind kind);

    long[] getConstants();
}
