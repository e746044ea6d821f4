package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeType;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reorders the conditions of loops.
 * <p>
 * Each edge that leads back into a loop condition gets its own copy of the condition node, and the sense of the
 * original condition is inverted.
 */
public class LoopReorder extends ErrorCollectedPass
{
    /**
     * Constructor
     */
    public LoopReorder()
    {
        super("com.torrazo.etc.cusp.analysis");
    }

    /**
     * Reorder Loops
     *
     * @param cdfg the cdfg
     */
    public void reorder( ICdfg cdfg )
    {
        resetCounters();
        log.fine("Starting Loop Reordering");
        // The edges are all collected before any rewiring, because _reorderLoop changes the
        // in-edges and out-edges that the visitor would otherwise be walking.
        List<ICfgEdge> nodes = _findLoopsToReorder( cdfg );
        Iterator<ICfgEdge> itr = nodes.iterator();
        while( itr.hasNext() )
        {
            ICfgEdge node = itr.next();
            // Each collected edge still points at the condition node it was found for; a condition
            // with two back edges is copied and inverted twice, once per edge.
            _reorderLoop( node.getConsumer(), node );
        }
        log.fine("Finished Loop Reordering");
        reportState(" Loop Reordering" );
    }

    /**
     * Visits all the nodes and finds the edges that lead back into loop conditions
     *
     * @param cdfg the cdfg to run on
     *
     * @return the edges leading back into the loop conditions
     */
    private List<ICfgEdge> _findLoopsToReorder( ICdfg cdfg )
    {
        FindReorderVisitor fOrder = new FindReorderVisitor();
        fOrder.visitCdfg( cdfg );
        return fOrder.found;
    }

    /**
     * Given the node that contains the loop's condition and an in-edge to it, redirect that in-edge to a new copy of
     * the condition node that branches to the loop body and the loop end.
     * <p>
     * The original condition is then inverted and its true and false out-edges are swapped.
     *
     * @param loopCond the loop condition (which also precedes the loop body)
     * @param condInEdge the in-edge to the loop condition that is redirected to the copy
     */
    private void _reorderLoop( ICfgNode loopCond, ICfgEdge condInEdge )
    {
        // Type 0 is the true out-edge and type 1 the false one; the copy takes the body and end
        // targets as they stand before the swap below.
        ICfgNode loopBody = findEdge( loopCond.getOutEdges(), 0 ).getConsumer();
        ICfgNode loopEnd = findEdge( loopCond.getOutEdges(), 1 ).getConsumer();

        //Make a copy of the condNode
        ICfgNode loopCond2 = loopCond.getFunc().newCfgNode( loopCond.getLocation() );
        loopCond2.setType( loopCond.getType() );
        loopCond2.copyStatementsFrom( loopCond );

        //connect it up to the end loop node
        ICfgEdge falseEdge = new CfgEdge( loopCond2, loopEnd, 1 );
        loopEnd.addInEdge( falseEdge );
        loopCond2.addOutEdge( falseEdge );

        //Have it point into the loop body
        ICfgEdge trueEdge = new CfgEdge( loopCond2, loopBody, 0 );
        loopBody.addInEdge( trueEdge );
        loopCond2.addOutEdge( trueEdge );

        //associate the edges with loop Cond2
        loopCond.removeInEdge( condInEdge );
        condInEdge.setConsumer( loopCond2 );
        loopCond2.addInEdge( condInEdge );

        //we also want to invert the original condition
        ICdfgStmt[] stmts = loopCond.getStmts();

        //the last statement should be bit_test and we need to insert a ! into the return to
        //reverse the sense
        ICdfgOp bitTestOp = stmts[stmts.length - 1].getRootOp();
        if( !bitTestOp.getString().equals("bit_test") )
            log.upset( "Expecting Op to be a bit test", bitTestOp.getLocation() );
        bitTestOp.getStmt().insertWireOp( bitTestOp.getInEdges()[0], "!" );
        //swap the true and false sense
        ICfgEdge eTrue = findEdge( loopCond.getOutEdges(), 0 );
        ICfgEdge eFalse = findEdge( loopCond.getOutEdges(), 1 );
        eTrue.setType( 1 );
        eFalse.setType( 0 );
    }

    /**
     * Visitor that finds, for every node with a true out-edge, the edges that lead back into that node
     */
    class FindReorderVisitor extends DefaultCdfgVisitor implements ICfgEdgeType
    {
        List<ICfgEdge> found = new LinkedList<ICfgEdge>();

        @Override
        public Object visitCfgNode( ICfgNode node )
        {
            ICfgEdge[] outEdges = node.getOutEdges();
            // Only nodes with a true out-edge are treated as loop conditions; the search starts
            // down that edge.
            ICfgEdge eTrue = findEdge( outEdges, 0 );
            if( eTrue != null )
            {
                ICfgEdge[] edges = _findEdgesIntoNode( node, eTrue );
                for( int i = 0; i < edges.length; i++ )
                    found.add( edges[ i ] );
            }
            return null;
        }
    }

    /**
     * find the edge of type t
     *
     * @param edges edges in a list
     * @param t the edge type
     *
     * @return Return the edge of type t or null if none are found
     */
    ICfgEdge findEdge( ICfgEdge[] edges, int t )
    {
        // The first edge of the matching type wins; null is returned for an empty array or no
        // match.
        for( int i = 0; i < edges.length; i++ )
            if( edges[ i ].getType() == t )
                return edges[ i ];
        return null;
    }

    /**
     * Starting from the given edge, walk in the out direction and collect all the edges that lead back into the node.
     *
     * @param node the loop conditional node
     * @param from the edge to start the search from (the true out-edge of the condition node)
     *
     * @return an array of in-edges to the node that are reached from the start edge
     */
    private ICfgEdge[] _findEdgesIntoNode( ICfgNode node, ICfgEdge from )
    {
        HashSet<ICfgEdge> set = new HashSet<ICfgEdge>();
        // Visited is keyed by edge, so each edge is followed at most once and cycles that do not
        // pass through the node still end.
        _findEdgesIntoNode( node, from, new HashSet<ICfgEdge>(), set );
        return set.toArray( new ICfgEdge[ set.size() ] );
    }

    private void _findEdgesIntoNode( ICfgNode node, ICfgEdge from, HashSet<ICfgEdge> visited, HashSet<ICfgEdge> edges )
    {
        if( visited.contains( from ) )
            return;
        visited.add( from );
        // The walk stops at the node, so paths that pass the condition again are not explored
        // further.
        if( from.getConsumer() == node )
        {
            edges.add( from );
            return;
        }
        ICfgEdge[] outEdges = from.getConsumer().getOutEdges();
        for( int i = 0; i < outEdges.length; i++ )
            _findEdgesIntoNode( node, outEdges[ i ], visited, edges );
    }
}
