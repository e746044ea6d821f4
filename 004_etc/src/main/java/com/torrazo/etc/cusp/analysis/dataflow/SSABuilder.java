/*
 * Converts each function of a CDFG into SSA form. Immediate dominators are computed first, and
 * every later step reads them. For each function a Node wrapper graph records its dominator-tree
 * children and, for each original variable, the blocks that assign it. Dominance frontiers are
 * then computed bottom-up, phi statements are inserted at frontier blocks where the variable is
 * live at entry, and all names are rewritten by a preorder dominator-tree walk that keeps one name
 * stack per variable. The nodes and vars maps are shared by these steps, so the steps must run in
 * this order, and both maps are cleared after each function.
 */
package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.controlflow.DominatorBuilder;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts a CDFG to static single-assignment form.
 */
public class SSABuilder extends ErrorCollectedPass implements ICdfgPass {

  /**
   * Runs DominatorBuilder first because buildNodeInfo, findDominatorFrontiers and
   * placePhiOperations all read getImmedDominator; the result is always false.
   */
  @Override
  public boolean runPass(ICdfg theCdfg) {
    new DominatorBuilder().runPass(theCdfg);
    (new Visitor(log)).visitCdfg(theCdfg);
    return false;
  }

  private final static class Visitor extends DefaultCdfgVisitor {

    private CuspLogger log = null;
    /**
     * Holds one wrapper per CFG node, created only through makeNode, so every step shares the same
     * Node objects and their flags.
     */
    private Map<ICfgNode, Node> nodes = new HashMap<ICfgNode, Node>();
    /**
     * Keyed by original (pre-SSA) variable; insertion order makes placePhiOperations visit
     * variables in the order buildNodeInfo first met their assignments.
     */
    private Map<CdfgVariable, Variable> vars = new LinkedHashMap<CdfgVariable, Variable>();

    public Visitor(CuspLogger theLog) {
      super(true);
      log = theLog;
    }

    @Override
    public Object visitCdfgFunc(ICdfgFunc theFunc) {
      Node root = makeNode(theFunc.getRootNode());
      buildNodeInfo(root);
      findDominatorFrontiers(root);
      placePhiOperations(root);
      renameVariables(root);
      // clean up and get ready for next
      nodes.clear();
      vars.clear();
      return null;
    }

    /**
     * Visits the blocks reachable from the root through CFG out-edges, depth first; the considered
     * flag stops loops from recursing forever and ensures each block is added only once to its
     * dominator's child list.
     */
    private void buildNodeInfo(Node theNode) {
      if (theNode.considered) {
        return;
      }
      theNode.considered = true;
      for (ICdfgStmt stmt : theNode.cfgNode.getStmtsIterable()) {
        for (ICdfgOp op : stmt.getOpsIterable()) {
          for (CdfgVariable target : op.getTargets()) {
            // Targets are mapped back to their original variable, so an already-renamed target
            // still lands in the same Variable entry.
            target = target.getOriginalVar();
            Variable var = vars.get(target);
            if (var == null) {
              var = new Variable();
              vars.put(target, var);
            }
            var.assignedInNodes.add(theNode);
          }
        }
      }
      ICfgNode immed = theNode.cfgNode.getImmedDominator();
      // The self-comparison keeps a block that is its own immediate dominator from being listed as
      // its own child.
      if (immed != theNode.cfgNode) {
        makeNode(immed).dominated.add(theNode);
      }
      for (ICfgEdge edge : theNode.cfgNode.getOutEdgesIterable()) {
        buildNodeInfo(makeNode(edge.getConsumer()));
      }
    }

    /**
     * Computes frontiers in post-order over the dominator tree. The local part is each successor
     * that this block does not immediately dominate. The inherited part is each member of a
     * child's frontier that this block does not immediately dominate. For a self-loop on non-root
     * block B, B's idom is not B, so B enters its own frontier.
     */
    private void findDominatorFrontiers(Node theNode) {
      Iterator<Node> iter = theNode.dominated.iterator();
      Node node;
      while (iter.hasNext()) {
        node = iter.next();
        findDominatorFrontiers(node);
      }
      for (ICfgEdge edge : theNode.cfgNode.getOutEdgesIterable()) {
        ICfgNode target = edge.getConsumer();
        if (target.getImmedDominator() != theNode.cfgNode) {
          // df is a List, so a block can appear more than once; placePhiOperations tolerates that
          // through hasAlready.
          theNode.df.add(makeNode(target));
        }
      }
      iter = theNode.dominated.iterator();
      Iterator<Node> iter2;
      Node node2;
      while (iter.hasNext()) {
        node = iter.next();
        iter2 = node.df.iterator();
        while (iter2.hasNext()) {
          node2 = iter2.next();
          if (node2.cfgNode.getImmedDominator() != theNode.cfgNode) {
            theNode.df.add(node2);
          }
        }
      }
    }

