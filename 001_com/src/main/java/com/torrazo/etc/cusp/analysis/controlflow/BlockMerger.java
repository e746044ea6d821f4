/*
 * Simplifies the control flow graph of a CDFG in two phases. The first phase is one traversal that
 * deletes non-root blocks with no statements and exactly one successor, redirecting their incoming
 * edges to that successor. The second phase repeatedly scans for a block whose only out-edge is of
 * type 2 and leads to a block with exactly one in-edge, then folds that successor into it. Folding
 * moves the successor's control out-edges, statements, live-in and live-out data edges, attributes
 * and root role into the predecessor before deleting the successor. Counters are reset at the
 * start and summarised through reportState at the end.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Removes empty basic blocks and merges blocks that are linked
 * by a single edge
 */
public class BlockMerger extends ErrorCollectedPass
{
    public BlockMerger()
    {
        super("com.torrazo.etc.cusp.analysis");
    }


    public void merge(ICdfg cdfg)
    {
        // Clears the inherited error counters so the report at the end covers only this run.
        resetCounters();
        
        log.fine("Starting Basic Block Merging");

        log.fine("Checking for empty blocks");    
        EmptyRemoveVisitor erv = new EmptyRemoveVisitor();
        erv.visitCdfg(cdfg);

        log.fine("Checking for Basic Blocks to merge");
        
        ICfgNode node = null;
        // Each pass rescans the whole graph with a new visitor because every merge changes the
        // node lists. Each merge deletes one block, so the loop ends when a scan finds nothing.
        do 
        {
           node =  _findNodeToMerge(cdfg);
           if (node != null) _mergeNode(node);
        } while (node != null);
 
        
        log.fine("Finished Basic Block Merging");
        reportState("Basic Block Merging");
    }


    private ICfgNode _findNodeToMerge(ICdfg cdfg)
    {
        // A new visitor per search makes sure found starts as null.
        FindMergeVisitor fMerge = new FindMergeVisitor();
        fMerge.visitCdfg(cdfg);
        return fMerge.found;
    }

    class EmptyRemoveVisitor extends DefaultCdfgVisitor
    {
        public Object visitCfgNode(ICfgNode node)
        {
            // The root block is kept even when it is empty.
            if (node.getFunc().getRootNode() == node) return null; //Don't remove the root block
            
            /**
             * Check is the node is empty
             */
            int stmts = node.getStmts().length;
            // Only statement-free blocks with exactly one successor are candidates. Blocks that
            // end in a branch or have no successor stay in place.
            if ((stmts == 0) && 
                (node.getOutEdges().length == 1))
            { /* Potential node for removal */
               ICfgEdge midEdge = node.getOutEdges()[0];
               ICfgNode nodeAfter = midEdge.getConsumer();
               // A block that loops to itself is skipped, because its in-edges would be redirected
               // onto the block being deleted.
               if (node != nodeAfter)
               {                       
                   /* Find all edges that enter it */
                   nodeAfter.copyAttributesFrom(node);
                   nodeAfter.removeInEdge(midEdge);
                   node.removeOutEdge(midEdge);
                   
                   // These are read after midEdge is gone. For example, A->E->B and C->E->B become
                   // A->B and C->B.
                   ICfgEdge[] inEdges = node.getInEdges();
                   for(int i=0;i<(inEdges.length);i++)
                   {
                       inEdges[i].setConsumer(nodeAfter);
                       nodeAfter.addInEdge(inEdges[i]);
                   }

                   if (node.getFunc().getRootNode() == node)
                   {
                       node.getFunc().setRootNode(nodeAfter);
                   }

                   node.getFunc().removeCfgNode(node);
               }
            }
            
            return null;
        }
    }

    class UnreachableRemoveVisitor extends DefaultCdfgVisitor
    {
        public boolean changed = false;

        public Object visitCfgNode(ICfgNode node)
        {
            /** Check for incoming edges */
            ICfgEdge[] inEdges = node.getInEdges();
            ICfgEdge[] outEdges = node.getOutEdges();
                        
            boolean isCalled = node == node.getFunc().getRootNode();
            for(int i=0;i<inEdges.length;i++)
            {
                if (inEdges[i].getProducer() != node) isCalled = true;                
            }

            if (!isCalled)
            {
                for(int i=0;i<outEdges.length;i++)
                {          
                    outEdges[i].getConsumer().removeInEdge(outEdges[i]);
                }
                node.getFunc().removeCfgNode(node);
                changed = true;
            }
            return null;
        }        
    }

    /**
     * Finds the two closely linked blocks
     */
    class FindMergeVisitor extends DefaultCdfgVisitor
    {
        ICfgNode found = null;

