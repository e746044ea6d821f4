package com.torrazo.etc.cusp.synth.scheduler.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Directed multigraph represented using adjacency list. An edge could appear multiple times
 * for one pair of producer and consumer nodes. This is because multiple variables could be
 * produced and consumed between a pair of operations.
 */
public class AdjacencyList<Node>
{
    /**
     * Each key maps to its consumer list; duplicates in a list stand for parallel edges, and a key
     * may map to null.
     */
    private Map<Node, List<Node>> _adjacencyList;
    
    public AdjacencyList()
    {
        _adjacencyList = new LinkedHashMap<Node, List<Node>>();
    }

    public AdjacencyList(int capacity)
    {
        _adjacencyList = new LinkedHashMap<Node, List<Node>>(capacity);
    }

    public Set<Node> getNodes()
    {
        return _adjacencyList.keySet();
    }
    
    public List<Node> getConsumers(Node node)
    {
        return _adjacencyList.get(node);
    }
    
    public void addNode(Node node, List<Node> consumers)
    {
        _adjacencyList.put(node, consumers);
    }

    /**
     * Removes the node as a key and one occurrence of it from every consumer list, so only a
     * single parallel edge per producer is dropped.
     */
    public void removeNode(Node node)
    {
        // Remove from adjacency list
        _adjacencyList.remove(node);
        
        // and from all consumers if the consumers exist
        for (Node prod : getNodes())
        {
            // Consumer lists may be null, so they are checked before searching.
            List<Node> cons = getConsumers(prod);
            if (cons != null && cons.contains(node))
                cons.remove(node);
        }
    }
    
    public int size()
    {
        return _adjacencyList.size();
    }
}
