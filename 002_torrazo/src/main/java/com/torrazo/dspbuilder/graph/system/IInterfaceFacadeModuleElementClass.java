package com.torrazo.dspbuilder.graph.system;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * An interface to an object that can replace an interface of a system with a facade.
 */
public interface IInterfaceFacadeModuleElementClass
{
	/**
	 * Returns an empty module with InterfaceFacade objects instead of
	 * connection points connected to the runtime @link{IInterfaceFacade}
	 * objects which know how to create the replacement facade.
	 * 
	 * @return
	 */
	public IMutableModule newFacade();
}
