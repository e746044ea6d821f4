package com.torrazo.etc.cusp.cdfg.model;

import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;

/**
 * A function inside a module. It owns CFG nodes entered through the root node.
 */
public interface ICdfgFunc {
	
	public String getName();
	
	public Location getLocation();
	
	public void setName(String s);
	
	public boolean getInline();
	public void setInline(boolean b);

	public ICdfgModule getModule();
	
	/**
	 * thread is an int and overlay a name. ICdfgThread lists functions as its overlays.
	 */
	public int getThread();
	public void setThread(int t);
	
	public String getOverlay();
	public void setOverlay(String t);
	
	public ICfgNode newCfgNode(Location location);
	
	public void setRootNode(ICfgNode n);
	public ICfgNode getRootNode();
	
	public ICfgNode[] getCfgNodes();
	
	public void removeCfgNode(ICfgNode n);
	
	public String getId();

	public void setId(String s);

	public SymbolTableScope getScope();
	
	/**
	 * Add a function block which is a subroutine.
	 * At the attach point, it will be as follows:
	 * <code>
	 * original statements...
	 * call(functionId)
	 * <br>
	 * new statements from the sub... // from the subroutine definition
	 *    ...down to the node marked cfgnodetype.UNDEF
	 * </code>
	 *
	 * If this block has a return value, then the return statement is
	 * collapsed into the call node.
	 * 
	 * @param definition The function definition to insert into this function
	 * @return Return the node marked cfgnodetype.UNDEF
	 *
	 */
	public ICfgNode insertFunction (ICdfgFunc definition);
	/**
	 * Takes the last labelled node as its starting point.
	 */
	public ICfgNode getExitPoint(ICfgNode nodeLastLabel);
}
