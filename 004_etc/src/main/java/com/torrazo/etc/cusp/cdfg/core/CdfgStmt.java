/*
 * Models one statement of a control and data flow graph: an ordered list of operations, with the
 * first entry as the root, plus a hash set of the same operations for fast membership tests,
 * attached to a control-flow node. Most methods change the statement by adding, removing, moving,
 * copying or collapsing ops while rewiring their edges through ICdfgEdge calls. getOpsInOrder
 * walks data in-edges back from the root to put producers ahead of consumers. When collapseOp
 * leaves the list empty, the statement removes itself from its node. Code that adds or drops ops
 * updates _ops and _opSet together.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CdfgStmt implements ICdfgStmt
{
	private String _text = "Not Initialized";
	/**
	 * Order matters: index 0 is the root op returned by getRootOp, and newly added ops go to the
	 * end.
	 */
	private LinkedList<ICdfgOp> _ops = new LinkedList<ICdfgOp>();
	/**
	 * Mirrors _ops for quick contains checks, which decide whether an edge's producer or consumer
	 * lies inside this statement.
	 */
	private Set<ICdfgOp> _opSet = new HashSet<ICdfgOp>();
	/**
	 * Taken from a global counter when the statement is built; toString returns it, and setId can
	 * replace it.
	 */
	private String _id = "stmt_" + CuspFlowState.getNextStmtId();
	private ICfgNode _node = null;
	private Location _location = null;
	/**
	 * Number of cycles; setForcedDelay keeps it zero or above.
	 */
	private int _forcedDelay = 0;
	
	
	private static final int MAXIMUM_CDFG_STATEMENT_DEPTH = 1000; // the maximum depth of a statement (implying that an expression has at most this many operations
						        // if that is exceeded, we assume that a loop in the graph is present

	
	public CdfgStmt(ICfgNode node, Location location)
	{
		_node = node;
		_location = location;
	}
	
	@Override
	public Location getLocation()
	{
		return _location;
	}
	
	@Override
	public String getString()
	{
		return _text;
	}
	
	@Override
	public void setString(String s)
	{
		_text = s;
	}
	
	@Override
	public String toString() 
	{
		return _id;
	}

    @Override
    public ICfgNode getNode()
    {
    	return _node;
    }
    
	@Override
	public void setNode(ICfgNode node)
    {
    	_node = node;
    }

    /**
     * The op is appended through addOp, so its statement back-reference is set; the first op
     * created becomes the root unless setRootOp later moves another to the front.
     */
    @Override
    public ICdfgOp newOp()
    {
    	ICdfgOp thisOp = new CdfgOp();
    	addOp(thisOp);
    	return thisOp;
    }
    
    @Override
    public ICdfgOp newOp(Map<ICdfgAttributed.Kind, String> attribs)
    {
        // Attributes are copied only after the op is already attached to this statement.
        ICdfgOp thisOp = this.newOp();
        thisOp.copyAttribs(attribs);
        return thisOp;
    }
    
    @Override
    public void addOp(ICdfgOp op)
    {
    	op.setStmt(this);
    	_ops.add(op);
    	_opSet.add(op);
    }
    
    @Override
    public ICdfgOp[] getOps()
    {
    	// The array is typed CdfgOp[], so an op of any other ICdfgOp class in the list makes
    	// toArray throw ArrayStoreException.
    	return _ops.toArray(new CdfgOp[_ops.size()]);
    }
    
    @Override
    public Iterable<ICdfgOp> getOpsIterable()
    {
    	// Returns the live list, not a copy; changing the statement while iterating it makes the
    	// LinkedList iterator throw ConcurrentModificationException.
    	return _ops;
    }
    
    @Override
    public int getOpCount()
    {
    	return _ops.size();
    }

    /**
     * Every op starts at depth -1; _topoAdd gives the root depth 0 and each data producer the
     * longest distance found from the root. Sorting by depth in descending order puts producers
     * before their consumers. Ops the walk never reaches keep -1 and go last. Arrays.sort on
     * objects is stable, so ties keep list order. Example: R consumes A and A consumes B gives
     * R=0, A=1, B=2, so the order is B, A, R.
     */
    @Override
    public ICdfgOp[] getOpsInOrder()
    {
    	Map<ICdfgOp, _OpD> opToOpD = new LinkedHashMap<ICdfgOp, _OpD>();
    	for (ICdfgOp op : _ops)
    		opToOpD.put(op, new _OpD(op));

    	_topoAdd(getRootOp(), 0, opToOpD);
    	
    	_OpD[] entries = opToOpD.values().toArray(new _OpD[opToOpD.size()]);
    	
    	// Deepest operations first
    	Arrays.sort(entries, new Comparator<_OpD>() {

			@Override
			public int compare(_OpD arg0, _OpD arg1)
			{
				int diff = arg0.depth - arg1.depth;
				// Returns -1 when arg0 is deeper, so deeper ops sort earlier; only the sign of the
				// difference is used.
				return (diff > 0) ? -1 : ((diff == 0) ? 0 : 1);
			}
    	});
    	
    	ICdfgOp[] ops = new ICdfgOp[entries.length];
    	for (int i = 0; i < entries.length; i++)
    		ops[i] = entries[i].op;

    	return ops;
    }
    
    /**
     * Pairs an op with its depth for sorting; -1 means the op was not reached from the root.
     */
    private static class _OpD
    {
    	public int depth;
    	public ICdfgOp op;
    	
    	public _OpD(ICdfgOp op)
    	{
    		this.op = op;
    		depth = -1;
    	}
    }

    /**
     * Depth-first walk that keeps the longest path from the root. It ignores null producers and
     * producers outside this statement. It follows only data edges that are not loop-carried, so
     * back edges across iterations add no depth. Passing 1000 levels throws, which is taken to
     * mean a cycle of data edges.
     */
    private void _topoAdd(ICdfgOp opToAdd, int depth, Map<ICdfgOp, _OpD> opToOpD)
    {
    	if (opToAdd == null || !_opSet.contains(opToAdd))
    		return;
    	
    	_OpD record = opToOpD.get(opToAdd);
    	// An op is visited again only on a longer path. Example: B reached first at depth 1
    	// straight from R, then at 2 through A, is raised to 2 and its producers are walked again.
    	if (record.depth >= depth)
    		return;
    		
    	// The post-increment stores the current depth here and passes depth + 1 to the producers.
    	record.depth = depth++;
    	if (depth > MAXIMUM_CDFG_STATEMENT_DEPTH)
			throw new CuspInternalError("Possible data edge loop in CDFG.");

    	for (ICdfgEdge edge : opToAdd.getInEdgesIterable())
    	{
    		if (edge.getKind().isDataEdge() && !edge.isLoopCarried())
    			_topoAdd(edge.getProducer(), depth, opToOpD);
    	}
    }
    
    @Override
    public String getId()
	{
		return _id;
	}
	
	@Override
	public void setId(String string)
	{
		_id = string;
	}

	@Override
	public ICdfgOp getRootOp()
	{
		// An empty statement has no root, so null is returned.
		if (_ops.size() > 0)
			return _ops.get(0);
		else
			return null;
	}
	
	@Override
	public void setRootOp(ICdfgOp op)
	{
		// Only the order in _ops changes; the set already holds the op.
		if (!_opSet.contains(op))
			throw new CuspInternalError("Operation isn't in this Statement, so can't be made Root Op");
		_ops.remove(op);
		_ops.addFirst(op);
	}
	
    /**
     * Decides whether op can be dropped by handing its condition to the producer of its single
     * TDATA input. The op needs exactly one TDATA and one TCOND in-edge and at most one DFA_HELPER
     * in-edge, and the producer may have at most one TCOND. The method can reconnect DFA_HELPER
     * and TCOND edges to that producer, so calling it changes the graph.
     */
    private boolean _canRemoveConditionalOp(ICdfgOp op)
    {
		ICdfgEdge tCondEdge = null;
		ICdfgEdge tDataEdge = null;
		ICdfgEdge dfaHelperEdge = null;
    	for (ICdfgEdge e : op.getInEdges())
    	{
    		if (e.getKind() == ICdfgEdgeKind.TDATA)
    		{
    			if (tDataEdge != null)
    				return false; // there's more than one data input
    			tDataEdge = e;
    		}
    		else if (e.getKind() == ICdfgEdgeKind.TCOND)
    		{
    			if (tCondEdge != null)
    				return false; // there's more than one cond input
    			tCondEdge = e;
    		}
    		else if (e.getKind() == ICdfgEdgeKind.DFA_HELPER)
    		{
    			if (dfaHelperEdge != null)
    				return false; // there's more than one dfaHelper input
    			dfaHelperEdge = e;
    		}
    	}
    	
    	if (tCondEdge == null || tDataEdge == null)
    		return false; // must have a cond and data input
    	
    	ICdfgOp prod = tDataEdge.getProducer();
    	if (prod == null)
    		return false; // the data edge has no producer
    	ICdfgEdge prodTCondEdge = null;
    	for (ICdfgEdge e : prod.getInEdges())
    	{
    		if (e.getKind() == ICdfgEdgeKind.TCOND)
    		{
    			if (prodTCondEdge != null)
    				return false; // there's more than one cond input
    			prodTCondEdge = e;
    		}
    	}
    	// A DFA_HELPER input is moved to the producer if the producer has none; if it has one,
    	// both must carry the same SSA variable object.
    	if(dfaHelperEdge != null)
    	{
	    	ICdfgEdge prodDfaHelperEdge = null;
	    	for (ICdfgEdge e : prod.getInEdges())
	    	{
	    		if (e.getKind() == ICdfgEdgeKind.DFA_HELPER)
	    		{
	    			if (prodDfaHelperEdge != null)
	    				return false; // there's more than one dfaHelper input
	    			prodDfaHelperEdge = e;
	    		}
	    	}
	    	if(prodDfaHelperEdge == null)
	    		dfaHelperEdge.changeConsumer(prod);
	    	else
	    	{	    		
	    		if(prodDfaHelperEdge.getSSAVariable() != dfaHelperEdge.getSSAVariable())
	    			return false;
	    	}
    	}
    	if (prodTCondEdge != null)
    	{
    		// If the producer already has a TCOND input, it must be from the same node
    		if (prodTCondEdge.getProducer() == tCondEdge.getProducer())
    			return true;
    		else
    			return false;
    	}
    	
    	// The producer doesn't have a TCOND input. Connect our TCOND input to
    	// the producer as well if its operation supports predication directly
    	if (prod.getMethod().getMethod().supportsConditional())
    	{
    		// After this move the TCOND edge is no longer among op's in-edges, so collapseOp's
    		// removal loop does not see it.
    		tCondEdge.changeConsumer(prod);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Needs exactly one TDATA input and no TCOND or DFA_HELPER input. If several SEQ edges come
     * in, only the last one seen is moved to the data producer; the rest stay on op.
     */
    private boolean _moveSequenceEdge(ICdfgOp op)
    {
		ICdfgEdge tDataEdge = null;
		ICdfgEdge tSeqEdge = null;
    	for (ICdfgEdge e : op.getInEdges())
    	{
    		if (e.getKind() == ICdfgEdgeKind.TDATA)
    		{
    			if (tDataEdge != null)
    				return false; // there's more than one data input
    			tDataEdge = e;
    		} else {

    			if (e.getKind() == ICdfgEdgeKind.TCOND) {
    				return false;
    			} else if (e.getKind() == ICdfgEdgeKind.DFA_HELPER) {
    				return false;
    			} else if (e.getKind() == ICdfgEdgeKind.SEQ) {
    				tSeqEdge = e;
    			}
    		}
    	}

    	if (tSeqEdge == null || tDataEdge == null)
    		return false; // must have a sequence and data input
    	
    	ICdfgOp prod = tDataEdge.getProducer();
    	if (prod == null)
    		return false; // the data edge has no producer

    	tSeqEdge.changeConsumer(prod);
    	return true;
    }
    
	/**
	 * Removes a pass-through op by linking its out-edges to the producer of in-edge 0, which is
	 * treated as the value carried through. Any other in-edges must all be constants, or a TCOND
	 * must be passed on by _canRemoveConditionalOp, or a SEQ edge moved by _moveSequenceEdge.
	 * Otherwise the method throws. The original variable, SSA variable, stage number and
	 * start-of-node liveness of edge 0 are copied onto every out-edge.
	 */
	@Override
	public void collapseOp(ICdfgOp op)
	{
        ICdfgEdge[] inEdge = op.getInEdges();
        ICdfgEdge[] outEdge = op.getOutEdges();
        
        ICdfgOp linkTo = null;
        CdfgVariable linkVar = null;
        CdfgVariable linkSSA = null;
        int linkStageNum = 0;
        boolean isLive = false;
        boolean isCondOp = false;
        boolean hasSeqEdge = false;
        
        if (inEdge.length != 0)
        {
            // Check validity of operation to remove
        	if (inEdge.length != 1)
        	{
        		boolean allConstant = true;
        		boolean noCondOp = true;
        		boolean noSeqEdge = true;
        		// Starts at 1, so the kind and constant value of edge 0 are never checked here.
        		for (int i = 1; i < inEdge.length; ++i)
        		{
        			if (inEdge[i].getConstantValue() == null)
        				allConstant = false;
        			if(inEdge[i].getKind() == ICdfgEdgeKind.TCOND)
        				isCondOp = true;
        			if (inEdge[i].getKind() == ICdfgEdgeKind.SEQ)
        				hasSeqEdge = true;
        		}
        		if(isCondOp)        				
        			noCondOp = _canRemoveConditionalOp(op);
        		if(hasSeqEdge)
        			noSeqEdge = _moveSequenceEdge(op);
        		// Example: two in-edges where edge 1 is a non-constant TDATA gives false for all
        		// three conditions, so this throws.
        		if (!allConstant && !(isCondOp && noCondOp) && !(hasSeqEdge && noSeqEdge))
        			throw new CuspInternalError("Cannot remove Operation - " +
        					"there is more than one input edge and the others aren't all constant");
        	}
            
        	// Save input variable
        	linkVar = inEdge[0].getOriginalVariable();
        	linkSSA = inEdge[0].getSSAVariable();
        	linkTo = inEdge[0].getProducer();
        	linkStageNum = inEdge[0].getStageNumForValue();
        	// Liveness at the node's start moves from edge 0 to each out-edge at the merge loop
        	// below.
        	if (getNode().isLiveAtStart(inEdge[0]))
        	{
        		isLive = true;
        		getNode().removeLiveInEdge(inEdge[0]);
        	}
        	// Remove in-edges
        	ICdfgEdge[] inEdgesToRemove = op.getInEdges();
        	for (int i = 0; i < inEdgesToRemove.length; ++i)
        	{
        		// SEQ edges are moved to the producer instead of being removed. A SEQ edge that
        		// _moveSequenceEdge already moved no longer appears in this array.
        		if(inEdgesToRemove[i].getKind() == ICdfgEdgeKind.SEQ && linkTo != null)
        			inEdgesToRemove[i].changeConsumer(linkTo);
        		else
        			inEdgesToRemove[i].remove();
        	}
        }
        
        // Merge out-edges
        if (linkTo == null && linkVar == null && outEdge.length > 0)
        	throw new CuspInternalError("Operation being removed has out-edges and nothing to link them to");
        // linkTo can be null when edge 0 had a variable but no producer. A differing original
        // variable is only logged, but a differing SSA variable throws. Existing values on an
        // out-edge are kept, and only empty ones are filled.
        for (int i = 0; i < outEdge.length; ++i)
        {
        	outEdge[i].changeProducer(linkTo);
        	outEdge[i].setStageNumForValue(linkStageNum);
        	if (outEdge[i].getOriginalVariable() == null)
        		outEdge[i].setOriginalVariable(linkVar);
        	else if (linkVar != null && outEdge[i].getOriginalVariable() != linkVar)
        	{
        		String linkVarName = linkVar.getEntryName();
        		String edgeName = (outEdge[i].getOriginalVariable() == null) ? "<null>" : 
        			outEdge[i].getOriginalVariable().getEntryName();
        		CuspLogger log = CuspLogger.getLogger();
        		log.upset("Two values on edges to be merged don't match! (" + linkVarName + "," + edgeName + ")", op.getLocation());
        	}
        	if (outEdge[i].getSSAVariable() == null)
        		outEdge[i].setSSAVariable(linkSSA);
        	else if (linkSSA != null && outEdge[i].getSSAVariable() != linkSSA)
	        	throw new CuspInternalError("Two SSA values on edges to be merged don't match!");

        	if (isLive)
        		getNode().addLiveInEdge(outEdge[i]);
        }
        // Checks against a fresh edge list, since outEdge is a snapshot taken before rewiring.
        if(op.getOutEdges().length > 0)
        	throw new CuspInternalError("Op shouldn't have any out edges left!");

        // Remove operation from statement
        int n = _ops.indexOf(op);
        // removeOp needs the op to have no edges, which the steps above ensure when they succeed.
        removeOp(op);

        // If that was the last op, we'll have to remove this 
        // statement from the big statement list
        if (_ops.isEmpty())
        {
        	_node.removeStmt(this);
        }
        else
        {
        	// If the op we removed was the root op, and our predecessor
        	// is not the root op yet, make it so
        	if (n == 0 && _opSet.contains(linkTo) && _ops.indexOf(linkTo) != 0)
        		setRootOp(linkTo);
        }
	}

	/**
	 * Flattens one level: for each in-edge, the producer's own in-edges are moved onto op and the
	 * producer is deleted. An in-edge without a producer throws. removeOp throws if a producer
	 * still has other out-edges, so each producer must feed only op.
	 */
	@Override
	public void collapseSubOps(ICdfgOp op)
	{
        ICdfgEdge[] inEdge = op.getInEdges();
        for (int i = 0; i < inEdge.length; ++i)
        {
        	ICdfgOp prod = inEdge[i].getProducer();
        	if (prod == null)
        		throw new CuspInternalError("Edge without operation when collapseSubOps was called");
            ICdfgEdge[] prodEdge = prod.getInEdges();
            // The edge to op is removed first so the producer has no edges left when removeOp
            // checks it.
            inEdge[i].remove();
            for (int j = 0; j < prodEdge.length; ++j)
            	prodEdge[j].changeConsumer(op);
            prod.getStmt().removeOp(prod);
        }
	}

	/**
	 * Like collapseSubOps, but absorbs only producers that are wire ops with exactly one out-edge.
	 * Every other in-edge, including ones without a producer, is passed to changeConsumer(op)
	 * again instead of being skipped.
	 */
	@Override
	public void collapseSubWireOps(ICdfgOp op)
	{
        ICdfgEdge[] inEdge = op.getInEdges();
        for (int i = 0; i < inEdge.length; ++i)
        {
        	ICdfgOp prod = inEdge[i].getProducer();
        	if (prod != null && prod.getClangOp().isWireOp() && prod.getOutEdgeCount() == 1)
        	{
	            ICdfgEdge[] prodEdge = prod.getInEdges();
	            inEdge[i].remove();
	            for (int j = 0; j < prodEdge.length; ++j)
	            	prodEdge[j].changeConsumer(op);
	            prod.getStmt().removeOp(prod);
        	}
        	else
        	{
        		inEdge[i].changeConsumer(op);
        	}
        }
	}

    @Override
    public void moveTree(ICdfgOp rootOp, ICdfgStmt dest)
    {
        // Edges are not touched, so moved ops keep their connections to ops in both statements.
        dest.addOp(rootOp);

        ICdfgEdge[] inEdges = rootOp.getInEdges();
        for (ICdfgEdge inEdge : inEdges)
        {
            // Only value edges are followed; memory-ordering edges (SEQ, RAW, WAR, WAW) never pull
            // a producer along.
            if (inEdge.getKind() != ICdfgEdgeKind.SEQ &&
                inEdge.getKind() != ICdfgEdgeKind.RAW &&
                inEdge.getKind() != ICdfgEdgeKind.WAR &&
                inEdge.getKind() != ICdfgEdgeKind.WAW &&
                inEdge.getProducer() != null) 
            {
                ICdfgOp prod = inEdge.getProducer();
                if (_opSet.contains(prod))
                	moveTree(prod, dest);
            }
        }
        // Removal happens after the recursion. Example: R fed by A and B, both fed by C: C moves
        // under A and leaves _opSet, so the walk under B skips it and C moves once.
        _ops.remove(rootOp);
        _opSet.remove(rootOp);
    }

    @Override
    public ICdfgOp copyTree(
    	ICdfgOp rootOp, 
    	ICdfgStmt dest,
    	Map<CdfgVariable, CdfgVariable> replacements,
    	boolean keepInterStatementEdges)
    {
        // A fresh map per call lets shared producers be copied once, so the copied tree keeps the
        // same sharing.
        return copyTree(rootOp, dest, replacements, new HashMap<ICdfgOp,ICdfgOp>(), keepInterStatementEdges);
    }

    /**
     * Copies rootOp and, recursively, its producers inside this statement into dest, then rebuilds
     * each in-edge on the copy. A producer outside the statement stays the producer only when
     * keepInterStatementEdges is set; otherwise the copied edge has no producer. Original ops and
     * edges are left unchanged.
     */
    private ICdfgOp copyTree(
    	ICdfgOp rootOp, 
    	ICdfgStmt dest,
    	Map<CdfgVariable, CdfgVariable> replacements,
    	Map<ICdfgOp, ICdfgOp> oldOpToNewOp,
    	boolean keepInterStatementEdges)
    {
    	ICdfgOp newOp = oldOpToNewOp.get(rootOp);
    	if (newOp == null)
    	{
	        newOp = rootOp.copy(replacements);
	        oldOpToNewOp.put(rootOp, newOp);
    	}
        dest.addOp(newOp);

        for (ICdfgEdge inEdge : rootOp.getInEdges())
        {
            ICdfgOp newProd = null;
            if (inEdge.getProducer() != null)
            {
            	ICdfgOp prod = inEdge.getProducer();
            	if (_opSet.contains(prod))
            	{
            		newProd = oldOpToNewOp.get(prod);
            		if (newProd == null)	
            			newProd = copyTree(prod, dest, replacements, oldOpToNewOp, keepInterStatementEdges);
            	}
            	else
            	{
            		newProd = keepInterStatementEdges ? prod : null;
            	}
            }
            // Variables on the copied edge are remapped through replacements, matching what
            // copy(replacements) does for ops.
            ICdfgEdge newEdge = inEdge.copy(replacements);
            newEdge.changeProducer(newProd);
            newEdge.changeConsumer(newOp);
        }
        return newOp;
    }

	/**
	 * Splits edge by inserting a wire op: a new TDATA edge runs from the wire op to edge's old
	 * consumer, and edge now ends at the wire op. The wire op's method is a new entry on the
	 * builtin function unit whose type maps the edge's type to itself. Missing pieces are reported
	 * with log.upset, and the method continues after each report.
	 */
	@Override
	public void insertWireOp(
		ICdfgEdge edge,
		ClangOpKind clangOp)
	{
    	CuspLogger log = CuspLogger.getLogger();
    	SymbolTable st = this.getNode().getFunc().getModule().getCdfg().getSymbolTable();
    	
    	FunctionUnit fu = st.getBuiltinFu();
    	if(fu == null)
    		log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
    	
    	// create a new edge to link what will be a wire to our source
    	if(edge.getLocation() == null)
    		log.upset("Edge has no location");
    	
    	ICdfgEdge wireEdge = new CdfgEdge();
    	wireEdge.setLocation(edge.getLocation());
    	wireEdge.setKind(ICdfgEdgeKind.TDATA);
    	
    	if (edge.getConsumer() != null && edge.getConsumer().getStmt() != this)
    		log.upset("Edge's consumer is not in the statement that insertWireOp was given", edge.getLocation());
    	
    	ICdfgOp wireOp = this.newOp();
    	    	
    	wireOp.setClangOp(clangOp);
    	
    	// Checked only when Java assertions are enabled.
    	assert(clangOp.getStyle() == ICdfgOpStyle.WIRE);
    	
    	wireOp.setLocation(edge.getLocation());
    	    	
    	CdfgType varType = edge.getType();

    	if(varType == null)
    		log.upset("unable to find a type for an edge", edge.getLocation());

    	CdfgFunctionType ft = CdfgFunctionType.create(varType, varType);
    	
    	SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(
    			ft, 
    			true,
    			null,
    			fu);
    	
    	// The entry returned by addMethod, not the one built above, is attached to the op.
    	fe = fu.addMethod(fe);
    	wireOp.setMethod(fe);
    	
    	// wireEdge must take edge's place at the consumer before edge is moved onto the wire op;
    	// the other order would lose the original consumer.
    	wireEdge.changeProducer(wireOp);    	
    	wireEdge.replaceAtConsumer(edge);    	// this changes wireEdge's consumer to the one that edge previously had (may be null)
    	edge.changeConsumer(wireOp); 
	}


	/**
	 * Only detaches the op from this statement; callers must first remove or move all of its in-
	 * and out-edges, or this throws.
	 */
	@Override
	public void removeOp(ICdfgOp op)
	{
		// Sanity
		if (!_opSet.contains(op))
			throw new CuspInternalError("Op " + op.getString() + " is not contained in statement " + getString());
		if (op.getInEdgeCount() != 0)
			throw new CuspInternalError("Trying to remove an operation with incoming edges.");
		if (op.getOutEdgeCount() != 0)
			throw new CuspInternalError("Trying to remove an operation with outgoing edges.");

		_ops.remove(op);
		_opSet.remove(op);
	}

	/**
	 * Collects edges that enter the statement: in-edges of member ops whose producer is missing or
	 * outside it. Example: ops R and A with edges A→R and X→A, where X is elsewhere, gives only
	 * X→A.
	 */
	@Override
	public List<ICdfgEdge> getInEdgesIterable() 
    {
    	LinkedList<ICdfgEdge> edges = new LinkedList<ICdfgEdge>();
    	for (ICdfgOp op : _ops)
    	{
    		ICdfgEdge[] inEdges = op.getInEdges();
    		for (int i = 0; i < inEdges.length; ++i)
    		{
    			if (inEdges[i].getProducer() != null && !_opSet.contains(inEdges[i].getProducer()))
    				edges.add(inEdges[i]);
    			if (inEdges[i].getProducer() == null)
    				edges.add(inEdges[i]);
    		}
    	}
    	return edges;
    }

	@Override
	public ICdfgEdge[] getInEdges() 
    {
    	List<ICdfgEdge> edges = getInEdgesIterable();
    	return edges.toArray(new ICdfgEdge[edges.size()]);
    }

	/**
	 * Mirrors getInEdgesIterable for out-edges: consumer missing or outside the statement.
	 */
	@Override
	public List<ICdfgEdge> getOutEdgesIterable() 
    {
    	LinkedList<ICdfgEdge> edges = new LinkedList<ICdfgEdge>();
    	for (ICdfgOp op : _ops)
    	{
    		ICdfgEdge[] outEdges = op.getOutEdges();
    		for (int i = 0; i < outEdges.length; ++i)
    		{
    			if (outEdges[i].getConsumer() != null && !_opSet.contains(outEdges[i].getConsumer()))
    				edges.add(outEdges[i]);
    			if (outEdges[i].getConsumer() == null)
    				edges.add(outEdges[i]);
    		}
    	}
    	return edges;
    }

	@Override
	public ICdfgEdge[] getOutEdges() 
    {
    	List<ICdfgEdge> edges = getOutEdgesIterable();
    	return edges.toArray(new ICdfgEdge[edges.size()]);
    }

	/**
	 * getOpsInOrder puts the deepest ops first, so walking from the end starts at the root and
	 * moves toward the deepest producers. Example: if both B (depth 2) and R (depth 0) target var,
	 * R is returned. Matching compares variable objects by reference.
	 */
	@Override
	public ICdfgOp findProducerOf(CdfgVariable var)
	{
		// Go backwards through the ops in order
		ICdfgOp[] ops = getOpsInOrder();
		for (int i = ops.length - 1; i >= 0; --i)
		{
			if (ops[i].getOriginalTarget() == var)
				return ops[i];
		}
		return null;
	}

	/**
	 * Deletes rootOp and every producer in this statement that feeds it, along with their
	 * in-edges. Out-edges of rootOp are kept but lose their producer. A producer shared by two ops
	 * of the tree is deleted on the first visit; its edge to the other op then has a null
	 * producer, so the second visit removes only the edge.
	 */
	@Override
	public void removeTree(ICdfgOp rootOp)
	{
		ICdfgEdge[] outEdges = rootOp.getOutEdges();
		ICdfgEdge[] inEdges = rootOp.getInEdges();
		// Disconnect out-edges 
		for (int i = 0; i < outEdges.length; ++i)
			outEdges[i].changeProducer(null);
		// Remove trees from in-edges
		for (int i = 0; i < inEdges.length; ++i)
		{
			if (inEdges[i].getProducer() != null)
			{
				if (inEdges[i].getProducer().getStmt() == this)
					removeTree(inEdges[i].getProducer());
			}
			inEdges[i].remove();
		}
		// Remove root op
		removeOp(rootOp);
	}


	@Override
	public boolean contains(ICdfgOp op) 
	{
		return _opSet.contains(op);
	}

	@Override
	public void setForcedDelay(int numCycles)
	{
		// Zero is allowed; only negative values throw.
		if (numCycles < 0)
			throw new CuspInternalError("Negative delays are not supported.");
		_forcedDelay = numCycles;
	}

	@Override
	public int getForcedDelay()
	{
		return _forcedDelay;
	}
}