    /**
     * Numbers variables from 1 in iter. hasAlready and work are compared against that number, so
     * they need no reset between variables, because their initial values of 0 and -1 are below 1.
     */
    private void placePhiOperations(Node theRoot) {
      LinkedList<Node> work = new LinkedList<Node>();
      int iter = 0;
      Iterator<Map.Entry<CdfgVariable, Variable>> entryIter = vars.entrySet().iterator();
      Map.Entry<CdfgVariable, Variable> entry;
      Iterator<Node> nodeIter;
      Node node;
      while (entryIter.hasNext()) {
        ++iter;
        entry = entryIter.next();
        CdfgVariable var = entry.getKey();
        nodeIter = entry.getValue().assignedInNodes.iterator();
        while (nodeIter.hasNext()) {
          node = nodeIter.next();
          // Seeding sets work to iter so an assigning block is not queued a second time when it
          // turns up in another frontier.
          node.work = iter;
          work.add(node);
        }
        while (work.size() > 0) {
          node = work.removeFirst();
          nodeIter = node.df.iterator();
          while (nodeIter.hasNext()) {
            Node df = nodeIter.next();
            // A phi is placed only where the variable is live at block start, and at most once per
            // block per variable.
            if (df.hasAlready != iter && df.cfgNode.isLiveAtStart(var)) {
              ICdfgStmt phi = null;
              // insert phi node function
              ICdfgStmt[] stmts = df.cfgNode.getStmts();
              // basic blocks are supposed to always have at least one statement
              // but in practice, this is not the case
              if (stmts.length > 0) {
                // The phi is placed before the block's first statement so it comes ahead of every
                // use in the block.
                phi = df.cfgNode.newStmtBefore(stmts[0], df.cfgNode.getLocation());
              } else {
                phi = df.cfgNode.newStmt(df.cfgNode.getLocation());
              }
              // add the root operation to the new statement
              ICdfgOp rootOp = phi.newOp();
              phi.setRootOp(rootOp);

              rootOp.setOriginalTarget(var);
              rootOp.setClangOp(ClangOpKind.PHI);
              rootOp.setLocation(phi.getLocation());
              int inEdgeCount = df.cfgNode.getInEdgeCount();
              CdfgType type = var.getType();
              // create a function entry for the phi operation
              CdfgFunctionType ft = CdfgFunctionType.create(type, Collections.nCopies(
                  inEdgeCount, type));
              SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(ft, true);
              // create one input for the PHI operation per incoming control flow edge
              for (; inEdgeCount > 0; --inEdgeCount) {
                // renameVariables indexes these inputs by the position of the predecessor's CFG
                // in-edge, so their number must equal getInEdgeCount.
                new CdfgEdge(var, rootOp, rootOp.getLocation());
              }
              rootOp.setMethod(fe);
              df.hasAlready = iter;
              // Inserting a phi makes this block a new assignment site for var, so it is queued
              // unless it was already queued for this variable.
              if (df.work < iter) {
                df.work = iter;
                work.addLast(df);
              }
            }
          }
        }
      }
    } // placePhiOperations()

