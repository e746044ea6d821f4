package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.controlflow.SpecialFunction;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgThread;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs only on a CDFG in the SUPERSET state; turns each module's constructor into a thread and
 * strips constructor calls listed in nonSupersetFuncs.
 */
public class SupersetCtorSimplifier extends ErrorCollectedPass implements ICdfgPass {

	/** The set of constructor call function that should be removed */
	private static final Set<String> nonSupersetFuncs = new HashSet<String>();

	/** CTor function names we care about **/
	static {
		// Matched exactly against the op string of CTOR_CALL root ops; any other constructor call
		// is kept.
		nonSupersetFuncs.add("ctor#register_thread");
		nonSupersetFuncs.add("ctor#bind_thread_fu");
		nonSupersetFuncs.add("ctor#setup_sensitive");
		nonSupersetFuncs.add("ctor#end_of_elaboration");
	}

	public SupersetCtorSimplifier() {
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.torrazo.etc.cusp.analysis.ICdfgPass#runPass(com.torrazo.etc.cusp.cdfg.model.ICdfg)
	 */
	@Override
	public boolean runPass(ICdfg cdfg) {

		// Outside superset extraction this pass does nothing and reports no change.
		if (!cdfg.getState().contains(ICdfgState.SUPERSET))
			return false;

		log.fine("Starting Superset Constructor Simplifier");

		// 	Convert the constructor to thread

		// Make a new thread for each module
		for (ICdfgModule module : cdfg.getModules()) {
			// A module without a constructor function gets no thread.
			createThread(module, SpecialFunction.CONSTRUCTOR);
		}

		// Remove problematic constructor calls
		RemoveUnwantedFuncVisitor rufv = new RemoveUnwantedFuncVisitor();
		// Runs after thread creation, so the parameter reads added there are also visited.
		rufv.visitCdfg(cdfg);

		log.fine("Finished Superset Constructor Simplifier");
		// Always reports no change, even when statements were removed.
		return false;
	}

	/**
	 * Create a new thread for the special function
	 *
	 * @param module
	 * @param context
	 */
	private void createThread(ICdfgModule module, SpecialFunction context) {
		// Only the first function with this name is converted; the loop returns after it.
		String name = context.getFuncName();
		CuspElementClass ec = module.getElementClass();
		for (ICdfgFunc func : module.getFuncs()) {
			// We are only concerned with functions with the right name
			if (func.getName().equals(name)) {
				// Create a new thread to replace the function
				CdfgThread cdfgThread = new CdfgThread(name, false);
				module.addThread(cdfgThread);
				cdfgThread.addOverlay(func);
				// Function and thread refer to each other; both links are set together.
				func.setThread(cdfgThread);
				func.setOverlay(name);

				// Generate reads from the parameters to allow parameters to be found
				// during initialise call
				addParamInitialisers(func, ec);
				return;
			}
		}
	}

	/**
	 * Parameter reads are done as special parameter ops
	 *
	 * @param func
	 * @param ec
	 */
	private void addParamInitialisers(ICdfgFunc func, CuspElementClass ec) {
		// Add in the parameter reading ops

		// Does this function take parameters
		List<CdfgVariable> params = func.getParams();
		// No parameters and no static parameters means no read node, and the root node stays as it is.
		if (params.isEmpty() && (ec == null || ec.getCuspParameterStatics().isEmpty()))
		    return;

		// Build a node containing the parallel reads
		Location location = func.getLocation();
		ICfgNode paramNode = func.newCfgNode(location);
		Map<String, CdfgVariable> funcVars = new HashMap<String, CdfgVariable>();

		for (CdfgVariable var : params) {
			if (var != null) {
				// Keys are upper-cased so parameter names match without regard to case, e.g.
				// "width" and "WIDTH" map to one variable; a later duplicate overwrites an earlier
				// one.
				funcVars.put(var.getEntryName().toUpperCase(), var);
			}
		}

		List<CuspParameterStatic> allParams = ec.getCuspParameterStatics();
		for (CuspParameterStatic param : allParams) {
			// Every static parameter of the element class gets a read, whether or not the
			// constructor declares it.
			CdfgVariable var = funcVars.get(param.getName().toUpperCase());
			// If the ctor doesn't read this parameter we need to create a dummy variable
			if (var == null) {
				var = new CdfgVariable(param.getName(), BasicType.create(BasicType.Kind.STRING));
			}
			ICdfgStmt stmt = paramNode.newStmt(location);
			ICdfgOp assignOp = stmt.newOp();
			assignOp.setClangOp(ClangOpKind.ASSIGN);
			assignOp.setLocation(location);
			assignOp.setTarget(var);
			ICdfgOp paramOp = stmt.newOp();
			// Op string has the form "PARAMETER;type;name"; SupersetWidthExtract splits on ';' and
			// takes the third field as the name.
			String opString = ClangOpKind.PARAMETER.getName()+";"+var.getType()+";"+ var.getEntryName();
			paramOp.setClangOp(ClangOpKind.PARAMETER, opString);
			paramOp.setLocation(location);
			ICdfgEdge edge = new CdfgEdge(paramOp, assignOp, location);
			// Creating the edge links parameter op to assign op; nothing else keeps a reference to
			// it.
			edge.setKind(ICdfgEdgeKind.TDATA);
		}

		// Splice in the node at the start of the function
		ICfgNode rootNode = func.getRootNode();
		// Read node becomes the new entry and always falls through to the old root, so reads
		// happen before any constructor code.
		ICfgEdge edge = new CfgEdge(paramNode, rootNode, ICfgEdgeKind.ALWAYS);
		paramNode.addOutEdge(edge);
		rootNode.addInEdge(edge);
		func.setRootNode(paramNode);
	}

	/** A visitor that removes problematic function calls */
	class RemoveUnwantedFuncVisitor extends DefaultCdfgVisitor {

		/**
		 * (non-Javadoc)
		 *
		 * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgStmt(com.torrazo.etc.cusp.cdfg.model.ICdfgStmt)
		 */
		@Override
		public Object visitCdfgStmt(ICdfgStmt stmt) {
			// Only the root op of each statement is checked; calls nested inside expressions are
			// kept.
			ICdfgOp op = stmt.getRootOp();
			if (op.getClangOp() == ClangOpKind.CTOR_CALL && nonSupersetFuncs.contains(op.getString())) {
				// We will remove this function call but must preserve any value passing!
				for (ICdfgEdge edge : op.getInEdges()) {
					if (edge.getKind() == ICdfgEdgeKind.TDATA) {
						ICdfgOp producer = edge.getProducer();
						// Producers of data inputs become their own statement roots, so their side
						// effects and values survive removing the call.
						if (producer != null) {
							// Make it root of the node
							producer.makeRoot();
						}
					}
				}
				stmt.getNode().removeStmt(stmt);
			}
			return null;
		}
	}

}
