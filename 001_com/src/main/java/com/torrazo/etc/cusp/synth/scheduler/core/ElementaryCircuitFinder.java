/*
 * Enumerates the elementary circuits (cycles) in the dataflow graph of one scheduler basic block,
 * returning each as a ring-shaped AdjacencyList. Ops are numbered in instruction order and the
 * graph is built from their out edges. For each start number s, the graph is cut to nodes numbered
 * s or higher, and the strong component holding the lowest-numbered node is found. s then jumps to
 * that node, and a blocked-set depth-first search from it records every path that returns to it.
 * The fields hold state shared by that search and are reset on each call to findAllCircuits.
 */
package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Based on D. B. Johnson's algorithm for finding all the elementary circuits of a directed graph.
 */
public class ElementaryCircuitFinder {
    /**
     * Current search path; the top is the most recently entered node and the bottom is the start
     * node.
     */
    private Stack _stack;
    /**
     * Strong component searched for the current start node; _circuit follows only its edges.
     */
    AdjacencyList _strongComp;
    /**
     * An op's index in this list is its node number, so every number lookup is a linear indexOf.
     */
    private List _nodeNumbering;
    /**
     * Nodes that may not be entered again until an unblock frees them.
     */
    private Collection _blocked;
    /**
     * Maps a node to the nodes that stay blocked until it is unblocked.
     */
    private Hashtable _B;
    /**
     * Number of the current start node; a circuit is closed when the search reaches that node
     * again.
     */
    int _s;
    private CuspLogger _log;
    private Collection _allElementaryCircuit;
    private static final boolean DBG = false;

    /**
     * LIFO built on a LinkedList: push and pop work at the head, so index 0 is the top.
     */
    private static final class Stack {
        LinkedList stack = new LinkedList();

        public void push(Object obj) {
            stack.addFirst(obj);
        }

        public Object pop() {
            return stack.removeFirst();
        }

        public ListIterator listIterator() {
            return stack.listIterator();
        }
        public ListIterator listIterator(int index) {
            return stack.listIterator(index);
        }

        public int size() {
            return stack.size();
        }
    }

    public ElementaryCircuitFinder() {
    }

    /**
     * Given a block find all elementary circuits in the block.
     * @param bb-- block which contains CuspOps
     * @return a collection of AdjacencyList which represents all the loops in the block
     *
     */
    public Collection findAllCircuits(SchedulerBasicBlock bb) {
        // Results and the logger are reset here, so the finder can be reused for another block.
        _stack = new Stack();
        _allElementaryCircuit = new HashSet();
        _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

        _numberNodes(bb);

        _s = 0;
        // n is fixed before the loop because numbering is done once; s only ranges over 0..n-1.
        int n = _nodeNumbering.size();
        AdjacencyList adjacencyList = _convertToAdjacencyList(bb);

        while (_s < n) {
            // Each round narrows the previous round's graph further, keeping only nodes numbered
            // from s to n-1 and the edges among them.
            adjacencyList = _findInducedSubGraph(adjacencyList,_s,n-1);
            _strongComp = _findStrongComponentWithLeastVertex(adjacencyList);

            // s may skip ahead. For example, with s = 0 and a lowest component whose least node is
            // 3, the search starts at node 3 and the next round uses s = 4. An empty component
            // yields n, which ends the loop.
            _s = _findLeastVertexInStrongCompnent(_strongComp);
            // Blocked set and blocking lists are rebuilt for each start node, since blocks from
            // one start do not apply to the next.
            _blocked = new HashSet();
            _B = new Hashtable();
            _circuit(_nodeNumbering.get(_s));
            _s = _s + 1;
        }

        return _allElementaryCircuit;
    }

