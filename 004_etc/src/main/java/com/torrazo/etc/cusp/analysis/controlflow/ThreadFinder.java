/*
 * Runs each module's special functions, turns the threads they register into overlays with
 * initialization nodes, and ends every overlay in a halt node. For each module, the visitor first
 * runs the function named by each SpecialFunction through a single RunFunctionVisitor. While those
 * runs execute, they call back into registerThread and addConnection. It then zeroes the builtin
 * variables of arrayed function units and adds an initialization node at the root of every
 * registered overlay. Finally, every CFG node with no successors in a thread overlay gets an edge
 * to one self-looping halt node per overlay. The pass never reports a change.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.ctor.IRunFunctionCallbacks;
import com.torrazo.etc.cusp.cdfg.core.CdfgThread;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUInternalVar;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the special module functions, registers the threads they create
 * and terminates the thread overlays with halt nodes.
 */
public class ThreadFinder extends ErrorCollectedPass implements ICdfgPass, IRunFunctionCallbacks
{
	/**
	 * Functions registered as threads while the current module's special functions run; cleared at
	 * the start of each module and read once to add their initialization nodes.
	 */
	private Set<ICdfgFunc> _defaultOverlays = new HashSet<ICdfgFunc>();
	/**
	 * Set only by visitCdfgModule, so addConnection writes to the module being visited; it is
	 * still null if a callback arrives before any module is visited.
	 */
	public ICdfgModule currentModule;

	public ThreadFinder()
	{
	}

	public boolean runPass(ICdfg cdfg)
	{
		// A CDFG in the SUPERSET state is left untouched.
		if(cdfg.getState().contains(ICdfgState.SUPERSET))
			return(false);

		log.fine("Starting thread finding");
		FunctionVisitor fv = new FunctionVisitor();
		fv.visitCdfg(cdfg);
		log.fine("Finished thread finding");

		return(false);
	}

	class FunctionVisitor extends DefaultCdfgVisitor
	{
		RunFunctionVisitor rv;
		ICdfgFunc func;
		ICfgNode haltNode;

		public Object visitCdfgModule(ICdfgModule module)
		{
			currentModule = module;
			// Clearing here keeps overlays registered for one module from getting initialization
			// nodes in the next.
			_defaultOverlays.clear();
			// One visitor serves the whole module, so values set during the special runs and the
			// zeroes below are held in the same place when the initialization nodes are created.
			rv = new RunFunctionVisitor(ThreadFinder.this);

			//Run the special functions
			for(SpecialFunction context : SpecialFunction.values())
				runFunction(module, context);

			VariantNumber zero = VariantNumber.fromLong(0);

			//Give the builtin variables of arrayed function units the value zero
			for(FunctionUnit fu : module.getFUs())
			{
				// Only arrayed units, those with a nonzero array size, get their builtin variables
				// zeroed.
				if(fu.getArraySize() != 0)
				{
					Map<String, FUInternalVar> vars = fu.getTemplate().getInternalVars();

					for(FUInternalVar intVar : vars.values())
					{
						CdfgVariable var = fu.findBuiltinVar(intVar.getName());
						rv.setVariableValue(var, zero);
					}
				}
			}

			//Add calls to the default overlay functions to the root
			for(ICdfgFunc modFunc : _defaultOverlays)
				rv.createInitializationNode(modFunc, modFunc.getRootNode());

			for(ICdfgThread thread : module.getThreads())
				for(ICdfgFunc func : thread.getOverlays())
				{
					// visitCfgNode and makeHaltNode read these fields, so they must be set before
					// each overlay is visited.
					this.func = func;
					// Resetting gives each overlay its own halt node instead of reusing one that
					// belongs to another function.
					haltNode = null;
					visitCdfgFunc(func);
				}

			return(null);
		}

		private void runFunction(ICdfgModule module, SpecialFunction context)
		{
			String name = context.getFuncName();

			// A SpecialFunction with no function name has nothing to run.
			if(name == null)
				return;

			// Find and run the matching function, then remove it from the module
			for(ICdfgFunc func : module.getFuncs())
				if(func.getName().equals(name))
				{
					// Only the first function with a matching name is run. Returning right after
					// removing it means the loop never continues over the module's function list
					// once that list has changed.
					rv.runFunction(func, context);
					module.removeFunc(func);
					return;
				}
		}

		public Object visitCfgNode(ICfgNode node)
		{
			// A node with no out-edges is a dead end and is sent to the halt node. The halt node
			// is born with a self-edge, so it never matches here and is never linked to itself
			// twice.
			if(node.getOutEdges().length == 0)
			{
				// The halt node is created lazily, only when the overlay actually has a dead end.
				if(haltNode == null)
					makeHaltNode();

				ICfgEdge edge = new CfgEdge(node, haltNode, ICfgEdgeKind.ALWAYS);
				node.addOutEdge(edge);
				haltNode.addInEdge(edge);
			}

			return(null);
		}

		private void makeHaltNode()
		{
			haltNode = func.newCfgNode(null);
			// Modulo scheduling is turned on and the iteration bounds are set to infinity, so the
			// halt node acts as an endless one-node loop.
			haltNode.setAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED, ICfgNodeAttributes.ATTR_MOD_SCHED_ON);
			haltNode.setAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER, ICfgNodeAttributes.ATTR_LOOP_INFINITY);
			haltNode.setAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER, ICfgNodeAttributes.ATTR_LOOP_INFINITY);
			haltNode.setKind(ICfgNodeKind.HALT);

			// The ALWAYS self-edge keeps control in the halt node forever. It is recorded as both
			// an out-edge and an in-edge of the same node.
			ICfgEdge edge = new CfgEdge(haltNode, haltNode, ICfgEdgeKind.ALWAYS);
			haltNode.addOutEdge(edge);
			haltNode.addInEdge(edge);
		}
	}

	public ICdfgThread registerThread(String threadName, ICdfgFunc func)
	{
		// The thread goes into the function's own module, not currentModule.
		ICdfgModule module = func.getModule();
		CdfgThread cdfgThread = new CdfgThread(threadName, func.getFlag(ICdfgFunc.Flag.SOFT));
		module.addThread(cdfgThread);
		cdfgThread.addOverlay(func);
		func.setThread(cdfgThread);
		func.setOverlay(threadName);
		// Recording the function here makes visitCdfgModule add its initialization node after all
		// special functions have run.
		_defaultOverlays.add(func);
		return cdfgThread;
	}

	public void addConnection(ICdfgConnection conn)
	{
		currentModule.addConnection(conn);
	}

	public VariantNumber runOp(ICdfgOp op, VariantNumber[] args) {
		return null;
	}
}
