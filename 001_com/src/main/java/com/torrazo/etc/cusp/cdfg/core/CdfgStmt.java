package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implement the stmts for a CDFG. A stmt is an SSA statement, and associated represents the data stmt. The
 * statement uses Operations to represent the computations needed.  This data stmt is mostly for use
 * in building part of the CDFG.
 */
public class CdfgStmt implements ICdfgStmt
{
    /**
     * Shared across all statements and never reset, so ids are unique only within one run and the
     * first statement gets "stmt_100".
     */
    private static int _cnt = 100;


    /**
     * Create a stmt for a CDFG.
     */
    public CdfgStmt(ICfgNode node, Location location)
    {
        _node = node;
        _location = location;
        // The id comes from the shared counter, so two statements built in the same run never
        // start with the same id; setId can still override it.
        _id = "stmt_" + (_cnt++);
        _text = "Not Initialized";
        _forcedDelay = 0;
        _ops = new LinkedList();
    }

    /**
     * Return the Location of this stmt object
     */
    public Location getLocation() { return _location; }


    /**
     * Returns a text string for this object for the purposes of debugging
     * and/or display
     */
    public String getString() { return _text; }

    /**
     * Set a text string for this object for the purposes of debugging
     * and/or display
     */
    public void setString(String text) { _text = text; }


    /**
     * Returns the node this stmt is in
     */
    public ICfgNode getNode() { return _node; }

    /**
     * Sets the node this stmt is in
     */
    public void setNode(ICfgNode node) { _node = node; }


    /**
     * Create an Operation for this statement -- this is the preferred way to create one
     */
    public ICdfgOp newOp()
    {
        ICdfgOp thisOp = new CdfgOp();
        thisOp.setStmt(this);
        _ops.add(thisOp);
        return thisOp;
    }

    /**
     * Create an Operation for this statement -- this is the preferred way to create one
     */
    public ICdfgOp newOp(Map attribs)
    {
        ICdfgOp thisOp = new CdfgOp();
        thisOp.copyAttribs(attribs);
        thisOp.setStmt(this);
        _ops.add(thisOp);
        return thisOp;
    }

    /**
     * Add an operation to this stmt
     */
    public void addOp(ICdfgOp op)
    {
        op.setStmt(this);
        _ops.add(op);
    }

    /**
     * Return an array of all the Operations for this stmt
     */
    public ICdfgOp[] getOps()
    {
        // The array is typed CdfgOp[], so toArray throws ArrayStoreException if an op added
        // through addOp is some other ICdfgOp implementation.
        return ((ICdfgOp[]) _ops.toArray(new CdfgOp[0]));
    }

