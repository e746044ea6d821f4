/*
 * Walks a module graph so subclasses can act on each block and connection. runFlow takes the
 * module handed over by the previous flow and calls startFlow on it. It recurses into the module
 * only if it carries a system extension, then stores whatever endFlow returns as this flow's
 * result.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An abstract model for a flow that works by on each individual block in the graph.
 *
 */
abstract class AbstractBlockFlow extends AbstractFlow<IModule, IModule>
{
	private IModule result=null;

	public IModule getFlowResult()
	{
		return result;
	}

	public void runFlow() throws FlowInterruptedException
	{
		IModule module = getPreviousFlowResult();
		startFlow(module);
		if (module.hasExtension(IModuleSystem.class))
		{
			visitSystem(module);
		}

		result=endFlow(module);
	}

	protected abstract void startFlow(IModule start) throws FlowInterruptedException;

	protected abstract IModule endFlow(IModule result);

	protected abstract void visitBlock(IModule block, IModule system) throws FlowInterruptedException;

	protected abstract void visitConnection(IConnection connection, IModule system) throws FlowInterruptedException;

	protected void visitSystem(IModule sysmodule) throws FlowInterruptedException
	{
		IModuleSystem system = sysmodule.getExtension(IModuleSystem.class);
		// Iterates a copy, so modules and connections that visitors add to the system during the
		// walk are not visited in this pass.
		Collection<IModule> modules = new ArrayList<IModule>();
		modules.addAll(system.getModules());

		for (IModule child : modules)
		{
			// A nested system is walked before its own module is passed to visitBlock, so inner
			// blocks come first.
			if (child.hasExtension(IModuleSystem.class))
			{
				visitSystem(child);
			}
			visitBlock(child, sysmodule);
		}

		Collection<IConnection> connections= new ArrayList<IConnection>();
		connections.addAll(system.getConnections());

		for (IConnection connection : connections)
		{
			visitConnection(connection, sysmodule);
		}
	}
}