    /**
     * Rewrites one block and then recurses into its dominator-tree children. Uses take the top of
     * the name stack, and each target pushes a fresh name. Successor phi inputs and this block's
     * live-in edges are filled in next. After the children return, one name per target is popped
     * so the stacks match their state on entry.
     */
    private void renameVariables(Node theNode) {
      ICdfgStmt stmt;
      Iterator<ICdfgStmt> stmtIter = theNode.cfgNode.getStmtsIterable().iterator();
      ICdfgOp op;
      Iterator<ICdfgOp> opIter;
      ICdfgEdge edge;
      Iterator<ICdfgEdge> edgeIter;
      ICdfgEdgeKind kind;
      CdfgVariable var;
      Variable vvar;
      while (stmtIter.hasNext()) {
        stmt = stmtIter.next();
        // Ops are walked in order so that a use sees a name pushed by an earlier op in the same
        // block.
        opIter = java.util.Arrays.asList(stmt.getOpsInOrder()).iterator();

        while (opIter.hasNext()) {
          op = opIter.next();
          // FIXME: if we do something that splits / joins basic blocks, we may push
          // a target on the stack but not pop it before recursing to next node
          // need to ensure no hanging variables there

          if (op.getStyle() != ICdfgOpStyle.PHI) {
            // Phi inputs are skipped here because they are filled from each predecessor's stack
            // after that predecessor is rewritten.
            edgeIter = op.getInEdgesIterable().iterator();
            while (edgeIter.hasNext()) {
              edge = edgeIter.next();
              kind = edge.getKind();
              if (kind.isDataEdge() || kind == ICdfgEdgeKind.DFA_HELPER) {
                var = edge.getOriginalVariable();
                if (var == null || var.isConstant()) // constant values have no SSA form
                {
                  continue;
                }
                vvar = vars.get(var);
                // An undefined use is only logged, and the edge keeps whatever SSA variable it
                // had.
                if (vvar == null || vvar.stack.size() == 0) {
                  log.severe("There is nothing on the stack");
                } else {
                  // use the varibale on the top of the stack
                  edge.setSSAVariable(vvar.stack.getLast());
                }
              } // if data edge
            } // while edges
          } // if phi

          // now update targets and their out-edges
          CdfgVariable[] targets = op.getTargets();
          if (targets.length > 0) {
            // The LinkedHashMap keeps target order, so the new array lines up with the old
            // targets.
            Map<CdfgVariable, CdfgVariable> targetMap = new LinkedHashMap<CdfgVariable, CdfgVariable>(
                targets.length);
            for (CdfgVariable target : targets) {
              CdfgVariable origTarget = target.getOriginalVar();
              CdfgVariable ssaVar = new CdfgVariable(origTarget);
              targetMap.put(origTarget, ssaVar);
              // push onto stack from this node down - will have to pop off before
              // recursion ends
              vars.get(origTarget).stack.addLast(ssaVar);
            }
            // now replace targets with new variables
            op.setTargets(targetMap.values().toArray(new CdfgVariable[targets.length]));
            // finally, fix the out-edges
            for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
              // Out-edges are matched to the new name through their original variable.
              outEdge.setSSAVariable(targetMap.get(outEdge.getOriginalVariable()));
            }
          } // if targets
        } // while ops
      } // while stmts
      // done with rewriting the basic block, now look at successors
      // and update the phi nodes there
      Iterator<ICfgEdge> iter = theNode.cfgNode.getOutEdgesIterable().iterator();
      while (iter.hasNext()) {
        ICfgNode current = iter.next().getConsumer();
        // Finds this block's position among the successor's in-edges. For example, if the
        // successor's in-edges come from A then B and this block is B, edgeNumber is 1 and phi
        // input 1 receives B's current name.
        int edgeNumber = 0;
        Iterator<ICfgEdge> inIter = current.getInEdgesIterable().iterator();
        while (inIter.hasNext()) {
          ICfgEdge cfgEdge = inIter.next();
          if (cfgEdge.getProducer() == theNode.cfgNode) {
            break;
          } else {
            ++edgeNumber;
          }
        }
        Iterator<ICdfgStmt> phiIter = current.getPhiFunctions().iterator();

        while (phiIter.hasNext()) {
          stmt = phiIter.next();
          op = stmt.getRootOp();
          // getOriginalVar is needed because the successor may already be renamed, for instance
          // over a loop back edge, which leaves its phi target holding an SSA name.
          vvar = vars.get(op.getTargets()[0].getOriginalVar());
          // use the value on the top of the stack
          if (vvar.stack.size() == 0) {
            log.severe("There is nothing on the stack");
          } else {
            op.getInEdges()[edgeNumber].setSSAVariable(vvar.stack.getLast());
          }
        }
      }
      // for each live-in variable, find if it has an on-stack SSA name
      // if yes, use it, otherwise use level before on stack
      HashMap<CdfgVariable, CdfgVariable> live = new HashMap<CdfgVariable, CdfgVariable>();
      Iterator<ICdfgEdge> liveIter = theNode.cfgNode.getLiveInEdgesAsCollection().iterator();
      CdfgVariable origVar;
      CdfgVariable var2;
      while (liveIter.hasNext()) {
        edge = liveIter.next();
        origVar = edge.getOriginalVariable();
        if (origVar == null) {
          log.severe("Live in edges must have a value");
        }
        var2 = edge.getSSAVariable();
        if (var2 == null) {
          continue;
        }
        var = live.get(origVar);
        if (var == null) {
          live.put(origVar, var2);
        } else if (var != var2) {
          // TODO: remove this limitation
          // remove phi nodes that are not live in any successor
          // after SSA is created, in a cleanup pass
          log.severe("Considering outputs of phi nodes to be live-ins, no two ssa of same var should be live-in to a cfg node");
        }
      }
      // Gives each still-unnamed live-in edge that has no producer or consumer the collected name,
      // or otherwise the top of that variable's stack.
      liveIter = theNode.cfgNode.getLiveInEdgesAsCollection().iterator();
      while (liveIter.hasNext()) {
        edge = liveIter.next();
        if (edge.getProducer() == null) {
          if (edge.getConsumer() == null) {
            if (edge.getSSAVariable() == null) {
              var2 = edge.getOriginalVariable();
              // find the ssa var that this live-in variable should have
              var = live.get(var2);
              if (var == null) {
                vvar = vars.get(var2);
                if (vvar == null || vvar.stack.size() == 0) {
                  log.severe("There is nothing on the stack");
                  continue;
                }
                var = vvar.stack.getLast();
              }
              edge.setSSAVariable(var);
            }
          }
        }
      }
      // now refine phi node in-edge producers
      Iterator<ICdfgStmt> phiIter = theNode.cfgNode.getPhiFunctions().iterator();
      while (phiIter.hasNext()) {
        stmt = phiIter.next();
        op = stmt.getRootOp();
        var = op.getTargets()[0].getOriginalVar();
        edgeIter = theNode.cfgNode.getLiveInEdgesAsCollection().iterator();
        while (edgeIter.hasNext()) {
          edge = edgeIter.next();
          if (edge.getOriginalVariable() == var) {
            if (edge.getProducer() != null) {
              log.severe("At this stage the producers of live-in edges must be null");
            }
            if (edge.getSSAVariable() != op.getSsaTargets()[0]) {
              log.severe("SSA targets of live-in edge and phi operation must match");
            }
            edge.changeProducer(op);
          }
        }
      }

