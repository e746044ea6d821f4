package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

/**
 * An implementation of the ICdfgFunc interface that contains all the
 * necessary data structures to create and manipulate a Control and Data Flow Graph.
 */

public class CdfgFunc implements ICdfgFunc {
    private static int _cnt = 100;
    private LinkedList<ICfgNode> _ctrlNodes;
    private String _name;
    private boolean _inline;

    private String _id;
    private ICdfgModule _module;
    private int _thread;
    private String _overlay;
    private Location _location;


    /**
     * Constructor
     */

    public CdfgFunc(ICdfgModule module, Location location) {
        _module = module;
        _ctrlNodes = new LinkedList<ICfgNode>();
        // Function ids are numbered from a static counter starting at 100, e.g. "func_100".
        _id = "func_" + _cnt++;
        _thread = -1;
        _location = location;
        _overlay = null;
    }

    /**
     * Returns the code location
     * <p/>
     *
     * @return The code location object
     */

    public Location getLocation() {
        return _location;
    }

    /**
     * Returns the name of the CDFG function
     * <p/>
     *
     * @return The name of the CDFG function
     */

    public String getName() {
        return _name;
    }

    /**
     * Sets the name of the CDFG function
     * <p/>
     *
     * @param name The name of the CDFG function
     */

    public void setName(String name) {
        _name = name;
    }

    /**
     * Returns the inline function status.
     * <p/>
     *
     * @return The inline function status
     */
    public boolean getInline() {
        return _inline;
    }

    /**
     * Sets the inline function status.
     * <p/>
     *
     * @param inline The inline function status
     */
    public void setInline(boolean inline) {
        _inline = inline;
    }

    /**
     * Returns the id of the thread object
     * that hosts this function. This is set to -1 by default,
     * and it is primarily used for module mode.
     * <p/>
     *
     * @return id of the thread object that hosts this function
     */
    public int getThread() {
        return _thread;
    }

    /**
     * Sets the id of the thread object that hosts
     * this function. This is set to -1 by default,
     * and it is primarily used for module mode.
     * <p/>
     *
     * @param thread The id of the thread object that hosts this function
     */
    public void setThread(int thread) {
        _thread = thread;
    }

    /**
     * Returns the name of the overlay method associated with this function
     * <p/>
     *
     * @return The name of the overlay method associated with this
     *         function can be nil if one is not specified. If a user define an
     *         overlay method inside a thread, it becomes part of that thread's metadata
     */

    public String getOverlay() {
        return _overlay;
    }

    /**
     * Sets the name of the overlay method associated with this function
     * <p/>
     *
     * @param overlay The name of the overlay method associated with this function
     */

    public void setOverlay(String overlay) {
        _overlay = overlay;
    }

    /**
     * Returns the object of the module that hosts this function
     * <p/>
     *
     * @return The object of the module that hosts this function
     */
    public ICdfgModule getModule() {
        return _module;
    }

    /**
     * Returns a new CfgNode object
     * <p/>
     *
     * @param location The code location
     * @return ICfgNode
     */
    public ICfgNode newCfgNode(Location location) {
        CfgNode thisnode = new CfgNode(this, location);
        _ctrlNodes.add(thisnode);

        return thisnode;
    }

    /**
     * Sets the root node to be the given node
     * <p/>
     *
     * @param nextRoot The object of the node that will be indicated as the root
     */

    public void setRootNode(ICfgNode nextRoot) {
        // Assumes the list is not empty; if it is, get(0) throws before the membership check.
        ICfgNode currRoot = _ctrlNodes.get(0);
        int nextIdx = _ctrlNodes.indexOf(nextRoot);
        if (nextIdx < 0) {
            throw new CuspInternalError("The node '" + nextRoot.getId() + "' is not in the function " + this.getId());
        }

        // Swaps the old root into the new root's slot, so no node is lost and the new root always
        // sits at index 0.
        _ctrlNodes.set(nextIdx, currRoot);
        _ctrlNodes.set(0, nextRoot);
    }

    /**
     * Returns the root node
     * <p/>
     *
     * @return The object of the root node, or null if not exist
     */
    public ICfgNode getRootNode() {
        if (_ctrlNodes.size() > 0)
            return _ctrlNodes.get(0);
        return null;
    }

    /**
     * Returns the array of all the ICfgNode in the function
     * <p/>
     *
     * @return The array of all the ICfgNode in the function
     */
    public ICfgNode[] getCfgNodes() {
        // The array is typed CfgNode, so storing a node that is not a CfgNode makes this throw
        // ArrayStoreException.
        return _ctrlNodes.toArray(new CfgNode[0]);

    }

    /**
     * Removes the given CFG node out of this function.
     * This call is only valid if the CFG node is already
     * a member of this function.
     * <p/>
     *
     * @param node node to be removed
     */
    public void removeCfgNode(ICfgNode node) {
        if (!_ctrlNodes.contains(node)) {
            throw new CuspInternalError("Trying to remove a Node that is not from this Function");
        }

        _ctrlNodes.remove(node);
    }


    /**
     * Returns the id of the control Function object
     * <p/>
     *
     * @return The string of the control Function id
     */

