package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An implementation of the ICdfgModule interface that contains all the
 * necessary data structures to create and manipulate a Control and Data Flow Graph.
 */
public class CdfgModule implements ICdfgModule {
    private static int _cnt = 100;
    private LinkedList _functions;
    private String _name;
    private String _id;
    private ICdfg _cdfg;
    private LinkedList _threads;
    private Location _location;


    /**
     * Constructor
     */
    public CdfgModule(ICdfg cdfg, Location location) {
        _cdfg = cdfg;
        _name = "No Name";
        // Module ids are numbered from a static counter starting at 100, e.g. "module_100".
        _id = "module_" + _cnt++;
        _functions = new LinkedList();
        _threads = new LinkedList();
        _location = location;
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
     * Returns the name of the Module object
     * <p/>
     *
     * @return the name of Module object
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the name of the Module object
     * <p/>
     *
     * @param name The name of Module object
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Returns a new Function object
     * <p/>
     *
     * @param location The code location
     * @return the new Function object
     */
    public ICdfgFunc newFunc(Location location) {
        // Only adds to this module's list; the function holds this module as its owner.
        ICdfgFunc thisThread = new CdfgFunc(this, location);
        _functions.add(thisThread);
        return thisThread;
    }

    /**
     * Returns an array of Function object
     * <p/>
     *
     * @return An array of Function object
     */
    public ICdfgFunc[] getFuncs() {
        // The array is typed CdfgFunc, so functions added some other way that are not CdfgFunc
        // make this throw ArrayStoreException.
        return (CdfgFunc[]) _functions.toArray(new CdfgFunc[0]);
    }

    /**
     * Returns the id of the CDFG Module object
     * <p/>
     *
     * @return the id of CDFG Module object
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the ID of the CDFG Module object
     * <p/>
     *
     * @param id The id of CDFG Module object
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the CDFG object of this Module
     * <p/>
     *
     * @return the CDFG object
     */
    public ICdfg getCdfg() {
        return _cdfg;
    }

    /**
     * Sets the object of CDFG for this CDFGModule object
     * <p/>
     *
     * @param cdfg The object of CDFG
     */
    public void setCdfg(ICdfg cdfg) {
        _cdfg = cdfg;
    }

    /**
     * Returns the symbol table scope entity that represents all
     * of the local variables in this module
     */

    public SymbolTableScope getScope() {
        SymbolTable st = getCdfg().getSymbolTable();
        // Needs the owning graph to have a symbol table set first, or getting the root scope
        // throws.
        return st.getRootScope().findChildScope(getName());
    }

    /**
     * Finds the function with the given name in this Module
     *
     * @param name The name of the function to be found
     * @return The object of the function find, or null if no function
     *         with the given name
     */
    public ICdfgFunc findFunc(String name) {
        Iterator funcItr = _functions.iterator();
        while (funcItr.hasNext()) {
            ICdfgFunc func = (ICdfgFunc) funcItr.next();
            // Calls equals on the function's name, so a function with a null name throws; the
            // first match in insertion order wins.
            if (func.getName().equals(name)) {
                return func;
            }
        }
        return null;
    }

    /**
     * Removes the function out of this Module.
     * Throws CuspInternalError if the function is not in this Module.
     *
     * @param func The function need to be removed out of this Module
     */
    public void removeFunc(ICdfgFunc func) {
        if (!_functions.contains(func)) {
            throw new CuspInternalError("Function '" + func.getName() + "' not in this Module");
        }

        _functions.remove(func);
    }

    /**
     * Pushes the thread onto the list of threads kept
     * by this module object
     * <p/>
     *
     * @param thread The thread need to be added
     */
    public void addThread(ICdfgThread thread) {
        _threads.add(thread);
    }

    /**
     * Returns the array of all the ICdfgThread in this module
     * <p/>
     *
     * @return the array of all the ICdfgThread in this module
     */
    public ICdfgThread[] getThreads() {
        return (ICdfgThread[]) _threads.toArray(new ICdfgThread[_threads.size()]);
    }

    /**
     * Returns the array of all the nodes in the module
     * in the order in which we should simulate them
     * <p/>
     *
     * @return the array of all the nodes in the order in which we should simulate them
     */
    public ICfgNode[] getNodesInOrder() {
        List nodeOrder = new LinkedList();

        // add the nodes in the order in which we should simulate them
        // which is a depth first traversal from the root of
        // each thread overlay and then for each function
        ICdfgThread[] threads = getThreads();
        for (int i = 0; i < threads.length; i++) {
            ICdfgFunc[] overlays = threads[i].getOverlays();
            for (int j = 0; j < overlays.length; j++) {
                // Overlay roots come first, so their reachable nodes are listed before any
                // function's nodes.
                _recursiveOrderNodes(overlays[j].getRootNode(), nodeOrder);
            }
        }

        ICdfgFunc[] funcs = getFuncs();
        for (int f = 0; f < funcs.length; f++) {
            ICfgNode[] nodes = funcs[f].getCfgNodes();
            for (int n = 0; n < nodes.length; n++) {
                // Every node is used as a start so that nodes that are not reachable still appear;
                // nodes already listed are skipped.
                _recursiveOrderNodes(nodes[n], nodeOrder);
            }
        }

        return (ICfgNode[]) nodeOrder.toArray(new ICfgNode[nodeOrder.size()]);

    }

    /**
     * Recursive method to perform depth first traversal from the
     * passed in node and append the nodes to the list in the order
     * in which we traversed them
     */
    private void _recursiveOrderNodes(ICfgNode node, List nodes) {
        // if we have already traversed this node don't bother
        if (nodes.contains(node)) {
            return;
        }
        nodes.add(node);

        ICfgEdge[] edges = node.getOutEdges();
        for (int i = 0; i < edges.length; i++) {
            // Successors outside the module are also followed and included in the list.
            _recursiveOrderNodes(edges[i].getConsumer(), nodes);
        }
    }
}
