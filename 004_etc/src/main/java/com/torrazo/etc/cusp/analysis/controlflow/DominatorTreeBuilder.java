package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * class to build dominator tree from set of control flow nodes using the 
 * immediate dominators of each node.
 *
 */
public class DominatorTreeBuilder {
 
  // the tree being built
  private AdjacencyList<ICfgNode> _domTree;

  /**
   *  Build a dominator tree from the control flow nodes reachable from
   *  the given root, using the immediate dominators of each node.
   *  
   * @param root the root control flow node
   * @return the dominator tree
   */
  public AdjacencyList<ICfgNode> buildTree(ICfgNode root) {
    // Each node's immediate dominator must already be set before this is called. Only nodes
    // reachable from root are added.
    _domTree = new AdjacencyList<ICfgNode>();

    // calculate dominator tree
    _buildDominatorTree(root, new HashSet<ICfgNode>());
   
    return _domTree;
  }
 
  /**
   *  The dominator tree is constructed by traversing the graph from root node in depth first order.
   *   
   * @param node the source node
   * @param seenAlready the nodes already visited
   */
  private void _buildDominatorTree(ICfgNode node, Set<ICfgNode> seenAlready) {
    final Stack<ICfgNode> nodeStack = new Stack<ICfgNode>();
    List<ICfgNode> children;
    ICfgNode parent;
    
    nodeStack.add(node);
    
    OUTER:
    while (!nodeStack.empty()) {
      node = nodeStack.peek();
      final boolean seen = seenAlready.contains(node);
      if (!seen) {
        seenAlready.add(node);
      
        parent = node.getImmedDominator();
      
        //append the current node to its parent in the dominator tree
        if (_domTree.getNodes().contains(parent)) {
          children = _domTree.getConsumers(parent);
        } else {
          children = new LinkedList<ICfgNode>();
        }
      
        children.add(node);
      
        // don't insert for the entry node whose parent is itself
        if (parent != node) {
          _domTree.addNode(parent, children);
        }
    
        // make sure at least empty "successors" is defined for parent-less roots
        if (!_domTree.getNodes().contains(node)) {
          _domTree.addNode(node, new LinkedList<ICfgNode>());
        }
      }

      for (ICfgEdge outEdge : node.getOutEdgesIterable()) {
        if (outEdge.getConsumer() == null) {
          throw new CuspInternalError("Consumer of the control edge is null");
        }
        // Iterative DFS: push one unseen successor and restart from it. A node is popped only once
        // all its successors have been seen, which avoids deep recursion.
        if (!seenAlready.contains(outEdge.getConsumer())) {
          nodeStack.push(outEdge.getConsumer()); // add unprocessed node to the stack for further processing
          continue OUTER;
        }
      }
      
      nodeStack.pop(); // remove it as we are done with it
    }       
  }  
}
