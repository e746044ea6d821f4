package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

/**
 * Implement the edges for a CFG.  Each node links into and from other nodes
 * via edges.  Each edge is associated with a value that indicates how control
 * flows along that edge.
 */
public class CfgEdge implements ICfgEdge
{
    /**
     * Shared by both constructors and never reset, so edge ids are unique only within one run,
     * starting at "_cdfgEdge_100".
     */
    private static int _cnt = 100;

    /**
     * Creates a CFG Edge with no producer or consumer and the default type.
     */
    public CfgEdge()
    {
        _producer = null;
        _consumer = null;
        // A new edge starts as type 6 until setType changes it.
        _type = 6;
        _id = "_cdfgEdge_" + (_cnt++);
    }


    /**
     * Creates a CFG Edge with the given producer, consumer and type.
     */
    public CfgEdge(ICfgNode prod, ICfgNode cons, int type)
    {
        _producer = prod;
        _consumer = cons;
        _type = type;
        _id = "_cdfgEdge_" + _cnt++;
    }


    /**
     * Internal use only - returns an internal id string for the edge
     */
    public String getId() { return _id; }

    /**
     * Internal use only - sets an internal id for the edge
     */
    public void setId(String id) { _id = id; }

    /**
     * Returns the consumer node for this edge. The consuming node may be null.
     */
    public ICfgNode getConsumer() { return _consumer; }


    /**
     * Returns the producer node for this edge. The producer node may be null.
     */
    public ICfgNode getProducer() { return _producer; }


    /**
     * Set the consumer node for this edge.  The consumer node may be null.
     */
    public void setConsumer(ICfgNode node) { _consumer = node; }


    /**
     * Set the producer node for this edge.  The producer node may be null.
     */
    public void setProducer(ICfgNode node) { _producer = node; }


    /**
     * Return the type of control edge.
     */
    public int getType() { return _type; }


    /**
     * Set the type of control edge.
     */
    public void setType(int type) { _type = type; }


    // private attributes

    private ICfgNode _producer;
    private ICfgNode _consumer;
    private int _type;

    private String _id;
}
