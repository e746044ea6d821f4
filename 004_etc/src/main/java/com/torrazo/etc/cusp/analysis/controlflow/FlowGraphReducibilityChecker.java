/*
 * Tests whether the control flow graph reachable from an entry node is reducible. check resets all
 * fields, then runs an iterative depth-first search that numbers nodes in preorder, records
 * subtree sizes and tree edges, and lists nodes in reverse preorder. The ancestry test built on
 * those numbers classifies in-edges as back edges (fronds), forward edges or cross links. Back
 * edges drive a walk up the spanning tree that gives nodes a highpoint header, and forward edges
 * are then checked against those highpoints. The helpers read state left by the search, so they
 * are only meaningful during check.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * This class checks whether a control flow graph is a reducible graph.
 *
 */
public class FlowGraphReducibilityChecker
       extends ErrorCollectedPass {
   /**
    * Preorder number of each reached node, with 0 for the entry; nodes not reached have no entry.
    */
   private Map<ICfgNode, Integer> _nodeNumbering;
   /**
    * Size of each reached node's DFS subtree, itself included; with the preorder number it gives
    * the interval of its descendants.
    */
   private Map<ICfgNode, Integer> _numberOfDecendents;
   /**
    * Reached nodes in reverse preorder, because the search adds each newly numbered node at the
    * front.
    */
   private LinkedList<ICfgNode> _stack;
   /**
    * Edges by which the search first reached a node; each reached node except the entry has
    * exactly one.
    */
   private List<ICfgEdge> _treeEdges;
   private int _nodeNumber;



   /**
    * Determines whether the given flow graph is reducible.
    *
    * @param node
    *           the entry node of the function
    * @return true if the graph is reducible
    */
   public boolean check(final ICfgNode node) {
      // All state is rebuilt per call, so one checker can be reused across graphs.
      this._nodeNumbering = new HashMap<ICfgNode, Integer>();
      this._numberOfDecendents = new HashMap<ICfgNode, Integer>();
      this._stack = new LinkedList<ICfgNode>();
      this._treeEdges = new LinkedList<ICfgEdge>();
      this._nodeNumber = 0;

      this._depthFirstSearch(node);

      final Map<ICfgNode, ICfgNode> highPt = new HashMap<ICfgNode, ICfgNode>();
      // Headers are visited in reverse preorder, so deeper headers claim nodes first, and a
      // highpoint once set is never overwritten.
      for(final ICfgNode v : this._stack) {
         // Fronds into v are edges u -> v where v is a tree ancestor of u, self-loops included.
         final Set<ICfgEdge> fronds = this._getFronds(v);
         for(final ICfgEdge e : fronds) {
            final ICfgNode w = e.getConsumer();
            final Stack<ICfgNode> check = new Stack<ICfgNode>();
            check.push(e.getProducer());
            while(!check.isEmpty()) {
               ICfgNode u = check.pop();
               // Every node that leads back to w through this frond, directly or via cross links,
               // must be a tree descendant of w; otherwise the graph is rejected.
               if (!this._checkAncestry(w, u)) {
                  // We've determined that the graph is not reducible here.
                  return false;
               }
               // Climb from u to w; the ancestry check above guarantees w is met before the
               // entry's null father.
               while((u != w)) {
                  // Nodes already claimed are not expanded again, so their cross links are pushed
                  // at most once.
                  if (highPt.get(u) == null) {
                     highPt.put(u, w);
                     final Set<ICfgEdge> crossLinks = this._getCrossLinks(u);
                     for(final ICfgEdge cross : crossLinks) {
                        check.push(cross.getProducer());
                     }
                  }
                  u = this._getFather(u);
               }
            }
         }
      }
      // Forward edges p -> c must not start above c's highpoint; with no highpoint 0 is used,
      // which every number passes. E.g. highpoint numbered 3 and p numbered 1 gives 1 < 3, so the
      // graph is rejected.
      for(final ICfgNode v : this._stack) {
         final Set<ICfgEdge> reverseFronds = this._getReverseFronds(v);
         for(final ICfgEdge rFrond : reverseFronds) {
            final ICfgNode hp = highPt.get(rFrond.getConsumer());
            final int hpn = hp == null ? 0 : this._nodeNumbering.get(hp);
            if (this._nodeNumbering.get(rFrond.getProducer()).intValue() < hpn) {
               // We've determined that the graph is not reducible here.
               return false;
            }
         }
      }

      return true;
   }

   /**
    * The top node is rescanned for its first unnumbered successor, which is numbered, recorded
    * with its tree edge and pushed. When none remains, its subtree size is the count of numbers
    * handed out since it was numbered: a node numbered 2 finishing with the counter at 5 owns 2, 3
    * and 4, size 3.
    */
   private void _depthFirstSearch(ICfgNode node) {
      final Stack<ICfgNode> nodesToProcess = new Stack<ICfgNode>();
      nodesToProcess.push(node);
      this._nodeNumbering.put(node, this._nodeNumber++);
      this._stack.addFirst(node);
      boolean deeper = false;
      while(!nodesToProcess.empty()) {
         node = nodesToProcess.peek();
         deeper = false;
         for(final ICfgEdge edge : node.getOutEdges()) {
            if (edge != null && edge.getConsumer() != null) {
               if (!this._nodeNumbering.containsKey(edge.getConsumer())) {
                  this._treeEdges.add(edge);
                  nodesToProcess.push(edge.getConsumer());
                  this._nodeNumbering.put(edge.getConsumer(),
                     this._nodeNumber++);
                  this._stack.addFirst(edge.getConsumer());
                  deeper = true;
                  // Only one child is pushed at a time, so the search goes deep first and preorder
                  // numbers match the tree.
                  break;
               }
            }
         }
         if (!deeper) {
            this._numberOfDecendents.put(node, this._nodeNumber -
               this._nodeNumbering.get(node).intValue());
            nodesToProcess.pop();
         }
      }
   }

   /**
    * True when the descendant's number lies in [a, a + size); a node counts as its own ancestor.
    */
   private boolean _checkAncestry(final ICfgNode candidateAncestor,
         final ICfgNode candidateDecendent) {
      final Integer aNum = this._nodeNumbering.get(candidateAncestor);
      final Integer dNum = this._nodeNumbering.get(candidateDecendent);
      // Nodes not reached from the entry have no number and are nobody's ancestor or descendant.
      if (aNum == null || dNum == null) {
         return false;
      }
      return aNum <= dNum &&
             dNum < aNum +
                this._numberOfDecendents.get(candidateAncestor).intValue();
   }

   private Set<ICfgEdge> _getFronds(final ICfgNode node) {
      final Set<ICfgEdge> fronds = new HashSet<ICfgEdge>();
      for(final ICfgEdge e : node.getInEdges()) {
         if (this._checkAncestry(e.getConsumer(), e.getProducer())) {
            fronds.add(e);
         }
      }
      return fronds;
   }

   /**
    * Non-tree edges from an ancestor down to a descendant, that is forward edges.
    */
   private Set<ICfgEdge> _getReverseFronds(final ICfgNode node) {
      final Set<ICfgEdge> rFronds = new HashSet<ICfgEdge>();
      for(final ICfgEdge e : node.getInEdges()) {
         if (this._checkAncestry(e.getProducer(), e.getConsumer())&&
             !this._treeEdges.contains(e)) {
            rFronds.add(e);
         }
      }
      return rFronds;
   }

   private Set<ICfgEdge> _getCrossLinks(final ICfgNode node) {
      final Set<ICfgEdge> crossLinks = new HashSet<ICfgEdge>();
      for(final ICfgEdge e : node.getInEdges()) {
         // An edge between two reached nodes where neither is an ancestor of the other.
         if (this._nodeNumbering.containsKey(e.getProducer()) &&
             !this._checkAncestry(e.getProducer(), e.getConsumer()) &&
             !this._checkAncestry(e.getConsumer(), e.getProducer())) {
            // A cross link with consumer numbered at or above its producer is logged as severe but
            // still returned.
            if (this._nodeNumbering.get(e.getConsumer()).intValue() >=
                this._nodeNumbering.get(e.getProducer()).intValue()) {
               this.log.severe("Cross link v -> w must have w < v");
            }
            crossLinks.add(e);
         }
      }
      return crossLinks;
   }

   /**
    * Found through the tree in-edge; null for the entry node.
    */
   private ICfgNode _getFather(final ICfgNode child) {
      for(final ICfgEdge e : child.getInEdges()) {
         if (this._treeEdges.contains(e)) {
            return e.getProducer();
         }
      }
      return null;
   }
}