    /**
     * Returns an array of all the operations in this stmt in topological
     * sorted order -- root last.
     */
    public ICdfgOp[] getOpsInOrder()
    {
        HashSet allOps = new HashSet(_ops);
        HashMap opToOpD = new HashMap();

        // Build up a list of record objects
        Iterator it = _ops.iterator();
        while (it.hasNext()) {
            ICdfgOp op = (ICdfgOp) it.next();
            opToOpD.put(op, new _OpD(op));
        }

        // The CDFG should be a DAG, but do add starting at root anyway to be very safe
        _topoAdd(getRootOp(), 0, allOps, opToOpD);

        // Build a list of the Op records to order them by depth
        _OpD[] entries = (_OpD[]) opToOpD.values().toArray(new _OpD[0]);
        // Sorts by descending depth, so the deepest producers come first and the root (depth 0)
        // ends up last; unreached ops (depth -1) sort after the root.
        Arrays.sort(entries, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                int diff = ((_OpD) o1).depth - ((_OpD) o2).depth;
                // Maps the difference to -1, 0 or 1 rather than returning it, and ties keep their
                // current order because Arrays.sort on objects is stable.
                return diff > 0 ? -1 : diff == 0 ? 0 : 1;
            }
        });

        // Build an array of Ops to return that are sorted by depth
        ICdfgOp[] ops = new ICdfgOp[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ops[i] = entries[i].op;
        }
        return ops;
    }

    // simple record for recording Op info
    private static class _OpD
    {
        public _OpD(ICdfgOp op)
        {
            this.op = op;
            this.depth = -1;
        }

        public int depth;
        public ICdfgOp op;
    }

    // helper method for topographical sort of Ops in a tree
    private void _topoAdd(ICdfgOp opToAdd, int depth, HashSet allOps, HashMap opToOpD)
    {
        // A null producer marks an edge that comes from outside any op, so there is nothing to
        // record.
        if (opToAdd == null) {
            return;
        }
        // Stops at producers that belong to another statement; they have no record in opToOpD.
        if (!allOps.contains(opToAdd)) {
            return;
        }

        _OpD record = (_OpD) opToOpD.get(opToAdd);

        // once we've visited a node at a depth earlier, don't follow down a second time
        if (record.depth >= depth) {
            return;
        }
        record.depth = depth;
        depth++;

        ICdfgEdge[] inEdges = opToAdd.getInEdges();
        for (int i = 0; i < inEdges.length; i++) {
            ICdfgEdge edge = inEdges[i];
            // Following a loop-carried edge could lead back to an op already on the path and
            // recurse without end.
            if (edge.isLoopCarried()) {
                // don't follow loop-carried edges
                continue;
            }

            _topoAdd(edge.getProducer(), depth, allOps, opToOpD);
        }
    }

    /**
     * get the id for this stmt
     */
    public String getId() { return _id; }

    /**
     * set the id for this stmt
     */
    public void setId(String id) { _id = id; }


    /**
     * Gets the Operation of this stmt that represents the final
     * result (value or stmt) this stmt represents.
     */
    public ICdfgOp getRootOp()
    {
        // The root op is always kept at the head of _ops; setRootOp and collapseOp move it there.
        if (_ops.size() > 0) {
            return (CdfgOp) _ops.get(0);
        } else {
            return null;
        }
    }

    /**
     * Sets the Operation of this stmt that represents the final
     * result (value or stmt) this stmt represents.
     */
    public void setRootOp(ICdfgOp op)
    {
        if (!_ops.contains(op)) {
            throw new CuspInternalError("Operation isn't in this Statement, so can't be made Root Op");
        }
        _ops.remove(op);
        // Moving the op to the front is what makes it the root for getRootOp.
        _ops.addFirst(op);
    }

    /**
     * Removes a single operation from this stmt, linking its out-edges to the
     * producer and value of its single in-edge.
     */
    public void collapseOp(ICdfgOp op)
    {
        ICdfgEdge[] inEdge = op.getInEdges();
        ICdfgEdge[] outEdge = op.getOutEdges();
        ICdfgOp linkTo = null;
        SymbolTableVarEntry linkVar = null;
        SymbolTableSSAEntry linkSSA = null;
        int linkStageNum = 0;
        boolean isLive = false;

        // With no in-edge, any out-edges are left with no producer or value, which the check below
        // rejects.
        if (inEdge.length == 0) {
            // there's nothing to link to/from
        } else if (inEdge.length == 1) {
            linkVar = inEdge[0].getValue();
            linkSSA = inEdge[0].getSSAValue();
            linkTo = inEdge[0].getProducer();
            linkStageNum = inEdge[0].getStageNumForValue();

            // deal with this being a live in value for the stmt
            if (getNode().isLiveAtStart(linkSSA)) {
                isLive = true;
                getNode().removeLiveInEdge(inEdge[0]);
            }

            op.removeInEdge(inEdge[0]);
            if (inEdge[0].getProducer() != null) {
                inEdge[0].getProducer().removeOutEdge(inEdge[0]);
            }
            // note inEdge[0] should not be re-used
        } else {
            // TODO: Handle this -- shouldn't be able to just remove op with multiple in edges
            throw new CuspInternalError("Cannot remove Operation - there isn't just one input edge");
        }

        // Out-edges with neither a producer nor a value to take over would be left pointing at
        // nothing.
        if (linkTo == null && linkVar == null && outEdge.length > 0) {
            throw new CuspInternalError("Operation being removed has out-edges and nothing to link them to");
        }

        for (int i = 0; i < outEdge.length; i++) {
            op.removeOutEdge(outEdge[i]);
            if (linkTo != null) {
                linkTo.addOutEdge(outEdge[i]);
            }
            outEdge[i].setProducer(linkTo);
            // Each out-edge takes the stage number of the removed in-edge, so it reads the value
            // from the same pipeline stage.
            outEdge[i].setStageNumForValue(linkStageNum);

            if (outEdge[i].getValue() == null) {
                outEdge[i].setValue(linkVar);
            } else if (linkVar != null && outEdge[i].getValue() != linkVar) {
                String linkVarName = linkVar.getEntryName();
                String edgeName = (outEdge[i].getValue() == null) ? "<null>" : outEdge[i].getValue().getEntryName();
                CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");
                log.upset("Two values on edges to be merged don't match! (" + linkVarName +","+ edgeName + ")", op.getLocation());
            }
            if (outEdge[i].getSSAValue() == null) {
                outEdge[i].setSSAValue(linkSSA);
            } else if (linkSSA != null && outEdge[i].getSSAValue() != linkSSA) {
                throw new CuspInternalError("Two SSA values on edges to be merged don't match!");
            }
            if (isLive) {
                getNode().addLiveInEdge(outEdge[i]);
            }
        }

        // Sanity check -- edge copying worked correctly
        if (op.getOutEdges().length > 0) {
            throw new CuspInternalError("Op shouldn't have any out edges left!");
        }

        int n = _ops.indexOf(op);
        _ops.remove(op);

        // if we're removing the root of the stmt, choose a new root
        // unless the op we're linking to was also the root or is in another statement
        if (n == 0 && _ops.contains(linkTo) && _ops.indexOf(linkTo) != 0) {
            setRootOp(linkTo);
        }
    }

    /**
     * This collapses two operations into one.  Specifically, it takes the inputs
     * of the operations producing the inputs of op, and removes them,
     * and otherwise collapses them into op.  It removes any operations which it
     * collapses.  Also fixes up edges correctly.  Clearly, edges must connect
     * in a tree graph
     */
    public void collapseSubOps(ICdfgOp op)
    {
        ICdfgEdge[] inEdge = op.getInEdges();
        // Works on a snapshot of the in-edges, so the edges added to op inside the loop are not
        // collapsed again. Each producer's own inputs become op's inputs directly.
        for (int i = 0; i < inEdge.length; i++) {
            ICdfgOp prod = inEdge[i].getProducer();
            if (prod == null) {
                throw new CuspInternalError("Edge without operation when collapseSubOps was called");
            }

            ICdfgEdge[] prodEdge = prod.getInEdges();

            op.removeInEdge(inEdge[i]);
            prod.removeOutEdge(inEdge[i]);

            for (int j = 0; j < prodEdge.length; j++) {
                op.addInEdge(prodEdge[j]);
                prodEdge[j].setConsumer(op);
            }

            // The producer is removed from its own statement, which need not be this one.
            prod.getStmt().removeOp(prod);
        }
    }

    /**
     * This collapses the producing operations whose string starts with "wire_"
     * into op
     */
    public void collapseSubWireOps(ICdfgOp op)
    {
        ICdfgEdge[] inEdge = op.getInEdges();
        for (int i = 0; i < inEdge.length; i++) {
            ICdfgOp prod = inEdge[i].getProducer();
            if (prod == null || prod.getString().startsWith("wire_") == false) {
                // A producer that is kept is re-attached by removing its edge and adding it again;
                // this moves the edge to the end of op's in-edge list so the original order of
                // inputs is kept relative to the collapsed ones.
                op.removeInEdge(inEdge[i]);
                op.addInEdge(inEdge[i]);
                inEdge[i].setConsumer(op);
            } else {
                ICdfgEdge[] prodEdge = prod.getInEdges();

                op.removeInEdge(inEdge[i]);
                prod.removeOutEdge(inEdge[i]);

                for (int j = 0; j < prodEdge.length; j++) {
                    op.addInEdge(prodEdge[j]);
                    prodEdge[j].setConsumer(op);
                }

                prod.getStmt().removeOp(prod);
            }
        }
    }


    /**
     * Insert an operation on an edge of this stmt.  Used generally for inserting casts.
     */
    public void insertCast(ICdfgEdge edge, SymbolTableTypeEntry fromType, SymbolTableTypeEntry toType,
            SymbolTable st)
    {
        CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");

        // If _BUILTIN is missing this is only logged, and fu.getCastMethod below then throws
        // NullPointerException.
        SymbolTableFUTypeEntry fu = (SymbolTableFUTypeEntry) st.getRootScope().lookupScope("_BUILTIN");
        if (fu == null) {
            log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
        }
        if (edge.getLocation() == null) {
            log.upset("Edge has no location");
        }
        ICdfgOp consumer = edge.getConsumer();

        ICdfgEdge castEdge = new CdfgEdge();
        castEdge.setLocation(edge.getLocation());

        // only data style edge types (0 and 9) can be cast
        if (edge.getType() != 0 && edge.getType() != 9) {
            log.upset("Edge being cast was not a data style edge", edge.getLocation());
        }
        castEdge.setType(edge.getType());
        if (edge.getConsumer() != null && edge.getConsumer().getStmt() != this) {
            log.upset("Edge's consumer is not in the statement that insertCast was given",
                    edge.getLocation());
        }

        // newOp appends the cast to this statement, so the consumer's statement has to be this
        // one, which is checked above.
        ICdfgOp castOp = this.newOp();
        castOp.setType(7);
        castOp.setLocation(edge.getLocation());
        castOp.setString("cast");
        SymbolTableFunctionEntry castMethod = fu.getCastMethod(fromType, toType);
        if (castMethod == null) {
            log.upset("cast from " + fromType.getString() + " to " + toType.getString() + " failed",
                    edge.getLocation());
        }
        castOp.setMethod(castMethod);
        castOp.addOutEdge(castEdge);

        castEdge.setProducer(castOp);
        // The original edge now feeds the cast and the new edge carries the result to the old
        // consumer; setInEdge swaps the edge in the consumer's inputs so their order is unchanged.
        castOp.addInEdge(edge);
        edge.setConsumer(castOp);
        castEdge.setConsumer(consumer);

        // TODO: this is assuming there is only one targeted operation.
        // This is true for stuff like "cast", but is not true for structs
        // and arrays, and will not be true for things like tuples.
        if (consumer != null) {
            consumer.setInEdge(edge, castEdge);
        }
    }


    /**
     * Move an operation and all of its full operation-operation tree to a new
     * stmt.  This will move any operations that are in the same CDFG Stmt
     */
    public void moveTree(ICdfgOp rootOp, ICdfgStmt dest)
    {
        // Producers outside this statement stay where they are; only ops in this statement follow
        // the root into dest.
        dest.addOp(rootOp);
        ICdfgEdge[] inEdge = rootOp.getInEdges();
        for (int i = 0; i < inEdge.length; i++) {
            if (inEdge[i].getProducer() == null) {
                continue;
            }
            ICdfgOp prod = inEdge[i].getProducer();
            if (_ops.contains(prod)) {
                moveTree(prod, dest);
            }
        }
        _ops.remove(rootOp);
    }

    public ICdfgOp copyTree(ICdfgOp rootOp, ICdfgStmt dest)
    {
        return copyTree(rootOp, dest, null, new Hashtable());
    }

    public ICdfgOp copyTree(ICdfgOp rootOp, ICdfgStmt dest, Hashtable map)
    {
        return copyTree(rootOp, dest, map, new Hashtable());
    }

    public ICdfgOp copyTree(ICdfgOp rootOp, ICdfgStmt dest, Hashtable map, Hashtable oldOpToNewOp)
    {
        // Producers in this statement are copied once per call chain through oldOpToNewOp, so an
        // op shared by two users is copied only one time. Producers in other statements are
        // shared, not copied.
        ICdfgOp newOp = rootOp.copy();
        List list;
        if (map != null) {

            // Keep track of copied operations

            list = (List) map.get(rootOp);
            if (list == null) {
                list = new LinkedList();
                map.put(rootOp, list);
            }
            // map collects every copy made of each original op, across calls that pass the same
            // map.
            list.add(newOp);
        }

        if (!oldOpToNewOp.containsKey(rootOp)) {
            oldOpToNewOp.put(rootOp, newOp);
        }
        dest.addOp(newOp);
        ICdfgEdge[] inEdge = rootOp.getInEdges();

        for (int i = 0; i < inEdge.length; i++) {
            ICdfgOp newProd = null;
            if (inEdge[i].getProducer() != null) {
                ICdfgOp prod = inEdge[i].getProducer();
                if (_ops.contains(prod)) {
                    if (oldOpToNewOp.containsKey(prod)) {
                        newProd = (ICdfgOp) oldOpToNewOp.get(prod);
                    } else {
                        newProd = copyTree(prod, dest, map, oldOpToNewOp);
                    }
                } else {
                    newProd = prod;
                }
            }
            ICdfgEdge newEdge = inEdge[i].copy();
            newEdge.setProducer(newProd);
            if (newProd != null) {
                newProd.addOutEdge(newEdge);
            }
            newEdge.setConsumer(newOp);
            newOp.addInEdge(newEdge);
        }
        return newOp;
    }

    /**
     * Insert an operation on an edge of this stmt.   Used generally for inserting __wire_in operations
     */
    public void insertWireOp(ICdfgEdge edge, String opString)
    {
        CuspLogger log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");
        SymbolTable st = getNode().getFunc().getModule().getCdfg().getSymbolTable();

        SymbolTableFUTypeEntry fu = (SymbolTableFUTypeEntry) st.getRootScope().lookupScope("_BUILTIN");
        if (fu == null) {
            log.upset("expected to find _BUILTIN Symbol table Entry but its not there");
        }
        if (edge.getLocation() == null) {
            log.upset("Edge has no location");
        }
        ICdfgOp consumer = edge.getConsumer();

        ICdfgEdge wireEdge = new CdfgEdge();
        wireEdge.setLocation(edge.getLocation());

        wireEdge.setType(0);

        if (edge.getConsumer() != null && edge.getConsumer().getStmt() != this) {
            log.upset("Edge's consumer is not in the statement that insertWireOp was given",
                    edge.getLocation());
        }

        ICdfgOp wireOp = this.newOp();
        wireOp.setType(7);
        wireOp.setLocation(edge.getLocation());
        wireOp.setString(opString);

        // Need to create a new pure function type taking and returning the edge's type,
        // with one named arg: d
        // Determine the argument type.
        SymbolTableFunctionTypeEntry fte = new SymbolTableFunctionTypeEntry();
        fte.setFU(fu);

        SymbolTableTypeEntry varType = null;
        if (edge.getProducer() != null) {
            // A value named on the edge overrides the type taken from the producer's method return
            // type.
            varType = edge.getProducer().getMethod().getType().getSubType();
        }
        if (edge.getValue() != null) {
            varType = edge.getValue().getVarType();
        }
        if (varType == null) {
            log.upset("unable to find a type for an edge", edge.getLocation());
        }

        fte.addArg(varType); // type of 'd'
        fte.setSubType(varType);
        fte.setPure(true);
        // addType may return an entry already present, so the returned entry is used from here on
        // rather than fte.
        fte = (SymbolTableFunctionTypeEntry) st.addType(fte);
        SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(fte, null);
        fe.addArg("d");                      // add the name of the argument
        // Likewise addMethod's result is used, since it may be an existing method.
        fe = fu.addMethod(fe);

        wireOp.setMethod(fe);
        wireOp.addOutEdge(wireEdge);

        wireEdge.setProducer(wireOp);
        wireOp.addInEdge(edge);
        edge.setConsumer(wireOp);
        wireEdge.setConsumer(consumer);

        // TODO: this is assuming there is only one targeted operation.
        // This is true for stuff like "cast", but is not true for structs
        // and arrays, and will not be true for things like tuples.
        if (consumer != null) {
            consumer.setInEdge(edge, wireEdge);
        }
    }

    /**
     * Remove an operation from a stmt, doesn't attempt to fix the edges
     */
    public void removeOp(ICdfgOp op)
    {
        if (!_ops.contains(op)) {
            throw new CuspInternalError("Op " + op.getString() + " is not contained in statement " + getString());
        }
        _ops.remove(op);
    }


    /**
     * Gets an array of edges that connect into this stmt from another stmt
     * in the module
     */
    public ICdfgEdge[] getInEdges()
    {
        LinkedList edges = new LinkedList();
        Iterator opItr = _ops.iterator();
        while (opItr.hasNext()) {
            ICdfgOp op = (ICdfgOp) opItr.next();
            ICdfgEdge[] inEdges = op.getInEdges();
            for (int i = 0; i < inEdges.length; i++) {
                // Edges with no producer count as coming from outside the statement as well.
                if (inEdges[i].getProducer() != null && !_ops.contains(inEdges[i].getProducer())) {
                    edges.add(inEdges[i]);
                }
                if (inEdges[i].getProducer() == null) {
                    edges.add(inEdges[i]);
                }
            }
        }
        return (ICdfgEdge[]) edges.toArray(new ICdfgEdge[edges.size()]);
    }

    /**
     * Gets an array of edges that connect from this stmt to another stmt
     * in the module
     */
    public ICdfgEdge[] getOutEdges()
    {
        LinkedList edges = new LinkedList();
        Iterator opItr = _ops.iterator();
        while (opItr.hasNext()) {
            ICdfgOp op = (ICdfgOp) opItr.next();
            ICdfgEdge[] outEdges = op.getOutEdges();
            for (int i = 0; i < outEdges.length; i++) {
                if (outEdges[i].getConsumer() != null && !_ops.contains(outEdges[i].getConsumer())) {
                    edges.add(outEdges[i]);
                }
                if (outEdges[i].getConsumer() == null) {
                    edges.add(outEdges[i]);
                }
            }
        }
        return (ICdfgEdge[]) edges.toArray(new ICdfgEdge[edges.size()]);
    }

    /**
     * Finds the operation that last writes to var.
     */
    public ICdfgOp findProducerOf(SymbolTableVarEntry var)
    {
        //This returns the final producer of the SSA
        //TODO: optimize to use some sort of hashtable to speed up

        ICdfgOp[] ops = getOpsInOrder();

        // Scans from the root back towards the deepest ops and returns the first match, so the op
        // nearest the root wins.
        for (int i = ops.length - 1; i >= 0; i--) {
            if (ops[i].getTarget() == var) {
                return ops[i];
            }
        }
        return null;
    }

    /**
     * Remove an operation and all of its full operations tree.
     * This will remove any operations that are in the same CDFG Stmt
     */
    public void removeTree(ICdfgOp rootOp)
    {
        ICdfgEdge[] outEdges = rootOp.getOutEdges();
        ICdfgEdge[] inEdges = rootOp.getInEdges();

        for (int i = 0; i < outEdges.length; i++) {
            // Outside consumers keep their edges but lose the producer.
            outEdges[i].setProducer(null);
        }

        for (int i = 0; i < inEdges.length; i++) {
            if (inEdges[i].getProducer() == null || !_ops.contains(inEdges[i].getProducer())) {
                continue;
            }
            // Recurses only into producers still in this statement; ones in another statement or
            // already removed are skipped.
            removeTree(inEdges[i].getProducer());
        }
        removeOp(rootOp);
    }


    /**
     * Check to see if a particular operation is a member of this stmt
     */
    public boolean contains(ICdfgOp op)
    {
        return _ops.contains(op);
    }


    //------------------------------------------
    // Forced Scheduling Methods
    //------------------------------------------

    public void setForcedDelay(int numCycles)
    {
        // Zero is allowed and is the value set in the constructor.
        if (numCycles < 0) {
            throw new CuspInternalError("Negative delays are not supported.");
        }
        _forcedDelay = numCycles;
    }

    public int getForcedDelay()
    {
        return _forcedDelay;
    }


    // Private/Protected interface

    private String _text;
    private LinkedList _ops;
    private String _id;
    private ICfgNode _node;
    private Location _location;
    private int _forcedDelay;
}
