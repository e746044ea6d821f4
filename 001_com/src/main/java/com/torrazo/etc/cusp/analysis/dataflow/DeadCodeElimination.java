/*
 * Removes ops whose results cannot reach an op that has an effect, using two visits over the CDFG.
 * OpChecker marks as roots ops bound to an IO or debug FU, and ops whose method type is not pure
 * and whose op string is not "=". It then follows producers and live edges backwards, marking
 * everything that feeds a root and recording, per node, the live-in and live-out edges on those
 * paths. OpRemover then deletes each unmarked op with its data edges, drops statements left empty,
 * and prunes every live edge that was not recorded.
 */
package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class DeadCodeElimination extends ErrorCollectedPass
{
	public DeadCodeElimination()
	{
		super("com.torrazo.etc.cusp.analysis");
	}
	

	public void eliminate(ICdfg cdfg)
	{
		resetCounters();
		
		log.fine("Starting Dead Code Elimination");
		
		log.fine("Finding Dead Code");
		// The checker must finish before the remover starts, because the remover treats every op
		// and live edge that the checker did not record as dead.
		OpChecker opCheck = new OpChecker();
		opCheck.visitCdfg(cdfg);
		
		log.fine("Removing Dead Code");
		OpRemover opRemove = new OpRemover();
		// The checker's results are handed over by plain field assignment before the remover's
		// visit.
		opRemove.opsToKeep = opCheck.usedOps;
		opRemove.liveInList = opCheck.usedLiveIn;
		opRemove.liveOutList = opCheck.usedLiveOut;
		opRemove.visitCdfg(cdfg);

    log.fine("Finishing Dead Code Elimination");
		reportState("Dead Code Elimination");
	}
	
    /*************************************************************************
     * Dead Code Elimination Pass - Removes all code that does not affect the outputs of
     * the system
     *************************************************************************/
    class OpChecker extends DefaultCdfgVisitor {
        /**
         * usedOps holds every marked op. usedLiveIn and usedLiveOut map a CFG node to a list of
         * its live edges reached while tracing; a node with no entry keeps no live edges of that
         * kind.
         */
        public HashSet usedOps = new HashSet();
        public Hashtable usedLiveIn = new Hashtable();
        public Hashtable usedLiveOut = new Hashtable();

        public Object visitCdfgOp(ICdfgOp node) {
            // Avoid duplication of - assumes that ops can only be visited once unless they are already marked 
            if(usedOps.contains(node)) return null;
            
            // determine if this op has side effects

        	boolean isIO = false;
        	// Ops with no bound FU are judged by the method test alone.
        	if (node.getBoundFU() != null)
        	{
	            isIO |= node.getBoundFU().getFU().isIO();
	            isIO |= node.getBoundFU().getFU().isDebug();
        	}
        	
        	// isPure holds when the method type is not pure and the op is not "="; such ops become
        	// roots even without an IO FU.
        	boolean isPure = !node.getMethod().getType().isPure() &&
				             !node.getString().equals("=");        		
        		
            if (isIO || isPure)
            {
                markOpsUsed(node);
            }
            
            return null;
        }

        /**
         * Marks op and, recursively, the producer of each of its in-edges. An in-edge with no
         * producer that is a live-in of the op's node is recorded and traced into predecessors.
         * The usedOps check ends the recursion when a producer chain loops.
         */
        void markOpsUsed(ICdfgOp op) {
            // mark op used, mark its producers as used and put its env values on livein list
            // if producer is null then add the variable from the in-edge as live in.
            
            ICfgNode node = op.getStmt().getNode();
            if(usedOps.contains(op)) return;

            usedOps.add(op);

            ICdfgEdge[] inEdges = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
                if (inEdges[i].getProducer() != null) {
                    markOpsUsed(inEdges[i].getProducer());
                } else if (op.getStmt().getNode().isLiveAtStart(inEdges[i])) {
                    addLiveIn(node, inEdges[i]);
                    markLiveVarsUsed(node, inEdges[i].getValue(), new HashSet());
                }
            }
        }
        
        /**
         * Looks in each predecessor for its live-out edge for var. A live-out with a producer
         * marks that op, which ends the walk on that path. A live-out without a producer is
         * recorded as both live-out and live-in, since a pass-through is one edge in both sets,
         * and the walk continues further back. The nodes set, fresh for each traced read, stops
         * cycles in the CFG.
         */
        void markLiveVarsUsed(ICfgNode node, SymbolTableVarEntry var, HashSet nodes) {
            // search backwards on a node and up to other visited nodes to find the following
            // - A Live out edge
            //   - A live in edge
            //   - A production with no producer
            if (nodes.contains(node)) return;
            nodes.add(node);

            ICfgEdge[] inEdge = node.getInEdges();

            for (int i = 0; i < inEdge.length; i++) {
                ICfgNode prod = inEdge[i].getProducer();
                ICdfgEdge liveOut = prod.getLiveAtEnd(var);

                if (liveOut != null) {
                    addLiveOut(prod, liveOut);
                    if (liveOut.getProducer() != null) {
                        markOpsUsed(liveOut.getProducer());
                    } else {
                    	addLiveIn(prod, liveOut);
                        markLiveVarsUsed(prod, var, nodes);
                    }
                }
            }
        }
        
        /**
         * Appends to the node's list, creating it on first use; duplicates do no harm because the
         * remover only tests membership.
         */
        void addLiveIn(ICfgNode node, ICdfgEdge edge) {
            List L = (List) usedLiveIn.get(node);
            if (L == null) {
                L = new LinkedList();
                usedLiveIn.put(node, L);
            }
            L.add(edge);
        }

        void addLiveOut(ICfgNode node, ICdfgEdge edge) {
            List L = (List) usedLiveOut.get(node);
            if (L == null) {
                L = new LinkedList();
                usedLiveOut.put(node, L);
            }
            L.add(edge);
        }
    }

    class OpRemover extends DefaultCdfgVisitor {
        public HashSet opsToKeep;
        public Hashtable liveInList;
        public Hashtable liveOutList;
        public ICdfg cdfg;

        /**
         * Keeps the root so visitCdfgStmt can record dead-code locations on it.
         */
        public Object visitCdfg(ICdfg node) {
            cdfg = node;
            return super.visitCdfg(node);
        }

        public Object visitCfgNode(ICfgNode node) {
            super.visitCfgNode(node);
            List liveInToKeep = (List) liveInList.get(node);
            List liveOutToKeep = (List) liveOutList.get(node);

            // A node with no recorded list loses all its live edges of that kind.
            ICdfgEdge[] edges = node.getLiveInEdges();

            for (int i = 0; i < edges.length; i++) {
                if (liveInToKeep == null || !liveInToKeep.contains(edges[i])) {
                    node.removeLiveInEdge(edges[i]);
                }
            }

            edges = node.getLiveOutEdges();

            for (int i = 0; i < edges.length; i++) {
                if (liveOutToKeep == null || !liveOutToKeep.contains(edges[i])) {
                    node.removeLiveOutEdge(edges[i]);
                }
            }
            return null;
        }

        public Object visitCdfgStmt(ICdfgStmt stmt) {
            ICdfgOp[] ops = stmt.getOpsInOrder();

            for (int o = 0; o < ops.length; o++) {
                // An unmarked op has each in-edge and out-edge detached from both ends, with each
                // edge's location recorded as dead code. Then the op's own location is recorded
                // and it is removed from the statement.
                if (!opsToKeep.contains(ops[o])) {
                    ICdfgOp op = ops[o];

                    // remove from out edges producers
                    // remove from in edges consumers
                    ICdfgEdge[] inEdges = op.getInEdges();
                    for (int i = 0; i < inEdges.length; i++) {
                        cdfg.addDeadCodeLocation(inEdges[i].getLocation());
                        op.removeInEdge(inEdges[i]);
                        if (inEdges[i].getProducer() != null) {
                            inEdges[i].getProducer().removeOutEdge(inEdges[i]);
                        }
                    }
                    
                    // remove from out edges consumers
                    ICdfgEdge[] outEdges = op.getOutEdges();
                    for (int i = 0; i < outEdges.length; i++) {
                        cdfg.addDeadCodeLocation(outEdges[i].getLocation());
                        op.removeOutEdge(outEdges[i]);
                        if (outEdges[i].getConsumer() != null) {
                            outEdges[i].getConsumer().removeInEdge(outEdges[i]);
                        }
                    }
                    
                    // remove from statement
                    cdfg.addDeadCodeLocation(op.getLocation());
                    stmt.removeOp(op);
                }
            }

            // if there are no live ops delete the statement
            ops = stmt.getOps();
            if (ops.length == 0) {
                stmt.getNode().removeStmt(stmt);
            }

            return null;
        }
    }
}