    public String getId() {
        return _id;
    }

    /**
     * Sets the Id of the control Function object
     * <p/>
     *
     * @param id The id of control Function object
     */

    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the symbol table scope entity that represents all
     * of the local variables in this function
     */
    public SymbolTableScope getScope() {
        // Looks up the scope by function name, so a function whose name was never set passes null
        // to findChildScope.
        return getModule().getScope().findChildScope(getName());
    }

    /**
     * Inserts the CDFG function into this function.
     * This essentially creates a new CFG node for every
     * CFG node in the supplied function and copies its statements
     * to the new node.
     * <b>The ID numbers that should be unique across the functions
     * may not be after the copy!</b>
     * <p/>
     *
     * @param func the function to insert.
     * @return the inserted CFG node for the root of the func attached into this
     *         function. NULL if there is no root node.
     */
    public ICfgNode insertFunction(ICdfgFunc func) {

        // initialize the variables
        Hashtable<ICfgNode, ICfgNode> nodeMap = new Hashtable<ICfgNode, ICfgNode>();
        // create the new nodes and move over the statements.

        ICfgNode[] nodes = func.getCfgNodes();
        ICfgNode[] newNodes = new ICfgNode[nodes.length];

        for (int n = 0; n < nodes.length; n++) {
            // Each copy is appended to this function through newCfgNode, so it gets a new id while
            // keeping the source's type, statements and attributes.
            ICfgNode newNode = newCfgNode(nodes[n].getLocation());
            newNode.setType(nodes[n].getType());
            newNode.copyStatementsFrom(nodes[n]);
            newNode.copyAttributesFrom(nodes[n]);
            newNodes[n] = newNode;
            nodeMap.put(nodes[n], newNodes[n]);
        }

        // replicate all of the edges for each of our new nodes.
        // while at it, remember exactly which out edges we copied and
        // then we'll look to make sure we didn't miss copying an in edge
        // that we didn't know about.
        HashSet<ICfgEdge> edgeSet = new HashSet<ICfgEdge>();
        for (int n = 0; n < newNodes.length; n++) {
            ICfgEdge[] outEdge = nodes[n].getOutEdges();
            for (int e = 0; e < outEdge.length; e++) {
                // An edge that leaves the inserted function has no mapping through nodeMap and
                // keeps its original consumer.
                ICfgNode consumer = nodeMap.get(outEdge[e].getConsumer());
                if (consumer == null) {
                    consumer = outEdge[e].getConsumer();
                }
                ICfgEdge newEdge = new CfgEdge(nodeMap.get(outEdge[e].getProducer()),
                        consumer,
                        outEdge[e].getType());
                newEdge.getConsumer().addInEdge(newEdge);
                newEdge.getProducer().addOutEdge(newEdge);
                edgeSet.add(outEdge[e]);
            }
        }

        // we now have to go through all of the in edges and verify
        // that we covered them all.
        for (int n = 0; n < newNodes.length; n++) {
            ICfgEdge[] inEdge = nodes[n].getInEdges();
            for (int e = 0; e < inEdge.length; e++) {
                // Every in-edge must have been seen as some node's out-edge; an edge coming from
                // outside the function makes this throw.
                if (!edgeSet.contains(inEdge[e])) {
                    throw new CuspInternalError("A Control flow edge was not copied correctly");
                }
            }
        }

        // finally return the copy of the original root node (if we have one)
        if (newNodes.length > 0) {
            // Assumes the root is in the nodes copied above; otherwise this returns null.
            return nodeMap.get(func.getRootNode());
        } else {
            return null;
        }
    }

    /**
     * We return the exit point from the function by locating the
     * first out edge that is part of the function and checking its
     * destination for other edges in the function. If there are no
     * out edges in the function then passed in node is the return point.
     * Note that at this point of compilation a function is SESE.
     * We return NULL if we detect a loop;
     * <p/>
     *
     * @param start node to start looking for exit point
     * @return the ICfgNode that represents the exit point, or null
     */
    public ICfgNode getExitPoint(ICfgNode start) {
        return _getExitPoint(start, new HashSet<ICfgNode>());
    }

    private ICfgNode _getExitPoint(ICfgNode start, Set<ICfgNode> visited) {
        // A revisited node counts as a loop: it returns null and is not counted as an exit.
        if (visited.contains(start)) {
            return null;
        }
        visited.add(start);

        ICfgEdge[] oEdge = start.getOutEdges();
        int actualLinks = 0;
        for (int i = 0; i < oEdge.length; i++) {
            // Only edges that stay in this function are followed; edges leaving it are ignored, so
            // a node with only outside edges is an exit.
            if (_ctrlNodes.contains(oEdge[i].getConsumer())) {
                ICfgNode n = _getExitPoint(oEdge[i].getConsumer(), visited);
                if (n != null) {
                    return n;
                }
                // Reached only when the successor led to no exit, so for example a successor that
                // closes a loop still marks this node as non-exit.
                actualLinks++;
            }
        }
        if (actualLinks == 0) {
            return start;
        } else {
            return null;
        }
    }
}
