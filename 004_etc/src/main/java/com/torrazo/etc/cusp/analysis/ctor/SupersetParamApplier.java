/*
 * Turns each module's constructor into its own thread and adds setup code for the module's IO
 * function units to it, once the CDFG is in the superset state. A new root CFG node gives each IO
 * FU parameter its constant value before the original constructor body runs. A visitor then
 * rewrites FU method calls that carry parameter setups into assignments and records the
 * constructor parameter variables. Finally, a node appended after the body emits ADD_IFACE,
 * ADD_PORT, SET_PARAM and ASSOCIATE statements for each FU declaration, looping over FU arrays.
 * All helpers append to the shared setupNode field, and MiniEval expressions from the FU
 * descriptions are compiled into CDFG operator trees against VarSet name maps.
 */
package com.torrazo.etc.cusp.analysis.ctor;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.controlflow.SpecialFunction;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgThread;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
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
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUExtPort;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.functionunit.FUIfProperty;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUParameterTemplate;
import com.torrazo.etc.cusp.functionunit.FUSetParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.fromedg.TypeHelper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgSpecialType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * This pass turns the constructor of each module into a thread.  This
 * involves:
 * - transforming the parameters of the IO FUs into variables that can be
 *   assigned in the constructor
 * - appending the setup of the interfaces and ports of all IO FUs to the
 *   constructor
 */
