/*
 * Splits over-wide multiplexers in a CDFG. A visitor records, for each function unit bound to a
 * non-PHI op with a method, which other units feed each of its parameters, tracing every input
 * back through casts and wires. Units are then handled in falling order of their input-edge count.
 * Any parameter fed by more than maxMuxSize distinct source units has its feeding edges grouped
 * per consuming thread into groups of at most maxMuxSize sources; each group gets a new ALT_REG
 * unit, and each edge is routed through an assignment bound to it. A final visit collapses casts
 * that keep their type unchanged.
 */
package com.torrazo.etc.cusp.synth.reduction;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.wire.WireFolder;
import com.torrazo.etc.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reduces all muxes in the design to the maximum mux size provided in the
 * properties file
 * 
 */

public class MuxReducer extends ErrorCollectedPass implements ICdfgPass
{
	/**
	 * Filled by OpVisitor in visit order, with one entry per bound unit; addToParamSource looks
	 * source units up here.
	 */
	Map<FunctionUnit, FUData> fuToData; // Maps FUs to their mux inputs
	/**
	 * Largest number of distinct source units one parameter may have before it is split; read on
	 * every run, default 8.
	 */
	private int maxMuxSize;
	/**
	 * When true, sources bound to immediate units are not recorded as mux inputs, so constants
	 * never enlarge a mux.
	 */
	private boolean dontCreateMuxForImmeds;
	private static final boolean DBG = false;
	/**
	 * Set when any parameter was split, and returned by runPass.
	 */
	private boolean changed;

	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting Multiplexer Reducer");
		fuToData = new LinkedHashMap<FunctionUnit, FUData>();
		maxMuxSize = CuspProperties.getInt(this.getClass(), "maxMuxSize", 8);
		dontCreateMuxForImmeds = CuspProperties
				.getBool(this.getClass(), "dontCreateMuxForImmeds", true);
		OpVisitor vis = new OpVisitor();
		// Must finish before sorting, because muxSize and paramMap are filled only during this
		// visit.
		vis.visitCdfg(cdfg);
		changed = false;
		FUData[] sortedData = Sort(fuToData.values()).toArray(new FUData[0]);
		for (FUData data : sortedData)
		{
			// The list is sorted by descending muxSize, so the first unit with fewer than two
			// input edges means every later unit has fewer as well.
			if (data.muxSize < 2) break;
			reduceMux(data);
		}
		// Runs after all muxes are built; it collapses same-type casts and logs an error for any
		// cast that changes width.
		StraightWireFolder wireFolder = new StraightWireFolder();
		wireFolder.visitCdfg(cdfg);
		log.fine("Finished Multiplexer Reducer");
		return changed;
	}

	private void reduceMux(FUData data)
	{
		// Only the number of distinct source units counts, so one unit feeding a parameter from
		// many ops counts once.
		for (String param : data.paramMap.keySet())
		{
			Set<FUData> inputs = data.paramMap.get(param);
			if (inputs.size() > maxMuxSize)
			{
				createMuxTree(data, param);
				changed = true;
			}
		}
	}

	private void createMuxTree(FUData data, String param)
	{
		Set<FUData> inputs = data.paramMap.get(param);
		Set<ICdfgEdge> edges = new LinkedHashSet<ICdfgEdge>();
		for (FUData input : inputs)
			edges.addAll(data.getInputEdge(input.fu, param));
		Map<ICdfgThread, Set<FUData>> sortedInputs = new HashMap<ICdfgThread, Set<FUData>>();
		Map<ICdfgThread, Set<ICdfgEdge>> sortedInEdges = new HashMap<ICdfgThread, Set<ICdfgEdge>>();
		// Muxes are built per consuming thread, so no new register mixes edges from different
		// threads.
		partitionByThreads(data, param, inputs, edges, sortedInputs, sortedInEdges);
		int muxIndex = 0;
		// muxIndex keeps counting across threads, so register names for one parameter stay
		// distinct; thread order follows HashMap iteration.
		for (ICdfgThread thread : sortedInputs.keySet())
			muxIndex = createMuxRecursively(data, param, muxIndex, sortedInputs
					.get(thread), sortedInEdges.get(thread));
	}

	private int createMuxRecursively(FUData data, String param, int muxIndex,
			Set<FUData> inputs, Set<ICdfgEdge> edges)
	{
		// Base case: the group fits in one mux, and one index is used.
		if (inputs.size() <= maxMuxSize)
		{
			createMux(data, param, muxIndex, edges);
			return muxIndex + 1;
		}
		// Example: 20 inputs with maxMuxSize 8 give ceil(2.5) = 3 groups of 8, 8 and 4; each fits,
		// so createMux runs three times with consecutive indices.
		int numberOfMuxes = (int) Math
				.ceil(((double) inputs.size()) / maxMuxSize);
		Iterator<FUData> iterator = inputs.iterator();
		for (int i = 0; i < numberOfMuxes; i++)
		{
			int muxSize = 0;
			Set<ICdfgEdge> inEdges = new LinkedHashSet<ICdfgEdge>();
			Set<FUData> inputSet = new LinkedHashSet<FUData>();
			// hasNext is tested before the counter, so when a group is full the failing check
			// consumes no element and the next group starts with the next input.
			while (iterator.hasNext() && muxSize++ < maxMuxSize)
			{
				FUData input = iterator.next();
				inputSet.add(input);
				Set<ICdfgEdge> edgeSet = data.getInputEdge(input.fu, param);
				inEdges.addAll(edgeSet);
			}
			// getInputEdge returns a source's edges from every thread, so keeping only the passed
			// edges holds the group to the current thread.
			inEdges.retainAll(edges);
			muxIndex = createMuxRecursively(data, param, muxIndex, inputSet,
					inEdges);
		}
		return muxIndex;
	}

	private void createMux(FUData data, String param, int muxIndex,
			Set<ICdfgEdge> inEdges)
	{
		ICdfgEdge[] inEdgesArray = inEdges.toArray(new ICdfgEdge[0]);
		// The module comes from the first edge's consumer, so inEdges must not be empty; the new
		// unit is instantiated there for the whole group.
		ICdfgModule module = inEdgesArray[0].getConsumer().getStmt().getNode()
				.getFunc().getModule();
		// One ALT_REG unit with no given name serves all edges of this group.
		FunctionUnit mergeFU = createFU("ALT_REG", null, module);
		int maxWidth = 0;
		for (int i = 0; i < inEdgesArray.length; i++)
		{
			ICdfgEdge inEdge = inEdgesArray[i];
			ICdfgStmt stmt = inEdge.getConsumer().getStmt();
			ICfgNode node = stmt.getNode();
			// The new statement goes before the consumer's statement, so the register is written
			// before the value is read.
			ICdfgStmt newStmt = node.newStmtBefore(stmt, inEdge.getLocation());
			CdfgType varType = null;
			ICdfgOp producer = inEdge.getProducer();
			// Data edges take their variable's type, else the producer method's return type, else
			// the type of its single target; non-data edges become BOOL registers.
			if (inEdge.getKind() == ICdfgEdgeKind.TDATA)
			{
				if (inEdge.getVariable() != null)
					varType = inEdge.getVariable().getType();
				else if (producer != null)
				{
					if (producer.getMethod() != null)
					{
						varType = producer.getMethod().getReturnType();
					}
					else if (producer.getTargets().length == 1)
					{
						varType = producer.getTargets()[0].getType();
					}
					else
					{
						log
								.upset("Error! unable to find the type for the multi-target op "
										+ producer.getString(), inEdge
										.getLocation());
					}
				}
			}
			else
				varType = BasicType.create(BasicType.Kind.BOOL);
			if (varType == null)
				log.upset("No type could be determined for the new register",
						inEdge.getLocation());
			// Example: for unit entry name m, muxIndex 1, edge 2 and param P, the name is
			// m_@regmux_1_2_P.
			String name = data.fu.getEntryName() + "_@regmux_" + muxIndex + "_"
					+ i + "_" + param;
			CdfgVariable mergeVar = new CdfgVariable(name, varType);
			mergeVar.setBoundFU(mergeFU);
			CdfgVariable mergeVarSSA = new CdfgVariable(mergeVar);
			// If the producer sits in the consumer's own statement, its tree moves into the new
			// statement so the assignment can read it there.
			if (producer != null && stmt == producer.getStmt())
				stmt.moveTree(producer, newStmt);
			ICdfgOp assignOp = CdfgHelper.createAssignOp(newStmt, mergeVarSSA,
					producer, inEdge.getLocation());
			// The assignment's first in-edge keeps the original variable, so the register input
			// still names the source value.
			ICdfgEdge inputEdgeToMergeFU = assignOp.getInEdgesIterable()
					.iterator().next();
			inputEdgeToMergeFU.setVariable(inEdge.getVariable());
			assignOp.setBoundFU(mergeFU);
			changeToFuMethod(assignOp);
			// A live-in edge at the node start is replaced by the assignment's input edge, because
			// the original edge now starts inside the node.
			if (node.isLiveAtStart(inEdge))
			{
				node.removeLiveInEdge(inEdge);
				node.addLiveInEdge(assignOp.getInEdges()[0]);
			}
			// Reroutes the consumer to read the register, carrying the new SSA variable.
			inEdge.changeProducer(assignOp);
			inEdge.setVariable(mergeVarSSA);
			// Assumes a BasicType; the widest input among all edges sets the register width.
			int width = ((BasicType) varType).getBitWidth();
			if (width > maxWidth) maxWidth = width;
		}
		FUParameter width = mergeFU.findParameter("WIDTH");
		width.setValue(maxWidth);
	}

	private void changeToFuMethod(ICdfgOp op)
	{
		FunctionUnit fu = op.getBoundFU();
		// Replaces the op's method with the bound unit's method of the same name, keeping the op's
		// function type.
		if (fu != null)
			op.setMethod(findMethodOnFu(fu, op.getString(), op.getMethod()
					.getType()));
	}

	private SymbolTableFunctionEntry findMethodOnFu(FunctionUnit fu,
			String opString, CdfgFunctionType ft)
	{
		// Create a new function entry on the FU by looking up the FU
		// class method matching the op.
		FUMethod method = fu.findMethod(opString);
		SymbolTableFunctionEntry fFull = new SymbolTableFunctionEntry(ft, true,
				opString, fu, method);
		// The entry returned by addMethod is the one used, not necessarily the one just built.
		fFull = fu.addMethod(fFull);
		return fFull;
	}

	private FunctionUnit createFU(String fuType, String fuName, ICdfgModule mod)
	{
		SymbolTable st = mod.getCdfg().getSymbolTable();
		// The template is found by type name in the symbol table's unit list.
		FUTemplate fut = st.getFUList().findUnit(fuType);
		if (fut == null)
			log.upset("Could not find FU class named " + fuType);
		return fut.instantiate(mod, fuName);
	}

	private void partitionByThreads(FUData data, String param, Set<FUData> muxInputs,
			Set<ICdfgEdge> inEdges,
			Map<ICdfgThread, Set<FUData>> sortedMuxInputs,
			Map<ICdfgThread, Set<ICdfgEdge>> sortedInEdges)
	{
		Iterator<FUData> iterator = muxInputs.iterator();
		while (iterator.hasNext())
		{
			FUData input = iterator.next();
			// An input lands in every thread set its edges reach, so one source can appear under
			// several threads.
			for (ICdfgEdge inEdge : data.getInputEdge(input.fu, param))
			{
				ICdfgThread thread = inEdge.getConsumer().getStmt().getNode()
						.getFunc().getThread();
				Set<FUData> sortedInputs = sortedMuxInputs.get(thread);
				if (sortedInputs == null)
				{
					sortedInputs = new LinkedHashSet<FUData>();
					sortedMuxInputs.put(thread, sortedInputs);
				}
				sortedInputs.add(input);
			}
		}
		// Edges are split by the same consumer-thread key, so both maps end up with the same
		// threads.
		Iterator<ICdfgEdge> edgeIterator = inEdges.iterator();
		while (edgeIterator.hasNext())
		{
			ICdfgEdge edge = edgeIterator.next();
			ICdfgThread thread = edge.getConsumer().getStmt().getNode()
					.getFunc().getThread();
			Set<ICdfgEdge> sortedEdges = sortedInEdges.get(thread);
			if (sortedEdges == null)
			{
				sortedEdges = new LinkedHashSet<ICdfgEdge>();
				sortedInEdges.put(thread, sortedEdges);
			}
			sortedEdges.add(edge);
		}
	}

	/**
	 * Per-unit record of which source units, and through which edges, feed each named parameter.
	 */
	private class FUData
	{
		FunctionUnit fu;
		Set<ICdfgOp> boundOps, inOps, outOps;
		ICdfgThread thread;
		/**
		 * Parameter name, prefixed with the unit type, mapped to its distinct source units.
		 */
		Map<String, Set<FUData>> paramMap;
		/**
		 * Keyed by (source unit, parameter); holds the traced edges that carry that source into
		 * that parameter.
		 */
		Map<Pair<FunctionUnit, String>, Set<ICdfgEdge>> fuEdgeMap;
		int muxSize = 0; // Accumulator to determine sort order

		public FUData(ICdfgOp op)
		{
			boundOps = new LinkedHashSet<ICdfgOp>();
			inOps = new LinkedHashSet<ICdfgOp>();
			outOps = new LinkedHashSet<ICdfgOp>();
			paramMap = new HashMap<String, Set<FUData>>();
			fuEdgeMap = new HashMap<Pair<FunctionUnit, String>, Set<ICdfgEdge>>();
			fu = op.getBoundFU();
			boundOps.add(op);
		}

		public void addInputs(ICdfgOp op)
		{
			// READ ops add no inputs.
			if (op.getStyle() == ICdfgOpStyle.READ) return;
			FUMethod method = fu.findMethod(op.getString());
			if (method == null) log.upset("No method found for Op "
					+ op.getId(), op.getLocation());
			int actualCount = op.getMethod().getArgs();
			FUMethodParam formals[] = method.getMethodParams();
			// limit for arguments mapped onto the variadic formal
			int argumentsToVariadicFormal = method.getTemplate()
					.isVarArgsFunction() ? actualCount - formals.length + 1 : 0;
			int argumentInVariadicFormal = 0;
			int formalIndex = 0;
			// Variadic example: formals (a, b...) with 4 actuals give 3 edges for b, named
			// b_@var_0 to b_@var_2, and formalIndex advances only after the third.
			for (ICdfgEdge edge : op.getInEdgesIterable())
			// Assumes the order should be preserved
			{
				// Non-data edges are skipped and use no formal.
				if (!edge.getKind().isDataEdge()) continue;
				String paramName;
				if (formalIndex < formals.length)
				{
					paramName = formals[formalIndex].getParamName();
					if (formals[formalIndex].isVarArg())
						paramName = paramName + "_@var_"
								+ argumentInVariadicFormal;
					if (formals[formalIndex].isVarArg()
							&& argumentInVariadicFormal < argumentsToVariadicFormal - 1)
						argumentInVariadicFormal++; // don't increment
					// formalIndex
					else
						formalIndex++;
				}
				else
					// extra param, only cond
				if (formalIndex == formals.length
							&& edge.getKind() == ICdfgEdgeKind.TCOND)
					{
						// Only the first condition edge after all formals is named _cond; moving
						// past formals.length sends any later extra edge to the error branch.
						paramName = "_cond";
						formalIndex++; // lock out additional TCond
					}
					else
					{
						log.upset("Too many in-Edges for parameters",
								op.getLocation());
						paramName = "?";
					}
				// Example: type T and formal x give T_@fuparam_x, so equal formals on different
				// unit types stay separate.
				paramName = fu.getTypeName() + "_@fuparam_" + paramName;
				// We trace backward from consumer to producer, we have to deal
				// with the possibility that we might link past wires to another
				// FU
				boolean changed;
				// Casts and wires can alternate, so both are stripped repeatedly until neither
				// changes the edge.
				do
				{
					changed = false;
					ICdfgOp castOp = CdfgHelper.findFirstCastOpInChain(edge);
					if (castOp != null)
					{
						edge = castOp.getInEdges()[0];
						changed = true;
					}
					ICdfgEdge oldEdge = edge;
					edge = oldEdge.lookThroughWires();
					changed |= (edge != oldEdge);
				}
				while (changed);
				addToParamSource(paramName, edge.getProducer(), edge
						.getVariable(), edge);
				// Counts every data edge, including ones addToParamSource later drops; this count
				// only sets the sort order.
				muxSize++;
			}
			// The thread is taken from the last op that added inputs; partitioning goes by the
			// thread of each consuming edge instead.
			thread = op.getStmt().getNode().getFunc().getThread();
		}

		public void addOutputs(ICdfgOp op)
		{
			for (ICdfgEdge edge : op.getOutEdgesIterable())
			{
				// Only data and condition consumers are recorded as outputs.
				if (edge.getKind() != ICdfgEdgeKind.TDATA
						&& edge.getKind() != ICdfgEdgeKind.TCOND) continue;
				if (edge.getConsumer() != null) outOps.add(edge.getConsumer());
			}
		}

		private void addToParamSource(String param, ICdfgOp op,
				CdfgVariable value, ICdfgEdge edge)
		{
			// The producer op's unit wins; otherwise the variable's bound unit is used, so value
			// must be non-null when the op is absent or unbound.
			FunctionUnit sourceFu = null;
			if (op != null && op.getBoundFU() != null)
				sourceFu = op.getBoundFU();
			else
				sourceFu = value.getBoundFU();
			// Self-feedback and unbound sources need no mux input.
			if (sourceFu == fu || sourceFu == null) return;
			if (sourceFu.isImmed() && dontCreateMuxForImmeds) return;
			Location loc = op != null ? op.getLocation() : value.getLocation();
			String name = op != null ? "op " + op.getId() : " var "
					+ value.getEntryName();
			// Found only if an op bound to that unit was visited earlier.
			FUData fud = fuToData.get(sourceFu);
			if (fud == null)
				log.upset("No FUData found for " + name, loc);
			Set<FUData> sources = paramMap.get(param);
			if (sources == null)
			{
				sources = new LinkedHashSet<FUData>();
				paramMap.put(param, sources);
			}
			sources.add(fud);
			Pair<FunctionUnit, String> fuParamPair = new Pair<FunctionUnit, String>(
					sourceFu, param);
			Set<ICdfgEdge> edges = fuEdgeMap.get(fuParamPair);
			if (edges == null)
			{
				edges = new LinkedHashSet<ICdfgEdge>();
				fuEdgeMap.put(fuParamPair, edges);
			}
			edges.add(edge);
			if (op != null) inOps.add(op);
		}

		/**
		 * Returns the stored set itself; createMuxTree and createMuxRecursively copy it into their
		 * own sets with addAll.
		 */
		public Set<ICdfgEdge> getInputEdge(FunctionUnit fu, String param)
		{
			Pair<FunctionUnit, String> pair = new Pair<FunctionUnit, String>(fu,
					param);
			if (fuEdgeMap.containsKey(pair))
				return fuEdgeMap.get(pair);
			else
			{
				log.warning("No edges exists <" + fu.getEntryName() + ","
						+ param + "> pair");
				// A fresh empty set, so callers add no edges for an unknown pair.
				return new HashSet<ICdfgEdge>();
			}
		}

	}

	private class OpVisitor extends DefaultCdfgVisitor
	{
		public Object visitCdfgStmt(ICdfgStmt stmt)
		{
			// Ops are visited in statement order, which fixes the insertion order of fuToData and
			// of every source set.
			for (ICdfgOp op : stmt.getOpsInOrder())
				visitCdfgOp(op);
			return null;
		}

		public Object visitCdfgOp(ICdfgOp op)
		{
			FunctionUnit fu = op.getBoundFU();
			// Unbound ops, ops without a method and PHI ops add nothing to any unit's inputs.
			if (fu == null) return null;
			if (op.getMethod() == null) return null;
			if (op.getClangOp() == ClangOpKind.PHI) return null;
			FUData fud = fuToData.get(fu);
			if (fud == null)
			{
				// A unit's record is created by its first visited op and reused by later ones.
				fud = new FUData(op);
				fuToData.put(fu, fud);
			}
			fud.addInputs(op);
			fud.addOutputs(op);
			return null;
		}
	}

	private class StraightWireFolder extends DefaultCdfgVisitor
	{
		WireFolder folder = new WireFolder();

		public Object visitCdfgOp(ICdfgOp op)
		{
			if (op.getClangOp().isCast()) // To look for custom nodes that act
			// like wires
			{
				WireFolder.Wire wire = folder.getWire(op);
				if (wire == null)
					log.upset("Unable to create a wire from Op"
							+ op.getString(), op.getLocation());
				// A single source type equal to the target type means the cast only passes bits
				// through, so it is collapsed.
				if (wire.fromType.length == 1 && wire.fromType[0] == wire.toType)
					// Basically wire, may have sign change
					op.getStmt().collapseOp(op);
				else
					log.upset("Error: Input width modifying cast "
							+ op.getString() + " found", op.getLocation());
			}
			return null;
		}
	}

	private static List<FUData> Sort(Collection<FUData> dataSet)
	{
		List<FUData> dataList = new LinkedList<FUData>();
		dataList.addAll(dataSet);

		Collections.sort(dataList, new Comparator<FUData>()
		{
			public int compare(FUData d1, FUData d2)
			{
				// Subtracting d1 from d2 gives descending muxSize.
				return d2.muxSize - d1.muxSize;
			}
		});
		return dataList;
	}
}
