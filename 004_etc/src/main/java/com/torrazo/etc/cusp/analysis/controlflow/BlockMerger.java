package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Simplifies the control-flow graph: splices out empty pass-through blocks, then repeatedly merges
 * a block into its sole successor, then drops unreachable blocks. Returns whether anything
 * changed.
 */
public class BlockMerger extends ErrorCollectedPass implements ICdfgPass {



  /**
   * gathers empty blocks (blocks with no statements) and transforms them into
   * branches
   */
  class EmptyRemoveVisitor extends DefaultCdfgVisitor
  {

    /**
     * Removes one empty block per visit, and only if it has no statements and exactly one
     * out-edge. Its predecessors are redirected straight to that out-edge's target.
     */
    @Override
    public Object visitCfgNode(ICfgNode node)
    {
      //can't removing the initial node
      if (node.getFunc().getRootNode() == node) return null;
      int stmts = node.getStmts().length;
      if (stmts != 0 || node.getOutEdges().length != 1) return null;
      ICfgEdge midEdge = node.getOutEdges()[0];
      ICfgNode nodeAfter = midEdge.getConsumer();
      //don't empty loops
      if (node == nodeAfter) return null;
      // Attributes are copied to the successor before the block goes, so whatever the empty block
      // carried is kept.
      nodeAfter.copyAttributesFrom(node);
      // The connecting edge is detached from both ends first, so the redirect loop below never
      // moves it onto the successor.
      nodeAfter.removeInEdge(midEdge);
      node.removeOutEdge(midEdge);
      //make all in-edges to point to nodeAfter
      ICfgEdge inEdges[] = node.getInEdges();
      for (int i = 0; i < inEdges.length; i++) {
	inEdges[i].setConsumer(nodeAfter);
	nodeAfter.addInEdge(inEdges[i]);
      }
      // The root was already rejected on entry, so this branch is never taken as the code stands.
      if (node.getFunc().getRootNode() == node) {
	node.getFunc().setRootNode(nodeAfter);
      }
      AdjacencyList<ICdfgLoop> lnf = node.getFunc().getLoopNestForest();
      ICdfgLoop delLoop = null;
      if (lnf != null) {
        for (ICdfgLoop loop : lnf.getNodes()) {
	  if (loop.getHeaderNode() == node) {
	    loop.replaceLoopHeaderNode(nodeAfter);
	    
	  } else if (loop.getCtrlNode() == node) {
	    // A ctrl node with more than one predecessor has no single producer to take its place, so
	    // the whole loop is dropped. The scan goes on, so later loops still drop the removed block.
	    if (node.getInEdgeCount() != 1) {
	      //The ctrl node is the loop header now us no longer
	      //a loop
	      delLoop = loop;
	      continue;
	    }
	    loop.replaceLoopCtrlNode(node.getInEdges()[0].getProducer());
	  }
	  // This runs for every loop in the forest, whether or not it holds the block, so no loop
	  // keeps a stale body entry.
	  loop.removeLoopBodyNode(node);
	}
	
      }
      // The loop is removed only after the iteration ends, so the node list is never changed while
      // it is being walked.
      if (delLoop != null) {
	lnf.removeNode(delLoop);
      }
      //XXX: if we remove this block from an IF branch then we might have a condition
      //input and nowhere to feed it out, dead code might not actually get removed.
      node.getFunc().removeCfgNode(node);
      changed = true;
      return null;
    }


  }

  /**
   * finds blocks that can be merged
   */
  static class FindMergeVisitor extends DefaultCdfgVisitor
  {
    /**
     * Holds the first candidate in visit order. Once set, the rest of the traversal does nothing.
     */
    ICfgNode found = null;
    @Override
    public Object visitCfgNode(ICfgNode node)
    {
      if (found != null) return null;
      ICfgEdge outEdge[] = node.getOutEdges();
      // Case 1: one unconditional edge into a block whose only predecessor is this one. The
      // self-edge check keeps single-block loops intact.
      if (outEdge.length == 1 && outEdge[0].getKind() == ICfgEdgeKind.ALWAYS) {
	//we can transform this if the target node has en edge only from us
	ICfgNode cons = outEdge[0].getConsumer();
	ICfgEdge inEdge[] = cons.getInEdges();
	if (inEdge.length == 1 && cons != node) {
	  found = node;
	}
      }
      // Case 2: both branch arms lead to the same block, and that block has exactly those two
      // in-edges. The test then decides nothing, and the blocks can be merged.
      if (outEdge.length == 2 && outEdge[0].getConsumer() == outEdge[1].getConsumer()) {
        ICfgEdgeKind kind0 = outEdge[0].getKind();
        ICfgEdgeKind kind1 = outEdge[1].getKind();
        if ((kind0 == ICfgEdgeKind.CTRLTRUE && kind1 == ICfgEdgeKind.CTRLFALSE) ||
            (kind1 == ICfgEdgeKind.CTRLTRUE && kind0 == ICfgEdgeKind.CTRLFALSE)) {
          //we can transform this if the target node has edges only from us
          ICfgNode cons = outEdge[0].getConsumer();
          ICfgEdge[] inEdges = cons.getInEdges();
          if (inEdges.length == 2 && cons != node) {
            found = node;
          }
        }
        
      }
      return null;
    }
  }