    /**
     * _circuit and _unblock are directly copied from D.B. Johnson's algorithm
     */
    private boolean _circuit(Object node) {
        // f records whether any circuit back to the start was found through this node; it decides
        // whether the node is unblocked on return.
        boolean f = false;
        _stack.push(node);
        _blocked.add(node);
        _B.put(node,new LinkedList());

        Iterator itr = _strongComp.getConsumers(node).iterator();
        while (itr.hasNext()) {
            Object cons = itr.next();

            // Start node is matched by identity, so reaching it closes a circuit made of the
            // current stack.
            if (cons == _nodeNumbering.get(_s)) {
                LinkedList elementaryCircuit = new LinkedList();

                //Copy the stack, from the bottom element to the top
                ListIterator listItr = _stack.listIterator(_stack.size());
                // Walking backwards from the end reads the stack bottom to top, so each circuit
                // lists the start node first, followed by nodes in path order.
                while (listItr.hasPrevious()) {
                    SchedulerOp circuitNode = (SchedulerOp) listItr.previous();
                    elementaryCircuit.addLast(circuitNode);
                }

                AdjacencyList elemCircuit = _convertToAdjacencyList(elementaryCircuit);
                _allElementaryCircuit.add(elemCircuit);

                f = true;
            }
            else if (!_blocked.contains(cons)) {
                if (_circuit(cons)) {
                    f = true;
                }
            }
        }

        // With a circuit found, the node is freed at once; otherwise it stays blocked and is
        // registered below on each successor's list. Unblocking any successor later frees it
        // again.
        if (f == true) {
            _unblock(node);
        }
        else {
            itr = _strongComp.getConsumers(node).iterator();
            while (itr.hasNext()) {
                Object cons = itr.next();
                // Contains check keeps each node at most once in a successor's blocking list.
                if (!((List) _B.get(cons)).contains(node)) {
                    ((List)_B.get(cons)).add(node);
                }
            }
        }

        // Popping on every exit keeps the stack equal to the path from the start to the caller.
        _stack.pop();
        return f;
    }

