/*
 * Represents one value flowing through the graph: an edge holds either a constant or the operator
 * that produces it, plus the operator that consumes it. The factories build expressions bottom-up.
 * createOp makes a new operator node, feeds it the given edges and returns its output edge. The
 * producer and consumer links on both sides are kept in step by changeProducer and the operator's
 * addInEdge.
 */
package com.torrazo.etc.minieval2.dataflow;

/**
 * Implementation of an edge in a dataflow graph, both constant and non-constant.
 * 
 */
public class MiniDfgEdge implements IMiniDfgEdge {
    
    private IMiniDfgOp producer;
    private MiniEvalValue constantValue;
    private IMiniDfgOp consumer;
    
    public void changeConsumer(IMiniDfgOp newConsumer) {
        consumer = newConsumer;
    }
    
    /**
     * Also points the producer's out edge back at this edge, so the link holds in both directions.
     */
    public void changeProducer(MiniDfgOp newProducer) {
        producer = newProducer;
        newProducer.setOutEdge(this);
    }
    
    public MiniEvalValue getConstantValue() {
        return constantValue;
    }
    
    public IMiniDfgOp getConsumer() {
        return consumer;
    }
    
    public IMiniDfgOp getProducer() {
        return producer;
    }
    
    public static MiniDfgEdge createConstant(String strValue) {
        MiniEvalValue value = MiniEvalValue.createValue(strValue);
        return createConstant(value);
    }
    
    public static MiniDfgEdge createConstant(MiniEvalValue value) {
        MiniDfgEdge edge = new MiniDfgEdge();
        edge.constantValue = value;
        return edge;
    }

    /**
     * Example: createOp(ADD, createConstant("1"), createConstant("2")) returns an edge produced by
     * an ADD node whose two in edges each have that node as consumer.
     */
    public static MiniDfgEdge createOp(OPERATOR op, MiniDfgEdge... edges) {
        MiniDfgEdge result = new MiniDfgEdge();
        MiniDfgOp opNode = new MiniDfgOp(op);
        result.changeProducer(opNode);
        for (MiniDfgEdge edge : edges) {
            opNode.addInEdge(edge);
        }
        return result;
    }
    
    @Override
    public String toString() {
        // A constant is printed in preference to a producer; an edge with neither prints "??".
        if (constantValue != null) return constantValue.toString();
        if (producer != null) return producer.toString();
        return "??";
    }
}
