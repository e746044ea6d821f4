package com.torrazo.dspbuilder.graph.system;

import com.torrazo.entityinterfaces.IModule;

/** This interface allows a TestbenchModuleElementClass to be associated with a SystemModuleElementClass.
 *
 */
public interface ITestBench
{
	/**
	 * Called before newInstance so that the testbench's VHDL fileset is attached to the instances
	 * created afterwards.
	 */
	public void setTestbenchModule(IModule testbenchModule);
}
