package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashSet;
import java.util.Set;

/**
 * Computes the loop nest forest of each function, marks the loops nested inside
 * modulo-scheduled loops for auto-unrolling, and moves the loop attributes of each
 * node to its tightmost enclosing loop.
 */
public class LoopGenerator extends ErrorCollectedPass implements ICdfgPass
{
  @Override
  public boolean runPass(ICdfg cdfg)
  {
    log.fine("Start generating loop data structure");

    GenerateVisitor gen = new GenerateVisitor();
    gen.visitCdfg(cdfg);
    
    // The order matters: the forest must be computed before marking, and the marker reads
    // ATTR_MOD_SCHED and writes ATTR_UNROLL on headers before the mover copies those attributes
    // into loops and resets them to -1 on the nodes.
    UnrollMarker marker = new UnrollMarker();
    marker.visitCdfg(cdfg);
    
    NodeAttributeMover vis = new NodeAttributeMover();
    vis.visitCdfg(cdfg);
    
    log.fine("End generating loop data structure");
    return false; // false means you do not need to rerun any previous detected analysis 
  }
  
  public void generateLoopNestForest(ICdfgFunc func) 
  {  
    GenerateVisitor gen = new GenerateVisitor();
    gen.visitCdfgFunc(func);
    
    UnrollMarker marker = new UnrollMarker();
    marker.visitCdfgFunc(func);
    
    NodeAttributeMover vis = new NodeAttributeMover();
    vis.visitCdfgFunc(func);
  }
  
  /**
   * find the tightmost loop that contains 'node'
   * @param node 
   * @return the tightmost loop that contains node. null is returned if none loop contains the node
   *         'func.getLoopNestForest()' is null, null is returned because there is no loop
   */
  public static ICdfgLoop findTightMostLoop(ICfgNode node)
  {
    AdjacencyList<ICdfgLoop> loopNest = node.getFunc().getLoopNestForest();
    ICdfgLoop                tightMostLoop = null;
    
    // There is no loop in the function
    if (loopNest == null)
    {
      return null;
    }
    
    for (ICdfgLoop loop : loopNest.getNodes())
    {
      if (loop.containsNode(node))
      {
        // When a node sits in several loops, the one with the greatest depth wins. If two loops
        // have equal depth, the first one found is kept, so the result depends on correct depths.
        if ((tightMostLoop == null) || (tightMostLoop.getDepth() < loop.getDepth()))
        {
          tightMostLoop = loop;
        }
      }
    }
    
    return tightMostLoop;
  }
  
  /**
   * evaluate the loop depths for the loops in the 'func'. The root depth is 1.
   * @param func to evaluate the loop depths. This method has side effect. This method updates 
   *        loops in the func so that the method getDepth() returns the loop depth
   */
  public static void evaluateLoopDepths(ICdfgFunc func)
  {
    AdjacencyList<ICdfgLoop> loopNest = func.getLoopNestForest();
    
    // There is no loops at all
    if (loopNest == null) return ;
    
    // Find the root and set its depth to 1
    Set<ICdfgLoop> rootList = findRoots(loopNest);
    for (ICdfgLoop root : rootList)
    {
      // Depths are overwritten from 1 at each root downward.
      root.setDepth(1);
      
      // Let's recursively evalute the loop depths
      evaluateLoopDepthsRecusively(root, loopNest);
    }
  }
  
  public static Set<ICdfgLoop> findRoots(AdjacencyList<ICdfgLoop> loopNest)
  {
    // find if any loops does not have a parent, they are root
    Set<ICdfgLoop> hasParent = new HashSet<ICdfgLoop>();
    Set<ICdfgLoop> roots     = new HashSet<ICdfgLoop>();
    for (ICdfgLoop node : loopNest.getNodes())
    {
      // In this forest a loop's consumers are the loops it contains, so any loop listed as a
      // consumer has a parent, and a loop that never appears as a consumer is a root.
      hasParent.addAll(loopNest.getConsumers(node));
    }
    for (ICdfgLoop node : loopNest.getNodes())
    {
      if (hasParent.contains(node) == false)
      {
        roots.add(node);
      }
    }
    
    return roots;
  }
  
