/*
 * Directed graph stored as a table from each node to the list of nodes it feeds. getConsumers
 * returns the stored list itself, so edits to it change the graph, and it returns null for a node
 * never added. Hashtable keys and values cannot be null.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AdjacencyList {
    private Hashtable _adjacencyList;

    public AdjacencyList() {
        _adjacencyList = new Hashtable();
    }

    public Set getNodes() {
        return _adjacencyList.keySet();
    }

    public List getConsumers(Object node) {
        return (List) _adjacencyList.get(node);
    }

    public void addNode(Object node) {
        _adjacencyList.put(node,new LinkedList());
    }

    public void addNode(Object node, List consumers) {
        _adjacencyList.put(node,consumers);
    }

    public void removeNode(Object node) {
        _adjacencyList.remove(node);
    }
}
