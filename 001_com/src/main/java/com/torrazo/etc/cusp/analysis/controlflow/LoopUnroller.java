package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Finds loops that are labeled as "should be optimized" then unrolls or tiles them
 */
public class LoopUnroller extends ErrorCollectedPass
{

    /**
     * Constructor
     */
    public LoopUnroller()
    {
        super( "com.torrazo.etc.cusp.analysis" );
    }

    /**
     * Tile or Unroll the loops
     *
     * @param cdfg the cdfg to process
     */
    public void unroll( ICdfg cdfg )
    {
        resetCounters();
        log.fine( "Starting Loop Unrolling" );
        LoopVisitor loopVis = new LoopVisitor();
        loopVis.visitCdfg( cdfg );
        log.fine( "Finished Loop Unrolling" );
        reportState( "Loop Unrolling" );
    }

    /**
     * Visitor that looks for loop label and then determines if it should unroll or tile them depending on the
     * labels its been given
     */
    class LoopVisitor extends DefaultCdfgVisitor
    {
        @Override
        public Object visitCdfgFunc( ICdfgFunc func )
        {
            // restart the scan over the nodes whenever a loop has been rewritten
            boolean changed = false;

            do
            {
                changed = false;
                // The node array is fetched again on each pass because unrolling or tiling adds
                // and removes nodes.
                ICfgNode[] nodes = func.getCfgNodes(); // be careful we modify this each time (in unrolling for example)
                // The scan stops at the first rewritten node and restarts from the start, so each
                // pass works on a current node list.
                for( int n = 0; n < nodes.length && !changed; n++ )
                { // stop going through if we change anything
                    Object o = visitCfgNode( nodes[ n ] );
                    if( o != null )
                        changed = true;
                }
            }
            while( changed );

            //children are not visited
            return null;
        }
        /**
         * Tiles or unroll loop conditions of the node if it has a loop label associated with it
         *
         * @param node the node to check
         *
         * @return the node if it was changed, otherwise null
         */
        @Override
        public Object visitCfgNode( ICfgNode node )
        {
            if( node.getType() == 3 ||
                node.getType() == 11 ||
                node.getType() == 9 )
            { // expecting the loop cond or loop begin here
                // tile?
                if( node.getAttrLoopTile() == -7 )
                {
                    // Tiling is tried before unrolling; if tiling succeeds, unrolling of the same
                    // node waits for a later pass.
                    if( tileLoopBody( node ) )
                        return node; // if were changing the node, then don't
                        // go into it's children
                }
                if( node.getAttrLoopUnroll() == -5 )
                { // unroll
                    if( unrollLoopBody( node ) )
                        return node; // if were changing the node, then don't
                        // go into it's children
                }
            }
            return null; // keep going
        }
        /**
         * Unroll loop body
         *
         * @param node The start of the loop body (not the loop cond)
         *
         * @return true if the loop was unrolled
         */
        private boolean unrollLoopBody( ICfgNode node )
        {
            // we must know how lage the ITER_MIN is
            if( node.getAttrLoopIterMin() < 1 || node.getAttrLoopIterMin() != node.getAttrLoopIterMax() )
            {
                log.fine( "Not unrolling loop because LoopIterMin doesn't equal LoopIterMax or is not greater than 0",
                          node.getLocation() );
                return false;
            }
            int unrollAmount = node.getAttrLoopIterMin();
            // remove the tag
            node.setAttrLoopUnroll( -1 );
            node.setAttrLoopIterMin( -1 );
            node.setAttrLoopIterMax( -1 );
            // unroll the specified amount
            ICfgNode loopBodyStart = node;
            // The loop condition is the producer of the body start's true (type 0) in-edge.
            ICfgNode loopCond = _getEdge( loopBodyStart.getInEdges(), 0 ).getProducer();
            // The body end is the condition's predecessor on the shortest backward path to the
            // body start.
            ICfgNode loopBodyEnd = findPredecessor( loopCond, loopBodyStart );
            checkLoopCondPure( loopCond, loopBodyStart );
            ICfgEdge[] condOut = loopCond.getOutEdges();
            if( condOut.length != 2 )
                log.upset( "Condition node doesn't have 2 out-Edges (" + loopCond.getId() + ")", loopCond.getLocation() );
            // bypass the condition node by relinking its in-edges to its successors
            ICfgEdge[] condIn = loopCond.getInEdges();
            ICfgEdge cFalse = _getEdge( condOut, 1 );
            ICfgEdge cTrue = _getEdge( condOut, 0 );
            if( condIn.length == 2 )
            { // normal loop post entry control flow
                ICfgEdge lFalse;
                ICfgEdge lTrue;
                // Of the two in-edges, the one from the body end is the back edge and goes to the
                // loop exit; the other is the entry edge and goes into the body.
                if( condIn[ 0 ].getProducer() == loopBodyEnd )
                { // from backpoint?
                    lFalse = condIn[ 0 ];
                    lTrue = condIn[ 1 ];
                }
                else
                {
                    lFalse = condIn[ 1 ];
                    lTrue = condIn[ 0 ];
                }
                // now relink, the back in-edge will accept the FALSE out-edge
                lFalse.setConsumer( cFalse.getConsumer() );
                cFalse.getConsumer().removeInEdge( cFalse );
                lFalse.getConsumer().addInEdge( lFalse );
                // the other in-edge takes over the TRUE out-edge
                lTrue.setConsumer( cTrue.getConsumer() );
                cTrue.getConsumer().removeInEdge( cTrue );
                lTrue.getConsumer().addInEdge( lTrue );
            }
            else if( condIn.length == 1 )
            {
                // unrolling only the body
                ICfgEdge lFalse = condIn[ 0 ];
                lFalse.setConsumer( cFalse.getConsumer() );
                cFalse.getConsumer().removeInEdge( cFalse );
                lFalse.getConsumer().addInEdge( lFalse );
                // cTrue pointed into the body, so if the body is being
                // removed then it should be removed as well
                cTrue.getConsumer().removeInEdge( cTrue );
            }
            else
                log.upset( "Condition node doesn't have 1 or 2 in-Edges (" + loopCond.getId() + ")",
                           loopCond.getLocation() );
            loopCond.getFunc().removeCfgNode( loopCond ); // remove it
            // The first pass through the body is the original, so the loop runs from 1;
            // unrollAmount 4 adds three copies chained after it.
            for( int i = 1; i < unrollAmount; i++ )
            {
                // copy whole body
                Hashtable oldToNew = _copyNodes( loopBodyStart, loopBodyEnd );
                // now relink the end copy
                ICfgNode newBodyStart = ( ICfgNode )oldToNew.get( loopBodyStart );
                ICfgNode newBodyEnd = ( ICfgNode )oldToNew.get( loopBodyEnd );
                if( newBodyStart == null )
                    log.upset( "Loop body start " + loopBodyStart.getId() + " was not successfully copied",
                               loopBodyStart.getLocation() );
                if( newBodyEnd == null )
                    log.upset( "Loop body end " + loopBodyEnd.getId() + " was not successfully copied",
                               loopBodyEnd.getLocation() );
                if( loopBodyEnd.getOutEdges().length != 1 )
                    log.upset( "Loop Body End doesn't have just one Out-Edge (" + loopBodyEnd.getOutEdges().length +
                               ":" + loopBodyEnd.getId() + ")" );
                // The body end's single out-edge is moved onto the newest copy's end, so each copy
                // sits between the end of the original and the old successor.
                ICfgEdge oldEdge = loopBodyEnd.getOutEdges()[ 0 ];
                // re-point its sucessor's in edges
                loopBodyEnd.removeOutEdge( oldEdge );
                oldEdge.setProducer( newBodyEnd );
                newBodyEnd.addOutEdge( oldEdge );
                // point the end to the body start
                ICfgEdge toEdge = new CfgEdge( loopBodyEnd, newBodyStart, 2 );
                loopBodyEnd.addOutEdge( toEdge );
                newBodyStart.addInEdge( toEdge );
            }
            return true;
        }