  private boolean changed;

  /**
   * Run the optimizer.
   */
  @Override
  public boolean runPass(ICdfg cdfg)
  {
    log.fine("Starting Basic Block Merging");
    changed = false;
    log.fine("Checking for empty blocks");
    EmptyRemoveVisitor erv = new EmptyRemoveVisitor();
    erv.visitCdfg(cdfg);
    
    log.fine("Checking for Basic Blocks to merge");
    ICfgNode node = null;
    // Only one candidate is found per full traversal, because each merge rewrites the graph. The
    // loop rescans until no candidate is left.
    do {
      node = _findNodeToMerge(cdfg);
      if (node != null) {
        _mergeNode(node);
        changed = true;
      }
    } while (node != null);
    // Unreachable blocks are cleared last, so blocks cut off by the steps above are removed too.
    UnreachableRemover unreach = new UnreachableRemover();
    changed |= unreach.runPass(cdfg);
    log.fine("Finished Basic Block Merging");
    return changed;
  }

  private ICfgNode _findNodeToMerge(ICdfg cdfg)
  {
    FindMergeVisitor fMerge = new FindMergeVisitor();
    fMerge.visitCdfg(cdfg);
    return fMerge.found;
  }

  /**
   * Merge the specified basic block into the block that follows it.
   *
   * @param thisNode  The node to merge.
   */
  private void _mergeNode(ICfgNode thisNode)
  {
    // Remove this node's out-edges and take over the "next" node's out-edges.

    ICfgNode nextNode = thisNode.getOutEdges()[0].getConsumer();
    // In case 2 both edges go to nextNode, so every out-edge is detached, not just the first.
    for (ICfgEdge midEdge : thisNode.getOutEdges()) {
      thisNode.removeOutEdge(midEdge);
      nextNode.removeInEdge(midEdge);
    }
    //make sure we didn't forget any end edges
    ICfgEdge endEdges[] = nextNode.getOutEdges();
    for (int i = 0; i < endEdges.length; i++) {
      nextNode.removeOutEdge(endEdges[i]);
      thisNode.addOutEdge(endEdges[i]);
      endEdges[i].setProducer(thisNode);
    }

    ICdfgStmt thisStmts[] = thisNode.getStmts();
    if (thisStmts.length > 0) {
      // DECLARE_OP has null input
      final ICdfgStmt lastStmt = thisStmts[thisStmts.length - 1];
      final ICdfgOp rootOp = lastStmt.getRootOp();
      // After the merge, the old branch test no longer feeds any edge. Its data input becomes the
      // statement root and the test op is deleted. Statements with a null root op are skipped.
      if (rootOp!=null && rootOp.getClangOp().isControlFlowTestOp()) {
        // Because we're removing the old control flow test and only relying on out edge
        // values, we'll explicitly grab the input to the branch op and use that to compute
        // the control edges.
        ICdfgOp newRootOp = rootOp.getInEdge(ICdfgEdgeKind.TDATA, 0).getProducer();
        if (newRootOp!=null) {
          lastStmt.setRootOp(newRootOp);
        }

        rootOp.removeInEdges();
        CdfgHelper.removeOp(rootOp);
      }

    }

    //join the statements from the next block into this one
    thisNode.moveStatementsFrom(nextNode);

    //we now have to un-do virtual next figure out from the in edges of this old node
    //of next virtual now came from an identical virtual of this
    //note: since next can only have one entry point this
    //this isn't so bad
    ICdfgEdge oldIn[] = nextNode.getLiveInEdges();
    // Uses of a variable inside nextNode are rewired to whatever value of that variable is live at
    // the end of thisNode. If that value has no producer, the edge becomes a live-in of the merged
    // block.
    for (int i = 0; i < oldIn.length; i++) {
      //incomming null edges belong to next
      if (oldIn[i].getConsumer() != null) {
        //an editor out of this must exist since there's a reference
        ICdfgEdge liveEnd = thisNode.getLiveAtEnd(oldIn[i].getOriginalVariable());
        oldIn[i].changeProducer(liveEnd.getProducer());
        oldIn[i].setSSAVariable(liveEnd.getSSAVariable());
        if (oldIn[i].getProducer() == null) {
          thisNode.addLiveInEdge(oldIn[i]);
        }
      }
    }

    //copy blocks attributes from the node we are going to be
    //overwriting
    thisNode.copyAttributesFrom(nextNode);

    //now we have out live out edges to deal with
    //we have to keep all of "nexts" edges that don't show up in this
    //and for the ones that do show up, delete the ones for this
    //and then make the producers for nexts edges this
    List<ICdfgEdge> newEdges = new LinkedList<ICdfgEdge>();
    ICdfgEdge oldOut[] = nextNode.getLiveOutEdges();
    // The merged live-out list follows nextNode's order. A variable that passes straight through
    // nextNode is replaced by thisNode's own end-of-block edge.
    for (int l = 0; l < oldOut.length; l++) {
      //if the node isn't live at start, keep it
      if (nextNode.isLiveAtStart(oldOut[l]) == false) {
        newEdges.add(oldOut[l]);
      } else {
        //node is live at the start of nextNode, find the correct edge
        //to point us after this node
        ICdfgEdge edg = thisNode.getLiveAtEnd(oldOut[l]
                          .getOriginalVariable());
        // Only logged. A null edge is still added to the list.
        if (edg == null) {
          log.upset("Couldn't find an out-Edge for " +
            oldOut[l].getOriginalVariable().getEntryName() +
            " in " + thisNode.getId() , thisNode.getLocation());
        }
        newEdges.add(edg);
      }
    }
      
    ICdfgEdge liveOut[] = thisNode.getLiveOutEdges();
    // All old live-outs of thisNode are cleared. Those not kept are cut from their producer, or,
    // if they have none, removed from the live-in list.
    for (int l = 0; l < liveOut.length; l++) {
      //always remove the edge from the live out list
      thisNode.removeLiveOutEdge(liveOut[l]);
      if (newEdges.contains(liveOut[l])) continue;
      if (liveOut[l].getProducer() != null) {
        //make it point to null to delete
	liveOut[l].changeProducer(null);
      } else {
        // for the case of nodes with no predecessor
        thisNode.removeLiveInEdge(liveOut[l]);
      }
    }

    //node out edges are now in proper order for the kiddies
    Iterator<ICdfgEdge> itr = newEdges.iterator();
    while (itr.hasNext()) {
      thisNode.addLiveOutEdge(itr.next());
    }
    
    // we're the new root if the node that we eliminated is currently root
    if (nextNode.getFunc().getRootNode() == nextNode) {
      log.fine("Making Basic Block " + thisNode.getId() +
        " new root block", thisNode.getLocation());
      nextNode.getFunc().setRootNode(thisNode);
    }


    // this node's loop membership is the same as our "next" node's
    //
    // This could enjendor a little confusion but if the loop is a single block loop
    // we save it (ie the node is preserved most of the time)
    AdjacencyList<ICdfgLoop> lnf = nextNode.getFunc().getLoopNestForest();
    if (lnf != null) {
      for (ICdfgLoop loop : lnf.getNodes()) {
	// The merged block takes nextNode's place in each loop, including its ctrl-node role, so a
	// single-block loop survives the merge.
	if (loop.containsNode(nextNode)) {
	  //make our node the ctrl node
	  if (loop.getCtrlNode() == nextNode) loop.replaceLoopCtrlNode(thisNode);
	  //drop the other node
	  loop.removeLoopBodyNode(nextNode);
	}
      }
    }
    
	  
    nextNode.getFunc().removeCfgNode(nextNode);
  }
}

//kate: hl Java; indent-width 2; mixedindent off; remove-trailing-space on; replace-trailing-space-save on;
