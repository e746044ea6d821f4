/*
 * Removes dead control flow from every function, repeating until a whole sweep changes nothing. A
 * function is deleted entirely when it is not a thread overlay and no edge from elsewhere enters
 * its root. Otherwise, only the nodes the layout walk does not reach are deleted. The source
 * locations of deleted nodes, statements, ops and edges are recorded as dead code in the CDFG.
 * Repeating is needed because removing nodes can disconnect other functions. For example, if
 * function B is entered only from a node of A that a sweep removes, B's root loses its last
 * in-edge and the next sweep deletes B.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class UnreachableRemover extends ErrorCollectedPass implements ICdfgPass
{
	public UnreachableRemover()
	{
	}

	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting Condition Removal");
		boolean changed = false;

		UnreachableRemoveVisitor rm = new UnreachableRemoveVisitor();

		// Check for Unreachable blocks and remove them
		log.fine("Checking for unreachable blocks");

		do
		{
			// The flag is reset per sweep, while the changed local keeps whether any sweep changed
			// something, which is what the pass returns.
			rm.changed = false;
			rm.visitCdfg(cdfg);
			changed |= rm.changed;
        } while (rm.changed);

		return(changed);
	}

	class UnreachableRemoveVisitor extends DefaultCdfgVisitor
	{
		public boolean changed = false;
		ICdfg cdfg;
		Vector<ICfgNode> _nodes;

		@Override
		public Object visitCdfg(ICdfg node)
		{
			// Kept so addDeadCodeLocations can record locations on the CDFG while functions are
			// visited.
			cdfg = node;
			return super.visitCdfg(node);
		}

		@Override
		public Object visitCdfgFunc(ICdfgFunc func)
		{
			Set<ICfgNode> visited;
			Set<ICfgNode> nodesInFunc;

			// Get nodes in function and do a layout
			ICfgNode [] nodes = func.getCfgNodes();

			boolean isAThreadFunc = false;
			// check if this function is one of the threads
			final ICdfgThread[] threads = func.getModule().getThreads();
			// The outer loop stops as soon as the function is found among any thread's overlays.
			for(int i = 0; i < threads.length && isAThreadFunc == false; i++)
			{
				ICdfgFunc overlays[] = threads[i].getOverlays();
				for(int j = 0; j < overlays.length; j++)
				{
					isAThreadFunc = (func == overlays[j]);
					if(isAThreadFunc)
						break;
				}
			}

			//Check that someone is using the user functions.
			ICfgNode rootNode = func.getRootNode();
			boolean isCalled = false;
			ICfgEdge [] inEdges = rootNode.getInEdges();
			for(int i = 0; i < inEdges.length; i++)
			{
				// An in-edge counts as a call only when its producer is not this function itself.
				if(inEdges[i].getProducer() != func)
					isCalled = true;
			}

			boolean removeAllNodesInFunc = (isAThreadFunc == false) & (isCalled == false);
			// remove user functions if not called
			if(removeAllNodesInFunc)
			{
				ICfgNode [] allNodesInFunc = rootNode.getFunc().getCfgNodes();
				for(int j=0; j<allNodesInFunc.length; j++)
				 {
					 // Remove associated in-edges
					 ICfgEdge outEdges[] = allNodesInFunc[j].getOutEdges();
					 // Each out-edge is taken out of its consumer's in-edge list so that no
					 // surviving node keeps an edge from a deleted one.
					 for(int i= 0; i < outEdges.length; i++)
						 outEdges[i].getConsumer().removeInEdge(outEdges[i]);

					 addDeadCodeLocations(allNodesInFunc[j]);

					 rootNode.getFunc().removeCfgNode(allNodesInFunc[j]);
					 changed = true;
				 }
				// The function is removed from its module only after all its nodes are gone.
				rootNode.getFunc().getModule().removeFunc(rootNode.getFunc());
				 return (null);
			}
			else
			{
				nodesInFunc = new HashSet<ICfgNode>(Arrays.asList(nodes));
				visited = new HashSet<ICfgNode>();
				_nodes = new Vector<ICfgNode>(nodes.length);
				// The layout starts from the first node that getCfgNodes returns, so the function
				// must have at least one CFG node. Every node the walk passes to visitCfgNode ends
				// up in _nodes.
				visitLayout(nodes[0], visited, nodesInFunc);

				// Get all nodes not visited
				nodesInFunc.removeAll(_nodes);
				for(ICfgNode subNode : nodesInFunc)
				{
					// Remove associated in-edges
					ICfgEdge outEdges[] = subNode.getOutEdges();
					for(int i= 0; i < outEdges.length; i++)
						outEdges[i].getConsumer().removeInEdge(outEdges[i]);

					addDeadCodeLocations(subNode);
					AdjacencyList<ICdfgLoop> lnf = subNode.getFunc().getLoopNestForest();

					// Remove if found in Loop Forest
					if (lnf != null)
					{
						ICdfgLoop unreachableLoop = null;
						// When the deleted node is a loop's header or control node, the loop as a
						// whole is dropped from the forest. Otherwise, the node is removed from
						// the body of every other loop.
						for (ICdfgLoop loop : lnf.getNodes())
						{
							// If header or control node removed then remove the whole loop
							if (loop.getHeaderNode() == subNode || loop.getCtrlNode() == subNode)
								unreachableLoop = loop;
							// Remove from body if part of it
							else
								loop.removeLoopBodyNode(subNode);
						}
						// Remove entire Natural Loop
						if (unreachableLoop != null)
							lnf.removeNode(unreachableLoop);
					}
					func.removeCfgNode(subNode);
					changed = true;
				}
				return(null);
			}
		}

		@Override
		public Object visitCfgNode(ICfgNode node)
		{
			// Doubles as the record of reached nodes for the sweep.
			_nodes.add(node);
			//Need to clear this since the CFG changed
			node.setImmedDominator(null);

			return(null);
		}

		private void addDeadCodeLocations(ICfgNode node)
		{
			// The CDFG collects the locations of the node, then each statement, then each op's
			// in-edges, out-edges and the op itself.
			cdfg.addDeadCodeLocation(node.getLocation());

			// Record statement locations
			ICdfgStmt[] stmts = node.getStmts();
			for (int s = 0; s < stmts.length; s++)
	   		{
				cdfg.addDeadCodeLocation(stmts[s].getLocation());

				// Record op locations
				ICdfgOp[] ops = stmts[s].getOps();
				for (int o = 0; o < ops.length; o++)
				{
					// Record edge locations
					ICdfgEdge[] edges = ops[o].getInEdges();
					for (int e = 0; e < edges.length; e++)
						cdfg.addDeadCodeLocation(edges[e].getLocation());

					edges = ops[o].getOutEdges();
					for (int e = 0; e < edges.length; e++)
						cdfg.addDeadCodeLocation(edges[e].getLocation());

					cdfg.addDeadCodeLocation(ops[o].getLocation());
				}
			}

		}
	}
}
