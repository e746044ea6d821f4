/*
 * Holds one module's functions, threads, function units and connections together with its CDFG,
 * name, id and source span. Functions are created through newFunc, which registers them here.
 * getNodesInOrder walks the CFG depth-first, first from the root node of each thread overlay and
 * then from every node of every function, and lists each reachable node once in first-visit order.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CdfgModule implements ICdfgModule {

	private LinkedList<ICdfgFunc> _functions; 
	private String _name;
	private IModule module;
	private CuspElementClass ec;
	private String _id;
	private ICdfg _cdfg;
	private LinkedList<ICdfgThread> _threads;
	private Location _location;
	private Location endLocation;
    private Collection<FunctionUnit> fus;
    /**
     * Shared immutable empty list until the first connection is added.
     */
    private List<ICdfgConnection> connections = Collections.emptyList();
	
	public CdfgModule(ICdfg cdfg, Location location, Location endLocation) {

		_cdfg = cdfg;
		_name = "No Name";
		_id = "module_" + CuspFlowState.getNextModuleId();
		_functions = new LinkedList<ICdfgFunc>();
        _threads = new LinkedList<ICdfgThread>();
        _location = location;
        this.endLocation = endLocation;
        this.fus = new LinkedList<FunctionUnit>();
	}
	
	@Override
	public Location getLocation() {
	    return _location;
	}

	@Override
	public Location getEndLocation() {
	  return this.endLocation;
	}
	
	@Override
	public String getName() {
		return _name;
	}
	
	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public IModule getIModule() {
		return module;
	}

	@Override
	public void setIModule(IModule module) {
		this.module = module;
	}

	@Override
	public CuspElementClass getElementClass() {
		return ec;
	}

	@Override
	public void setElementClass(CuspElementClass ec) {
		this.ec = ec;
	}
	
	@Override
	public ICdfgFunc newFunc(SymbolTableFunctionEntry func, SymbolTableFunctionEntry nFunc, Location location) {
		// The function is bound to this module and registered before being returned.
		ICdfgFunc thisThread = new CdfgFunc(this, func, nFunc, location);
		_functions.add(thisThread);
		return thisThread;
	}
	
	@Override
	public ICdfgFunc[] getFuncs() {
		// Only newFunc adds to this list and it adds CdfgFunc objects, so a CdfgFunc array can
		// hold them all.
		return _functions.toArray(new CdfgFunc[0]) ;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void setId(String string) {
		_id = string;
	}

	@Override
	public ICdfg getCdfg() {
		return _cdfg;
	}

	@Override
	public void setCdfg(ICdfg cdfg) {
		_cdfg = cdfg;
	}

    @Override
    public ICdfgFunc findFunc(String name) {
        for(ICdfgFunc func : _functions) {
            // Returns the first function with an equal name, or null if none matches.
            if(func.getName().equals(name)) {
                return func;
            }
        }
        return null;
    }
    
    @Override
    public void removeFunc(ICdfgFunc func) {
        // Unknown functions are rejected rather than ignored, and the loop nest forest is cleared
        // before the function leaves the list.
        if (!_functions.contains(func)) {
            throw new CuspInternalError("Function '" + func.getName() + "' not in this Module");
        }
        func.setLoopNestForest(null);
        _functions.remove(func);
    }

    @Override
    public void addThread(ICdfgThread thread) {
        _threads.add(thread);
    }

    @Override
    public ICdfgThread[] getThreads() {
        return _threads.toArray(new ICdfgThread[_threads.size()]);
    }
    
    @Override
    public ICfgNode[] getNodesInOrder() {
        // Thread overlays are walked before the functions, so nodes reachable from an overlay take
        // the earlier positions.
        List<ICfgNode> nodeOrder = new LinkedList<ICfgNode>();
        ICdfgThread[] threads = getThreads();
        for (int i = 0; i < threads.length; i++) {
            ICdfgFunc[] overlays = threads[i].getOverlays();
            for (int j = 0; j < overlays.length; j++) {
                _recursiveOrderNodes(overlays[j].getRootNode(), nodeOrder);
            }
        }
        ICdfgFunc[] funcs = getFuncs();
        for (int f = 0; f < funcs.length; f++) {
            ICfgNode[] nodes = funcs[f].getCfgNodes();
            for (int n = 0; n < nodes.length; n++) {
                // Starting from every node of a function also reaches nodes not reachable from its
                // entry; nodes already listed are skipped.
                _recursiveOrderNodes(nodes[n], nodeOrder);
            }
        }
        return nodeOrder.toArray(new ICfgNode[nodeOrder.size()]);
    }
    
    private void _recursiveOrderNodes(ICfgNode node, List<ICfgNode> nodes) {
        // This check stops cycles from recursing forever; since contains scans the list, the cost
        // grows with the square of the node count.
        if (nodes.contains(node)) {
            return;
        }
        nodes.add(node);
        ICfgEdge[] edges = node.getOutEdges();
        for (int i = 0; i < edges.length; i++) {
            _recursiveOrderNodes(edges[i].getConsumer(), nodes);
        }
    }
    
    @Override
    public void addFU(FunctionUnit fu) {
        fus.add(fu);
    }

    @Override
    public void removeFU(FunctionUnit fu) {
        fus.remove(fu);
    }

    @Override
    public FunctionUnit[] getFUs() {
        return fus.toArray(new FunctionUnit[fus.size()]);
    }

    @Override
    public void addConnection(ICdfgConnection conn) {
    	// Collections.emptyList rejects add, so an ArrayList replaces it on first use, and later
    	// calls append to that list.
    	if (connections.isEmpty())
    		connections = new ArrayList<ICdfgConnection>();
        connections.add(conn);
    }

    @Override
    public Collection<ICdfgConnection> getConnections() {
        // Callers get a read-only view, so connections can only be added through addConnection.
        return Collections.unmodifiableList(connections);
    }
}
