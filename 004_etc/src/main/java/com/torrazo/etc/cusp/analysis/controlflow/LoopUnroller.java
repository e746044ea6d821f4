package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgLoop;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Pass that unrolls loops fully, or tiles them by a step count, by copying the body between the
 * header and the loop condition. It reports a change when at least one loop was transformed.
 */
public class LoopUnroller extends ErrorCollectedPass implements ICdfgPass {

	
	private boolean changed;

	@Override
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Loop Unrolling");
		// Reset per run so the return value reflects only this invocation.
		changed = false;
		LoopVisitor loopVis = new LoopVisitor();	
		loopVis.visitCdfg(cdfg);
		log.fine("Finished Loop Unrolling");
		return changed;
	}
	
	class LoopVisitor extends DefaultCdfgVisitor {

		AdjacencyList<ICdfgLoop> _loopNestForest;
		private Map<ICdfgLoop, ICdfgLoop> outerLoopMap;


		@Override
		public Object visitCdfgFunc(ICdfgFunc func) {
			LoopBoundsDetector loopBnd = new LoopBoundsDetector();
			DominatorBuilder domBuild = new DominatorBuilder();
			outerLoopMap = new HashMap<ICdfgLoop, ICdfgLoop>();

			// A function without a loop nest forest has nothing to unroll.
			_loopNestForest = func.getLoopNestForest();
			if (_loopNestForest == null)
				return null;

			// Dominators and loop bounds must be current before iteration counts are read in
			// visitCfgLoop.
			domBuild.build(func);
			loopBnd.detect(_loopNestForest);
			// Sort loops so that inner most loops are processed 1st.
			ICdfgLoop[] loops = getSortedLoops();

			// Inner loops come first, so an outer loop's copy already contains its unrolled
			// children.
			for (ICdfgLoop loop : loops) {
				Object o = visitCfgLoop(loop);
				if (o != null)
					changed = true;
			}
			// We need to recompute dominators and loop heads when we unroll.
			LoopGenerator.evaluateLoopDepths(func);
			domBuild.build(func);
			loopBnd.detect(_loopNestForest);

			return null;
		}

		/**
		 * Tiles or unrolls a single loop, depending on its attributes.
		 * 
		 * @return the loop header if the loop was transformed, otherwise null
		 */
		public Object visitCfgLoop(ICdfgLoop loop) {
			ICfgNode header = loop.getHeaderNode();
			// A for loop without a condition is headed by its condition node, and the halt node
			// ThreadFinder ends each thread with is a loop of its own.
			assert (header.getKind() == ICfgNodeKind.FORBODY
					|| header.getKind() == ICfgNodeKind.DOWHILEBODY
					|| header.getKind() == ICfgNodeKind.WHILEBODY
					|| header.getKind() == ICfgNodeKind.FORCOND
					|| header.getKind() == ICfgNodeKind.HALT);
			
			// Tiling is tried first; if it declines, the loop may still be unrolled when its
			// unroll attribute is set.
			if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_TILE) == ICfgNodeAttributes.ATTR_TILE_ON){
				if(tileLoop(loop))
					return header;
			}
			if(loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL) == ICfgNodeAttributes.ATTR_UNROLL_ON){		
				if(unrollLoop(loop))
					return header;
			}
			return null;
		}
		
		
		private boolean unrollLoop(ICdfgLoop loop){
			ICfgNode header = loop.getHeaderNode();
			int unrollAmount = loop.getLoopIterationCount();
			// An unknown trip count (-1) can still be recovered when the min and max iteration
			// attributes agree, e.g. min=max=4 gives 4 copies.
			if(unrollAmount == ICfgNodeAttributes.ATTR_UNDEFINED 
					&& loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) == loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER))
				unrollAmount = loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER);
			if(unrollAmount == ICfgNodeAttributes.ATTR_UNDEFINED || unrollAmount < 1){
				log.fine("Not unrolling loop " + header.getId() + 
						"because iteration count is undefined or is not greater than 0",header.getLocation());
				return false;
			}

			// A shared header is only reported; unrolling continues anyway.
			List<ICdfgLoop> loopList = _findLoopsWithHeader(header);
			if (loopList.size() > 1)
				log.upset("Attempting to unroll a loop whose header node is "
						+ "shared by more than one loop",header.getLocation());

			// Get CTRLTRUE of the header; that's where body starts.
			ICfgNode loopBodyStart = header;				
			// Get the body, by getting the CTRLTRUE edges producer on body start.
			ICfgNode loopCond = _getEdge(loopBodyStart.getInEdges(), ICfgEdgeKind.CTRLTRUE).getProducer(); 
			// From loopCond backward till loopBodyStart is the loop-body.
			ICfgNode loopBodyEnd = findPredecessor(loopCond, loopBodyStart);
			
			// The condition node is dropped from the unrolled code, so it must be free of side
			// effects.
			if(!checkLoopCondPure(loopCond,loopBodyStart))
				return false;
			
			// Clear any attributes for further analysis.
			// Also clear the bounds cache - they have just changed and could be invalid
			header.setAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL, ICfgNodeAttributes.ATTR_UNDEFINED);
			header.setAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			header.setAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			loop.resetAttributes();

			// condition has 2 or 1 in-edge(s) in middle
			// 1st form the body end(conditionNode(s) in-edge) to header
			// 2nd, latter part, from start of loop (header) next body(always) to
			// body end.
			// to remove this, change the body end's(before loop cond) edge to
			// the
			// loopCond to -> (cFalse) nextPostLoop.

			ICfgEdge[] condOut = loopCond.getOutEdges();
			// The relinking below expects exactly one CTRLTRUE and one CTRLFALSE out-edge.
			if(condOut.length != 2){
				log.upset("Condition node doesn't have 2 out-Edges ("+loopCond.getId()+")",loopCond.getLocation());
			}
			ICfgEdge[] condIn = loopCond.getInEdges();
			// TODO how does phi elimination handle this??
			ICfgEdge cFalse = _getEdge(condOut, ICfgEdgeKind.CTRLFALSE);
			ICfgEdge cTrue = _getEdge(condOut, ICfgEdgeKind.CTRLTRUE);
			// With two in-edges, the edge from the body end is taken to the loop exit and the
			// other edge takes over the condition's true successor.
			if(condIn.length == 2){
				ICfgEdge lFalse,lTrue;
				if (condIn[0].getProducer() == loopBodyEnd) {
					lFalse = condIn[0];
					lTrue = condIn[1];
				} else {
					lFalse = condIn[1];
					lTrue = condIn[0];
				}

				// change the label of the loop-in-edge(false)'s consumer to
				// now
				// point cFalse's destination.
				// Nodes manage their in-edges and out-edges themselves,
				// so the in-edges have to be updated as well.
				lFalse.setConsumer(cFalse.getConsumer());
				cFalse.getConsumer().removeInEdge(cFalse);
				lFalse.getConsumer().addInEdge(lFalse);
				
				lTrue.setConsumer(cTrue.getConsumer());
				cTrue.getConsumer().removeInEdge(cTrue);
				lTrue.getConsumer().addInEdge(lTrue);
			}
			else if(condIn.length == 1){
				ICfgEdge lFalse = condIn[0];
				lFalse.setConsumer(cFalse.getConsumer());
				cFalse.getConsumer().removeInEdge(cFalse);
				lFalse.getConsumer().addInEdge(lFalse);
				
				cTrue.getConsumer().removeInEdge(cTrue);
			} else {
				log.upset("Condition node doesn't have 1 or 2 in-Edges ("+loopCond.getId()+")",loopCond.getLocation());
			}

			// loop is be executed tripCount -1 times.
			// first mark the 2nd body instance as a separate loop, copy.
			// change bodyEnd's always edge to the first copy,connect the copy
			// end
			// to the copy start back then to the original header.
			
			List<ICfgNode> newBodyNodes = new LinkedList<ICfgNode>();	
			// Snapshot of the child loops taken before copying, so copies added to the forest are
			// not copied again on later iterations.
			ICdfgLoop[] childList = _loopNestForest.getConsumers(loop).
					toArray(new ICdfgLoop[0]);
			
			// The original body is the first iteration, so unrollAmount-1 copies are added, e.g. 4
			// iterations give 3 copies chained after it.
			for (int i = 1; i < unrollAmount; i++) {
				// copy body's stuff to a mapping.
				// forward search from
				Map<ICfgNode, ICfgNode> oldToNew = _copyNodes(loopBodyStart,
						loopBodyEnd);
				
				ICfgNode newBodyStart = oldToNew.get(loopBodyStart);
				ICfgNode newBodyEnd = oldToNew.get(loopBodyEnd);
				if(newBodyStart == null)
					log.upset("Loop body start " + loopBodyStart.getId() + " was not successfully copied",loopBodyStart.getLocation());
				if(newBodyEnd == null)
					log.upset("Loop body end " + loopBodyEnd.getId() + " was not successfully copied",loopBodyEnd.getLocation());
				
				if(loopBodyEnd.getOutEdges().length != 1)
					log.upset("Loop Body End doesn't have just one Out-Edge (" + loopBodyEnd.getOutEdges().length +
							":" + loopBodyEnd.getId() + ")");

				// change the loopbodyEnd to the newbodyStart.
				// 1st move the edge from loopbodyEnd to new body end to 
				// then create a new edge from new bodyEnd to new bodyStart.
				// and create a new edge from bodyEnd to newBodyStart.
				ICfgEdge oldEdge = loopBodyEnd.getOutEdges()[0];
				loopBodyEnd.removeOutEdge(oldEdge);
				oldEdge.setProducer(newBodyEnd);
				newBodyEnd.addOutEdge(oldEdge);
				// make a new edge in the existence of the old
				ICfgEdge toEdge = new CfgEdge(loopBodyEnd,newBodyStart,ICfgEdgeKind.ALWAYS);
				loopBodyEnd.addOutEdge(toEdge);
				newBodyStart.addInEdge(toEdge);
				for (ICfgNode node : oldToNew.values())
					newBodyNodes.add(node);
				for(ICdfgLoop child:childList){
					_loopNestForest.getConsumers(loop).add(
						copyInnerLoopTreeRecursively(child,oldToNew));
				}
			}
			// The condition node is no longer reachable once every copy is chained to the exit.
			loopCond.getFunc().removeCfgNode(loopCond);
			// add node and the edges to all loops that contain the loop.
			ICdfgLoop outerLoop = outerLoopMap.containsKey(loop)? outerLoopMap.get(loop):null;
			// Every enclosing loop must own the new nodes; attributes are reset so the copies are
			// not unrolled or tiled again.
			while(outerLoop != null){
				for (ICfgNode node : newBodyNodes){
					resetNodeAttributes(node);
					outerLoop.addLoopBodyNode(node);
				}
				outerLoop.removeLoopBodyNode(loopCond);
				outerLoop = outerLoopMap.containsKey(outerLoop)? outerLoopMap.get(outerLoop):null;
			}
			// Connect the children of the unrolled loop to its parent.
			outerLoop = outerLoopMap.containsKey(loop)? outerLoopMap.get(loop):null;
			// The children, including the copies, move up to the parent before this loop is
			// removed from the forest.
			if(outerLoop != null){
				for (ICdfgLoop child:_loopNestForest.getConsumers(loop)){
					_loopNestForest.getConsumers(outerLoop).add(child);
				}
			}
			_loopNestForest.removeNode(loop);
			return true;
		}
		
		private boolean tileLoop(ICdfgLoop loop){
			int iterCount = loop.getLoopIterationCount();
			int tileStep = loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER);
			ICfgNode header = loop.getHeaderNode();
			
			// Tiling needs a step of at least 2 that divides the trip count and is smaller than
			// it, e.g. 12 iterations with step 4 gives 4 copies of the body per trip.
			if(tileStep <= 1)
			{
				log.fine("Not tiling loop because LoopIterStep isn't greater than 1", header.getLocation());
				return false;
			}
			else if(tileStep >= iterCount)
			{
				log.fine("Not tiling loop because LoopIterStep is greater loopIterationCount, use loopunrolling instead", header.getLocation());
				return false;
			}
			else if(iterCount % tileStep != 0)
			{
				log.fine("Not tiling loop because LoopIterStep is not a divisor of loopIterationCount", header.getLocation());
				return false;
			}
			
			ICfgNode loopBodyStart = header;
			ICfgEdge loopCondEdge = _getEdge(loopBodyStart.getInEdges(), ICfgEdgeKind.CTRLTRUE);
			if(loopCondEdge == null)
				log.upset("Loop has no CTRLTRUE edge into its body! (" + header.getId() + ")",header.getLocation());
			ICfgNode loopCond = loopCondEdge.getProducer(); 
			ICfgNode loopBodyEnd = findPredecessor(loopCond, loopBodyStart);
			
			// Unlike unrolling, the condition and back edge stay in place; only the body is
			// replicated tileStep-1 times.
			if(!checkLoopCondPure(loopCond,loopBodyStart))
				return false;
			
			// Clear any attributes for further analysis.
			// Also clear the bounds cache - they have just changed and could be invalid
			header.setAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			header.setAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			loop.resetAttributes();
			
			log.fine("Attempting to tile loop node " + header.getId() + " (step " + tileStep + ")");
			
			List<ICfgNode> newBodyNodes = new LinkedList<ICfgNode>();	
			ICdfgLoop[] childList = _loopNestForest.getConsumers(loop).
					toArray(new ICdfgLoop[0]);
			
			for (int i = 1; i < tileStep; i++) {
				// copy body's stuff to a mapping.
				// forward search from
				Map<ICfgNode, ICfgNode> oldToNew = _copyNodes(loopBodyStart,
						loopBodyEnd);
				
				ICfgNode newBodyStart = oldToNew.get(loopBodyStart);
				ICfgNode newBodyEnd = oldToNew.get(loopBodyEnd);
				
				if(loopBodyEnd.getOutEdges().length != 1)
					log.upset("Loop Body End doesn't have just one Out-Edge (" + loopBodyEnd.getOutEdges().length +
							":" + loopBodyEnd.getId() + ")");

				// change the loopbodyEnd to the newbodyStart.
				// 1st move the edge from loopbodyEnd to new body end to 
				// then create a new edge from new bodyEnd to new bodyStart.
				// and create a new edge from bodyEnd to newBodyStart.
				ICfgEdge oldEdge = loopBodyEnd.getOutEdges()[0];
				loopBodyEnd.removeOutEdge(oldEdge);
				oldEdge.setProducer(newBodyEnd);
				newBodyEnd.addOutEdge(oldEdge);
				// make a new edge in the existence of the old
				ICfgEdge toEdge = new CfgEdge(loopBodyEnd,newBodyStart,ICfgEdgeKind.ALWAYS);
				loopBodyEnd.addOutEdge(toEdge);
				newBodyStart.addInEdge(toEdge);
				for (ICfgNode node : oldToNew.values())
					newBodyNodes.add(node);
				for(ICdfgLoop child:childList){
					_loopNestForest.getConsumers(loop).add(
						copyInnerLoopTreeRecursively(child,oldToNew));
				}
			}

			// Add node and the edges to all loops that contain the loop.
			ICdfgLoop outerLoop = loop;
			while(outerLoop != null){
				for (ICfgNode node : newBodyNodes){
					resetNodeAttributes(node);
					outerLoop.addLoopBodyNode(node);
				}
				outerLoop = outerLoopMap.containsKey(outerLoop)? outerLoopMap.get(outerLoop):null;
			}
			return true;
			
		}
		
		private boolean checkLoopCondPure(ICfgNode loopCond, ICfgNode loopBody){
			if (!loopCond.isPureCondition()) {
				log.warning("Loop "
						+ loopBody.getId()
						+ " cannot be unrolled/tiled because the condition ("
						+ loopCond.getId() + ") is not pure",loopCond.getLocation());
				return false;
			}
			return true;
		}

		private List<ICdfgLoop> _findLoopsWithHeader(ICfgNode node) {
			List<ICdfgLoop> loops = new LinkedList<ICdfgLoop>();
			if(_loopNestForest == null)
				return loops;
			for (ICdfgLoop loop : _loopNestForest.getNodes()) {
				if (loop.getHeaderNode() == node)
					loops.add(loop);
			}
			return loops;
		}

		/**
		 * Gets the loops sorted in order of inner most loops.
		 * 
		 * @return
		 */
		private ICdfgLoop[] getSortedLoops() {
			Set<ICdfgLoop> visited = new HashSet<ICdfgLoop>();
			List<ICdfgLoop> orderedList = new LinkedList<ICdfgLoop>();

			for (ICdfgLoop loop : _loopNestForest.getNodes()) {
				addLoopsInOrder(visited, orderedList, loop);
			}
			return orderedList.toArray(new ICdfgLoop[0]);
		}

		/**
		 * Post-order: children are appended before their parent. The visited set keeps a loop
		 * reached from several roots from being added twice.
		 */
		private void addLoopsInOrder(Set<ICdfgLoop> visited,
				List<ICdfgLoop> orderedList, ICdfgLoop loop) {
			if (visited.contains(loop)) {
				return;
			}
			visited.add(loop);
			for (ICdfgLoop innerLoop : _loopNestForest.getConsumers(loop)) {
				addLoopsInOrder(visited, orderedList, innerLoop);
				// Helper data structure for connecting children to their upper
				// loop after unrolling.
				outerLoopMap.put(innerLoop, loop);
			}
			orderedList.add(loop);
		}
		
		private void resetNodeAttributes(ICfgNode node){
			node.setAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL, ICfgNodeAttributes.ATTR_UNDEFINED);
			node.setAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			node.setAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
			node.setAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER, ICfgNodeAttributes.ATTR_UNDEFINED);
		}
		
		/**
		 * Copies a loop subtree onto the copied nodes and registers each copy in the forest with
		 * its copied children.
		 */
		private ICdfgLoop copyInnerLoopTreeRecursively(
				ICdfgLoop parent,Map<ICfgNode,ICfgNode> oldToNew){
			List<ICdfgLoop> newChildList = new LinkedList<ICdfgLoop>();
			ICdfgLoop newParent = CdfgLoop.copy(parent, oldToNew);

			for(ICdfgLoop child:_loopNestForest.getConsumers(parent)){
				newChildList.add(copyInnerLoopTreeRecursively(child,oldToNew));
			}
			_loopNestForest.addNode(newParent, newChildList);

			return newParent;
		}
	}
	
	/**
	 * Get the an edge of some edge type to a node
	 * 
	 * @param edges
	 * @param type
	 * @return
	 */
	private ICfgEdge _getEdge(ICfgEdge[] edges, ICfgEdgeKind type) {
		for (int i = 0; i < edges.length; i++)
			if (edges[i].getKind() == type) {
				return edges[i];
			}
		return null;
	}
	
	/**
	 * copy the nodes from where along the successor edges (always/jump)
	 * 
	 * @param copyFrom
	 * @param copyTo
	 * @return
	 */
	private Map<ICfgNode, ICfgNode> _copyNodes(ICfgNode copyFrom, ICfgNode copyTo) {
		// keep the mapping
		Map<ICfgNode, ICfgNode> oldToNew = new Hashtable<ICfgNode, ICfgNode>();
		_copyUntil(copyFrom, copyTo, oldToNew);
		return oldToNew;
	}
	/**
	 * make a copy of the node <code>from</code> to node <code>until</code>, 
	 * include the <code> until </code> node but not creating the successors of the
	 * node. 
	 * @param from
	 * @param until
	 * @param oldToNew
	 */
	private void _copyUntil(ICfgNode from, ICfgNode until, Map<ICfgNode, ICfgNode> oldToNew) {
		// Depth-first copy along out-edges. parStack is pushed in step with nodeStack, so each
		// popped node pairs with the predecessor it was reached from.
		Stack<ICfgNode> nodeStack = new Stack<ICfgNode>();
		// for creating the edges, remember who am i coming from
		Stack<ICfgNode> parStack = new Stack<ICfgNode>();
		
		nodeStack.push(from);
		
		while (!nodeStack.isEmpty()) {
			ICfgNode node = nodeStack.pop();
			ICfgNode par = parStack.isEmpty()? null: parStack.pop();
			// if we already copied, combine them.
			if (oldToNew.get(node) != null){
				_createEdge(par, node, oldToNew);
				continue;	
			}

			ICfgNode newNode = node.getFunc().newCfgNode(node.getLocation());
			// copy all variable init, statements, conditions etc.
			newNode.copyStatementsFrom(node, null, null);	
			// copy attributes
			newNode.copyAttributesFrom(node);
			// set the new node's kind
			newNode.setKind(node.getKind());
			// no in/out edges copied yet!
			// insert mapping ASAP so we don't not copy the edge twice
			oldToNew.put(node, newNode);
			// create the new edge towards from.
			_createEdge(par, node,oldToNew);
			// The until node is copied, but its successors (the condition) are not, so the copy
			// stays open-ended for the caller to link.
			if (node == until)
				continue;

			// Visit all successors.
			for (ICfgEdge outEdge : node.getOutEdgesIterable()){
				nodeStack.push(outEdge.getConsumer());
				parStack.push(node);
			}
		}
	}
	
	/**
	 * Create an edge in between nodes after a copy of the CDFG is done.
	 * @param prod
	 * @param cons
	 * @param oldToNew Node mapping for all the cons and prod.
	 * 
	 */
	private ICfgEdge _createEdge(ICfgNode prod, ICfgNode cons, Map<ICfgNode, ICfgNode> oldToNew){
		// The first node popped has no predecessor, so no edge is made for it.
		if (prod == null || cons == null)
			return null;
		// check if this was already copied from the previous copying iteration
		ICfgNode newProd = oldToNew.get(prod);
		ICfgNode newCons = oldToNew.get(cons);
		if(newProd == null || newCons == null)
			log.upset("Either producer or consumer of the edge to be created is null.", prod.getLocation());
		// protect from possible errors.
		ICfgEdge[] edges = prod.getOutEdges();
		ICfgEdge outEdge = null;
		// The copy keeps the original edge's kind by finding the original edge from prod to cons.
		for (int i = 0; i < prod.getOutEdgeCount(); i++)
			if (edges[i].getConsumer() == cons){
				outEdge = edges[i];
				break;
			}
		if(outEdge == null){					
			log.upset("Error! no edge between "+ prod.getId() + " and " + 
					cons.getId() + "is found.", prod.getLocation());
		}
		
		// create a new Edge with the old edge's attributes.
		ICfgEdge newEdge = new CfgEdge(newProd, newCons, outEdge.getKind());
		// set the new edge's stuff
		newProd.addOutEdge(newEdge);
		newCons.addInEdge(newEdge);
		
		return newEdge;
	}
	
	/**
	 * Find the predecessor of start that is on some path which has nodeOnLink, 
	 * if it's the closest, you reach it then return an node.
	 * 
	 * @param start
	 * @param nodeOnLink
	 * @return
	 */
	private ICfgNode findPredecessor(ICfgNode start, ICfgNode nodeOnLink) {
		ICfgEdge[] inEdge = start.getInEdges();
		ICfgNode best = null;
		int bestNo = -1;

		for (int i = 0; i < inEdge.length; i++) {
			HashSet<ICfgNode> visited = new HashSet<ICfgNode>();
			// Loop check, mark visited set.
			visited.add(start);
			int res = findPredecessor(inEdge[i].getProducer(), nodeOnLink,
					visited, 0);
			if (res > -1 &&
					(res < bestNo || bestNo == -1)) {
				best = inEdge[i].getProducer();
				bestNo = res;
			}
		}
		return best;
	}
	
	/**
	 * Helper method, returns the shortest distance from start back to nodeOnLink
	 * along predecessor edges, or -1 if nodeOnLink is not reached.
	 */
	private int findPredecessor(ICfgNode start, ICfgNode nodeOnLink,
			HashSet<ICfgNode> visited, int count) {
		if (start == nodeOnLink)
			return count;
		if (visited.contains(start))
			return -1;
		visited.add(start);

		ICfgEdge[] inEdge = start.getInEdges();
		int bestNo = -1;

		for (int i = 0; i < inEdge.length; i++) {
			int res = findPredecessor(inEdge[i].getProducer(), nodeOnLink,
					visited, count + 1);
			if (res > -1 &&
					(res < bestNo || bestNo == -1))
				bestNo = res;
		}
		return bestNo;
	}

}
