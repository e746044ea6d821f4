/*
 * An operator node: it stores its kind, its input edges in order and the one edge that carries its
 * result. Adding an input also makes this node that edge's consumer.
 */
package com.torrazo.etc.minieval2.dataflow;

import java.util.ArrayList;
import java.util.List;

public class MiniDfgOp implements IMiniDfgOp {
    
    private List<IMiniDfgEdge> inEdges = new ArrayList<IMiniDfgEdge>();
    private IMiniDfgEdge outEdge;
    private OPERATOR kind;
    
    public MiniDfgOp(OPERATOR kind) {
        this.kind = kind;
    }
    
    public void addInEdge(MiniDfgEdge edge) {
        edge.changeConsumer(this);
        inEdges.add(edge);
    }
    
    public IMiniDfgEdge[] getInEdges() {
        // Returns a new array, so callers can't alter the list; evaluators read inputs by
        // position, such as [0] for the left operand and [1] for the right.
        return inEdges.toArray(new IMiniDfgEdge[0]);
    }
    
    public void setOutEdge(IMiniDfgEdge edge) {
        outEdge = edge;
    }
    
    public OPERATOR getKind() {
        return kind;
    }
    
    public IMiniDfgEdge getOutEdge() {
        return outEdge;
    }
    
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(kind.toString());
        str.append("(");
        for (IMiniDfgEdge edge : inEdges) {
            str.append(edge.toString());
            str.append(", ");
        }
        // Drops the ", " left after the last input, giving e.g. ADD(1, 2); with no inputs the
        // result is ADD().
        if (!inEdges.isEmpty()) str.delete(str.length()-2, str.length());
        str.append(")");
        return str.toString();
    }
}