  private static void evaluateLoopDepthsRecusively(ICdfgLoop root, 
                                                   AdjacencyList<ICdfgLoop> loopNest) {
    for(ICdfgLoop node : loopNest.getConsumers(root)) {
      node.setDepth(root.getDepth() + 1);
      evaluateLoopDepthsRecusively(node, loopNest);
    }
  }
  
  /**
   * Copies the attributes of each node into its tightmost enclosing loop and then
   * resets the node's loop attributes to -1.
   */
  class NodeAttributeMover extends DefaultCdfgVisitor
  {
    @Override
    public Object visitCfgNode(ICfgNode node)
    {
      ICdfgLoop loop = LoopGenerator.findTightMostLoop(node);
      if (loop != null) {
        // Attributes are moved only for nodes inside some loop. A node outside all loops keeps its
        // own attributes.
        loop.copyAttributes(node);
        
        // Unset the attributes
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER,          ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER,          ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED,         ICfgNodeAttributes.ATTR_UNDEFINED); 
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_TARGET,        ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER,         ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL,            ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_SCHEDULE_ALGORITHM,ICfgNodeAttributes.ATTR_UNDEFINED);
        node.setAttribute(ICfgNodeAttributes.Kind.ATTR_REVERSE,           ICfgNodeAttributes.ATTR_UNDEFINED);
      }
      return null;
    }
  }
  
  class UnrollMarker extends DefaultCdfgVisitor
  {
    AdjacencyList<ICdfgLoop> _loopNestForest;
    
    @Override
    public Object visitCdfgFunc(ICdfgFunc func)
    {
      // This gets the forest that computeLoopNestForest built; a null forest means there are no
      // loops to mark.
      _loopNestForest = func.getLoopNestForest();
      if (_loopNestForest == null) return null;
      _populateAutoUnrollList();
      
      return null;
    }
    
    /**
     * Find all loops marked for unrolling and add loops inside them to the list of
     * loops to be unrolled.
     */
    private void _populateAutoUnrollList()
    {
      for (ICdfgLoop loop : _loopNestForest.getNodes())
      {
        ICfgNode header = loop.getHeaderNode();
        // A header is treated as modulo scheduled when ATTR_MOD_SCHED is 1 or -9. Every loop
        // nested inside it, at any level, is then marked for unrolling.
        if (header.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON || header.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG)
        {
          _recursivelyPopulateAutoUnrollList(loop);
        }
      }
    }
    
    private void _recursivelyPopulateAutoUnrollList(ICdfgLoop loop)
    {
      // Loops deeper than 20 are not marked for auto-unrolling
      if (loop.getDepth() > 20)
      {
        LoopGenerator.this.log.info("Not marking loops with depth greater than 20 for auto-unrolling", 
                 loop.getHeaderNode().getLocation());
        return;
      }
      for(ICdfgLoop inLoop : _loopNestForest.getConsumers(loop))
      {
        ICfgNode header = inLoop.getHeaderNode();
        // Only headers with no explicit unroll setting (-1) are changed, so an unroll value
        // already set on a header is kept.
        if(header.getAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL) == ICfgNodeAttributes.ATTR_UNDEFINED)
        {
          header.setAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL, ICfgNodeAttributes.ATTR_UNROLL_ON);
        }       
        _recursivelyPopulateAutoUnrollList(inLoop);
      }
    }
  }
  
  /**
   * Computes the loop nest forest of each function.
   */
  class GenerateVisitor extends DefaultCdfgVisitor
  {
    @Override
    public Object visitCdfgFunc(ICdfgFunc func)
    {
      func.computeLoopNestForest();
      return null;
    }
  }
}