public class SupersetParamApplier extends ErrorCollectedPass implements
		ICdfgPass {

	/**
	 * While this is false, the pass skips any CDFG whose state lacks SUPERSET.
	 */
	private final boolean PARTIAL = false;

	private CdfgTyper typer;
	/**
	 * A 32-bit signed type used for parameter, count, loop and width variables and for numeric
	 * MiniEval constants.
	 */
	private BasicType sintType = BasicType.create(BasicType.Kind.SINT, 32);
	/**
	 * zero and one are compared by identity in makeAndNot and in the fuCount != one checks, so
	 * those shortcuts fire only for these exact instances, not for other values equal to 0 or 1.
	 */
	private VariantNumber zero = VariantNumber.fromLong(0);
	private VariantNumber one = VariantNumber.fromLong(1);
	/**
	 * Element class of the module being processed; insertPortSetups reads its static Cusp
	 * parameters from it.
	 */
	private CuspElementClass ec;
	// Map of FU parameter -> VAR
	private Map<String, CdfgVariable> parameterVars = new HashMap<String, CdfgVariable>();
	// A list of all IO FUs
	private List<FunctionUnit> ioFus = new ArrayList<FunctionUnit>();
	// Map of FU->VarSet
	private Map<FunctionUnit, VarSet> fuVars = new HashMap<FunctionUnit, VarSet>();
	// Map of FU->CdfgVariable (for the FU instance count)
	private Map<FunctionUnit, CdfgVariable> fuCounts = new HashMap<FunctionUnit, CdfgVariable>();
	// Variable for the main ENTITY clock
	private CdfgVariable mainClock;
	// Decorates RTL interface names
	NameDecorator decorator = new NameDecorator();
	// Domain map. Maps a clock domain to the clock interface using it
	private Map<String, CdfgVariable> domains = new HashMap<String, CdfgVariable>();
	// Map from a CdfgVariable to the op that sets its value, used to
	// detect repeated domains, and add orclock for them
	private Map<CdfgVariable, ICdfgOp> defPoints = new HashMap<CdfgVariable, ICdfgOp>();

	@Override
	public boolean runPass(ICdfg cdfg) {
		// When the superset state is missing, the CDFG is left untouched.
		if (!PARTIAL && !cdfg.getState().contains(ICdfgState.SUPERSET))
			return false;

		log.fine("Starting Superset Param Applier");
		typer = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());
		// For each module, ioFus and domains are reset, while parameterVars, fuVars, fuCounts and
		// defPoints keep their entries across modules. The steps must run in this order:
		// createThread collects ioFus and emits the parameter defaults, the visitor fills
		// parameterVars and the count assignments, and insertPortSetups consumes both.
		for (ICdfgModule module : cdfg.getModules()) {
			ec = module.getElementClass();
			ioFus.clear();
			domains.clear();
			ICdfgFunc ctorFunc = findFunction(module,
					SpecialFunction.CONSTRUCTOR);
			createThread(ctorFunc);
			ConvertSetupFuncVisitor cv = new ConvertSetupFuncVisitor();
			cv.visitCdfgModule(module);
			insertPortSetups(ctorFunc);
		}
		log.fine("Finished Superset Param Applier");
		// The pass reports false on every path.
		return false;
	}

	/**
	 * Returns the first function whose name equals the special function's name, or null when the
	 * module has none.
	 */
	private ICdfgFunc findFunction(ICdfgModule module, SpecialFunction context) {
		String name = context.getFuncName();
		for (ICdfgFunc func : module.getFuncs()) {
			if (func.getName().equals(name))
				return func;
		}
		return null;
	}

	/**
	 * Registers the function as an overlay of a new thread named after it, then prepends the IO FU
	 * parameter defaults.
	 */
	private void createThread(ICdfgFunc func) {
		ICdfgModule module = func.getModule();
		String name = func.getName();
		CdfgThread cdfgThread = new CdfgThread(name, false);
		module.addThread(cdfgThread);
		cdfgThread.addOverlay(func);
		func.setThread(cdfgThread);
		func.setOverlay(name);
		setupIoFus(module, func);
	}

	// Set up constant parameters for all the IO FUs
	private void setupIoFus(ICdfgModule module, ICdfgFunc func) {
		Location location = func.getLocation();
		ICfgNode rootNode = func.getRootNode();
		// The new node becomes the function root and is linked ALWAYS to the old root at the end,
		// so every default assignment below runs before the original constructor body.
		setupNode = func.newCfgNode(location);
		func.setRootNode(setupNode);
		for (FunctionUnit fu : module.getFUs()) {
			if (fu.isIO()) {
				ioFus.add(fu);
				for (FUParameter param : fu.getParameters()) {
					FUParameterTemplate.Kind kind = param.getTemplate().getKind();
					VariantNumber value = null;
					// INTEGER and TYPE values are parsed as numbers and STRING values stay string
					// constants; any other kind gets no default.
					switch (kind) {
					case INTEGER:
					case TYPE:
						value = VariantNumber.fromString(param.getString());
						break;
					case STRING:
						value = VariantNumber.fromStringConstant(param
								.getString());
						break;
					default:
						continue;
					}
					CdfgVariable paramVar = findParamVariable(fu,
							param.getParamName());
					addDefaultAssignStmt(paramVar, value);
					// A TYPE parameter also gets a companion variable keyed "#TYPEOF_<name>" that
					// holds the type string. The '#' lets fillInMiniEvalStmt copy it directly when
					// an expression names that key exactly.
					if (kind == FUParameterTemplate.Kind.TYPE) {
						CdfgVariable typeVar = findParamVariable(fu,
								"#TYPEOF_" + param.getParamName());
						VariantNumber typeValue = VariantNumber
								.fromStringConstant(param.getTypeString());
						addDefaultAssignStmt(typeVar, typeValue);
					}
				}
				List<Integer> arrayDimensions = fu.getArrayDimensions();
				// A non-null, empty dimension list gets a count variable preset to 0. Its presence
				// in fuCounts makes insertPortSetups use that variable as the instance count, and
				// a "ctor#new_fu_array" call of the FU assigns it.
				if (arrayDimensions != null && arrayDimensions.isEmpty()) {
					CdfgVariable countVar = findCountVariable(fu);
					addDefaultAssignStmt(countVar, zero);
				}
			}
		}
		linkNodes(setupNode, rootNode, ICfgEdgeKind.ALWAYS);
	}

	/**
	 * Returns the single count variable of an FU, named "_fu_count_<entry name>", creating it on
	 * first request.
	 */
	private CdfgVariable findCountVariable(FunctionUnit fu) {
		CdfgVariable countVar = fuCounts.get(fu);
		if (countVar == null) {
			countVar = new CdfgVariable("_fu_count_" + fu.getEntryName(),
					sintType);
			fuCounts.put(fu, countVar);
		}
		return countVar;
	}

	/**
	 * Goes through the FU's shared VarSet, so repeated requests for a name return the same
	 * variable, e.g. "_fu_param_uart_BAUD" for entry "uart" and parameter "BAUD".
	 */
	private CdfgVariable findParamVariable(FunctionUnit fu, String paramName) {
		VarSet varSet = fuVars.get(fu);
		if (varSet == null) {
			varSet = new VarSet(fu);
			fuVars.put(fu, varSet);
		}
		return varSet.findParamVariable("_fu_param_" + fu.getEntryName(),
				paramName);
	}

	/**
	 * Visits every op of the module and handles three cases: FU method calls with parameter
	 * setups, FU array constructor calls, and unbound PARAMETER ops.
	 */
	class ConvertSetupFuncVisitor extends DefaultCdfgVisitor {
		@Override
		public Object visitCdfgOp(ICdfgOp op) {
			FunctionUnit fu = op.getBoundFU();
			if (fu != null) {
				SymbolTableFunctionEntry method = op.getMethod();
				FUMethod fum = method.getMethod();
				FUSetParam[] setups = fum.getMethodSetups();
				// Calls with setups get assignments inserted before them. Otherwise only an FU
				// array constructor call is rewritten, into an assignment to the FU count
				// variable.
				if (setups != null && setups.length > 0) {
					extractSetups(op, method, fum, setups);
				} else if (op.getClangOp() == ClangOpKind.CTOR_CALL) {
					String functionName = op.getMethod().getFunctionName();
					if (functionName.equals("ctor#new_fu_array")) {
						extractFuCount(op, fu);
					}
				}
			} else if (op.getClangOp() == ClangOpKind.PARAMETER) {
				// The op string holds ';'-separated fields, the third of which names the
				// constructor parameter. That name is mapped to the variable assigned by the
				// consumer of the first output, which insertPortSetups later reads for automatic
				// parameters.
				String[] parts = op.getString().split(";");
				ICdfgOp consumer = op.getOutEdges()[0].getConsumer();
				parameterVars.put(parts[2], consumer.getTargets()[0]);
			}
			return null;
		}

		/**
		 * For each setup of the called method, inserts before the call's statement an assignment
		 * of the setup expression to the FU parameter variable, with the call arguments visible as
		 * "_PARAM_<NAME>".
		 */
		private void extractSetups(ICdfgOp op,
				SymbolTableFunctionEntry method, FUMethod fum,
				FUSetParam[] setups) {
			ICdfgStmt stmt = op.getStmt();
			VarSet paramToEdge = new VarSet(null);
			int i = 0;
			for (FUMethodParam param : fum.getTemplate().getMethodParams()) {
				// Argument i is the i-th TDATA in-edge, taken in the order of the template's
				// method parameters.
				ICdfgEdge edge = op.getInEdge(ICdfgEdgeKind.TDATA, i);
				CdfgVariable var = edge.getVariable();
				ICdfgOp producer = edge.getProducer();
				// An argument computed by an expression has no variable to refer to, so it is
				// hoisted. A new edge carrying a fresh variable takes its place at the call, and
				// the old edge now feeds an ASSIGN of that variable, made a root op in the same
				// statement.
				if (var == null && producer != null) {
					CdfgType type = method.getArgType(i);
					var = new CdfgVariable(type);
					ICdfgEdge newEdge = new CdfgEdge();
					newEdge.setKind(ICdfgEdgeKind.TDATA);
					newEdge.replaceAtConsumer(edge);
					newEdge.setVariable(var);
					ICdfgOp assignOp = stmt.newOp();
					assignOp.setClangOp(ClangOpKind.ASSIGN);
					assignOp.setTarget(var);
					assignOp.setBoundFU(null);
					assignOp.makeRoot();
					edge.changeConsumer(assignOp);
					typer.applyTypeToTree(assignOp);
				}
				// Keys are upper-cased because fillInMiniEvalStmt upper-cases the symbols it looks
				// up, so setup expressions may spell the parameter in any case.
				paramToEdge.put("_PARAM_" + param.getParamName().toUpperCase(),
						var);
				++i;
			}
			for (FUSetParam setup : setups) {
				// Each setup gets its own new statement, placed before the call statement in setup
				// order.
				ICdfgStmt newStmt = stmt.getNode().newStmtBefore(stmt,
						stmt.getLocation());
				paramToEdge.fillInMiniEvalStmt(newStmt,
						findParamVariable(op.getBoundFU(), setup.getName()),
						setup.getValue());
			}
		}

		/**
		 * Reuses the call op itself: it becomes an ASSIGN to the FU count variable, unbound from
		 * FU and method, keeps its argument edges and is retyped.
		 */
		private void extractFuCount(ICdfgOp op, FunctionUnit fu) {
			CdfgVariable countVar = findCountVariable(fu);
			op.setClangOp(ClangOpKind.ASSIGN);
			op.setTarget(countVar);
			op.setBoundFU(null);
			op.setMethod(null);
			typer.applyTypeToTree(op);
		}

	}

	// Stuff an ioFU needs setup
	private void insertPortSetups(ICdfgFunc ctorFunc) {
		List<CuspParameterStatic> allParams = ec.getCuspParameterStatics();
		// The new setup node is linked after the exit point reached from the root, so interface
		// setup follows the parameter defaults and the constructor body.
		ICfgNode lastNode = ctorFunc.getExitPoint(ctorFunc.getRootNode());
		Location location = ctorFunc.getLocation();
		setupNode = ctorFunc.newCfgNode(location);
		linkNodes(lastNode, setupNode, ICfgEdgeKind.ALWAYS);
		// The main clock gets condition 1 and no sharing, because makeAndNot(one, zero) returns
		// one; its "clock[reset]" tag is stored in domains for reuse.
		mainClock = addClockInterface(new VarSet(null), "clock", "reset", one,
				zero, null, null);
		for (FunctionUnit fu : ioFus) {
			VarSet fuVarSet = fuVars.get(fu);
			if (fuVarSet == null) {
				fuVarSet = new VarSet(fu);
				fuVars.put(fu, fuVarSet);
			}
			// fuCount stays the shared one instance for a single FU, and later checks test that
			// identity. A run-time array uses its count variable. A static array uses the product
			// of its dimensions, e.g. [2, 3] gives 6, while [1] gives 1 and is not treated as an
			// array.
			ICdfgValue fuCount = one;
			boolean isArray = false;
			if (fuCounts.containsKey(fu)) {
				isArray = true;
				fuCount = fuCounts.get(fu);
			} else {
				List<Integer> arrayDims = fu.getArrayDimensions();
				if (arrayDims != null) {
					int totalDims = 1;
					for (Integer dim : arrayDims) {
						totalDims *= dim;
					}
					if (totalDims != 1) {
						fuCount = VariantNumber.fromLong(totalDims);
						isArray = true;
					}
				}
			}
			// Go through every declaration of the FU
			for (FUDecl decl : fu.getDecls()) {
				// Each declaration gets a fresh VarSet for its generics, interface conditions,
				// port widths and properties; FU parameters live in fuVarSet instead.
				VarSet varSet = new VarSet(null);
				FUEntity entity = decl.getEntity();
				String declName = fu.getEntryName();
				String sysCName = fu.getEntryName();
				// For entry "uart" as an array with declaration "tx", the names become "uart_#_tx"
				// and "uart[#].tx"; the "main" declaration adds no suffix.
				if (isArray) {
					declName += "_#";
					sysCName += "[#]";
				}
				if (!decl.getName().equals("main")) {
					declName += "_" + decl.getName();
					sysCName += "." + decl.getName();
				}
				// Generics
				for (FUGeneric generic : entity.getGenerics()) {
					VariantNumber value;
					CdfgType type;
					// Integer generics become sint and string generics strings; a boolean default
					// is 1 only for the exact text "true". Generics of other types get no
					// variable.
					switch (generic.getType()) {
					case INTEGER:
						value = VariantNumber.fromString(generic.getDefault());
						type = sintType;
						break;
					case STRING:
						value = VariantNumber.fromStringConstant(generic
								.getDefault());
						type = BasicType.create(BasicType.Kind.STRING);
						break;
					case BOOLEAN:
						value = VariantNumber.fromString(generic.getDefault()
								.equals("true") ? "1" : "0");
						type = BasicType.BOOL;
						break;
					default:
						continue;
					}
					CdfgVariable paramVar = varSet.findParamVariable(
							"_ent_generic_" + declName, generic.getName(), type);
					addDefaultAssignStmt(paramVar, value);
				}
				// Loop for the iface array
				CdfgVariable loopVar = null;
				ICfgNode nextNode = null;
				// Wraps the setup in an unrolled counted loop. loopVar starts at 0, and a test
				// loopVar >= count in the current node leads to nextNode when true, otherwise into
				// loopNode. loopNode flows to condNode, whose test loopVar < count loops back when
				// true. With count 3, the body runs for loopVar 0, 1 and 2.
				if (fuCount != one) {
					ICdfgFunc func = setupNode.getFunc();
					ICfgNode loopNode = func.newCfgNode(func.getLocation());
					ICfgNode condNode = func.newCfgNode(func.getLocation());
					nextNode = func.newCfgNode(func.getLocation());
					loopNode.setAttribute(
							ICfgNodeAttributes.Kind.ATTR_UNROLL, ICfgNodeAttributes.ATTR_UNROLL_ON);
					loopVar = new CdfgVariable(sintType);
					addDefaultAssignStmt(loopVar, zero);
					newBinaryAssign(null, ClangOpKind.GTE, loopVar, fuCount);
					linkNodes(setupNode, loopNode, ICfgEdgeKind.CTRLFALSE);
					linkNodes(setupNode, nextNode, ICfgEdgeKind.CTRLTRUE);
					linkNodes(loopNode, condNode, ICfgEdgeKind.ALWAYS);
					linkNodes(condNode, loopNode, ICfgEdgeKind.CTRLTRUE);
					linkNodes(condNode, nextNode, ICfgEdgeKind.CTRLFALSE);
					// setupNode points at condNode only for its test, then at loopNode, so the
					// following statements form the loop body.
					setupNode = condNode;
					newBinaryAssign(null, ClangOpKind.LT, loopVar, fuCount);
					setupNode = loopNode;
				}
				// Add automatic parameter assignments
				for (CuspParameterStatic param : allParams) {
					// Only automatic static parameters of this FU, matched by external name, are
					// assigned. Each instance takes the SUBSTRING of the recorded constructor
					// parameter variable at its index, or at 0 for a single FU.
					if (!param.isAutomatic())
						continue;
					if (!param.getFunctionUnitName().equals(fu.getExtName()))
						continue;
					CdfgVariable valueVar = parameterVars.get(param.getName());
					CdfgVariable autoVar = findParamVariable(fu,
							param.getParameterName());
					ICdfgValue index = loopVar != null ? loopVar : zero;
					newBinaryAssign(autoVar, ClangOpKind.SUBSTRING, valueVar,
							index);
				}
				// Fill in the used generics
				for (Pair<String, String> gu : decl.getGenericsUsed()) {
					// Each used generic is assigned an expression over the FU parameters,
					// evaluated with fuVarSet, after the default above; a matching key reuses the
					// same variable. A "$[...]" wrapper is stripped first.
					String key = gu.getFirst();
					CdfgVariable paramVar = varSet.findParamVariable(
							"_ent_generic_" + declName, key);
					String expr = gu.getSecond();
					if (expr.startsWith("$[") && expr.endsWith("]")) {
						expr = expr.substring(2, expr.length() - 1);
					}
					fuVarSet.addMiniEvalStmt(paramVar, expr);
				}
				// find variable and condition for share clock
				ICdfgValue shareClock = zero;
				// Only the first share-clock entry naming this declaration counts, and it yields a
				// boolean variable. Otherwise shareClock stays the constant 0, and an interface
				// with its own clock always uses it.
				for (Pair<String, String> sc : decl.getShareClock()) {
					if (sc.getFirst().equals(decl.getName())) {
						CdfgVariable shareClockVar = varSet
								.findParamVariable("_ent_share_", declName,
										BasicType.BOOL);
						fuVarSet.addMiniEvalStmt(shareClockVar, sc.getSecond());
						shareClock = shareClockVar;
						break;
					}
				}
				addInterfaces(entity, declName, varSet, shareClock, sysCName,
						null, loopVar, fuCount);
				// The increment closes the loop body, and setupNode moves to nextNode so that
				// later declarations and FUs are emitted after the loop.
				if (fuCount != one) {
					newBinaryAssign(loopVar, ClangOpKind.ADD, loopVar, one);
					setupNode = nextNode;
				}
			}
		}
	}

	/**
	 * Emits, for one entity, each interface with its optional own clock domain, its clock
	 * associations, properties and ports, then the associations declared between interfaces. index
	 * is null outside FU array loops, which leaves names unchanged.
	 */
	private void addInterfaces(FUEntity entity, String declName,
			VarSet varSet, ICdfgValue shareClock, String sysCName,
			String dataType, ICdfgValue index, ICdfgValue fuCount) {
		// notShareClock is 1 when shareClock is the constant 0, and otherwise a new boolean
		// variable holding its negation.
		ICdfgValue notShareClock = makeAndNot(null, one, shareClock);
		LinkedList<ICdfgValue> ifaceConds = new LinkedList<ICdfgValue>();
		// All interface conditions are evaluated first, so their statements precede every
		// ADD_IFACE of the entity; the second loop takes them back in the same order.
		for (FUInterface iface : entity.getIfaces()) {
			// Find the variable denoting whether this iface is enabled
			ICdfgValue ifaceCond = getOptionalVariable(varSet,
					iface.getCondition(), "_ent_iface_cond_" + declName,
					BasicType.BOOL);
			ifaceConds.add(ifaceCond);
		}
		// Add every interface with its clock, properties and ports
		Map<String, CdfgVariable> nameToIface = new HashMap<String, CdfgVariable>();
		for (FUInterface iface : entity.getIfaces()) {
			ICdfgValue ifaceCond = ifaceConds.removeFirst();
			String clockName = iface.getClock();
			String resetName = iface.getReset();
			// An interface has its own clock domain only when both names are non-empty and are not
			// exactly "clock" and "reset", which denote the main clock.
			boolean ownClockAvailable = clockName != null
					&& clockName.length() > 0 && resetName != null
					&& resetName.length() > 0;
			if (ownClockAvailable && clockName.equals("clock")
					&& resetName.equals("reset"))
				ownClockAvailable = false;
			CdfgVariable ifaceClock = null;
			if (ownClockAvailable) {
				// Clock and reset names are prefixed with the declaration name. The domain is
				// enabled by the interface condition unless clocks are shared.
				ifaceClock = addClockInterface(varSet, declName + "_"
						+ clockName, declName + "_" + resetName, ifaceCond,
						shareClock, index, fuCount);
			}
			// Add the interface
			String ifaceName = declName;
			String suffix = iface.getName();
			if (!suffix.equals("main"))
				ifaceName += "_" + suffix;
			CdfgVariable ifaceVar = addInterface(varSet, ifaceName,
					iface.getBusType(), iface.isStart(), sysCName, dataType,
					ifaceCond, index, fuCount);
			nameToIface.put(suffix, ifaceVar);
			// Add association	
			if (ownClockAvailable) {
				addAssociation(varSet, ifaceVar, mainClock, shareClock);
				addAssociation(varSet, ifaceVar, ifaceClock, notShareClock);
			} else {
				addAssociation(varSet, ifaceVar, mainClock, one);
			}
			for (FUIfProperty prop : iface.getProperties()) {
				setParam(varSet, ifaceVar, prop.getName(), prop.getValue(),
						prop.getCondition());
			}
			FUExtPort[] ports = iface.getPorts();
			// A lone port on an interface without its own clock is named after the declaration
			// itself, e.g. "uart"; otherwise a port is named like "uart_rx".
			boolean singlePort = ports.length == 1 && !ownClockAvailable;
			// Add all the ports for the iface
			for (FUExtPort port : ports) {
				String portName = singlePort ? declName : declName + "_"
						+ port.getName();
				addPort(varSet, ifaceVar, portName, port.getRole(),
						port.isOutput(), port.getWidth(), port.getCondition(),
						index, fuCount);
			}
		}
		// Look for associations to an already added iface
		for (FUInterface iface : entity.getIfaces()) {
			// Associations are resolved only after every interface has a variable, so forward
			// references work; names that are not found are skipped.
			CdfgVariable ifaceVar = nameToIface.get(iface.getName());
			for (String assocName : iface.getAssociateTo()) {
				CdfgVariable assocVar = nameToIface.get(assocName);
				if (ifaceVar != null && assocVar != null) {
					addAssociation(varSet, ifaceVar, assocVar, one);
				}
			}
		}
	}

	/**
	 * Creates a control edge and registers it on both nodes.
	 */
	private void linkNodes(ICfgNode from, ICfgNode to, ICfgEdgeKind kind) {
		ICfgEdge edge = new CfgEdge(from, to, kind);
		from.addOutEdge(edge);
		to.addInEdge(edge);
	}

	/**
	 * Returns the interface variable for a clock/reset pair, creating one clock interface per
	 * distinct pair within a module. Its enable condition is ifaceCond and not shareClock. A later
	 * request for the same pair widens the existing condition by OR instead of adding a second
	 * interface.
	 */
	private CdfgVariable addClockInterface(VarSet varSet, String clockName,
			String resetName, ICdfgValue ifaceCond, ICdfgValue shareClock,
			ICdfgValue index, ICdfgValue fuCount) {
		String tag = clockName + "[" + resetName + "]";
		CdfgVariable ifaceVar = domains.get(tag);
		if (ifaceVar == null) {
			String ifaceName = decorator.decorate(tag);
			ICdfgValue cond = makeAndNot(null, ifaceCond, shareClock);
			ifaceVar = addInterface(varSet, ifaceName, "clock", false, null,
					null, cond, index, fuCount);
			addPort(varSet, ifaceVar, clockName, "clk", false, "1", null,
					index, fuCount);
			addPort(varSet, ifaceVar, resetName, "reset", false, "1", null,
					index, fuCount);
			domains.put(tag, ifaceVar);
		} else {
			// The ADD_IFACE op recorded for the variable has its condition input, in-edge 5 by
			// newStatement's argument order, replaced by a BOR of the old condition and the new
			// term, built in the same statement.
			ICdfgOp ifaceOp = defPoints.get(ifaceVar);
			Location location = ifaceOp.getLocation();
			ICdfgStmt stmt = ifaceOp.getStmt();
			// Make cond=(cond|ifaceCond&!shareClock)
			ICdfgValue cond = makeAndNot(stmt, ifaceCond, shareClock);
			ICdfgEdge condEdge = ifaceOp.getInEdge(ICdfgEdgeKind.TDATA, 5);
			ICdfgOp orOp = stmt.newOp();
			orOp.setLocation(location);
			orOp.setClangOp(ClangOpKind.BOR);
			ICdfgEdge orEdge = new CdfgEdge(orOp, null, location);
			orEdge.setKind(ICdfgEdgeKind.TDATA);
			orEdge.replaceAtConsumer(condEdge);
			condEdge.changeConsumer(orOp);
			ICdfgEdge newCondEdge = new CdfgEdge(cond, null, location);
			newCondEdge.setKind(ICdfgEdgeKind.TDATA);
			// A non-boolean variable used as the new term is cast to bool before it enters the
			// BOR.
			if (cond instanceof CdfgVariable) {
				CdfgType condVarType = ((CdfgVariable) cond).getType();
				if (condVarType != BasicType.BOOL) {
					newCondEdge = TypeHelper.makeCast(stmt, newCondEdge,
							condVarType, BasicType.BOOL);
				}
			}
			newCondEdge.changeConsumer(orOp);
			typer.applyTypeToTree(ifaceOp);
		}
		return ifaceVar;
	}

	/**
	 * Returns first AND NOT second. Constant shortcuts: first 0 or second 1 gives 0, and second 0
	 * gives first. Otherwise it builds LNOT(second), wrapped in BAND with first unless first is 1.
	 * Without a statement, it adds one on setupNode and returns a new boolean variable assigned
	 * the result. With a statement, it returns the root op for the caller to wire in.
	 */
	private ICdfgValue makeAndNot(ICdfgStmt stmt, ICdfgValue first,
			ICdfgValue second) {
		if (first == zero || second == one)
			return zero;
		if (second == zero)
			return first;
		Location location = setupNode.getLocation();
		boolean makeVar = stmt == null;
		if (stmt == null) {
			stmt = setupNode.newStmt(location);
		}
		ICdfgOp notOp = stmt.newOp();
		notOp.setLocation(location);
		notOp.setClangOp(ClangOpKind.LNOT);
		ICdfgEdge secondEdge = new CdfgEdge(second, notOp, location);
		secondEdge.setKind(ICdfgEdgeKind.TDATA);
		ICdfgOp op = notOp;
		if (first != one) {
			ICdfgOp andOp = stmt.newOp();
			andOp.setLocation(location);
			andOp.setClangOp(ClangOpKind.BAND);
			ICdfgEdge firstEdge = new CdfgEdge(first, andOp, location);
			firstEdge.setKind(ICdfgEdgeKind.TDATA);
			ICdfgEdge andEdge = new CdfgEdge(op, andOp, location);
			andEdge.setKind(ICdfgEdgeKind.TDATA);
			op = andOp;
		}
		CdfgVariable cond = null;
		if (makeVar) {
			cond = new CdfgVariable(BasicType.BOOL);
			ICdfgOp assignOp = stmt.newOp();
			assignOp.setLocation(location);
			assignOp.setClangOp(ClangOpKind.ASSIGN);
			assignOp.setTarget(cond);
			ICdfgEdge opEdge = new CdfgEdge(op, assignOp, location);
			opEdge.setKind(ICdfgEdgeKind.TDATA);
			op = assignOp;
		}
		typer.applyTypeToTree(op);
		return makeVar ? cond : op;
	}

	/**
	 * Emits ADD_IFACE with name, bus type, start flag, SystemC name, data type and condition in
	 * that order. It assigns the result to an INTERFACE-typed variable "_ent_iface_<name>" and
	 * records the ADD_IFACE op in defPoints so addClockInterface can extend its condition.
	 */
	private CdfgVariable addInterface(VarSet varSet, String declName,
			String busType, boolean isStart, String sysCName, String dataType,
			ICdfgValue ifaceCond, ICdfgValue index, ICdfgValue fuCount) {
		VariantNumber ifaceName = VariantNumber.fromStringConstant(declName);
		VariantNumber ifaceBusType = VariantNumber.fromStringConstant(busType);
		VariantNumber start = isStart ? one : zero;
		VariantNumber sysCNameValue = VariantNumber
				.fromStringConstant(sysCName);
		VariantNumber dataTypeValue = VariantNumber
				.fromStringConstant(dataType);
		ICdfgOp ifaceOp = newStatement(ClangOpKind.ADD_IFACE, ifaceName,
				ifaceBusType, start, sysCNameValue, dataTypeValue, ifaceCond);
		// apply name changes
		modifyName(ifaceOp, 0, index, fuCount);
		modifyName(ifaceOp, 3, index, fuCount);
		CdfgType ifaceType = CdfgSpecialType
				.create(CdfgSpecialType.Kind.INTERFACE);
		CdfgVariable ifaceVar = new CdfgVariable("_ent_iface_" + declName,
				ifaceType);
		defPoints.put(ifaceVar, ifaceOp);
		ICdfgStmt stmt = ifaceOp.getStmt();
		ICdfgOp assignOp = stmt.newOp();
		Location location = stmt.getLocation();
		assignOp.setLocation(location);
		assignOp.setClangOp(ClangOpKind.ASSIGN);
		assignOp.setTarget(ifaceVar);
		ICdfgEdge assignEdge = new CdfgEdge(ifaceOp, assignOp, location);
		assignEdge.setKind(ICdfgEdgeKind.TDATA);
		// The assignment becomes the statement root, with ADD_IFACE as its operand.
		stmt.setRootOp(assignOp);
		typer.applyTypeToTree(assignOp);
		return ifaceVar;
	}

	/**
	 * Emits ADD_PORT(interface, name, role, output flag, width, condition). The width expression
	 * is evaluated into its own sint variable against the declaration's VarSet, and only the port
	 * name (argument 1) gets the instance suffix.
	 */
	private void addPort(VarSet varSet, CdfgVariable ifaceVar, String portName,
			String portRole, boolean isOutput, String portWidth,
			String portCond, ICdfgValue index, ICdfgValue fuCount) {
		VariantNumber name = VariantNumber.fromStringConstant(portName);
		VariantNumber role = VariantNumber.fromStringConstant(portRole);
		VariantNumber output = isOutput ? one : zero;
		CdfgVariable widthVar = new CdfgVariable("_ent_port_width_" + portName,
				sintType);
		varSet.addMiniEvalStmt(widthVar, portWidth);
		ICdfgValue condVar = getOptionalVariable(varSet, portCond,
				"_ent_port_cond_" + portName, BasicType.BOOL);
		ICdfgOp op = newStatement(ClangOpKind.ADD_PORT, ifaceVar, name, role,
				output, widthVar, condVar);
		modifyName(op, 1, index, fuCount);
	}

	/**
	 * Evaluates the property value into a variable whose type is left null, so fillInMiniEvalStmt
	 * derives it from the expression. It then emits SET_PARAM(interface, name, value, condition).
	 */
	private void setParam(VarSet varSet, CdfgVariable ifaceVar,
			String paramName, String expr, String paramCond) {
		VariantNumber name = VariantNumber.fromStringConstant(paramName);
		CdfgVariable paramVar = new CdfgVariable("_ent_param_" + paramName, null);
		varSet.addMiniEvalStmt(paramVar, expr);
		ICdfgValue condVar = getOptionalVariable(varSet, paramCond,
				"_ent_param_cond_" + paramName, BasicType.BOOL);
		newStatement(ClangOpKind.SET_PARAM, ifaceVar, name, paramVar, condVar);
	}

	private void addAssociation(VarSet varSet, CdfgVariable mainIface,
			CdfgVariable assocIface, ICdfgValue condVar) {
		newStatement(ClangOpKind.ASSOCIATE, mainIface, assocIface, condVar);
	}

	/**
	 * A missing or empty condition means always enabled and yields the constant 1. Otherwise a new
	 * variable of the given type is assigned the expression.
	 */
	private ICdfgValue getOptionalVariable(VarSet varSet, String expr,
			String name, CdfgType type) {
		if (expr == null || expr.length() <= 0)
			return one;
		CdfgVariable var = new CdfgVariable(name, type);
		varSet.addMiniEvalStmt(var, expr);
		return var;
	}

	/**
	 * Emits a new statement on setupNode whose single op takes the arguments as TDATA in-edges in
	 * order. In-edge positions therefore match argument positions, which modifyName and
	 * addClockInterface rely on. An argument count that differs from the kind's count throws
	 * CuspError.
	 */
	private ICdfgOp newStatement(ClangOpKind kind, ICdfgValue... params) {
		if (params.length != kind.getArgCount()) {
			throw new CuspError("Wrong number of arguments to newStatement");
		}
		Location location = setupNode.getLocation();
		ICdfgStmt stmt = setupNode.newStmt(location);
		ICdfgOp op = stmt.newOp();
		op.setLocation(location);
		op.setClangOp(kind);
		for (ICdfgValue param : params) {
			ICdfgEdge edge = new CdfgEdge(param, op, location);
			edge.setKind(ICdfgEdgeKind.TDATA);
		}
		typer.applyTypeToTree(op);
		return op;
	}

	/**
	 * With a null index the input is left untouched. Otherwise a PROCESS_FU_SUFFIX op is spliced
	 * into input edgeNum: it takes that position at op and receives the original value, the
	 * instance index and the instance count.
	 */
	private void modifyName(ICdfgOp op, int edgeNum, ICdfgValue index,
			ICdfgValue fuCount) {
		if (index == null)
			return;
		ICdfgEdge edge = op.getInEdge(ICdfgEdgeKind.TDATA, edgeNum);
		Location location = op.getLocation();
		ICdfgStmt stmt = op.getStmt();
		ICdfgOp hashOp = stmt.newOp();
		hashOp.setLocation(location);
		hashOp.setClangOp(ClangOpKind.PROCESS_FU_SUFFIX);
		new CdfgEdge(hashOp, null, location).replaceAtConsumer(edge);
		edge.changeConsumer(hashOp);
		new CdfgEdge(index, hashOp, location);
		new CdfgEdge(fuCount, hashOp, location);
		typer.applyTypeToTree(hashOp);
	}

	/**
	 * With a target, it emits target = kind(params). Without one, the expression gets a
	 * TEST_OP_NAME root, as for the loop tests in insertPortSetups. It returns the kind op, not
	 * the wrapper.
	 */
	private ICdfgOp newBinaryAssign(CdfgVariable target, ClangOpKind kind,
			ICdfgValue... params) {
		if (params.length != kind.getArgCount()) {
			throw new CuspError("Wrong number of arguments to newStatement");
		}
		Location location = setupNode.getLocation();
		ICdfgStmt stmt = setupNode.newStmt(location);
		ICdfgOp assignOp = stmt.newOp();
		assignOp.setLocation(location);
		if (target != null) {
			assignOp.setClangOp(ClangOpKind.ASSIGN);
			assignOp.setTarget(target);
		} else {
			assignOp.setClangOp(ClangOpKind.TEST_OP_NAME);
		}
		ICdfgOp op = stmt.newOp();
		op.setLocation(location);
		op.setClangOp(kind);
		ICdfgEdge assignEdge = new CdfgEdge(op, assignOp, location);
		assignEdge.setKind(ICdfgEdgeKind.TDATA);
		for (ICdfgValue param : params) {
			ICdfgEdge edge = new CdfgEdge(param, op, location);
			edge.setKind(ICdfgEdgeKind.TDATA);
		}
		typer.applyTypeToTree(assignOp);
		return op;
	}

	/**
	 * Emits target = value as a new statement on setupNode.
	 */
	private void addDefaultAssignStmt(CdfgVariable target, VariantNumber value) {
		Location location = setupNode.getLocation();
		ICdfgStmt stmt = setupNode.newStmt(location);
		ICdfgOp op = stmt.newOp();
		op.setLocation(location);
		op.setClangOp(ClangOpKind.ASSIGN);
		op.setTarget(target);
		ICdfgEdge edge = new CdfgEdge(value, op, location);
		edge.setKind(ICdfgEdgeKind.TDATA);
		typer.applyTypeToTree(op);
	}

	/**
	 * Maps MiniEval CALL routine names to CDFG ops. Any other routine, apart from METHODUSED and
	 * VHDLCONST, makes fillInMiniEvalStmt throw.
	 */
	private static final Map<String, ClangOpKind> miniFuncToCdfg = new HashMap<String, ClangOpKind>();
	/**
	 * Maps MiniEval operators to CDFG ops. UMINUS shares SUB with binary minus because
	 * fillInMiniEvalStmt supplies a constant 0 as its first operand.
	 */
	private static final Map<OPERATOR, ClangOpKind> miniOperToCdfg;

	static {
		miniFuncToCdfg.put("MIN", ClangOpKind.MIN);
		miniFuncToCdfg.put("MAX", ClangOpKind.MAX);
		miniFuncToCdfg.put("LOG2CEIL", ClangOpKind.LOG2CEIL);
		miniOperToCdfg = new EnumMap<OPERATOR, ClangOpKind>(OPERATOR.class);
		miniOperToCdfg.put(OPERATOR.ADD, ClangOpKind.ADD);
		miniOperToCdfg.put(OPERATOR.MINUS, ClangOpKind.SUB);
		miniOperToCdfg.put(OPERATOR.MULTIPLY, ClangOpKind.MULT);
		miniOperToCdfg.put(OPERATOR.DIVIDE, ClangOpKind.DIV);
		miniOperToCdfg.put(OPERATOR.MOD, ClangOpKind.MOD);
		miniOperToCdfg.put(OPERATOR.BIT_AND, ClangOpKind.BAND);
		miniOperToCdfg.put(OPERATOR.BIT_OR, ClangOpKind.BOR);
		miniOperToCdfg.put(OPERATOR.BIT_XOR, ClangOpKind.BXOR);
		miniOperToCdfg.put(OPERATOR.SHIFTLEFT, ClangOpKind.LSHIFT);
		miniOperToCdfg.put(OPERATOR.SHIFTRIGHT, ClangOpKind.RSHIFT);
		miniOperToCdfg.put(OPERATOR.TERNARY, ClangOpKind.TERNARY);
		miniOperToCdfg.put(OPERATOR.GREATERTHAN, ClangOpKind.GT);
		miniOperToCdfg.put(OPERATOR.LESSTHANEQUAL, ClangOpKind.LTE);
		miniOperToCdfg.put(OPERATOR.GREATERTHANEQUAL, ClangOpKind.GTE);
		miniOperToCdfg.put(OPERATOR.EQUALS, ClangOpKind.EQ);
		miniOperToCdfg.put(OPERATOR.NOTEQUALS, ClangOpKind.NE);
		miniOperToCdfg.put(OPERATOR.LESSTHAN, ClangOpKind.LT);
		miniOperToCdfg.put(OPERATOR.UMINUS, ClangOpKind.SUB);
	}

	/**
	 * The CFG node that every emitting helper appends statements to. Reassigning it, as
	 * setupIoFus, insertPortSetups and the array loop do, redirects all later output.
	 */
	private ICfgNode setupNode;

	/**
	 * A name-to-variable scope for MiniEval lookups; METHODUSED is answered only when an FU is
	 * set.
	 */
	private class VarSet {
		private FunctionUnit fu;
		private Map<String, CdfgVariable> vars = new HashMap<String, CdfgVariable>();

		public VarSet(FunctionUnit fu) {
			this.fu = fu;
		}

		void put(String name, CdfgVariable var) {
			vars.put(name, var);
		}

		boolean containsKey(String name) {
			return vars.containsKey(name);
		}

		CdfgVariable get(String name) {
			return vars.get(name);
		}

		CdfgVariable findParamVariable(String fuName, String paramName) {
			return findParamVariable(fuName, paramName, sintType);
		}

		/**
		 * Creates the variable "<fuName>_<paramName>" on the first request for a key and returns
		 * the same one afterwards; the type only applies at creation.
		 */
		CdfgVariable findParamVariable(String fuName, String paramName,
				CdfgType type) {
			CdfgVariable var = vars.get(paramName);
			if (var == null) {
				String name = fuName + "_" + paramName;
				var = new CdfgVariable(name, type);
				vars.put(paramName, var);
			}
			return var;
		}

		// Parse the expression and assign its value to "target" in a new
		// statement of the setup node.
		private void addMiniEvalStmt(CdfgVariable target, String expr) {
			ICdfgStmt stmt = setupNode.newStmt(setupNode.getLocation());
			fillInMiniEvalStmt(stmt, target, expr);
		}

		// See addMiniEvalStmt
		private void fillInMiniEvalStmt(ICdfgStmt stmt, CdfgVariable target,
				String expr) {
			Location location = stmt.getLocation();
			ICdfgOp assignOp = stmt.newOp();
			assignOp.setLocation(location);
			assignOp.setClangOp(ClangOpKind.ASSIGN);
			assignOp.setTarget(target);
			ICdfgEdge valEdge = new CdfgEdge();
			valEdge.setLocation(location);
			valEdge.setKind(ICdfgEdgeKind.TDATA);
			valEdge.changeConsumer(assignOp);
			// An expression that contains '#' and is exactly a key, such as "#TYPEOF_DATA", is
			// copied from that variable without parsing; an untyped target then becomes sint.
			if (expr.indexOf('#') >= 0 && vars.containsKey(expr)) {
				// single variable used in the expression
				valEdge.setVariable(vars.get(expr));
				if (target.getType() == null)
					target.setVarType(sintType);
			} else {
				try {
					MiniEvalExpression miniExpr = MiniEvalExpression
							.create(expr);
					// Walks the MiniEval tree depth first with two parallel stacks. Each popped
					// MiniEval edge is paired with the CDFG edge that must carry its value,
					// starting with the assignment's value edge.
					Stack<IMiniDfgEdge> miniEdges = new Stack<IMiniDfgEdge>();
					Stack<ICdfgEdge> cdfgEdges = new Stack<ICdfgEdge>();
					miniEdges.add(miniExpr.parse());
					cdfgEdges.add(valEdge);

					while (!cdfgEdges.isEmpty()) {
						IMiniDfgEdge miniEdge = miniEdges.pop();
						ICdfgEdge cdfgEdge = cdfgEdges.pop();
						MiniEvalValue cv = miniEdge.getConstantValue();
						IMiniDfgOp prod = miniEdge.getProducer();
						// Constant text that parses as a number becomes a sint number; text that
						// fails number parsing becomes a string constant.
						if (cv != null) {
							// Turn int constants into (variant)numbers. Strings
							// are left as strings
							VariantNumber value;
							try {
								value = VariantNumber.fromString(cv
										.getStringValue());
								value = value.cast(sintType);
							} catch (NumberFormatException e) {
								value = VariantNumber.fromStringConstant(cv
										.getStringValue());
							}
							cdfgEdge.setConstantValue(value);
						} else if (prod == null) {
							throw new CuspError(
									"Unexpected MiniEval edge with neither constant nor producer");
						} else {
							OPERATOR miniKind = prod.getKind();
							IMiniDfgEdge[] inEdges = prod.getInEdges();
							// LOOKUP resolves its upper-cased symbol in this VarSet and fails with
							// an internal error if the symbol is absent.
							if (miniKind == OPERATOR.LOOKUP) {
								// Variable use
								IMiniDfgEdge symbolEdge = inEdges[0];
								String symbol = symbolEdge.getConstantValue()
										.getStringValue();
								CdfgVariable var = vars.get(symbol
										.toUpperCase());
								if (var == null) {
									throw new CuspInternalError(
											"Reference to unknown internal variable "
													+ symbol.toUpperCase());
								}
								cdfgEdge.setVariable(var);
							} else {
								ClangOpKind cdfgKind;
								int skip;
								if (miniKind == OPERATOR.CALL) {
									IMiniDfgEdge routineEdge = inEdges[0];
									String routine = routineEdge
											.getConstantValue()
											.getStringValue();
									// METHODUSED(name) becomes the constant 1 when the FU has that
									// method and it is used, and 0 otherwise.
									if (routine.equals("METHODUSED")
											&& fu != null && inEdges.length >= 2) {
										IMiniDfgEdge methodEdge = inEdges[1];
										String methodName = methodEdge
												.getConstantValue()
												.getStringValue();
										FUMethod method = fu
												.findMethod(methodName);
										boolean used = method != null
												&& method.isUsed();
										cdfgEdge.setConstantValue(used ? one
												: zero);
										continue;
									} else if (routine.equals("VHDLCONST")
											&& inEdges.length >= 2) {
										// VHDLCONST(name) becomes the value of the
										// AllEntities.PackageConstant entry named by the
										// upper-cased name; Enum.valueOf throws
										// IllegalArgumentException for an unknown name.
										IMiniDfgEdge constEdge = inEdges[1];
										String constName = constEdge
												.getConstantValue()
												.getStringValue();
										AllEntities.PackageConstant constant = AllEntities.PackageConstant
												.valueOf(constName
														.toUpperCase());
										VariantNumber value = VariantNumber
												.fromLong(constant.getValue());
										cdfgEdge.setConstantValue(value);
										continue;
									}
									// Other calls map through miniFuncToCdfg; skip 1 drops the
									// routine-name edge, so only real arguments become operands.
									cdfgKind = miniFuncToCdfg.get(routine);
									skip = 1;
								} else {
									cdfgKind = miniOperToCdfg.get(miniKind);
									skip = 0;
									// unary minus becomes 0 - operand
									if (miniKind == OPERATOR.UMINUS)
										--skip;
								}
								// An operator or routine missing from the maps stops compilation
								// with the expression and the failing node.
								if (cdfgKind == null) {
									throw new CuspError(
											"Unable to convert expression: "
													+ expr
													+ " to CDFG (error at "
													+ prod.toString() + ")");
								}
								// The new op becomes the producer of the current edge. A fresh
								// input edge per operand is attached to it before being pushed, so
								// operand positions follow creation order even though the stack
								// pops them last-first.
								ICdfgOp op = stmt.newOp();
								op.setLocation(location);
								op.setClangOp(cdfgKind);
								cdfgEdge.changeProducer(op);
								IMiniDfgEdge[] edges = inEdges;
								for (int i = skip; i < edges.length; ++i) {
									cdfgEdge = new CdfgEdge();
									cdfgEdge.setLocation(location);
									cdfgEdge.setKind(ICdfgEdgeKind.TDATA);
									cdfgEdge.changeConsumer(op);
									// With skip -1, iteration i = -1 produces a constant-0
									// operand, so "-W" becomes SUB(0, W).
									if (i >= 0) {
										miniEdges.add(edges[i]);
										cdfgEdges.add(cdfgEdge);
									} else {
										cdfgEdge.setConstantValue(zero);
									}
								}
							}
						}
					}
					// A target created without a type, as in setParam, takes the return type of
					// the typed root op, or the value edge's type when the expression is a single
					// constant or variable.
					if (target.getType() == null) {
						CdfgType type = sintType;
						ICdfgOp producer = valEdge.getProducer();
						if (producer != null) {
							typer.applyTypeToTree(producer);
							type = producer.getMethod().getReturnType();
						} else {
							type = valEdge.getType();
						}
						target.setVarType(type);
					}
				} catch (MiniEvalParseException e) {
					throw new CuspError("Unable to parse expression " + expr);
				}
			}
			// The assignment is typed last, once its whole value tree exists.
			typer.applyTypeToTree(assignOp);
		}
	}

}
