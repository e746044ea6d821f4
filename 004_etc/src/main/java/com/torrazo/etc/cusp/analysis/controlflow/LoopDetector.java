package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Natural loop detection:
 * 1. Build the dominator tree for the func
 * 2. Collect back edges for the func
 * 3. Build a natural loop for each back edge
 * 4. Combine all back edges that share the same header node
 * 5. Establish nesting structure from flow graphs
 * 6. Build loop nest forrest
 */
public class LoopDetector extends ErrorCollectedPass implements ICdfgPass
{
  // Set of all back edges found
  private Set<ICfgEdge>             _backEdges;

  // Set of nodes seen while traversing the CFG
  private HashSet<ICfgNode>         _seenNodes;

  // The association of i-th node with a preorder number in de dominator tree
  private Map<ICfgNode, Integer>    _nodeNumbering;

  // The association of i-th node with the number of decendants in the dominator tree
  private Map<ICfgNode, Integer>    _numberOfDecendents;

  // The nodes numbers maintained for pre-ordering of nodes
  private int                       _nodeNumber;

  // The Dominator Tree in AdjList form
  private AdjacencyList<ICfgNode>   _domTree;

  // Outer loop map - used to find if there is an outer loop
  private HashMap<ICfgNode, ICdfgLoop> _headerToLoop;

  @Override
  public boolean runPass(ICdfg cdfg)
  {
    detect(cdfg);
    return false; // false means you do not need to rerun any previous detected analysis 
  }
  
  /**
   * Detect the loop nest forrest of the graph
   */
  public void detect(ICdfg cdfg)
  {
    log.fine("Starting Detecting Loops");
    for (ICdfgModule module : cdfg.getModules())
    {
      for (ICdfgThread thread  : module.getThreads())
      {
        for (ICdfgFunc func : thread.getOverlays())
        {
          func.setLoopNestForest(detect(func));
        }
      }
    }
    log.fine("Finished Detecting Loops");
  }

