package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Computes the immediate dominator of every CFG node of each function 
 *
 **/

public class DominatorBuilder extends ErrorCollectedPass implements ICdfgPass {
  
  /**
   * Node information used during dominator computation and contains cross
   * references to other node info objects
   */
  private class NodeInfo implements Comparable<NodeInfo> {

    /**
     * Lengauer-Tarjan working state for one CFG node. _num is the 1-based order in which the
     * visitor reached the node, and the semidominator comparisons rely on it.
     */
    final ICfgNode _node;
    int _num;
    Set<NodeInfo> _pred;
    Set<NodeInfo> _succ;
    NodeInfo _semi;
    NodeInfo _parent;
    Set<NodeInfo> _bucket;
    public NodeInfo _dom;
    
    public NodeInfo _ancestor,
                    _label;
    
    public NodeInfo(ICfgNode node, int num) {
      _node = node;
      _num = num;
      _succ = new HashSet<NodeInfo>();
      _pred = new HashSet<NodeInfo>();
      _parent = null;
      _semi = null;
      _bucket = new HashSet<NodeInfo>();
      _dom = null;
      _ancestor = null;
      // With no ancestor, the label is the node itself, so eval on an unlinked node returns that
      // node.
      _label = this;
    }

    @Override
    public int compareTo(NodeInfo other) {
      // Orders by visit number. Numbers stay small, so the subtraction cannot overflow.
      return _num - other._num;
    }
    
    /**
     * node info string (for display)
     */
    @Override
    public String toString() {
      String res = "(" + getTag();
      
      if (_parent != null) res += ", parent=" + _parent.getTag();
      if (_semi != null) res += ", semi=" + _semi.getTag();
      if (_dom != null) res += ", dom=" + _dom.getTag();
      res += ")";
      return res;
    }

    /**
     * node tag (for display)
     */
    private String getTag() {
      String tag = Integer.toString(_num);
      
      if (_node != null) tag += "|" + _node.getId();
      return tag;
    }

  }  
  
  /**
   * Collection of nodes in the graph of interest
   */
  Vector<NodeInfo> _nodes = new Vector<NodeInfo>();
  
  /**
   * CDFG pass interface
   */
  @Override
  public boolean runPass(ICdfg cdfg) {
    log.fine("Starting Building dominator graph");
    
    DomBuildVisitor visitor = new DomBuildVisitor();
    visitor.visitCdfg(cdfg);

    log.fine("Finished Building dominator graph");
    return false;
  }
  
  /**
   * Build dominator tree for the graph of the specified function
   * 
   * @param func
   */
  public void build(ICdfgFunc func) {
    log.fine("Starting Building dominator graph for function " + func.getName());
    
    DomBuildVisitor visitor = new DomBuildVisitor();
    visitor.visitCdfgFunc(func);

    log.fine("Finished Building dominator graph for function " + func.getName());
  }
  
  /**
   * Lookup the node info based on the CFG node
   * @param succNode
   * @return the node info or null if it is not part of the current DOM analysis
   */
  private NodeInfo cfgNodeToInfo(ICfgNode succNode) {
    NodeInfo res = null;
    
    for (NodeInfo node : _nodes) {
      if (node._node == succNode) {
        res = node;
        break;
      }
    }
    return res;
  }

  /**
   * Visitor class for computing dominators 
   **/
  class DomBuildVisitor extends DefaultCdfgVisitor
  {
    @Override
    public Object visitCdfgModule(ICdfgModule node) {
      for (ICdfgThread thread : node.getThreads()) {
        for (ICdfgFunc func : thread.getOverlays()) {
          visitCdfgFunc(func);
        }
      }
      return null;
    }

    @Override
    public Object visitCdfgFunc(ICdfgFunc node) {
      // (Re)init interim structures 
      _nodes.clear();

      /* Lengauer-Tarjan algorithm (nearly linear time) */
      
      //
      // Number the nodes
      //
      
      Object rc = super.visitCdfgFunc(node);
      
      // set up predecessors, successors and parents
      for (NodeInfo v : _nodes) {
        v._semi = v;
        ICfgEdge[] edges = v._node.getOutEdges();
        
        for (ICfgEdge outEdge : edges) {
          ICfgNode succNode = outEdge.getConsumer();
          NodeInfo w = cfgNodeToInfo(succNode);
          
          if (w != null) {
            v._succ.add(w);
            w._pred.add(v);
            // _semi is set for every node as the loop reaches it. So the parent is the first
            // predecessor, in visitor order, that reaches this node before the node is processed
            // itself. The algorithm assumes visitor order is a DFS preorder starting at index 0.
            if (w._semi == null) w._parent = v;
          } 
        }
      }

      //              
      // Compute semi-dominators and implicit dominators
      //
      
      for (int i = _nodes.size() - 1; i > 0; i--) {
        NodeInfo w = _nodes.get(i);
        
        for (NodeInfo v : w._pred) {
          NodeInfo u = eval(v);
          
          if ((w._semi == null) || (u._semi._num < w._semi._num)) w._semi = u._semi;
        }
        
        // The node is deferred to its semidominator's bucket. Its dominator is settled when the
        // parent's bucket is drained below.
        w._semi._bucket.add(w);
        
        link(w._parent, w);
        for (NodeInfo v : w._parent._bucket)
        {
          NodeInfo u = eval(v);
          
          // If the minimum-semi node on the path has the same semidominator as v, v's immediate
          // dominator is that semidominator. Otherwise it is fixed in the next pass.
          v._dom = (u._semi._num < v._semi._num) ? u : w._parent;
        }
      }
      
      // resolve the immediate dominators
      for (int i = 1; i < _nodes.size(); i++) {
        NodeInfo w = _nodes.get(i);
        
        if (w._dom != w._semi) {
          w._dom = w._dom._dom;
        }
      }

      //
      // save dominator information in the corresponding CFG nodes
      //
      
      NodeInfo root = _nodes.get(0);
      
      // The root is its own dominator, so every node gets a non-null immediate dominator.
      root._dom = root;
      for (NodeInfo w : _nodes) {
        w._node.setImmedDominator(w._dom._node);
      }
      
      return rc;
    }

    @Override
    public Object visitCfgNode(ICfgNode node) {
      
      //New node is assigned the next number in sequence
      NodeInfo info = new NodeInfo(node, _nodes.size() + 1);
      
      _nodes.add(info);

      return null;
    }

    /**
     * "Returns a vertex u with minimal sdno among all vertices 
     *  (including v itself) on the path to the root of the corresponding 
     *  DFS tree on the link-eval forest."
     */
    private NodeInfo eval(NodeInfo v) {
      if (v._ancestor == null) return v;
      compress(v);
      return v._label;
    }

    private void compress(NodeInfo v) {
      assert v._ancestor != null;
      
      // Path compression: on return, each node's label holds the minimum-semi node on its path,
      // and the ancestor points two levels up. This is recursive, so a very deep chain uses that
      // much stack.
      if (v._ancestor._ancestor != null) {
        compress(v._ancestor);
        
        if (v._ancestor._label._semi._num < v._label._semi._num) {
          v._label = v._ancestor._label;
        }
        
        v._ancestor = v._ancestor._ancestor;
      }
    }

    /**
     * Add edge to link-eval forest.
     */
    private void link(NodeInfo v, NodeInfo w) {
      w._ancestor = v;
    }
  }
}
