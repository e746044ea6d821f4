package com.torrazo.etc.cusp.entity;

/**
 * A view kept in step with a CuspModule; isPersistent decides whether it is carried into a copy of
 * that module.
 */
interface ICuspModuleView
{
	
	/**
	 * Perform the necessary steps to start synchronizing the view
	 * with the CuspModule this view belongs to.
	 * @param module
	 */
	void initialise(CuspModule module);
	
	/**
	 * Returns whether or not this view needs to be carried over
	 * to a newly copied instance of the CuspModule. Returns true if it
	 * should, returns false otherwise.
	 */
	boolean isPersistent();

}