      // done with refining phi node in edges
      // recursively go down the dominator tree
      Iterator<Node> domIter = theNode.dominated.iterator();
      // Children are renamed while this block's names are still on the stacks, so they see this
      // block's definitions.
      while (domIter.hasNext()) {
        Node dom = domIter.next();
        renameVariables(dom);
      }
      // pop the current level off the stack and return
      stmtIter = theNode.cfgNode.getStmtsIterable().iterator();
      while (stmtIter.hasNext()) {
        stmt = stmtIter.next();
        opIter = stmt.getOpsIterable().iterator();
        while (opIter.hasNext()) {
          op = opIter.next();
          CdfgVariable[] nodeTargets = op.getTargets();
          if (nodeTargets.length > 0) {
            for (CdfgVariable target : nodeTargets) {
              var = target.getOriginalVar();
              vvar = vars.get(var);
              vvar.stack.removeLast();
            }
          }
        }
      }
    } // renameVariables()

    /**
     * Returns the single wrapper for a CFG node, creating and caching it on first request.
     */
    private Node makeNode(ICfgNode theCfgNode) {
      Node retVal = nodes.get(theCfgNode);
      if (retVal == null) {
        retVal = new Node(theCfgNode);
        nodes.put(theCfgNode, retVal);
      }
      return retVal;
    }

  }

  /**
   * Holds the per-block state used by the SSA steps for the current function.
   */
  private final static class Node {

    private ICfgNode cfgNode = null;
    /**
     * Dominance frontier, filled by findDominatorFrontiers.
     */
    private List<Node> df = new LinkedList<Node>();
    /**
     * Dominator-tree children, filled by buildNodeInfo.
     */
    private List<Node> dominated = new LinkedList<Node>();
    private boolean considered = false;
    /**
     * Number of the last variable that received a phi in this block.
     */
    private int hasAlready = 0;
    /**
     * Number of the last variable for which this block was queued.
     */
    private int work = -1;

    private Node(ICfgNode theNode) {
      cfgNode = theNode;
    }

    @Override
    public String toString() {
      return cfgNode.toString();
    }
  }

  private final static class Variable {
    /**
     * A set, so each assigning block seeds the worklist only once per variable.
     */
    public Set<Node> assignedInNodes = new LinkedHashSet<Node>();
    /**
     * Stack of SSA names for this variable along the current dominator-tree path; its last element
     * is the current name.
     */
    public LinkedList<CdfgVariable> stack = new LinkedList<CdfgVariable>();
  }
}