        /**
         * Tile loop
         *
         * @param node Start node of the loop
         *
         * @return true if the loop was tiled
         */
        private boolean tileLoopBody( ICfgNode node )
        {

            // we must know what the step is
            if( node.getAttrLoopIterStep() <= 1 )
            {
                log.fine( "Not tiling loop because LoopIterStep isn't greater than 1", node.getLocation() );
                return false;
            }
            int tileAmount = node.getAttrLoopIterStep();
            // remove the tag
            node.setAttrLoopTile( -1 );
            node.setAttrLoopIterStep( -1 );
            log.fine( "Attempting to tile loop node " + node.getId() + " (step " + tileAmount + ")" );
            // tile the specified amount
            ICfgNode loopBodyStart = node;
            ICfgEdge loopCondEdge = _getEdge( loopBodyStart.getInEdges(), 0 );
            // Only a log entry is made here; a missing true edge leads to a null dereference on
            // the next line.
            if( loopCondEdge == null )
                log.upset( "Loop has no CTRLTRUE edge into its body! (" + node.getId() + ")", node.getLocation() );
            ICfgNode loopCond = loopCondEdge.getProducer();
            ICfgNode loopBodyEnd = findPredecessor( loopCond, loopBodyStart );
            checkLoopCondPure( loopCond, loopBodyStart );
            // Unlike unrolling, the condition node stays, so the copies all run inside each pass
            // of the loop.
            for( int i = 1; i < tileAmount; i++ )
            {
                log.fine( "loop tile " + i );
                // copy whole body
                Hashtable oldToNew = _copyNodes( loopBodyStart, loopBodyEnd );
                // now relink the end copy
                ICfgNode newBodyStart = ( ICfgNode )oldToNew.get( loopBodyStart );
                ICfgNode newBodyEnd = ( ICfgNode )oldToNew.get( loopBodyEnd );
                if( loopBodyEnd.getOutEdges().length != 1 )
                    log.upset( "Loop Body End doesn't have just one Out-Edge (" + loopBodyEnd.getOutEdges().length +
                               ":" + loopBodyEnd.getId() + ")" );
                ICfgEdge oldEdge = loopBodyEnd.getOutEdges()[ 0 ];
                // re-point its sucessor's in edges
                loopBodyEnd.removeOutEdge( oldEdge );
                oldEdge.setProducer( newBodyEnd );
                newBodyEnd.addOutEdge( oldEdge );
                // point the end to the body start
                ICfgEdge toEdge = new CfgEdge( loopBodyEnd, newBodyStart, 2 );
                loopBodyEnd.addOutEdge( toEdge );
                newBodyStart.addInEdge( toEdge );
            }
            return true;
        }
        /**
         * Stops with an error if the loop condition is not pure, since a loop can only be unrolled or tiled
         * with a pure condition.
         *
         * @param loopCond Loop conditional node
         * @param loopBody Loop body node
         */
        private void checkLoopCondPure( ICfgNode loopCond, ICfgNode loopBody )
        {
            boolean bPure = loopCond.isPureCondition();
            if( !bPure )
                log.die( "Loop " + loopBody.getId() + " cannot be unrolled/tiled because the condition (" +
                         loopCond.getId() + ") is not pure", loopCond.getLocation() );
        }
    }

