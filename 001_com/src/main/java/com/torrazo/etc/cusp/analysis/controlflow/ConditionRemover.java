/*
 * Removes branches whose outcome is fixed, then removes any code that can no longer be reached,
 * repeating until nothing changes. A branch is resolved when the input of the block's final
 * bit_test op carries a constant. The untaken out-edge is dropped, and the test op, plus its
 * statement if that becomes empty, is deleted. After each resolution round, unreachable blocks and
 * uncalled non-overlay functions are removed until stable, and their source locations are recorded
 * on the CDFG as dead code. Constant propagation is then rerun so that conditions which have newly
 * become constant are resolved in the next round.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.consteval.ConstantPropagation;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 
 * Condition Removal Processor
 * Removes unreachable code and conditions
 * 
 */
public class ConditionRemover extends ErrorCollectedPass
{

    public ConditionRemover()
    {
        super("com.torrazo.etc.cusp.analysis");
    }

    /**
     * Remove the conditions with a known outcome
     */
    public void removal(ICdfg cdfg)
    {
        resetCounters();

        log.fine("Starting Condition Removal");

        // The visitors are reused across rounds, so their changed flags are cleared by hand before
        // each visit.
        ConditionChecker condCheck = new ConditionChecker();
        UnreachableRemoveVisitor rm = new UnreachableRemoveVisitor();
        ConstantPropagation constProp = new ConstantPropagation();

        do 
        {
            log.fine("Removing Conditions with known outcomes");
            condCheck.changed = false;
            condCheck.visitCdfg( cdfg );

            /**
             * Checks for unreachable code
             */
            log.fine("Checking for unreachable blocks");
            // Deleting one block can leave its successors without callers, so this loop repeats
            // until a pass removes nothing.
            do 
            {
                rm.changed = false;
                rm.visitCdfg( cdfg );
            } while (rm.changed);

            // Propagation is needed only after a branch was resolved, since only that can make
            // more tested values constant.
            if (condCheck.changed) {
                log.fine("Re-evaluating constants");
                constProp.propogate(cdfg);
            }
        
        } while( condCheck.changed );

        log.fine("Finishing Condition Removal");
        reportState( "Dead Condition Removal" );
    }
    
    /**
     * Visitor class to remove dead condition
     */
    class ConditionChecker extends DefaultCdfgVisitor
    {
        boolean changed = false;

        public Object visitCfgNode(ICfgNode node)
        {
            ICdfgStmt[] stmts = node.getStmts();
            if (stmts.length > 0) {
                // The condition is taken to be the root op of the block's last statement.
                ICdfgStmt condStmt = stmts[stmts.length -1];
                ICdfgOp condOp = condStmt.getRootOp();

                if (condOp != null && condOp.getString().equals("bit_test"))
                {
                    if (condOp.getInEdges().length != 1)
                    {
                        // The error is logged but processing continues.
                        ConditionRemover.this.log.upset("Bit test ops should have one in-edge",
                                condOp.getLocation());
                    }
                    ICdfgEdge condEdge = condOp.getInEdges()[0];

                    /**
                     * If the tested edge has a constant value, the
                     * outcome of the condition is known.
                     */
                    if (condEdge.getConstantValue() != null)
                    {
                        /**
                         * Conditional can be removed
                         */
                        ICfgEdge[] outEdges = node.getOutEdges();
                        if (outEdges.length != 2)
                        {
                            ConditionRemover.this.log.upset("Expecting two out edges from a Node with a Condition",
                                    node.getLocation());
                        }
                        // Worked example: if outEdges[0] is of type 1 and the value is zero, true
                        // ^ true gives false, so outEdges[0] is kept and outEdges[1] is dropped.
                        // With a non-zero value, true ^ false gives true, so outEdges[1] is kept
                        // instead. The surviving edge is set to type 2.
                        if (outEdges[0].getType()
                                == 1
                                ^ condEdge.getConstantValue().isZero()) {
                            outEdges[1].setType(2);
                            outEdges[0].getConsumer().removeInEdge(outEdges[0]);
                            node.removeOutEdge(outEdges[0]);
                        } else {
                            outEdges[0].setType(2);
                            outEdges[1].getConsumer().removeInEdge(outEdges[1]);
                            node.removeOutEdge(outEdges[1]);
                        }

                        /**
                         * Detach the tested edge from its producer, if it
                         * has one.
                         */
                        if (condEdge.getProducer() != null) {
                            condEdge.getProducer().removeOutEdge(condEdge);
                        }

                        /**
                         * Remove the condOp
                         */
                        condStmt.removeOp(condOp);

                        /**
                         * If there are no more ops in the conditional
                         * statement, remove the whole statement
                         */
                        if (condStmt.getOps().length == 0) {
                            condStmt.getNode().removeStmt(condStmt);
                        }

                        // This makes the outer loop run another round, including constant
                        // propagation.
                        changed = true;
                    }
                        
                }
            }
            return null;
        }
    }