  /**
   * Detect loops in the given func and record the loops in the loop nest forrest
   */
  public AdjacencyList<ICdfgLoop> detect(ICdfgFunc func)
  {
    AdjacencyList<ICdfgLoop> _loopNestForest = null;
    
    FlowGraphReducibilityChecker reducibliltyChecker = new FlowGraphReducibilityChecker();
    // The dominator-based back-edge test only finds every loop when the flow graph is reducible,
    // so irreducible funcs are skipped.
    boolean isReducible = reducibliltyChecker.check(func.getRootNode());
    
    if (isReducible)
    {
      //****Step 1: Build the Dominator Tree
      _nodeNumber  = 0;
      DominatorTreeBuilder domTreeBuilder = new DominatorTreeBuilder();
      _domTree = domTreeBuilder.buildTree(func.getRootNode());
      _nodeNumbering = new HashMap<ICfgNode, Integer>();
      _numberOfDecendents = new HashMap<ICfgNode, Integer>();
      _traverseDominatorTree(func.getRootNode());
      //**** End Build Dominator Tree
      
      //**** Step 2: Collect back edges
      _seenNodes = new HashSet<ICfgNode>();
      // The linked set keeps back edges in discovery order, so loops are built, and matched to
      // outer loops, in a stable order from run to run.
      _backEdges = new LinkedHashSet<ICfgEdge>();
      _findBackEdges(func.getRootNode());
      //**** End Collect back edges

      //**** Step 3 and 4: Build a natural loop for each back edge, combining those of one header
      //**** Step 5: Establish nesting structure
      //**** Step 6: Build Loop Nest Forrest
      _loopNestForest = null;
      LinkedList<ICfgNode> loopBody 	= null;
      ICdfgLoop loop            	= null;
      // The size is never negative, so this branch always runs, and the forest and header map
      // exist even when no back edges were found. A reducible func with no loops gets an empty
      // forest; only an irreducible one gets null.
      if (_backEdges.size() >= 0)
      {
        _loopNestForest = new AdjacencyList<ICdfgLoop>();
        _headerToLoop = new HashMap<ICfgNode, ICdfgLoop>();
      }
      // Back edges that share a header are combined into one body, keeping the header first.
      Map<ICfgNode, LinkedList<ICfgNode>> headerToBody = new LinkedHashMap<ICfgNode, LinkedList<ICfgNode>>();
      for (ICfgEdge be : _backEdges)
      {
        LinkedList<ICfgNode> body = headerToBody.get(be.getConsumer());
        if (body == null)
        {
          headerToBody.put(be.getConsumer(), _buildNaturalLoop(be));
        }
        else
        {
          for (ICfgNode node : _buildNaturalLoop(be))
          {
            if (!body.contains(node))
            {
              body.add(node);
            }
          }
        }
      }
      // Headers are visited in dominator-tree preorder, so an outer header comes before the
      // headers it dominates.
      List<ICfgNode> headers = new ArrayList<ICfgNode>(headerToBody.keySet());
      Collections.sort(headers, new Comparator<ICfgNode>()
      {
        public int compare(ICfgNode a, ICfgNode b)
        {
          return _nodeNumbering.get(a).compareTo(_nodeNumbering.get(b));
        }
      });
      for (ICfgNode header : headers)
      {
        loopBody 	= headerToBody.get(header);
        loop 		= new CdfgLoop(loopBody);
        _loopNestForest.addNode(loop, new LinkedList<ICdfgLoop>());
        // One loop is built per header, from the combined body of all its back edges.
        _headerToLoop.put(loop.getHeaderNode(), loop);
        
        // The outer-loop search starts at the header's immediate dominator, so a loop never picks
        // itself as its own outer loop. It only finds outer loops already in _headerToLoop, which
        // holds because headers are visited in dominator-tree preorder.
        ICdfgLoop outerLoop = _findOuterLoop(header, header.getImmedDominator());
        if (outerLoop != null)
        {
          _loopNestForest.getConsumers(outerLoop).add(loop);
          // Depth is set only when an outer loop is found. Loops with no outer loop keep whatever
          // depth CdfgLoop starts with.
          loop.setDepth(outerLoop.getDepth() + 1);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append("Detected loop consisting of the following basic block" + 
            ((loopBody.size() > 1) ? "s" : "") + ": ");
        for (ICfgNode node : loop.getLoopNodes())
        {
          sb.append(node.getId() + " ");
        }
        log.fine(sb.toString());
      }
      //**** End Step 3, 5 and 6
    }
    else
    {
      log.warning("Can not detect loops in " +
          "thread starting at function " + func.getName() + " because " +
          "flow graph is irreducible");
    }
    
    return _loopNestForest;
  }

  /*************************************************************************************************
   * function    LoopDetector::traverseDominatorTree
   *
   * purpose     Traverses the dominator tree in pre-order traversal, and keep track of each nodes 
   *             pre-ordered number, and also keep track of the # of decendants of each node
   * 
   * arguments   The starting node in the DF traversal
   * 
   * returns     Nothing
   *************************************************************************************************/    
  private void _traverseDominatorTree(ICfgNode node)
  {
    Stack<ICfgNode> nodesToProcess = new Stack<ICfgNode>();
    _nodeNumbering.put(node, _nodeNumber++);
    nodesToProcess.push(node);
    
    while (!nodesToProcess.empty())
    {
      boolean nodeAdded = false;
      node = nodesToProcess.peek();
      for (ICfgNode cons : _domTree.getConsumers(node))
      {
        if (!_nodeNumbering.containsKey(cons))
        {
          _nodeNumbering.put(cons, _nodeNumber++);
          nodesToProcess.push(cons);
          nodeAdded = true;
          break;
        }
      }
      
      if (!nodeAdded) 
      {
        // Pre-order numbers are handed out as nodes are pushed, so once all children are popped,
        // _nodeNumber minus this node's number is the size of its subtree, counting the node
        // itself. A leaf numbered 4 popped while _nodeNumber is 5 gets 1; a node numbered 2 with
        // two leaf children 3 and 4 gets 5 - 2 = 3.
        int temp = _nodeNumber - _nodeNumbering.get(node);
        _numberOfDecendents.put(node, temp);
        nodesToProcess.pop();
      }
    }
  }

  /*************************************************************************************************
   * function    LoopDetector::findBackEdges
   *
   * purpose     Collects the back edges in the control flow graph using DF traversal of ControlFlowGraph
   *             A CFG edge is a back edge if head(edge) dominates tail(edge)   
   * 
   * arguments   The starting node in the DF traversal
   * 
   * returns     Nothing
   *************************************************************************************************/  
  private void _findBackEdges(ICfgNode node)
  {
    Stack<ICfgNode> nodesToProcess = new Stack<ICfgNode>();
    nodesToProcess.push(node);
    while (!nodesToProcess.empty())
    {
      node = nodesToProcess.peek();
      if (!_seenNodes.contains(node))
        _seenNodes.add(node);
      boolean done = true;
      for (ICfgEdge edge : node.getOutEdges())
      {
        if (edge == null || edge.getConsumer() == null)
        {
          continue;
        }
        // An edge counts as a back edge when its target dominates its source. The test runs on
        // every out edge, before the seen check, so an edge is tested even when its target was
        // already visited.
        if (_checkAncestry(edge.getConsumer(), node))
        {
          log.fine(edge.getConsumer().getId() + " , " + _nodeNumbering.get(edge.getConsumer()) + " , " + _numberOfDecendents.get(edge.getConsumer()));
          _backEdges.add(edge);
        }
        // Only the first unvisited successor is pushed before breaking out of the loop. The node
        // stays on the stack and its out edges are scanned again when control comes back to it,
        // which is why _backEdges must be a set: repeated scans add the same edge again.
        if (!_seenNodes.contains(edge.getConsumer()))
        {
          nodesToProcess.push(edge.getConsumer());
          done = false;
          break;
        }
      }
      
      if (done) 
      {
        nodesToProcess.pop();
      }
    }
  }

  /*************************************************************************************************
   * function    LoopDetector::_checkAncestry(node, node)
   *
   * purpose     Checks if the candidateAncestor node is an ancestor of the candidateDecendent node 
   *             in the dominator tree
   * 
   * arguments   The 2 nodes to be checked for ancestry relation
   * 
   * returns     True if candidateAncestor is an ancestor of candidateDecendent in the dominator tree, 
   *             else false 
   *************************************************************************************************/  
  public boolean _checkAncestry(ICfgNode candidateAncestor, ICfgNode candidateDecendent)
  {
    int aNum = _nodeNumbering.get(candidateAncestor);
    int dNum = _nodeNumbering.get(candidateDecendent);
    // The subtree of a node holds exactly the numbers from its own number up to its own number
    // plus its subtree size, minus one. A node numbered 2 with subtree size 3 is an ancestor of
    // nodes 2, 3 and 4, and it counts as its own ancestor, so self-loop edges are taken as back
    // edges too.
    return (aNum <= dNum  && dNum < (aNum + _numberOfDecendents.get(candidateAncestor)));
  }

  /*************************************************************************************************
   * function    LoopDetector::buildNaturalLoop(edge)
   *
   * purpose     Builds the natural loop for the given back edge
   *             DO NOT CALL THE METHOD FOR LOOP EDGES 
   * 
   * arguments   The back edge to be used
   * 
   * returns     The natural loop formed by the back edge
   *************************************************************************************************/  
  public LinkedList<ICfgNode> _buildNaturalLoop(ICfgEdge backEdge)
  {
    LinkedList<ICfgNode> loop = new LinkedList<ICfgNode>();
    Stack<ICfgNode> stack     = new Stack<ICfgNode>();
    
    // The header goes in first, so the backward walk stops at the header and does not leave the
    // loop through its predecessors. If the back edge's source is the header itself, _insert finds
    // it already present and the body is just the header.
    loop.add(backEdge.getConsumer());
    _insert(backEdge.getProducer(), loop, stack);
    while (!stack.isEmpty())
    {
      // Walking predecessor edges backward from the back edge's source collects every node that
      // can reach that source without passing through the header.
      ICfgNode m = stack.pop();
      for (ICfgEdge e : m.getInEdges())
      {
        _insert(e.getProducer(), loop, stack);
      }
    }
    
    return loop;
  }

  /*************************************************************************************************
   * function    LoopDetector::_insert(ICfgNode, LinkedList<ICfgNode>, Stack<ICfgNode>)
   *
   * purpose     Inserts the given node into loop and stack if not exists
   * 
   * arguments   The node to be inserted
   * 
   * returns     None
   *************************************************************************************************/  
  private void _insert(ICfgNode m, LinkedList<ICfgNode> loop, Stack<ICfgNode> stack)
  {
    // LinkedList.contains is a linear scan, so building one loop costs time quadratic in its size.
    if (!loop.contains(m))
    {
      loop.add(m);
      stack.push(m);
    }
  }
  
  /*************************************************************************************************
   * function    LoopDetector::_findOuterLoop(ICfgNode)
   *
   * purpose     Finds if the given loop has an outer loop. Determines of any part of the CFG
   *             between header and outer loop header dominates header.
   *             
   *             Algorithm:
   *             1. Start with outerHeader and then move to immediate dominator of outerHeader
   *                (up-up the dominator tree), if reached outer loop header then determine if the
   *                line between outer loop header and loop header has any nodes that
   *                dominate loop header - if yes then we haven't reached the outer most loop header.
   *                Keep on traversing till reached outermost loop header. If there is now outer
   *                most loop header then return null.
   * 
   * arguments   header of the loop
   * 
   * returns     outer loop of the header if it exists. Else return null.
   *************************************************************************************************/  
  private ICdfgLoop _findOuterLoop(ICfgNode header, ICfgNode outerHeader)
  {
    // The search stops at the dominator-tree root, the node that is its own immediate dominator,
    // and returns null there. It returns the nearest dominating header whose loop contains this
    // header's loop.
    while (outerHeader != outerHeader.getImmedDominator())
    {
      ICdfgLoop outerLoop = _headerToLoop.get(outerHeader);
      if (outerLoop == null) 
      {
        outerHeader = outerHeader.getImmedDominator();
      }
      else
      {
        // The lookup uses the loop just stored under header, so it finds the most recent loop
        // built for that header.
        if (outerLoop.containsLoop(_headerToLoop.get(header)))
        {
          return outerLoop;
        }
        else
        {
          outerHeader = outerHeader.getImmedDominator();
        }
      }
    }
    return null;
  }
  
  private void _printLoopNest(AdjacencyList<ICdfgLoop> _loopNestForest)
  {
    for (ICdfgLoop loop : _loopNestForest.getNodes())
    {
      StringBuffer msg = new StringBuffer();
      // This throws a NullPointerException if a header has no immediate dominator.
      msg.append("Loop Head (" + loop.getHeaderNode().getImmedDominator().getId() + ") " 
            + loop.getHeaderNode().getId() + " : ");
      for (ICdfgLoop inLoop : _loopNestForest.getConsumers(loop))
      {
        msg.append(inLoop.getHeaderNode().getId() + " "); 
      }
      log.info(msg.toString());
    }
  }
}