    /**
     * Find an edge of a type t
     *
     * @param edges list of edges
     * @param t the edge type
     *
     * @return return edge of type t, or null
     */
    private ICfgEdge _getEdge( ICfgEdge[] edges, int t )
    {
        for( int i = 0; i < edges.length; i++ )
            if( edges[ i ].getType() == t )
                return edges[ i ];
        return null;
    }
    /**
     * Create a copy of the nodes from copyFrom up to copyTo, together with the out edges between them
     *
     * @param copyFrom Copy all the nodes successors from this node
     * @param copyTo Stop copying when we come to this node
     *
     * @return Hashtable of oldtonew
     */
    private Hashtable _copyNodes( ICfgNode copyFrom, ICfgNode copyTo )
    {
        Hashtable oldToNew = new Hashtable();
        _copyUntil( copyFrom, copyTo, oldToNew );
        return oldToNew;
    }
    /**
     * Using DFS from an existing node, copy that node and all its successors until we come to a node
     *
     * @param node The node to start from
     * @param until The node to copy until
     * @param oldToNew Hashtable of copied nodes
     *
     * @return Return the newly copied node
     */
    private ICfgNode _copyUntil( ICfgNode node, ICfgNode until, Hashtable oldToNew )
    {
        // The map lets shared successors and joins be copied once, so the copied graph has the
        // same shape.
        if( oldToNew.get( node ) != null )
            return ( ICfgNode )oldToNew.get( node );
        ICfgNode newNode = node.getFunc().newCfgNode( node.getLocation() );
        // copy all the statements
        newNode.copyStatementsFrom( node );
        newNode.copyAttributesFrom( node ); // also copy attributes
        newNode.setType( node.getType() );
        oldToNew.put( node, newNode );
        // The until node is copied but its out-edges are not, which leaves the copied end open for
        // relinking.
        if( node == until )
            return newNode;
        // now link all the out Edges
        ICfgEdge outEdge[] = node.getOutEdges();
        int o;
        for( o = 0; o < outEdge.length; o++ )
        {
            ICfgNode linkTo = _copyUntil( outEdge[ o ].getConsumer(), until, oldToNew );
            // create the new edge
            ICfgEdge link = new CfgEdge( newNode, linkTo, outEdge[ o ].getType() );
            linkTo.addInEdge( link );
            newNode.addOutEdge( link );
        }
        return newNode;
    }
    /**
     * Find the predecessor of start that lies on the shortest backward path to nodeOnLink
     *
     * @param start the node whose predecessors are examined
     * @param nodeOnLink the node the backward path must reach
     *
     * @return the closest predecessor, or null if none reaches nodeOnLink
     */
    private ICfgNode findPredecessor( ICfgNode start, ICfgNode nodeOnLink )
    {
        ICfgEdge[] inEdge = start.getInEdges();
        ICfgNode best = null;
        // -1 means no path has been found yet; any real distance replaces it.
        int bestNo = -1;
        for( int i = 0; i < inEdge.length; i++ )
        {
            HashSet<ICfgNode> visited = new HashSet<ICfgNode>();
            // The start node is marked visited so that no backward walk goes through it.
            visited.add( start );
            int res = findPredecessor( inEdge[ i ].getProducer(), nodeOnLink, visited, 0 );
            if( res > -1 )
            {
                if( res < bestNo || bestNo == -1)
                {
                    best = inEdge[ i ].getProducer();
                    bestNo = res;
                }
            }
        }
        return best;
    }
    /**
     * Recursive function to find predecessor
     *
     * @param start the current node
     * @param nodeOnLink the node to reach
     * @param visited nodes already visited
     * @param count the distance walked so far
     *
     * @return the shortest distance to nodeOnLink, or -1 if it cannot be reached
     */
    private int findPredecessor( ICfgNode start, ICfgNode nodeOnLink, HashSet<ICfgNode> visited, int count )
    {
        if( start == nodeOnLink )
            return count;
        // Visited is shared across all branches of one walk, so a node reached first on a longer
        // path is not tried again and the result may not be the true shortest distance.
        if( visited.contains( start ) )
            return -1;
        visited.add( start );
        ICfgEdge[] inEdge = start.getInEdges();
        int bestNo = -1;
        for( int i = 0; i < inEdge.length; i++ )
        {
            int res = findPredecessor( inEdge[ i ].getProducer(), nodeOnLink, visited, count + 1 );
            if( res > -1 )
            {
                if( res < bestNo || bestNo == -1)
                    bestNo = res;
            }
        }
        return bestNo;
    }
}