    /**
     * Clears the node's block and cascades to every node waiting on it, emptying its blocking list
     * as it goes; the recursion enters only nodes still blocked.
     */
    private void _unblock(Object node) {
        _blocked.remove(node);
        Iterator itr = ((List)_B.get(node)).iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            itr.remove();
            if (_blocked.contains(obj)) {
                _unblock(obj);
            }
        }
    }

    /**
     * Numbers ops by their order across the block's instructions. A duplicate op is reported but
     * still appended, and indexOf then gives it its first number.
     */
    private void _numberNodes(SchedulerBasicBlock bb) {
        _nodeNumbering = new LinkedList();
        Iterator instItr = bb.instructions.iterator();
        while (instItr.hasNext()) {
            SchedulerInstruction inst = (SchedulerInstruction) instItr.next();
            Iterator opItr = inst.ops.iterator();
            while (opItr.hasNext()) {
                Object obj = opItr.next();
                if (_nodeNumbering.contains(obj)) {
                    _log.upset("Found duplicate operation in instruction",
                               ((SchedulerOp) obj).location);
                }
                _nodeNumbering.add(obj);
            }
        }
    }

    /**
     * Smallest node number in the component, starting from n as the value kept when the component
     * is empty.
     */
    private int _findLeastVertexInStrongCompnent(AdjacencyList strongComponent) {
        int leastVertexNum = _nodeNumbering.size();
        Iterator itr = strongComponent.getNodes().iterator();

        while (itr.hasNext()) {
            int nodeNum = _nodeNumbering.indexOf(itr.next());
            if (nodeNum < leastVertexNum) {
                leastVertexNum = nodeNum;
            }
        }

        return leastVertexNum;
    }

    /**
     * Given an adjacency list, find the strong component which contains the vertex of the least number
     */
    private AdjacencyList _findStrongComponentWithLeastVertex(AdjacencyList subGraph) {
        // Picks the component whose smallest number is lowest. For example, components {2,5} and
        // {3,4} give mins 2 and 3, so {2,5} is chosen. The result is rebuilt with only the edges
        // inside that component.
        SCCFinder strongComponentFinder = new SCCFinder();
        Collection strongComponents = strongComponentFinder.findStrongComponents(subGraph);
        Collection strongComponentWithLeastVertex = null;

        int leastVertexNum = _nodeNumbering.size();
        Iterator SCCItr = strongComponents.iterator();
        while (SCCItr.hasNext()) {
            int leastVertexNumForSCC = _nodeNumbering.size();
            Collection currSCC = (Collection) SCCItr.next();

            Iterator nodeItr = currSCC.iterator();
            while (nodeItr.hasNext()) {
                int nodeNum = _nodeNumbering.indexOf(nodeItr.next());
                if (nodeNum < leastVertexNumForSCC) {
                    leastVertexNumForSCC = nodeNum;
                }
            }

            if (leastVertexNumForSCC < leastVertexNum) {
                leastVertexNum = leastVertexNumForSCC;
                strongComponentWithLeastVertex = currSCC;
            }
        }

        return _convertToAdjacencyList(strongComponentWithLeastVertex,subGraph);
    }

    /**
     * Given an adjacencyList and startNodeNumber and endNodeNumber this method find an induced subgraph for
     * vertices starting at start NodeNumber and ending at endNodeNumber
     */
    private AdjacencyList _findInducedSubGraph(AdjacencyList graph,int startNodeNum,int endNodeNum) {
        // Keeps nodes numbered startNodeNum through endNodeNum and drops edges leaving that range.
        // For example, with nodes 0..4 and start 2, nodes 2, 3 and 4 stay and any edge to 0 or 1
        // is removed.
        AdjacencyList inducedSubGraph = new AdjacencyList();
        Iterator itr = graph.getNodes().iterator();

        while (itr.hasNext()) {
            Object prod = itr.next();
            int nodeNum = _nodeNumbering.indexOf(prod);
            if ((nodeNum >= startNodeNum) && (nodeNum <= endNodeNum)) {
                inducedSubGraph.addNode(prod,graph.getConsumers(prod));

                Iterator consItr = inducedSubGraph.getConsumers(prod).iterator();
                while (consItr.hasNext()) {
                    Object cons = consItr.next();
                    nodeNum = _nodeNumbering.indexOf(cons);
                    if ((nodeNum < startNodeNum) || (nodeNum > endNodeNum)) {
                        // Iterator removal lets the consumer list be filtered while it is being
                        // walked.
                        consItr.remove();
                    }
                }
            }
        }

        return inducedSubGraph;
    }

    /**
     * Convert a basicBlock to an adjacencyList
     */
    private AdjacencyList _convertToAdjacencyList(SchedulerBasicBlock bb) {
        // One entry per op, with consumers taken from its out edges; an op with several edges to
        // the same consumer lists it more than once.
        AdjacencyList adjacencyList = new AdjacencyList();
        Iterator instItr = bb.instructions.iterator();
        while (instItr.hasNext()) {
            Iterator opItr = ((SchedulerInstruction) instItr.next()).ops.iterator();
            while (opItr.hasNext()) {
                SchedulerOp op = (SchedulerOp) opItr.next();
                List consumers = new ArrayList();
                Iterator outEdgeItr = op.outEdges.iterator();
                while (outEdgeItr.hasNext()) {
                    SchedulerEdge e = (SchedulerEdge) outEdgeItr.next();
                    // Skip edges that have no consumer
                    if (e.cons != null)
                        consumers.add(e.cons);
                }
                adjacencyList.addNode(op,consumers);
            }
        }

        _checkAdjacencyList(adjacencyList);
        return adjacencyList;
    }

    /**
     * Given a set of CuspOps, and the adjacencyList that it belongs to, this method return the
     * AdjacencyList representation for the cuspOps.
     */
    private AdjacencyList _convertToAdjacencyList(Collection nodes,AdjacencyList graph) {
        // Restricts the graph to the given nodes: a consumer is kept only when it is also in
        // nodes, so edges leaving the set are dropped.
        AdjacencyList adjacencyList = new AdjacencyList();
        Iterator itr = nodes.iterator();
        while (itr.hasNext()) {
            SchedulerOp op = (SchedulerOp) itr.next();
            List consumers = new ArrayList();

            Iterator consItr = graph.getConsumers(op).iterator();
            while (consItr.hasNext()) {
                SchedulerOp cons = (SchedulerOp) consItr.next();
                if (nodes.contains(cons)) {
                    consumers.add(cons);
                }
            }
            adjacencyList.addNode(op,consumers);
        }

        _checkAdjacencyList(adjacencyList);
        return adjacencyList;
    }

    /**
     * Given a list of cuspOps that forms a circuit this method checks that the org list actually forms
     * a circuit and convert it to an AdjacencyList
     */
    private AdjacencyList _convertToAdjacencyList(LinkedList nodes) {
        // Builds a ring from the ordered circuit: each node points to the next and the last wraps
        // to the first. For example, [a, b, c] gives a→b, b→c and c→a.
        AdjacencyList adjacencyList = new AdjacencyList();
        //Correctly set up the adjacent list

        for (int cnt = 0; cnt < nodes.size(); cnt++) {
            List consumers = new LinkedList();
            consumers.add((cnt + 1) == nodes.size() ? nodes.get(0) : nodes.get(cnt + 1));
            adjacencyList.addNode(nodes.get(cnt),consumers);

            //Shouldn't have to check this
            _checkEdgeExist((SchedulerOp) nodes.get(cnt),(SchedulerOp) consumers.get(0));
        }

        _checkAdjacencyList(adjacencyList);
        return adjacencyList;
    }

    /**
     * Scans the producer's out edges for the consumer by identity and returns on the first match.
     */
    private void _checkEdgeExist(SchedulerOp prod,SchedulerOp cons) {
        Iterator outEdgeItr = prod.outEdges.iterator();
        while (outEdgeItr.hasNext()) {
            SchedulerOp refCons = ((SchedulerEdge) outEdgeItr.next()).cons;
            if (refCons == cons) {
                return;
            }
        }

        // A missing edge is not reported: the exit symbol is a consumer but has no edges out
    }

    /**
     * This method checks that the the adjacencyList converted from the actual data flow graph and the
     * adjacencyList being checked yields the same results.
     */
    private void _checkAdjacencyList(AdjacencyList adjacencyList) {
        // Every listed consumer of each node must also be a consumer reached by one of that node's
        // out edges. Any that is not is reported through upset, though extra edges in the data
        // flow graph are allowed.
        Iterator prodItr = adjacencyList.getNodes().iterator();

        while (prodItr.hasNext()) {
            SchedulerOp prod = (SchedulerOp) prodItr.next();

            List allConsumers = new LinkedList();
            Iterator outEdgeItr = prod.outEdges.iterator();
            while (outEdgeItr.hasNext()) {
                SchedulerOp cons = ((SchedulerEdge) outEdgeItr.next()).cons;
                // Skip edges that have no consumer
                if (cons != null)
                    allConsumers.add(cons);
            }

            List consumers = adjacencyList.getConsumers(prod);
            Iterator consItr = consumers.iterator();

            while (consItr.hasNext()) {
                if (!allConsumers.contains(consItr.next())) {
                    _log.upset("Adjacency list is incorrect");
                }
            }
        }
    }

    /**
     * A debugging method that prints out the given adjacencyList
     */
    private void _printAdjacencyList(AdjacencyList adjacencyList) {
        // Writes one log line per node: the op's string and location (line, column), or "(null)"
        // with no location, followed by its consumers in the same form.
        _log.info("Adjacency List");

        Iterator keyItr = adjacencyList.getNodes().iterator();
        while (keyItr.hasNext()) {
            SchedulerOp prod = (SchedulerOp) keyItr.next();
            Iterator consItr = adjacencyList.getConsumers(prod).iterator();
            StringBuffer sb = new StringBuffer();

            if (prod.location != null) {
                sb.append(prod.string + "(" + prod.location.line + ", " + prod.location.column + ") -> ");
            }
            else {
                sb.append(prod.string + "(null) -> ");
            }

            while (consItr.hasNext()) {
                SchedulerOp cons = (SchedulerOp) consItr.next();
                if (cons.location != null) {
                    sb.append(cons.string + "(" + cons.location.line + ", " + cons.location.column + "), ");
                }
                else {
                    sb.append(cons.string + "(null), ");
                }
            }
            _log.info(sb.toString());
        }
    }
}
