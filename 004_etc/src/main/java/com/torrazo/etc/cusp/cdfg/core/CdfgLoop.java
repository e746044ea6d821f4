/*
 * Models one loop as an ordered list of CFG nodes whose positions carry roles: element 0 is the
 * header, and element 1 (or the header itself in a one-node loop) is the control node when it has
 * an edge back to the header. A loop counts as infinite when no out-edge of any member leaves the
 * node set, and then it has no control node. The iteration count is derived lazily from the last
 * statement of the control node, whose test expression is walked down to comparisons. The loop
 * index variables found there supply per-variable counts, combined by minimum for AND and maximum
 * for OR. Per-kind attributes merged in from added nodes serve as a fallback count.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.LoopBoundsDetector;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoopVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CdfgLoop implements ICdfgLoop {

	private String id;
	private int depth;
	/**
	 * Order matters: the private lookups read the header at index 0 and the control candidate at
	 * index 1.
	 */
	private List<ICfgNode> loopNodes;
	private ICfgNode loopHeader;
	/**
	 * Null when the loop is infinite or empty, or when its candidate node has no edge back to the
	 * header; isInfiniteLoop recomputes it on every call.
	 */
	private ICfgNode loopCtrl;
	private List<ICdfgLoopVariable> indexVars;
	/**
	 * -1 means unknown, and INFINITY marks a loop with no exit.
	 */
	private VariantNumber iterationCount;
	/**
	 * Holds an entry for every Kind from construction on, so getAttribute never unboxes a missing
	 * value.
	 */
	private EnumMap<ICfgNodeAttributes.Kind,Integer> loopAttrs = new EnumMap<ICfgNodeAttributes.Kind,Integer>(ICfgNodeAttributes.Kind.class);

	// track if the index variables or attributes have changed, so that the
	// iteration count is recomputed.
	private boolean _listmodified = false;
	/**
	 * Sentinel recognised with equals in getLoopIterationCount and mapped to ATTR_LOOP_INFINITY
	 * instead of being cast to int.
	 */
	private static final VariantNumber INFINITY = VariantNumber.fromLong(576460752303423487L);

	// nest depth of loops start at 1 and increase
	public static final int DEFAULT_LOOP_DEPTH = 1;

	public CdfgLoop(List<ICfgNode> nodes) {
		id = "cdfgloop_" + CuspFlowState.getNextLoopId();
		depth = DEFAULT_LOOP_DEPTH;
		loopNodes = nodes;
		loopHeader = _getLoopHeaderNode();
		// An empty node list counts as infinite in _isInfiniteLoop, so loopCtrl starts null for
		// it.
		loopCtrl = (_isInfiniteLoop()) ? null : _getLoopControlNode();
		indexVars = new LinkedList<ICdfgLoopVariable>();
		iterationCount = VariantNumber.fromLong(-1L);
		for (ICfgNodeAttributes.Kind loopAttr : ICfgNodeAttributes.Kind.values()) {
			loopAttrs.put(loopAttr, ICfgNodeAttributes.ATTR_UNDEFINED);
		}
		// Forces the first getLoopIterationCount call to compute the count.
		_listmodified = true;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void setDepth(int dep) {
		depth = dep;
	}

    @Override
	public ICfgNode getHeaderNode() {
		return loopHeader;
	}

	@Override
	public ICfgNode getCtrlNode() {
		return loopCtrl;
	}
	
	@Override
	public Collection<ICfgNode> getLoopNodes() {
		return Collections.unmodifiableCollection(loopNodes);
	}

	@Override
	public int getLoopIterationCount() {
		// isInfiniteLoop also recomputes loopCtrl, so a control node changed by graph edits is
		// used before the count is derived.
		boolean infinite = isInfiniteLoop();
		// Infinite loops are re-evaluated on every call; otherwise the stored count is reused
		// until index variables are added or cleared or the attributes are reset.
		if (_listmodified || infinite) {
			iterationCount = (infinite) ? INFINITY : _computeIterationCount();
			_listmodified = false;
		}
		if (iterationCount.equals(INFINITY)) {
			return ICfgNodeAttributes.ATTR_LOOP_INFINITY;
		}
		else if (iterationCount.longValue() != -1) {
			return (int)iterationCount.longValue();
		} 
		// check min and max iter attribute
		else {
			// Fallback when no index variable gives a count: ATTR_MIN_ITER and ATTR_MAX_ITER both
			// 4 returns 4, and if both are undefined this returns ATTR_UNDEFINED as well.
			if (getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) == getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER)) {
				return getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER);
			}
		}
		return ICfgNodeAttributes.ATTR_UNDEFINED;  // unknown
	}

	@Override
	public int getAttribute(ICfgNodeAttributes.Kind kind) {
		if (kind == null) {
			return ICfgNodeAttributes.ATTR_UNDEFINED;
		}
		else {
			return loopAttrs.get(kind);
		}
	}

	@Override
	public Collection<ICdfgLoopVariable> getLoopIndexVariables() {
		return indexVars;
	}

	/**
	 * Matches by object identity, not equals, against the CdfgVariable held by each registered
	 * index.
	 */
	private ICdfgLoopVariable getLoopIndexVariable(CdfgVariable var) {

		for (ICdfgLoopVariable loopVar : indexVars) {
			if (loopVar.getVariable() == var)
				return loopVar;
		}
		return null;
	}

	@Override
	public boolean isInfiniteLoop() {
		boolean infinite = _isInfiniteLoop();
		loopCtrl = (infinite) ? null : _getLoopControlNode();
		return infinite;
	}

	@Override
	public void addIndexVariable(ICdfgLoopVariable indxVar) {
		_listmodified = true;
		indexVars.add(indxVar);
	}
	
	@Override
	public void addLoopBodyNode(ICfgNode node) {
		// Attributes are merged before the node is added, so a conflict stops the run with the
		// list unchanged; adding a node does not mark the count for recomputation.
		copyAttributes(node);
		loopNodes.add(node);
	}

	@Override
	public void removeAllIndexVariables() {
		_listmodified = true;
		indexVars.clear();
	}

	@Override
	public boolean containsLoop(ICdfgLoop innerLoop) {
		// Containment means every node of innerLoop is also a node here, so a loop also contains
		// itself.
		if ( innerLoop != null && loopNodes.containsAll(innerLoop.getLoopNodes()))
			return true;
		return false;
	}

	@Override
	public boolean containsNode(ICfgNode node) {
		if ( node != null && loopNodes.contains(node))
			return true;
		return false;
	}

	@Override
	public void removeLoopBodyNode(ICfgNode node) {
		// These two roles are found by list position, so removing either would shift another node
		// into its role.
		if (node == loopHeader || node == loopCtrl) {
			throw new CuspInternalError("Removing loop header or control node is not permitted.");
		}
		if (containsNode(node)) {
			loopNodes.remove(node);
		}
	}
	
	@Override
	public void replaceLoopHeaderNode(ICfgNode node) {
		// The old header's index is read before any removal and the new node is inserted there;
		// the previous header object stays in the list, one place later.
		int index = loopNodes.indexOf(loopHeader);
		if (loopNodes.contains(node)) {
			loopNodes.remove(node);
		}		
		loopNodes.add(index, node);
		loopHeader = node;
	}
	
    @Override
    public void replaceLoopCtrlNode(ICfgNode node) {
        int index = loopNodes.indexOf(loopCtrl);
        // When the header becomes the control node as well (a loop of at most two nodes), the node
        // is placed at index 0.
        if (loopHeader == node) {
            assert loopNodes.size() <= 2;
            index = 0;
        }
        if (loopNodes.contains(node)) {
            loopNodes.remove(node);
        }
        loopNodes.add(index, node);
        loopCtrl = node;
    }

	@Override
	public void resetAttributes() {
	    // Unlike construction, this also clears the index variables, so the count is recomputed
	    // from scratch on the next request.
	    for (ICfgNodeAttributes.Kind loopAttr : ICfgNodeAttributes.Kind.values()) {
            loopAttrs.put(loopAttr, ICfgNodeAttributes.ATTR_UNDEFINED);
        }
		iterationCount = VariantNumber.fromLong(-1L);
		removeAllIndexVariables();
		_listmodified = true;
	}

	@Override
	public void copyAttributes(ICfgNode node) {
		for (ICfgNodeAttributes.Kind kind : ICfgNodeAttributes.Kind.values()) {
			int otherValue = node.getAttribute(kind);
			// Only defined values are merged: an undefined slot takes the node's value, an equal
			// one is kept, and two different defined values end the run through the logger's die
			// with the node id.
			if (otherValue != ICfgNodeAttributes.ATTR_UNDEFINED) {
				int thisValue = getAttribute(kind);
				if (thisValue == ICfgNodeAttributes.ATTR_UNDEFINED)
					loopAttrs.put(kind, otherValue);
				else {
					if (thisValue != otherValue) {
						CuspLogger.getLogger().die("Two " + kind + " attributes in nodes to be merged don't match" + " (" + node.getId() + ")");
					}
				}
			}
		}
	}

	/**
	 * Builds the copy's node list in header, control, rest order so the new loop's positional
	 * lookups find the mapped header and control node; nodeMap must map every node of fromLoop.
	 * Attributes are copied wholesale, but index variables and depth are not, so the copy starts
	 * at depth 1 with no index variables.
	 */
	public static ICdfgLoop copy(ICdfgLoop fromLoop, Map<ICfgNode,ICfgNode> nodeMap) {
		List<ICfgNode> nodeList = new LinkedList<ICfgNode>();
		nodeList.add(nodeMap.get(fromLoop.getHeaderNode()));
		// The control node is skipped when it is the header, so a one-node loop does not list its
		// node twice.
		if (!fromLoop.isInfiniteLoop() && fromLoop.getCtrlNode() != null
				&& fromLoop.getCtrlNode() != fromLoop.getHeaderNode()) {
			nodeList.add(nodeMap.get(fromLoop.getCtrlNode()));
		}
		for (ICfgNode node : fromLoop.getLoopNodes()) {
			// Header and control node were already added above, in their required positions.
			if (node != fromLoop.getHeaderNode() && node != fromLoop.getCtrlNode()) {
				nodeList.add(nodeMap.get(node));
			}
		}
		CdfgLoop copiedLoop = new CdfgLoop(nodeList);
		copiedLoop.copyAttributes(fromLoop);
		return copiedLoop;
	}

	//===================== PRIVATE FIELDS AND METHODS ================================
	
	// Get loop control node: the node following the header (or the header itself
	// if the loop has only one node), provided it has a back edge to the header.
	private ICfgNode _getLoopControlNode() {
        ICfgNode header = _getLoopHeaderNode();
        ICfgNode ctrlNode = null;
        if (loopNodes.isEmpty()) {
        	return null;
        }
        // In a one-node loop the header is its own control node and qualifies only through a self
        // edge.
        if (loopNodes.size() == 1) {
            ctrlNode = header;
        }
        else {
            ctrlNode = loopNodes.get(1); // first node after header
        }
        boolean foundBackEdge = false;
        // Any out-edge reaching the header qualifies, and other exits from this node are allowed.
        for (ICfgEdge outEdge : ctrlNode.getOutEdges()) {
            ICfgNode nextNode = outEdge.getConsumer();
            if (nextNode == header) {
                foundBackEdge = true;
            }

        }
        return (foundBackEdge) ? ctrlNode : null;
    }
	
	private ICfgNode _getLoopHeaderNode() {
		if (!loopNodes.isEmpty()) {
			return loopNodes.get(0);
		} else {
			return null;
		}
	}
	
	private boolean _isInfiniteLoop() {
		// The set gives constant-time membership checks for each out-edge consumer.
		Set<ICfgNode> nodesSet = new HashSet<ICfgNode>();
        for (ICfgNode node : loopNodes) {
            nodesSet.add(node);
        }
        // Starts true, so an empty loop, or one whose edges all stay inside, reports infinite; the
        // first edge leaving the set makes it finite.
        boolean infLoop = true;
        for (ICfgNode node : loopNodes) {
            for (ICfgEdge outEdge : node.getOutEdges()) {
                if (!nodesSet.contains(outEdge.getConsumer())) {
                    infLoop = false;
                    break;
                }
            }
        }
        return infLoop;
	}

	private VariantNumber _computeIterationCount() {
        if (loopCtrl == null) {
            return VariantNumber.fromLong(-1L);
        }
        // The loop test is taken from the control node's last statement, whose root op must be the
        // test op.
        ICdfgStmt[] stmts = loopCtrl.getStmts();
        if (stmts.length == 0) {
            return VariantNumber.fromLong(-1L);
        }
        // the root op of the last statement is expected to be the TEST_OP_NAME op
        ICdfgStmt evalStmt = stmts[stmts.length - 1];
        ICdfgOp rootOp = evalStmt.getRootOp();
        if (rootOp != null && rootOp.getClangOp() == ClangOpKind.TEST_OP_NAME) {
            return _computeLoopIterationCount(rootOp);
        } else {
            return VariantNumber.fromLong(-1L);
        }
    }

	private VariantNumber _computeLoopIterationCount(ICdfgOp op) {

	    if (op == null) {
            return VariantNumber.fromLong(-1L);
        }
        ICdfgEdge[] edges = op.getInEdges();
        // For a comparison, the first operand that is a registered index variable supplies the
        // count, e.g. i < n with i registered returns i's own count.
        if (_isComparison(op)) {
            for (int pos = 0; pos < op.getInEdgeCount(); pos++) {
                Object variable = LoopBoundsDetector.getOperand(op, pos);
                if (variable != null && (variable instanceof CdfgVariable)) {
                    ICdfgLoopVariable loopIndex = getLoopIndexVariable((CdfgVariable)variable);
                    if (loopIndex != null) {
                        return loopIndex.getIndividualIterationCount();
                    }
                }
            }
            // at this point we know that op is a comparison but there is
            // no loop variable identified, which means we can't determine
            // iteration count
            return VariantNumber.fromLong(-1L);
        }
        else if (op.getClangOp() == ClangOpKind.LAND || op.getClangOp() == ClangOpKind.BAND) {
            // AND ends the loop once either side fails, so the smaller count wins: counts 5 and 8
            // give 5.
            assert edges.length == 2;
            ICdfgOp operatorLeft = edges[0].getProducer();
            ICdfgOp operatorRight = edges[1].getProducer();
            VariantNumber left = _computeLoopIterationCount(operatorLeft);
            VariantNumber right = _computeLoopIterationCount(operatorRight);
            return _minimum(left, right);
        }
        else if (op.getClangOp() == ClangOpKind.LOR || op.getClangOp() == ClangOpKind.BOR) {
            // OR keeps the loop running while either side holds, so the larger count wins: counts
            // 5 and 8 give 8.
            assert edges.length == 2;
            ICdfgOp operatorLeft = edges[0].getProducer();
            ICdfgOp operatorRight = edges[1].getProducer();
            VariantNumber left = _computeLoopIterationCount(operatorLeft);
            VariantNumber right = _computeLoopIterationCount(operatorRight);
            return _maximum(left, right);
        }
        // the test op and CAST_NOTZERO, CAST_SILENT casts pass through
        // to their single operand
        else if (op.getClangOp() == ClangOpKind.TEST_OP_NAME
                || op.getClangOp() == ClangOpKind.CAST_NOTZERO
                || op.getClangOp() == ClangOpKind.CAST_SILENT) {
            assert edges.length == 1;
            return _computeLoopIterationCount(edges[0].getProducer());
        }
        else if (op.getClangOp() == ClangOpKind.CAST_ZEROMASK
                || op.getClangOp() == ClangOpKind.CAST_SIGNMASK) {
            // follow the first in edge that has a producer
            for (ICdfgEdge edge : op.getInEdgesIterable()) {
                if (edge.getProducer() != null) {
                    return _computeLoopIterationCount(edge.getProducer());
                }
            }
        }
        // any other op gives an unknown iteration count
        return VariantNumber.fromLong(-1L);
    }

	private VariantNumber _maximum(VariantNumber num1, VariantNumber num2) {
        // An unknown (-1) side makes the combined count unknown, e.g. max(-1, 8) is -1.
        if (num1.longValue() == -1L || num2.longValue() == -1L)
            return VariantNumber.fromLong(-1L);
        // Ties return num1.
        return (num1.compareTo(num2) == -1) ? num2 : num1;
    }

    private VariantNumber _minimum(VariantNumber num1, VariantNumber num2) {
        if (num1.longValue() == -1L || num2.longValue() == -1L)
            return VariantNumber.fromLong(-1L);
        // Ties return num2.
        return (num1.compareTo(num2) == -1) ? num1 : num2;
    }

	/**
	 * Only these six relational kinds are treated as loop-bound comparisons that can name an index
	 * variable.
	 */
	private boolean _isComparison(ICdfgOp operator) {
		if (operator.getClangOp() == ClangOpKind.NE || operator.getClangOp() == ClangOpKind.EQ
				|| operator.getClangOp() == ClangOpKind.LT
				|| operator.getClangOp() == ClangOpKind.LTE
				|| operator.getClangOp() == ClangOpKind.GT
				|| operator.getClangOp() == ClangOpKind.GTE) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike the node overload, this overwrites every kind, undefined values included.
	 */
	private void copyAttributes(ICdfgLoop loop) {
		for (ICfgNodeAttributes.Kind kind : ICfgNodeAttributes.Kind.values()) {
		    loopAttrs.put(kind, loop.getAttribute(kind));
		}
	}

}