        public Object visitCfgNode(ICfgNode node)
        {
            // Once a candidate is recorded, the remaining nodes are ignored, so only the first
            // match in traversal order is merged.
            if (found != null) return null;
            ICfgEdge[] outEdge = node.getOutEdges();

            if ((outEdge.length == 1) && (outEdge[0].getType() == 2))
            {
                ICfgNode cons = outEdge[0].getConsumer();
                ICfgEdge[] inEdge = cons.getInEdges();
                // The consumer must be reachable only through this edge and must not be the node
                // itself. This keeps control flow unchanged when the two blocks are joined.
                if ((inEdge.length == 1)  && (cons != node))
                {
                    found = node;
                }
            }
            return null;
        }
    }

    private void _mergeNode(ICfgNode thisNode)
    {
        if (thisNode.getOutEdges().length != 1) log.upset("Was expecting a single out-edge");
        ICfgEdge midEdge = thisNode.getOutEdges()[0];
        ICfgNode nextNode = midEdge.getConsumer();
       
        // The linking edge is detached from both ends first, so it is not carried over into the
        // merged block.
        thisNode.removeOutEdge(midEdge);
        nextNode.removeInEdge(midEdge);

        /**
         * Copy out edges from the next node into this node
         */
        ICfgEdge[] endEdges = nextNode.getOutEdges();
        // The successor's out-edges are re-parented, so its successors now hang off thisNode.
        for(int i=0;i<endEdges.length;i++)
        {
            nextNode.removeOutEdge(endEdges[i]);
            thisNode.addOutEdge(endEdges[i]);
            endEdges[i].setProducer(thisNode);
        }        
        
        /**
         * Merge the statements into a new Block
         */
        thisNode.moveStatementsFrom(nextNode);

        /**
         * Merge the In Edges
         */
        ICdfgEdge[] oldIn = nextNode.getLiveInEdges();
        for(int i=0;i<oldIn.length;i++)
        {
            /**
             * Edges without a consumer are skipped
             */
            if (oldIn[i].getConsumer() == null) continue;

            ICdfgEdge liveEnd = thisNode.getLiveAtEnd(oldIn[i].getValue());

            oldIn[i].setProducer(liveEnd.getProducer());
            oldIn[i].setSSAValue(liveEnd.getSSAValue());

            if (oldIn[i].getProducer() != null)
            {
                oldIn[i].getProducer().addOutEdge(oldIn[i]);            
            }
            else
            {
                thisNode.addLiveInEdge(oldIn[i]);
            }
        }

        /**
         * Copy the attributes 
         */
        thisNode.copyAttributesFrom(nextNode);

        /**
         * Merge the out Edges
         */
        List newEdges = new LinkedList();
        ICdfgEdge[] oldOut = nextNode.getLiveOutEdges();
        for(int l=0;l<oldOut.length;l++)
        {
            if (!nextNode.isLiveAtStart(oldOut[l]))
            {
                newEdges.add(oldOut[l]);
            } 
            else 
            {

                ICdfgEdge edg = thisNode.getLiveAtEnd(oldOut[l].getValue());
                if (edg == null) log.upset("Couldn't find an out-Edge for "+oldOut[l].getValue().getEntryName()+" in "+thisNode.getId(),
                                           thisNode.getLocation());
                newEdges.add(edg);
            }                
        }

        // Every old live-out edge of thisNode is removed from that list. Any that are absent from
        // newEdges are also detached, either from their producer op or, if there is none, from
        // thisNode's live-in list.
        ICdfgEdge[] liveOut = thisNode.getLiveOutEdges();
        for(int l=0;l<liveOut.length;l++)
        {
            /**
             * Remove from the 'live' modifier if it wasn't found in the list
             */
            thisNode.removeLiveOutEdge(liveOut[l]);
            if (!newEdges.contains(liveOut[l]))
            {
                /**
                 * If there is a producer then remove it
                 */
                if (liveOut[l].getProducer() != null)
                    liveOut[l].getProducer().removeOutEdge(liveOut[l]);
                else
                    thisNode.removeLiveInEdge(liveOut[l]);
            }
        }

        Iterator itr = newEdges.iterator();
        while(itr.hasNext())
            thisNode.addLiveOutEdge((ICdfgEdge)itr.next());        
        
        /**
         * The merged block takes over the root role
         */
        if (nextNode.getFunc().getRootNode() == nextNode)
        {
            log.fine("Making Basic Block "+thisNode.getId()+" new root block",
                     thisNode.getLocation());
            nextNode.getFunc().setRootNode(thisNode);
        }

        /** Remove the Node */
        nextNode.getFunc().removeCfgNode(nextNode);
    }

}