    class UnreachableRemoveVisitor extends DefaultCdfgVisitor
    {
        public boolean changed = false;
        ICdfg cdfg;

        public Object visitCdfg(ICdfg cdfg) {
            // The CDFG is stored here so that addDeadCodeLocations can record locations during the
            // nested visits.
            this.cdfg = cdfg;
            return super.visitCdfg(cdfg);
        }

        public Object visitCdfgFunc(ICdfgFunc node) {
            ICfgNode[] nodes=node.getCfgNodes();
            
            boolean isAThreadFunc = false;
            ICdfgThread[] threads = node.getModule().getThreads();
            //loop to find out if the function is a overlay functions
            for (int i=0;i<threads.length && !isAThreadFunc;++i ) {
               ICdfgFunc[] overlays = threads[i].getOverlays();
               for(int j=0;j<overlays.length;j++){
            	   isAThreadFunc = (node == overlays[j]);
            	   if(isAThreadFunc){
            		   break;
            	   }
               }
            }
            
            ICfgNode rootNode = node.getRootNode();
            boolean isCalled = false;
            ICfgEdge[] inEdges = rootNode.getInEdges();
            for (int i=0;i<inEdges.length;++i) {
               // Any in-edge into the root whose producer is not this function object counts as a
               // call.
               if ( inEdges[i].getProducer() != node ) {
                   isCalled = true;
               }
            }
            
            // A function that is neither a thread overlay nor called is removed entirely, together
            // with every block in it.
            boolean removeAllNodesInFunc = !isAThreadFunc & !isCalled;
            if(removeAllNodesInFunc){
            	ICfgNode[] allNodesInFunc = rootNode.getFunc().getCfgNodes();
            	for (int j=0;j<allNodesInFunc.length;++j) {
            		ICfgEdge[] outEdges = allNodesInFunc[j].getOutEdges();
            		// Out-edges are detached from their consumers first, so blocks outside the
            		// function lose the reference before the block is removed.
            		for (int i=0;i<outEdges.length;++i) {
            			outEdges[i].getConsumer().removeInEdge( outEdges[i] );
            		}
                addDeadCodeLocations(allNodesInFunc[j]);
                	rootNode.getFunc().removeCfgNode(allNodesInFunc[j]);
                	changed = true;
            		
                }
            	rootNode.getFunc().getModule().removeFunc(rootNode.getFunc());
            	// Returning here means visitLayout is never run for blocks of the removed
            	// function.
            	return null;
            }
            
            
            HashSet nodesInFunc = new HashSet(Arrays.asList(nodes));
            HashSet visited = new HashSet();
            // For a function that is kept, each block is passed to visitLayout, together with a
            // visited set shared across the blocks and the set of this function's blocks.
            for (int i=0;i<nodes.length;i++){
               ICfgNode subNode = nodes[i];
               visitLayout(subNode, visited, nodesInFunc);
            }
            
            return null;
         }
        public Object visitCfgNode(ICfgNode node)
        {
            /** Check for incoming edges */
            ICfgEdge[] inEdges = node.getInEdges();
            ICfgEdge[] outEdges = node.getOutEdges();

            // The root always counts as reachable. An edge from the block to itself does not count
            // as a caller.
            boolean isCalled = node == node.getFunc().getRootNode();
            for(int i=0;i<inEdges.length;i++)
            {
                if (inEdges[i].getProducer() != node) isCalled = true;
            }

            if (!isCalled)
            {
                for(int i=0;i<outEdges.length;i++)
                {
                    outEdges[i].getConsumer().removeInEdge( outEdges[i] );
                }
                // Locations are recorded while the node still holds its statements, before it is
                // removed.
                addDeadCodeLocations(node);
                node.getFunc().removeCfgNode( node );
                changed = true;
            }
            return null;
        }   
        
        /**
         * Records the location of the block, then of each statement, and for each op the locations
         * of its in-edges, its out-edges and the op itself.
         */
        private void addDeadCodeLocations(ICfgNode node)
        {
            /* Records the locations of the node, its statements, ops and edges as dead code */

                cdfg.addDeadCodeLocation(node.getLocation());

                ICdfgStmt[] stmts = node.getStmts();
                for (int s=0;s<stmts.length;s++) {
                    cdfg.addDeadCodeLocation(stmts[s].getLocation());

                    ICdfgOp[] ops = stmts[s].getOps();
                    for (int o=0;o<ops.length;o++) {
                        ICdfgEdge[] edges = ops[o].getInEdges();
                        for (int e=0;e<edges.length;e++) {
                            cdfg.addDeadCodeLocation(edges[e].getLocation());
                        }

                        edges = ops[o].getOutEdges();
                        for (int e=0;e<edges.length;e++) {
                            cdfg.addDeadCodeLocation(edges[e].getLocation());
                        }

                        cdfg.addDeadCodeLocation(ops[o].getLocation());
                    }
                }
        }

    }
}
