/*
 * Replaces each read of an ALT_WIRE variable inside a basic block with the value assigned to it,
 * then deletes the assigning statements. copyAltWires runs AltWireVisitor over the CDFG, and the
 * visitor handles one CFG node at a time. It first walks every op, recording wire assignments and
 * rewriting wire reads in place. Where the assigned expression lies in the assignment's own
 * statement, it copies that expression into the reader's statement. Afterwards it moves the
 * remaining edges of the copied ops onto their copies and unlinks and removes each recorded
 * assignment statement, reporting problems through severe and reportState.
 */
package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AltWire extends ErrorCollectedPass {

    public AltWire() {
        super("com.torrazo.etc.cusp.synth");
    }

    public void copyAltWires(ICdfg cdfg) {

        log.fine("Starting ALT_WIRE creation");

        // Clear the old table
        resetCounters();

        AltWireVisitor wireVis = new AltWireVisitor();
        wireVis.visitCdfg(cdfg);

        // Reporting
        log.fine("Finished ALT_WIRE creation");
        reportState("ALT_WIRE creation");
    }

    class AltWireVisitor extends DefaultCdfgVisitor {

        /**
         * Maps a wire's SSA target to the '=' op assigning it; only assignments already visited in
         * the current node can be found, so a read reached before its assignment is reported as
         * having none.
         */
        Hashtable altWireAssign = new Hashtable();
        /**
         * Assignment ops to delete once the node has been walked; being a set, re-adding them
         * after a restart changes nothing.
         */
        HashSet altWireOps = new HashSet();
        /**
         * Filled by copyTree and read back as original op to a List of its copies.
         */
        Hashtable opMapping = new Hashtable();



        public Object visitCfgNode(ICfgNode node) {
            // The tables are per node, so an assignment in one block never feeds a read in another
            // block.
            altWireAssign.clear();
            altWireOps.clear();
            opMapping.clear();

            Object o = super.visitCfgNode(node);

            // The originals here belong to wire assignment statements that are removed below. Each
            // in-edge from outside the original's statement whose type is not 0, 9 or 7 is
            // duplicated onto every copy and then unlinked from the original.
            Iterator opItr = opMapping.keySet().iterator();
            while (opItr.hasNext()) {
                ICdfgOp op = (ICdfgOp) opItr.next();

                // Unassign the in-edges (including implicit ones due to the out-slot constraint)
                ICdfgEdge[] inEdges = op.getInEdges();
                for (int i = 0; i < inEdges.length; i++) {
                    ICdfgEdge inEdge = inEdges[i];
                    if (inEdge.getProducer() != null && !op.getStmt().contains(inEdge.getProducer()) &&
                            inEdge.getType() != 0 &&
                            inEdge.getType() != 9 &&
                            inEdge.getType() != 7) {

                        List copiedOps = (List) opMapping.get(op);
                        Iterator itr = copiedOps.iterator();
                        while (itr.hasNext()) {
                            ICdfgOp newOp = (ICdfgOp) itr.next();
                            // Each copy gets its own edge object registered on both ends, so
                            // copies do not share edge state.
                            ICdfgEdge edg = inEdge.copy();
                            edg.getProducer().addOutEdge(edg);
                            edg.setConsumer(newOp);
                            newOp.addInEdge(edg);
                        }

                        inEdge.getProducer().removeOutEdge(inEdge);
                        inEdge.getConsumer().removeInEdge(inEdge);
                    }
                }

                // Unassign the out-edges (including implicit ones due to the out-slot constraint)
                ICdfgEdge[] outEdges = op.getOutEdges();
                // Out-edges are handled the same way, mirrored: the copy becomes the producer and
                // the outside consumer gains the new in-edge.
                for (int i = 0; i < outEdges.length; i++) {
                    ICdfgEdge outEdge = outEdges[i];
                    if (outEdge.getConsumer() != null && !op.getStmt().contains(outEdge.getConsumer()) &&
                            outEdge.getType() != 0 &&
                            outEdge.getType() != 9 &&
                            outEdge.getType() != 7) {

                        List copiedOps = (List) opMapping.get(op);
                        Iterator itr = copiedOps.iterator();
                        while (itr.hasNext()) {
                            ICdfgOp newOp = (ICdfgOp) itr.next();
                            ICdfgEdge edg = outEdge.copy();
                            edg.getConsumer().addInEdge(edg);
                            edg.setProducer(newOp);
                            newOp.addOutEdge(edg);
                        }

                        outEdge.getProducer().removeOutEdge(outEdge);
                        outEdge.getConsumer().removeInEdge(outEdge);
                    }
                }
            }
            // Remove the origional ops
            Iterator itr = altWireOps.iterator();
            // By now every read should have been redirected. The statement's in-edges are dropped
            // either from the node's live-in set or from their producer. Any out-edge that remains
            // is logged, and it is an error if it is live at the block end, since the wire has no
            // value outside the block.
            while (itr.hasNext()) {
                ICdfgOp varOp = (ICdfgOp) itr.next();
                SymbolTableSSAEntry var = varOp.getSSATarget();

                log.fine("Removing the producer of ALT_WIRE " + var.getEntryName(),
                         varOp.getLocation());

                // Remove the inedges
                ICdfgEdge[] inEdges = varOp.getStmt().getInEdges();
                for (int i = 0; i < inEdges.length; i++) {
                    if (node.isLiveAtStart(inEdges[i])) {
                        node.removeLiveInEdge(inEdges[i]);
                    } else if (inEdges[i].getProducer() != null) {
                        inEdges[i].getProducer().removeOutEdge(inEdges[i]);
                        inEdges[i].setProducer(null);
                    }
                }

                // Remove the out-edges
                ICdfgEdge[] outEdges = varOp.getStmt().getOutEdges();
                for (int i = 0; i < outEdges.length; i++) {
                    if (outEdges[i].getConsumer() != null) {
                        outEdges[i].getConsumer().removeInEdge(outEdges[i]);
                    }

                    log.warning("ALT_WIRE shouldn't have any out-edges now, but has one of type " + outEdges[i].getType(), outEdges[i].getLocation());

                    if (node.isLiveAtEnd(outEdges[i])) {
                        severe("ALT_WIRE " + outEdges[i].getValue().getEntryName() + " can not be used outside of a basic block", outEdges[i].getLocation());
                    }
                }

                // Remove the statement
                varOp.getStmt().getNode().removeStmt(varOp.getStmt());
            }
            return o;
        }

        public Object visitCdfgStmt(ICdfgStmt node) {
            // I have to do it this way so that the modification of the
            // statement structure still being iterated over doesn't trigger problems

            boolean restart;
            // Each rewrite by visitCdfgOp changes this statement's ops and edges, so the op array
            // is fetched again and the scan starts over; the loop ends after a full pass in which
            // nothing is rewritten.
            do {
                restart = false;

                ICdfgOp[] ops = node.getOpsInOrder();
                for (int i = 0; i < ops.length; i++) {
                    ICdfgOp op = ops[i];

                    if (visitCdfgOp(op) != null) {
                        restart = true;
                        break;
                    }
                }
            } while (restart);

            return null;
        }

        /**
         * Flags impure methods among all ops of the assignment's statement except the root '=',
         * because visitCdfgOp may copy that expression tree into each reader. The method always
         * returns null.
         */
        public Object checkForNonPureOps(ICdfgOp op) {
            ICdfgOp[] ops = op.getStmt().getOps();
            for (int i = 0; i < ops.length; i++) {
                if (ops[i] != op.getStmt().getRootOp()) {
                    if (!ops[i].getMethod().getType().isPure()) {
                        severe("Impure operation " + ops[i].getString() + " found in ALT_WIRE", ops[i].getLocation());
                    }
                }
            }

            return null;
        }

        /**
         * Records valid wire assignments, then rewrites at most one wire read among op's in-edges.
         * A non-null return makes visitCdfgStmt restart. A rejected assignment is not recorded, so
         * its reads later report no assignment.
         */
        public Object visitCdfgOp(ICdfgOp op) {
            if (op.getSSATarget() != null && op.getSSATarget().getVar().isWire()) {
            	if (!op.getString().equals("=")) {
                    severe("Operations on ALT_WIRE variables must be of type '='", op.getLocation());
                } else if (op.getStmt().getRootOp() != op) {
                	severe("Operations on ALT_WIRE variables must be the root operation in a statement", op.getLocation());
                } else {
                    checkForNonPureOps(op);
                    altWireAssign.put(op.getSSATarget(),op);
                    altWireOps.add(op);
                }
            }
            
            // Search for the in-edges which use a variable from the HashSet
            ICdfgEdge[] inEdges = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
                ICdfgEdge inEdge = inEdges[i];
                
                // Only in-edges of type 0 or 9 whose SSA value is a wire variable are rewritten
                // here.
                if ((inEdge.getType() == 0 ||
                     inEdge.getType() == 9)  &&
                    inEdge.getSSAValue() != null && 
                    inEdge.getSSAValue().getVar().isWire()) {

                    ICdfgOp wireOp = (ICdfgOp) altWireAssign.get(inEdge.getSSAValue());

                    if (wireOp != null) {
                        
                        log.fine("Copying ALT_WIRE " + wireOp.getSSATarget().getEntryName(), op.getLocation());

                        // The '=' root holds the assigned value on its first in-edge, so that
                        // edge's SSA value and producer stand for the wire's contents. For w = a +
                        // b, the read then carries the value of a + b and links to a copy of the
                        // '+' tree.
                        ICdfgEdge wireEdge = wireOp.getInEdges()[0];

                        // Set it to the in-edge
                        inEdge.setSSAValue(wireEdge.getSSAValue());
                        inEdge.setValue(wireEdge.getValue());

                        if (inEdge.getProducer() != wireOp) {
                        	severe("ALT_WIRE doesn't match to dataflow edge! (internal error)", op.getLocation());
                        }
                        // The read edge is detached from the assignment, because the assignment is
                        // deleted later in visitCfgNode.
                        wireOp.removeOutEdge(inEdge);
                        inEdge.setProducer(null);
                        
                        // Copy the op.
                        // Only copy expressions if the wire's operations are in the
                        // same stmt tree as the op (local operations only)
                        if (wireEdge.getProducer() != null &&
                            wireEdge.getProducer().getStmt() == wireOp.getStmt()) {
                            // Copy the tree
                            ICdfgOp wireProd = wireEdge.getProducer();
                            // copyTree duplicates wireProd and the ops beneath it into op's
                            // statement and records the copies in opMapping for the edge patching
                            // in visitCfgNode.
                            inEdge.setProducer(wireProd.getStmt().copyTree(wireProd,op.getStmt(),opMapping));
                            inEdge.getProducer().addOutEdge(inEdge);

                            // Since the edges are vectors - we have to go through and fix up anything on a ALT_WIRE
                            ICdfgEdge[] edges = op.getStmt().getInEdges();
                            // Any type 0 or 9 in-edge of the statement that has no producer and is
                            // not yet live at the node start is made live-in, so inputs the copied
                            // tree reads from outside still reach it.
                            for (int e = 0; e < edges.length; e++) {
                                if (edges[e].getProducer() == null &&
                                    (edges[e].getType() == 0 ||
                                     edges[e].getType() == 9) &&
                                     !op.getStmt().getNode().isLiveAtStart(edges[e])) {
                                    op.getStmt().getNode().addLiveInEdge(edges[e]);
                                }
                            }
                        } else if (wireEdge.getProducer() != null) {
                            // When the value comes from another statement, the read links straight
                            // to that producer without copying anything.
                            inEdge.setProducer(wireEdge.getProducer());
                            inEdge.getProducer().addOutEdge(inEdge);
                        }
                            
                        ICfgNode wireNode = wireOp.getStmt().getNode();
                        // If the wire's source value enters the block live, the rewritten read
                        // must become a live-in edge as well.
                        if (wireNode.isLiveAtStart(wireEdge.getSSAValue())) {
                            // This variable is now live from this op
                            log.fine("Value on ALT_WIRE (" + wireEdge.getSSAValue().getEntryName() + ") was live in - making new copy live too");
                            op.getStmt().getNode().addLiveInEdge(inEdge);
                        }
                        
                        // Returning op signals that the statement was modified and must be
                        // rescanned.
                        return op;
                    } else {
                        // Reached when the wire has no recorded assignment in this node, including
                        // when its assignment was rejected above.
                        severe("ALT_WIRE variable used, but no assignment to it found in this basic block", op.getLocation());
                    }
                }
            }

            return null;
        }
    }
}
