package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;

/**
 * This can be considered to be the Design, which is at the top of the
 * design hierarchy, assuming there is more than one function in the design.
 */
public interface ICdfgModule {
	public Location getLocation();
	
	public String getName();
	
	public void setName(String s);
	
	/**
	 * newFunc makes a function under this module, and ICdfgFunc.getModule leads back here.
	 */
	public ICdfgFunc newFunc(Location location);

	public ICdfgFunc[] getFuncs();
	
	public String getId();
	
	public void setId(String s);

	public ICdfg getCdfg();
	
	public void setCdfg(ICdfg cdfg);

	public SymbolTableScope getScope();

	/**
	 * Looks up a function by its name as given to ICdfgFunc.setName.
	 */
	public ICdfgFunc findFunc(String name);

	public void removeFunc(ICdfgFunc func);

	/**
	 * Threads added here come back from getThreads. Each one groups this module's functions as
	 * overlays.
	 */
	public void addThread(ICdfgThread thread);

	public ICdfgThread[] getThreads();

	/**
	 * Walk through every CFG node reachable from this module, and
	 * return an array of the nodes in the module, in the order they 
	 * should be processed in for a single iteration of the design.
	 * @return an array of nodes.
	 */
	public ICfgNode[] getNodesInOrder();
}
