package com.torrazo.etc.cusp.analysis.valuenumbering;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DataFlowAnalyser
{
  /**
   * Per-block liveness state; live-in and live-out sets keep insertion order through
   * LinkedHashSet.
   */
  public static final class Node
  {
    public Set<CdfgVariable> liveInVariables = new LinkedHashSet<CdfgVariable>();
    public Set<CdfgVariable> liveOutVariables = new LinkedHashSet<CdfgVariable>();
    public Map<CdfgVariable, ICdfgOp> definitions = new LinkedHashMap<CdfgVariable, ICdfgOp>();
    public Node[] predecessors = null;
  }

  public static final class Information
  {
    public Map<ICfgNode, Node> nodes = new LinkedHashMap<ICfgNode, Node>();
  }

  /**
   * Computes live-in/live-out variable sets and LOAD definitions for every CFG node of the
   * function.
   */
  public static Information analyse(ICdfgFunc func)
  {
    Information information = new Information();

    // construct the nodes and add the predecessor relationships
    for (ICfgNode cfgNode: func.getNodesAsCollection())
    {
      Node node = information.nodes.get(cfgNode);
      if (node == null)
      {
        node = new Node();
        information.nodes.put(cfgNode, node);
      }

      // Predecessor slots follow getInEdgesIterable order, which the phi handling below indexes
      // into.
      node.predecessors = new Node[cfgNode.getInEdgeCount()];

      int iIndex = 0;
      for (ICfgEdge edge: cfgNode.getInEdgesIterable())
      {
        ICfgNode pred = edge.getProducer();
        Node predNode = information.nodes.get(pred);
        // A predecessor may be met before its own turn in the outer loop; it is created here and
        // reused later, so each CFG node maps to exactly one Node.
        if (predNode == null)
        {
          predNode = new Node();
          information.nodes.put(pred, predNode);
        }

        // add the predecessor relationship
        node.predecessors[iIndex++] = predNode;
      }
    }

    // construct the list of live-in/live-out variables and the list of definitions
    for (Map.Entry<ICfgNode, Node> entry: information.nodes.entrySet())
    {
      ICfgNode cfgNode = entry.getKey();
      Node node = entry.getValue();

      for (ICdfgStmt stmt: cfgNode.getStmtsIterable())
      {
        for (ICdfgOp op: stmt.getOpsInOrder())
        {
          int iIndex = 0;
          for (ICdfgEdge edge: op.getInEdgesIterable())
          {
            CdfgVariable var = edge.getVariable();
            // Uses are counted only before a LOAD in this block defines the variable; a later read
            // sees the local definition and is not live-in.
            if ((var != null) && !node.definitions.containsKey(var))
            {
              if (op.getStyle() == ICdfgOpStyle.PHI)
              {
                // only add a live-out dependency to the corresponding predecessor(s)
                node.predecessors[iIndex].liveOutVariables.add(var);
              }
              else
              {
                // conservatively add live-out dependencies to all predecessors
                for (Node predNode: node.predecessors)
                {
                  predNode.liveOutVariables.add(var);
                }

                // Not for a phi read: being live-in already would keep the fixpoint below from
                // passing a variable that is also live-out on to the other predecessors.
                node.liveInVariables.add(var);
              }
            }

            ++iIndex;
          }

          // Only LOAD ops count as definitions here, and they are recorded after the op's own
          // inputs, so an op reading and defining the same variable still makes it live-in.
          if (op.getStyle() == ICdfgOpStyle.LOAD)
          {
            for (CdfgVariable var: op.getTargets())
            {
              node.definitions.put(var, op);
            }
          }
        }
      }
    }

    // backward data flow analysis: propagate live-out variables where they
    // aren't re-defined in a basic block
    boolean bChanged;
    // Repeats until no live-in set grows; sets only ever grow and are bounded by the variables
    // used, so this terminates even with CFG cycles.
    do
    {
      bChanged = false;
      for (Map.Entry<ICfgNode, Node> entry: information.nodes.entrySet())
      {
        Node node = entry.getValue();

        // Safe to iterate: predecessors are updated, not this node, unless the node is its own
        // predecessor on a self-loop, where the set being read may also grow.
        for (CdfgVariable var: node.liveOutVariables)
        {
          if (!node.definitions.containsKey(var))
          {
            // add() returns false once the variable is already live-in, which keeps propagation
            // from repeating and lets the loop reach a fixed point.
            if (node.liveInVariables.add(var))
            {
              // add the live out variable to predecessor live out sets
              for (Node predNode: node.predecessors)
              {
                predNode.liveOutVariables.add(var);
              }

              bChanged = true;
            }
          }
        }
      }
    }
    while (bChanged);

    return information;
  }
}
