package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementaryCircuitFinder
{   
    
    private CuspLogger _log;

    // Inner class that represents the nodes.
    private class Node
    {
        SchedulerOp op;
        int number;
        ArrayList<Node> consumers;
        boolean blocked;
        int visitOrder;
        Node root;
        boolean inSCC;
    }

    // limit the number of elementary circuit that a 
    // basic block can have to 10,000
    // if more is found we truncate it to this number
    private static final int _MAX_CIRCUITS = 10000;
    
    /**
     * Circuits are kept in discovery order; a circuit equal to one already stored is not added
     * again.
     */
    private LinkedHashSet<AdjacencyList<SchedulerOp>> _allElementaryCircuit;

    /** 
     * A {@code SchedulerOp} is assigned a number between 0 and N-1 where N is the total
     * number of {@code SchedulerOp}s in the respective {@code SchedulerBasicBlock}.
     * N is obtained automatically by iterating through all the {@code SchedulerOp}s. 
     * After {@code _minNumber} loop is executed on all {@code SchedulerOp}s with less number
     * than {@code _minNumber} is removed from elementary circuit finding process
     */
    private int _minNumber;
    
    private Node[] _nodeForNumber;
    
    /* Fields for strongly connected component analysis */
    private LinkedList<Node> _stack;
    /**
     * For each node, the producers that must be unblocked when that node is unblocked; only nodes
     * of the current component get an entry.
     */
    private Map<Node, LinkedHashSet<Node>> _B;

    private int _SCCVisitOrder;
    private int _leastNodeNumberInSCC;
    private Set<Node> _scc;
    
    
    private static final boolean DBG = false;


    /**
     * Finds elementary circuits in the data dependency of the basic block passed in.
     * 
     * @return Elementary circuits. For AdjacencyList<SchedulerOp> elementaryCircuit,
     * elementaryCircuit.getNodes() returns the SchedulerOps of this elementary circuit
     * whereas elementaryCircuit.getConsumers(node) returns a list containing only the
     * consumer of node in this elementary circuit and null for any other node which is
     * not in this elementary circuit
     */
    public LinkedHashSet<AdjacencyList<SchedulerOp>> findAllCircuits(SchedulerBasicBlock bb)
    {   
        _log = CuspLogger.getLogger();
        //
        // Find elementary circuits using Johnson's method
        //
        int nodeCount = 0;
        // The total op count fixes the size of the number-to-node table; op numbers follow
        // instruction order, then op order within each instruction.
        for (SchedulerInstruction inst : bb.instructions)
            nodeCount += inst.ops.size();
        
        _stack = new LinkedList<Node>();
        _scc = new LinkedHashSet<Node>();
        _allElementaryCircuit = new LinkedHashSet<AdjacencyList<SchedulerOp>>();
        _B = new HashMap<Node, LinkedHashSet<Node>>();

        _nodeForNumber = new Node[nodeCount];

        // Assign a number to each node in adjacency list
        // for faster lookup of Node for given SchedulerOp
        Map<SchedulerOp, Node> nodeForOp = new HashMap<SchedulerOp, Node>(nodeCount);
        nodeCount = 0;
        for (SchedulerInstruction inst : bb.instructions)
            for (SchedulerOp op : inst.ops)
            {
                Node node = new Node();
                node.op = op;
                node.number = nodeCount;
                _nodeForNumber[node.number] = node;
                nodeForOp.put(op, node);
                nodeCount++;
            }
        
        // Build adjacency list with Node as Key
        for (Node node : _nodeForNumber)
        {
            // Edges with no consumer are skipped; a consumer outside this block has no node, so
            // such edges are skipped as well.
            node.consumers = new ArrayList<Node>(node.op.outEdges.size());
            for (SchedulerEdge edge : node.op.outEdges)
                if (edge.cons != null && nodeForOp.containsKey(edge.cons))
                    node.consumers.add(nodeForOp.get(edge.cons));
        }
        
        
        // Step 1. Find least numbered node in the adjacency list
        _minNumber = 0;
        // Each pass searches the circuits through the least numbered node of the lowest strongly
        // connected component among nodes numbered from _minNumber up; afterwards that node is
        // excluded.
        while (_minNumber < _nodeForNumber.length)
        {
            // Step 2. Find Ak, the strongly connected component of graph Ak induced 
            // by nodes numbered from least order to the end and contains least numbered node
            _minNumber = _findLeastNumberInSCC();
            // The finder returns the node count when no component with a circuit remains, which
            // ends the search.
            if (_minNumber >= _nodeForNumber.length)
                break;

            // Step 4.1 Clear blocked list
            _B.clear();

            // Reset _blocked and _B (step 4.2)
            for (Node node : _scc)
            {
                node.blocked = false;
                // Every component node gets an empty set here, so _unblock never meets a missing
                // entry for nodes it reaches.
                _B.put(node, new LinkedHashSet<Node>());
            }

            // Step 5. Find all elementary circuits
            _circuit(_nodeForNumber[_minNumber]);

            // Increment minNumber and repeat step 1
            _minNumber++;
        }

        return _allElementaryCircuit;
    }
    
    /**
     * True only once the stored count exceeds the limit, so up to 10,001 circuits can be returned.
     */
    public boolean tooManyCircuits()
    {
        return (_allElementaryCircuit.size() > _MAX_CIRCUITS);
    }
    
    public int maxCircuits()
    {
        return _MAX_CIRCUITS;
    }
    
    
    /**
     * Returns true when at least one circuit through the start node was found below this node;
     * stops early once the circuit limit is passed.
     */
    private boolean _circuit(Node node)
    {
        if (tooManyCircuits())
            return false;
        
        // Step 5.1 assign false to f
        boolean f = false;
        
        // Step 5.2 append v to stack
        _stack.add(node);

        // Step 5.3 blocked[v] = true
        node.blocked = true;
        
        // A consumer back at the start node closes a circuit; other consumers are followed only
        // inside the current component and when unblocked.
        for (Node w : node.consumers)
        {   
            // Step 5.5
            if (w.number == _minNumber)
            {
                // Found an elementary circuit. 
                // Store the circuit
                AdjacencyList<SchedulerOp> elementaryCircuit = new AdjacencyList<SchedulerOp>(_stack.size());

                // First producer in the list will be the last Node added to _stack
                Node prevNode = _stack.getLast();
                
                // Walks the stack from the start node, pairing each node with its predecessor; the
                // first pair is last-to-start, the edge that closes the loop. For a stack of A, B,
                // C it records C->A, A->B, B->C.
                for (Node node1 : _stack)
                {
                    // Create Adjacency List of NodePair with Key and Consumer
                    List<SchedulerOp> consumers = new ArrayList<SchedulerOp>(1);
                    consumers.add(node1.op);
                    elementaryCircuit.addNode(prevNode.op, consumers);
                 
                    // Report an error if there is no edge between the two ops
                    _checkEdgeExist(prevNode, node1);
                    
                    prevNode = node1;
                }
                _allElementaryCircuit.add(elementaryCircuit);

                f = true;
            }
            else if (_scc.contains(w) && !w.blocked)
            {
                if (_circuit(w))
                    f = true;
            }
        }

        // Step 5.6
        _stack.removeLast();
        
        // Step 5.7
        if (f && node.blocked)
            _unblock(node);
        else
        {    
            // Step 5.9
            for (Node w : node.consumers)
            {
                // Consumers outside the component have no set, so nothing is recorded for them.
                Set<Node> blockedProds = _B.get(w);
                if (blockedProds != null)
                    blockedProds.add(node); // Add if not already there (make sure we don't add duplicates)
            }
        }

        return f;
    }

    /**
     * Unblocks the node and, recursively, every still-blocked producer waiting on it, then empties
     * its waiting set.
     */
    private void _unblock(Node node)
    {
        // Step 5.8
        node.blocked = false;
        Set<Node> producers = _B.get(node);

        for (Node t : producers)
            if (t != null && t.blocked)
            {
                _unblock(t);
            }
        producers.clear();
    }
    
    private void _checkEdgeExist(Node prod, Node cons)
    {
        for (SchedulerEdge edge : prod.op.outEdges)
            if (edge.cons == cons.op)
                return;
        
        String prodLoc = prod.op.location == null ? "" : "(" + prod.op.location.line + "," + prod.op.location.column + ")";
        String consLoc = cons.op.location == null ? "" : "(" + cons.op.location.line + "," + cons.op.location.column + ")";
        _log.upset(prod.op.string + prodLoc + " -> " + cons.op.string + consLoc + " edge does not exit");
    }

    /**
     * Find the least number of node in the adjacency list of the SCC whose 
     * least number node number is highest then previous minNumber
     * 
     * @return least number of nodes which are part of the same SCC as least
     * numbered node after minNumber
     */
    private int _findLeastNumberInSCC()
    {
        // Visit order and the least number are reset each call; the node count is the "none found"
        // result.
        _SCCVisitOrder = 0;
        _leastNodeNumberInSCC = _nodeForNumber.length;

        // Reset SCC coloring
        for (int i = _minNumber; i < _nodeForNumber.length; i++)
        {
            Node node = _nodeForNumber[i];
            node.inSCC = false;
            node.root = null;
        }
        
        // Perform SCC coloring
        for (int i = _minNumber; i < _nodeForNumber.length; i++)
        {
            Node node = _nodeForNumber[i];
            // A null root means the node has not been visited in this pass.
            if (node.root == null)
                _visitSCC(node);
        }
        
        _stack.clear();
        return _leastNodeNumberInSCC;
    }
    
    private void _visitSCC(Node node)
    {
        // Nodes are pushed at the front, so iterating the stack runs from the newest node back.
        _stack.addFirst(node);
        
        // Step 2.1
        node.root = node;
        node.visitOrder = _SCCVisitOrder;
        _SCCVisitOrder++;
        
        // Step 2.4.2
        for (Node consumer : node.consumers)
        {
            // Nodes numbered below _minNumber are ignored, limiting the search to the induced
            // subgraph.
            if (consumer.number >= _minNumber)
            {
                if (consumer.root == null)
                    _visitSCC(consumer);
                // Only consumers not yet assigned to a finished component may lower this node's
                // root.
                if (!consumer.inSCC && consumer.root.visitOrder < node.root.visitOrder)
                    node.root = consumer.root;
            }
        }
        
        // Step 2.5
        if (node.root != node)
            return;

        // Step 3
        // Check if the head of stack has a nodeNumber < _leastNodeNumberInSCC.
        // We can skip this step if the stack is empty
        for (Node node1 : _stack)
        {
            // A component is taken only if it holds a node numbered below the current least; its
            // nodes are popped until this node, replacing _scc with it.
            if (node1.number < _leastNodeNumberInSCC)
            {
                // Step 4
                _scc.clear();
                do
                {
                    node1 = _stack.removeFirst();
                    node1.inSCC = true;
                    _scc.add(node1);
                    if (node1.number < _leastNodeNumberInSCC)
                        _leastNodeNumberInSCC = node1.number;
                }
                // Step 5
                while (node1 != node);
                break;
            }
            else if (node1 == node)
                break;
        }
    }
}
