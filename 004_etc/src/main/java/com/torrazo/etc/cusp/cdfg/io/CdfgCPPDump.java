/*
 * Translates a control/data-flow graph into SystemC-style C++ source text. The static dump creates
 * a fresh instance, wraps the Writer and calls the instance dump, which resets the per-run state
 * (SSA mode, name decorator, trace suffix) before the inner visitor walks the graph. The visitor
 * writes a fixed header, then for each module its function-unit declarations, variable
 * declarations, one void function per thread and a constructor. Each CFG node becomes a label
 * followed by its statements, a zero-time wait and gotos for its outgoing edges. Operations are
 * rendered as nested expressions by visitCdfgOp, visitCdfgEdge and convertOp, and method notation
 * templates are expanded by plain text replacement or by mini-eval with NotationLibrary.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.util.CusPUtils;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUSetParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.util.NameDecorator;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CdfgCPPDump extends ErrorCollectedPass
{ 
	/**
	 * When true, variable references use SSA variables, except arrays and volatiles, which fall
	 * back to their original variable; dump overwrites it on every run.
	 */
	private boolean USE_SSA = false;  //set to cause all uses of statically single assigned variables to use the correct SSA variable
	/**
	 * Recreated by each dump call; make_c reads it, so dump must run before any name is emitted.
	 */
	private NameDecorator decorator;
	private String suffix;
	/**
	 * Part of the trace file name built in visitCdfgModule: module "m" with suffix "_1" gives
	 * "m.trace_assign_1.txt".
	 */
	private final String ASSIGN_TRACE_SUFFIX = ".trace_assign";
	/**
	 * Set in visitCdfg from the symbol table; convertOp falls back to it when an op's symbol entry
	 * has no FU method.
	 */
	private FunctionUnit builtin;

	public void dump(ICdfg cdfg, PrintWriter dest, String theSuffix, boolean useSSA) 
	{
		// All per-run state is set here before the visitor starts, because visitor methods read
		// these fields while emitting.
		USE_SSA = useSSA;
		decorator = new NameDecorator();
		suffix = theSuffix;
		CPPDump dump = new CPPDump(dest);
		dump.visitCdfg(cdfg);
	}
	
	class CPPDump extends DefaultCdfgVisitor
	{
		private PrintWriter out;
		/**
		 * Names of the modules visited in the current run; cleared at the start of each visitCdfg.
		 */
		LinkedList<String> modules = new LinkedList<String>();

		public CPPDump(PrintWriter dest)
		{
			out = dest;
		}
		
		@Override
		public Object visitCdfg(ICdfg node)
		{
			// Must be assigned before the module visit below, because convertOp reads builtin
			// while rendering statements.
			builtin = node.getSymbolTable().getBuiltinFu();
			out.println("// " + node.getName());
			out.println();
			out.println("// This file should not be analysed by CusP as it is not synthesisable.");
			out.println("//#pragma cusp_config allowAnalyseFile = no");
			out.println("#include <alt_cusp.h>");
			out.println();
			// Defines 64-bit types and the LL macro per compiler; getConstantString wraps integer
			// constants as LL(5), which becomes 5ll under GCC.
			out.println("#ifdef __GNUC__\n" +
					 "typedef long long          int64_t;\n" +
					 "typedef unsigned long long uint64_t;\n" +
					 "#define LL(x) x ## ll\n" + 
					 "#else\n" + 
					 "typedef __int64            int64_t;\n" +
					 "typedef unsigned __int64   uint64_t;\n" + 
					 "#define LL(x) x\n" + 
					 "#endif");
			out.println();
			out.println("ALT_CUSP_SYNTHESIS_ON");
			modules.clear();
			// The default visitor walks the modules, and each one reaches visitCdfgModule.
			super.visitCdfg(node);
			return null;
		}

		/**
		 * Declares every variable of the module once. An SSA version is folded to its original
		 * variable unless SSA mode is on and the variable is neither an array nor volatile. Array
		 * types are unwound into a postfix, so an array of 4 arrays of 8 ints gives "int
		 * name[4][8]". Void variables are skipped, and a bound FU adds a BIND clause.
		 */
		void dumpVariables(ICdfgModule module, String pad)
		{
			Set<CdfgVariable> seenVars = new HashSet<CdfgVariable>();
			for (CdfgVariable var : CusPUtils.findAllVars(module))
			{
				if (var.isSSAVar() && (USE_SSA == false  || 
						var.getType() instanceof CdfgArrayType ||
						var.isVolatile()))
				{
					var = var.getOriginalVar();
				}
				// Several SSA versions can share one original variable; this set makes sure only
				// the first produces a declaration.
				if (seenVars.add(var) == false)
				{
					continue;
				}
				//find out actual variable type
				CdfgType varType = var.getType();
				//and any arrays
				String postFix = "";
				// The outermost dimension is appended first, matching C declaration order.
				while (varType instanceof CdfgArrayType)
				{
					CdfgArrayType arr = (CdfgArrayType)varType;
					postFix += "[" + arr.getCount() + "]";
					varType = arr.getComponent();
				}
				boolean isVoid = (varType instanceof BasicType &&
					((BasicType)varType).getKind() == BasicType.Kind.VOID);

				if (!isVoid)
				{
					out.print(pad + varType.toString() + " " + make_c(var.getUniqueName()) + postFix);
					if (var.getBoundFU() != null)
					{
						out.print(" BIND(" + make_c(getFUName(var.getBoundFU())) + ")");
					}
					out.println(";");
				}
			}
		}

		@Override
		public Object visitCdfgModule(ICdfgModule node)
		{
			out.println("// module " + node.getId());
			modules.add(node.getName());
			out.println("SC_MODULE(" + node.getName() + ") {\n" + "\n");
			out.println(" // Function Units");
			FunctionUnit[] fus = node.getFUs();
			// Wiring FUs become helper functions written straight into the module body through
			// putWireFU, and the PC unit is not declared at all; every other FU becomes a member.
			for (FunctionUnit fu: fus)
			{
				// Wiring FUs are emitted as helper functions and the PC is not declared.
				boolean useFU = true;
				if (fu.getTypeName().equalsIgnoreCase("ALT_WIRING")) {
					putWireFU(fu);
					useFU = false;
				}
				else if (fu.isPC()) {
					useFU = false;
				}
				if (useFU) {
					String args = "";
					FUParameter params[] = fu.getParameters();
					for (FUParameter param : params) {
						// Only parameters whose required value is not -1 become template
						// arguments; a parameter with a type value contributes its type string
						// rather than its value.
						if (param.getRequired() != -1) {
							if (param.getTypeValue() != null) {
								args += param.getTypeString() + ", ";
							}
							else {
								args += param.getString() + ", ";
							}
						}
					}
					// Strips the trailing ", ", so "8, 16, " becomes "8, 16"; if no parameter is
					// kept, args stays empty and the unit is declared as "T<  >".
					if (args.length() > 0) {
						args = args.substring(0,args.length()-2);
					}
					if (fu.isSCPort() == true)
					{
						out.println(" sc_port< " + fu.getTypeName() + "< " + args + " > > " + make_c(getFUName(fu)) + ";");
					} 
					else
					{
						out.println(" " + fu.getTypeName() + "< " + args + " > " + make_c(getFUName(fu)) + ";");
					}
				}
			}
			out.println("");
			out.println(" // Variables");
			dumpVariables(node, " ");
			out.println("");

			// Visits the module's functions, which writes the thread bodies before the
			// constructor.
			super.visitCdfgModule(node);
			
			out.println("");

			// The helper writes the constructor header, and the body is opened right after it.
			SystemCHelper.writeConstructor(out, node.getIModule(), node.getName());
			out.println(" {");
			String traceAssignFileName = node.getName() + ASSIGN_TRACE_SUFFIX + suffix + ".txt";
			out.println("#ifdef ALT_CUSP_TRACE_ASSIGN\n" + 
					"  alt_trace_assign_file.open(\"" +  traceAssignFileName + "\");\n" + 
					"#endif");

			//now declare all of the threads
			ICdfgThread[] threads = node.getThreads();
			// Each thread function written above is registered as an SC_THREAD.
			for (int i = 0; i < threads.length; i++)
			{
				out.println("  SC_THREAD(" + threads[i].getName() + ");");
			}

			// Setup code from the FU methods is appended to the constructor body after the thread
			// registrations.
			for (FunctionUnit fu : node.getFUs()) {
				visitFuInConstructor(fu);
			}

			out.println(" };");
			out.println("};");
			return null;
		}

		/**
		 * For each method setup with non-empty code, the code is expanded by miniEval using the
		 * FU's name map and emitted as a call on the unit's external name.
		 */
		private void visitFuInConstructor(FunctionUnit fu) {
			for (FUMethod method : fu.getMethods()) {
				FUSetParam[] setups = method.getMethodSetups();
				if (setups != null && setups.length != 0) {
					Map<String, String> fuNameMap = fu.getNameMap();
					for (FUSetParam setup : setups) {
						String code = setup.getCode();
						if (code != null && code.length() != 0) {
							out.println("  " + fu.getExtName() + "." 
									+ miniEval(code, fuNameMap) + ";");
						}
					}
				}
			}
		}
		
		@Override
		public Object visitCdfgFunc(ICdfgFunc func)
		{
			// Scans every outgoing CFG edge first, so the jumpCondition and switchCondition locals
			// are declared only when some node's gotos will read them.
			out.println(" // function " + func.getId());
			out.println(" void " + func.getName() + "() {");
			
			//scan for jumps
			boolean hasConditionalJumps = false;
			boolean hasSwitchJumps = false;
			
			for (ICfgNode node : func.getCfgNodes())
	        {
	            for (ICfgEdge edge : node.getOutEdges())
	            {
	                switch (edge.getKind())
	                {
	                case CTRLTRUE:
	                case CTRLFALSE:
	                	hasConditionalJumps = true;
	                	break;
	                case CTRLSWITCH:
						hasSwitchJumps = true;
	                	break;
                	default: break;
	                }
	            }
	        }
			
			if (hasConditionalJumps) {out.println("  bool jumpCondition;");}
			if (hasSwitchJumps) {out.println("  int switchCondition;");}
						
			super.visitCdfgFunc(func);
			out.println(" }");
			return null;
		}

		/**
		 * Writes one CFG node: a label only when the node has incoming edges, then its statements,
		 * SSA live-out copies, a zero-time wait and its control transfers. Only one edge per kind
		 * is kept; if a kind repeats, the last edge wins.
		 */
		@Override
		public Object visitCfgNode(ICfgNode node)
		{
			if (node.getInEdges().length > 0)
			{
				out.println("" + node.getId() + ":");
			}
			out.println("  // node " + node.getId() + " ( " + (node.getLocation() == null?"null":node.getLocation().toString()) + " )");
			ICfgEdge edgFalse = null, edgTrue = null, edgAlways = null, edgCall = null;
			boolean switchOut = false;
			for (ICfgEdge outEdge : node.getOutEdges())
			{
				switch (outEdge.getKind())
				{
				case CTRLTRUE: edgTrue = outEdge; break;
				case CTRLFALSE: edgFalse = outEdge; break;
				case CTRLSWITCH: switchOut = true; break;
				case ALWAYS: edgAlways = outEdge; break;
				case CALL: edgCall = outEdge; break;
				default: break;
				}
			}
			if (node.getStmts().length == 0)
			{
				//special case to emulate CFG pass-through and return
				if (edgAlways != null && edgTrue == null && edgFalse == null && edgAlways.getConsumer() == node)
				{
					out.println("  return;");
					//early exit to ensure no other output for this node
					return null;
				}
				else
				{
					//case where there are no statements in this node
					out.println("  ;"); //dummy null statement to prevent compiler errors
				}
			}
			super.visitCfgNode(node);
			
			//handle live-out
			if (USE_SSA)
			{
				out.println("  // live-out from " + node.getId());
				ICfgEdge[] outEdge = node.getOutEdges();
				for (int i = 0; i< outEdge.length; i++)
				{
					HashSet<CdfgVariable> varsSet = new HashSet<CdfgVariable>();
					ICdfgEdge[] liveIn = outEdge[i].getConsumer().getLiveInEdges();
					for (int l = 0; l < liveIn.length; l++)
					{
						if (!varsSet.contains(liveIn[l].getSSAVariable()))
						{
							varsSet.add(liveIn[l].getSSAVariable());
							ICdfgEdge liveOut = node.getLiveAtEnd(liveIn[l].getSSAVariable());
							ICdfgOp consumer = liveIn[l].getConsumer();
							if (liveOut == null)
							{
								if (consumer == null || (consumer != null && consumer.getClangOp() != ClangOpKind.PHI))
								{
									//if the op is not a phi, then it should be live in this node
									log.fine("Expecting " + liveIn[l].getSSAVariable().getEntryName() 
												+ " to be live at the end of " + node.getId() 
												+ " as it was live into " + outEdge[i].getConsumer().getId(), liveIn[l].getLocation());
								}
							}
							if (liveOut != null && consumer != null && consumer.getClangOp() == ClangOpKind.PHI)
							{
								if (consumer.getOutEdgeCount() > 0)
								{
									out.println("  " + make_c(consumer.getOutEdges()[0].getSSAVariable().getUniqueName())
										+ " = " + make_c(liveOut.getSSAVariable().getUniqueName()) + ";");
								}
							}
						}		
					}
				}
			}
			// The zero-time wait after each node yields to the SystemC scheduler before control
			// moves on.
			out.println("  ::wait(sc_time(0, SC_US));");

			/**********
			 * Handle output control flow edges
			 */
			if (edgTrue != null)
			{
				out.println("  if (jumpCondition) goto " + edgTrue.getConsumer().getId() + ";");
			}
			if (edgFalse != null)
			{
				out.println("  if (!jumpCondition) goto " + edgFalse.getConsumer().getId() + ";");
			}
			
			// Every outgoing edge becomes one line of the switch; an edge with no constants
			// becomes the default. Constants {1, 2} to node 7 produce "  case 1: case 2: goto 7;".
			if (switchOut)
			{
				out.println("  switch (switchCondition)");
				out.println("  {");
				StringBuffer sb = new StringBuffer();
				for (ICfgEdge outEdge : node.getOutEdges())
				{
					sb.setLength(0);
					long[] constants = outEdge.getConstants();
					if (constants == null)
					{
						sb.append("  default:");
					}
					else
					{
						sb.append(" "); //for later indent of goto
						for (long constant : constants)
						{
							sb.append(" case ").append(constant).append(":");
						}
					}
					sb.append(" goto ").append(outEdge.getConsumer().getId()).append(";");
					out.println(sb.toString());
				}
				out.println("  }");
			}
			if (edgAlways != null)
			{
				out.println("  goto " + edgAlways.getConsumer().getId() + ";");
			}
			// A call edge becomes a direct call to the consumer's function; OP_CALL itself renders
			// as an empty statement.
			if (edgCall != null)
			{
				out.println("  " + edgCall.getConsumer().getFunc().getName() + "();");
			}
			out.println("");
			return null;
		}
		
		@Override
		public Object visitCdfgStmt(ICdfgStmt node)
		{
			// The root op is rendered as one expression; a null result (a phi root) prints no
			// statement, and an empty result prints "  ;".
			out.println("  // stmt " + node.getId() + " ( " + (node.getLocation() == null?"null":node.getLocation().toString()) + " )");

			if (node.getRootOp() != null)
			{
				String stmt = (String)visitCdfgOp(node.getRootOp());
				if (stmt != null) {
					out.println("  " + stmt + ";");
				}
			}
			return null;
		}
		
		@Override
		public Object visitCdfgOp(ICdfgOp node)
		{
			// Phi ops are written as the live-out copies in visitCfgNode.
			if (node.getStyle() == ICdfgOpStyle.PHI)
			{
				return null; //done in line with visitCfgNode in a specialized way
			}
			String ifCode = "";
			String elseCode = "";
			List<String> args = new ArrayList<String>();
			//convert Operands in to arguments, and TCond to if clause
			SymbolTableFunctionEntry method = node.getMethod();
			
			{
				int argIndex = 0;
				// TDATA inputs are cast to the declared argument type while argIndex is below the
				// method's argument count. MEM inputs get no cast but still advance argIndex, so
				// later casts line up with their positions. A DFA_HELPER input builds an else
				// branch, and TCOND builds an if only for the statement's root op.
				for (ICdfgEdge inEdge : node.getInEdgesIterable())
				{
					switch (inEdge.getKind())
					{
						case TDATA:
						{
							String argTypeCast = "";
							if (method != null && argIndex < method.getArgs())
							{
								argTypeCast = "(" + method.getArgType(argIndex++) + ")";
							}
							args.add(argTypeCast + visitCdfgEdge(inEdge, node.getStmt()).toString());
						} break;
						case MEM:
							args.add(visitCdfgEdge(inEdge, node.getStmt()).toString());
							argIndex++;
							break;
						case DFA_HELPER: 
						{
							// With targets x and helper variable x_old the statement ends up as
							// "if (c) ALT_ASSIGN(x, a);\n  else x = x_old;"; the final semicolon
							// comes from visitCdfgStmt.
							elseCode = ";\n  else " ;
							CdfgVariable[] targets = inEdge.getConsumer().getTargets();
							for (CdfgVariable target : targets)
							{
								if (!USE_SSA && target.isSSAVar())
								{
									target = target.getOriginalVar();
								}
								elseCode += make_c(target.getUniqueName()) + " = ";
							}
							CdfgVariable edgeVariable = inEdge.getVariable();
							if (!USE_SSA && edgeVariable.isSSAVar())
							{
								edgeVariable = edgeVariable.getOriginalVar();
							}
							elseCode += make_c(edgeVariable.getUniqueName());
						} break;
						case TCOND: //only do if and not when used as part of an op in a different statement
							if (node.getStmt().getRootOp() == node) {
								ifCode = "if (" + (String)visitCdfgEdge(inEdge, node.getStmt()) + ") ";
							}
							break;
						default: break;
					}
				}
			}
			
			String opCode = convertOp(node, args);
			
			return ifCode + opCode + elseCode;
		}

		/**
		 * Picks the rendering by op kind in a fixed order: wire ops, assignments, volatile reads,
		 * no-output kinds, casts, jump tests, switch tests, modulo barriers, and finally general
		 * method calls. The args list arrives already rendered and cast by visitCdfgOp.
		 */
		public String convertOp(ICdfgOp node, List<String> args) {
			ICdfgEdge[] inEdges = node.getInEdges();
			String opName = node.getString();
			ClangOpKind kind = node.getClangOp();
			// A wire op calls the helper written by putWireFU with the first getArgCount args. The
			// bit-vector result is converted by return type: fixed-point to to_sfix or to_ufix
			// with bit and integer widths, and integers to to_sint or to_uint.
			if (kind.isWireOp()) {
			    SymbolTableFunctionEntry mType = node.getMethod();
			    String params = "";
			    int i = 0;
			    int pcnt = kind.getArgCount();
			    for (i = 0; i < pcnt; i++) {
			        params += args.get(i);
			        if (i < pcnt - 1) {
			            params += ", ";
			        }
			    }
			    String nn = make_c(getFUName(node.getBoundFU())) + "_wire(" + params + ")";
			    BasicType bt = (BasicType) mType.getReturnType();
			    if (bt.getKind().isFixed()){
			        nn = "(" + nn + ((bt.getKind().isSigned())?".to_sfix<":".to_ufix<") + bt.getBitWidth() + "," + bt.getIntWidth() + ">())";
			    }
					else if (bt.getKind().isInteger()) {
						nn += (bt.getKind().isSigned())?".to_sint()":".to_uint()";
					}  
			    return nn;
			}
			else if (kind == ClangOpKind.ASSIGN)
			{
				CdfgVariable target;
				// A volatile target always uses its original variable, even in SSA mode.
				if (USE_SSA && node.getOriginalTargets()[0].isVolatile() == false)
				{
					target = node.getSSATarget();
				}
				else
				{
					target = node.getOriginalTargets()[0];
				}
				return "ALT_ASSIGN(" + make_c(target.getUniqueName()) + ", " + args.get(0) + ")";
			}
			else if (kind == ClangOpKind.VOLATILE_READ)
			{
				CdfgVariable target = node.getOriginalTargets()[0];
				return make_c(target.getUniqueName());
			}
			else if (kind == ClangOpKind.SCALAR_INIT)
			{
				return "";
			}
			else if (kind.isCast()) 
			{
				//see if we can eliminate unnecessary casts
				String arg = args.get(0);
				SymbolTableFunctionEntry opType = node.getMethod();
				
				CdfgType toCdfgType = opType.getReturnType();
				CdfgType fromCdfgType = opType.getArgType(0);

				if (toCdfgType instanceof BasicType && fromCdfgType instanceof BasicType)
				{
					BasicType toType = (BasicType)toCdfgType;
					BasicType fromType = (BasicType)fromCdfgType;
					if (toType.getKind() == BasicType.Kind.BOOL && fromType.getKind().isInteger())
					{
						//we need to map from integer to bool, so can't eliminate this case
						return " (" + arg + " != 0)";
					}
				}
				//else just output the unmodified arg
				return arg;
			}
			else if ((kind == ClangOpKind.TEST_OP_NAME) || 
					(kind == ClangOpKind.OP_HOLD) ||
					(kind == ClangOpKind.OP_GOTO_IF))
			{
				// The value is stored for the "if (jumpCondition) goto" lines that follow the
				// node's statements.
				return "jumpCondition = " + args.get(0);
			}
			else if (kind==ClangOpKind.SWITCH_TEST_OP)
			{
				return "switchCondition = " + args.get(0);
			}
			else if (kind == ClangOpKind.OP_GOTO)
			{
				return "";
			}
			else if (kind==ClangOpKind.OP_RETURN)
			{
				return "";
			}
			else if (kind == ClangOpKind.OP_CALL)
			{
				return "";
			}
			else if (kind == ClangOpKind.MODULOBARRIER) {
				return "/* MODULO BARRIER */ " + visitCdfgEdge(inEdges[0], node.getStmt());
			}
			/** when we reach this point it should be normal method calls - there are lots 
			 * of special cases above
			 */
			else
			{
				// Builds the target text. In SSA mode all targets are chained, giving "a = b" for
				// two; otherwise a target is used only when there is exactly one original target.
				StringBuffer buffer = new StringBuffer();
				String target = null;
				if (USE_SSA)
				{
					for (CdfgVariable t : node.getTargets())
					{
						String ctar = make_c(t.isVolatile()?t.getOriginalVar().getUniqueName():t.getUniqueName());
						if (target == null)
						{
							target = ctar;
						}
						else
						{
							target = target + " = " + ctar;
						}
					}
				}
				else if (node.getOriginalTargets().length == 1)
				{
					target = make_c(node.getOriginalTargets()[0].getUniqueName());
				}
				if (node.getMethod() != null) {
					SymbolTableFunctionEntry methodType = node.getMethod();
					FUMethod method = methodType.getMethod();
					// A method missing from the symbol entry is looked up in the builtin FU by the
					// op string.
					if (method == null)
						method = builtin.findMethod(node.getString());
					
					if (method != null) {
						String notation = method.getNotation();
						if (notation != null && notation.length() > 0) {
									
							String rawOpName = opName;
							if (opName.indexOf('(') >= 0) {
								rawOpName = opName.substring(0, opName.indexOf('('));
							}
							// A template containing "$[" is evaluated by mini-eval against a name
							// map holding NAME, _STRING, _TARGET, _RTYPE and, per parameter,
							// _PARAM_ and _PTYPE_ entries.
							if (notation.contains("$[")) {
								FunctionUnit boundFu = node.getBoundFU();
								Map<String, String> fuNameMap;
								if (boundFu == null) {
									fuNameMap = new HashMap<String, String>();
								}
								else {
									fuNameMap = boundFu.getNameMap();
									fuNameMap.put("NAME", make_c(getFUName(boundFu)));
								}
								fuNameMap.put("_STRING", node.getString());
								if (target != null) fuNameMap.put("_TARGET", target);
								
								int argIndex = 0;
								int remainingParams = method.getMethodParams().length;
								for (FUMethodParam param : method.getMethodParams()) {
									String paramName = param.getParamName().toUpperCase();
									if (param.isVarArg()) {
										// A vararg parameter takes every argument not needed by
										// the parameters after it. With 5 args and parameters (a,
										// v..., b), v starts at argIndex 1 with 2 parameters
										// remaining, so its count is 5-1-2+1 = 3, and b gets arg
										// 4.
										int vaArgCount = args.size() - argIndex - remainingParams + 1;
										fuNameMap.put("_PARAM_" + paramName + "_COUNT", String.valueOf(vaArgCount));
										
										for (int vaArgIndex = 0; vaArgIndex < vaArgCount; vaArgIndex++) {
											fuNameMap.put("_PARAM_" + paramName + "_" + vaArgIndex, "(" + args.get(argIndex) + ")");
											fuNameMap.put("_PTYPE_" + paramName + "_"  + vaArgIndex,methodType.getArgType(argIndex).toString());
											argIndex++;
										}
									}
									else {
										fuNameMap.put("_PARAM_" + paramName, "(" + args.get(argIndex) + ")");
										fuNameMap.put("_PTYPE_" + paramName,methodType.getArgType(argIndex).toString());
										argIndex++;
									}
									remainingParams--;
								}
								fuNameMap.put("_RTYPE",methodType.getReturnType().toString());
								notation = miniEval(notation, fuNameMap);
							}
							else {
								// Otherwise placeholders are replaced literally; [name] parameters
								// are matched to args by position and each argument is
								// parenthesised.
								notation = simpleReplaceAll(notation, "[op]", rawOpName);
								if (target != null) notation = simpleReplaceAll(notation, "[target]", target);
								if (node.getBoundFU() != null) {
									notation = simpleReplaceAll(notation, "[fu]", make_c(getFUName(node.getBoundFU())));
								}
								for (int i = 0; i < method.getMethodParams().length; i++) {
									notation = simpleReplaceAll(notation, "[" 
											+ method.getMethodParams()[i].getParamName()
											+ "]", "(" + args.get(i) + ")");
								}
							}
							// The expanded notation is parenthesised so it nests safely inside
							// outer expressions.
							return ("(" + notation + ")");
						}
					}
				}
				if (target != null)
				{
					buffer.append("ALT_ASSIGN(" + target + ", ");
				}
				// An op name not starting with a letter and having two args is written infix: "+"
				// with a and b gives "a+b". Everything else is written as a call, prefixed by the
				// bound FU name.
				if (!Character.isLetter(opName.charAt(0)) && args.size()==2)
				{
					Iterator<String> i = args.iterator();
					buffer.append(i.next());
					buffer.append(opName);
					buffer.append(i.next());
				}
				else
				{
					if (node.getBoundFU() != null)
					{
						buffer.append(make_c(getFUName(node.getBoundFU())) + ".");
					}

					String rawOpName = opName;
					// Anything from the first '(' in the op name onward is dropped before it is
					// used as a function name.
					if (opName.indexOf('(') >= 0)
					{
						rawOpName = opName.substring(0, opName.indexOf('('));
					}
					buffer.append(rawOpName + "(");
					for (String arg : args)
					{
						buffer.append(arg + ", ");
					}
					if (args.size() > 0)
					{
						buffer.setLength(buffer.length() - 2);
					}
					buffer.append(")");
				}
				if (target != null)
				{
					buffer.append(")");
				}
				return buffer.toString();
			}
		}
		
		/**
		 * Resolves a data edge to expression text. MEM edges name their original variable. A
		 * producer in the same statement is inlined, or replaced by its constant when the producer
		 * sits on an immediate FU. Otherwise the edge names a variable (SSA or original), with
		 * internal FU variables reached through the FU's notation. The last fallbacks are the
		 * producer, then the constant, then "?".
		 */
		public Object visitCdfgEdge(ICdfgEdge node, ICdfgStmt stmt)
		{
			//special case MEM kind as there are (sometimes) no producers here.
			if (node.getKind() == ICdfgEdgeKind.MEM)
			{
				return make_c(node.getOriginalVariable().getUniqueName());
			}
		
			ICdfgOp producer = node.getProducer();
			VariantNumber constantValue = node.getConstantValue();
			if (producer != null && producer.getStmt() == stmt) 
			{
				FunctionUnit boundFU = producer.getBoundFU();
				if (boundFU != null && boundFU.isImmed() && constantValue != null) 
				{
					return getConstantString(constantValue);
				}
				return visitCdfgOp(producer);
			}
			else 
			{
				CdfgVariable ssaValue = node.getSSAVariable();
				if (USE_SSA && ssaValue != null && ssaValue.getOriginalVar().isVolatile() == false)
				{
					if (ssaValue.getInternalName() != null) {
						FunctionUnit fu = ssaValue.getBoundFU();
						return make_c(fu.getEntryName()) + "." + fu.getInternalVarNotation(ssaValue);
					}
					else {
						return make_c(ssaValue.getUniqueName());
					}
				} 
				else {
					CdfgVariable originalValue = node.getOriginalVariable();
					if (originalValue != null) {
						if (originalValue.getInternalName() != null) {
							FunctionUnit fu = originalValue.getBoundFU();
							
							return make_c(fu.getEntryName()) + "." + fu.getInternalVarNotation(originalValue);
						}
						else {
							return make_c(originalValue.getUniqueName());
						}
					} 
					else if (producer != null)
					{
						return visitCdfgOp(producer);
					} else if (constantValue != null) 
					{
						return getConstantString(constantValue);
					}
					else
					{
						return "?";
					}
				}
			}
		}
		
		/**
		 * Integer constants are wrapped in the LL macro from the file header so 64-bit literals
		 * compile under either compiler.
		 */
		private String getConstantString(VariantNumber constantValue) {
			String constantString = constantValue.getString();
			if (constantValue.isInteger()) {
				constantString = "LL(" + constantString + ")";
			}
			return constantString;
		}

		/**
		 * Emits the helper that wire ops call: one bit-vector parameter for each of WIDTH_A to
		 * WIDTH_D that is greater than zero, a result of width WIDTH_Q, and a body from the WIRES
		 * description converted to SystemC text and indented.
		 */
		private void putWireFU(FunctionUnit fu) {
			String paramStr = "";
			int width_a = fu.findParameter("WIDTH_A").getValue();
			int width_b = fu.findParameter("WIDTH_B").getValue();
			int width_c = fu.findParameter("WIDTH_C").getValue();
			int width_d = fu.findParameter("WIDTH_D").getValue();
			int width_q = fu.findParameter("WIDTH_Q").getValue();
			if (width_a > 0) {
				paramStr = "ALT_BV<" + width_a + "> a";
			}
			if (width_b > 0) {
				paramStr += ", ALT_BV<" + width_b + "> b";
			}
			if (width_c > 0) {
				paramStr += ", ALT_BV<" + width_c + "> c";
			}
			if (width_d > 0) {
				paramStr += ", ALT_BV<" + width_d + "> d";
			}
			String str = fu.findParameter("WIRES").getString();
			WireNodes nodes = WireConverter.toWireNodes(str);
			out.println(" ALT_BV<" + width_q + "> " + make_c(getFUName(fu)) + "_wire(" + paramStr + ") {");
			out.println("  ALT_BV<" + width_q + "> res;");
			outputFormatted(out, nodes.getSCString(), "  ");
			out.println("  return res;");
			out.println(" }");
		}
	}
		
	/**
	 * Prints each newline-separated line of s with the pad, with one recursive call per line. For
	 * "a\nb\n" it prints "  a" and "  b", and the final empty remainder returns without printing.
	 */
	private void outputFormatted(PrintWriter out, String s, String pad) {
		if (s.length() == 0) return; 
		int eol = s.indexOf('\n');
		if (eol < 0) {
			eol = s.length();
		}
		String pre = s.substring(0,eol);
		out.println(pad + pre);
		if (eol == s.length()) return; //so last line doesn't create recursion
		String post = s.substring(eol+1,s.length());
		outputFormatted(out, post, pad);
	}
	
	/**
	 * Literal, non-regex replacement of every occurrence; after each replacement the search starts
	 * again from the beginning of the string.
	 */
	private String simpleReplaceAll(String str, String find, String replace) {
		int pos = str.indexOf(find);
		while (pos >= 0) {
			str = str.substring(0,pos) + replace + str.substring(pos+find.length(),str.length());
	        pos = str.indexOf(find);
		}
		return str;
	}
		
	private String getFUName(FunctionUnit fu) {
		return fu.getExtName();
	}
	
	private String make_c(String v) 
	{
		// Dots become underscores before decoration, so "a.b" is decorated as "a_b".
		return decorator.decorate(v.replace('.','_'));
	}
	
	/**
     * Dump the cdfg to a Writer, then flush and close it.
     * 
     * @param cdfg
     * @param w
     */
    private void _dump(ICdfg cdfg, Writer w, String suffix, boolean useSSA) {
        // Flushes and closes the PrintWriter, which also closes the caller's Writer.
        PrintWriter pw = null;
        pw = new PrintWriter(w);
        dump(cdfg, pw, suffix, useSSA);
        pw.flush();
        pw.close();
    }
	
    /**
     * Dump the cdfg to a Writer
     * 
     * @param cdfg
     * @param w
     */
    public static void dump(ICdfg cdfg, Writer w, String suffix, boolean useSSA) 
    {
    	// A new instance per call keeps the SSA flag, decorator and builtin FU from leaking
    	// between dumps.
    	CdfgCPPDump dump = new CdfgCPPDump();
    	dump._dump(cdfg, w, suffix, useSSA);
    }
    
    /**
     * The NotationLibrary lets templates call ARRAY_NOTATION alongside the name-map lookups.
     */
    private static String miniEval(String code, Map<String, String> nameMap) {
        return CuspMiniEval.replace(code, nameMap, 
                Collections.singletonList(new NotationLibrary()));
    }

    public static class NotationLibrary implements IMiniEvalLibrary {

        /**
         * Given a vararg parameter name, reads _PARAM_<name>_COUNT and each _PARAM_<name>_<i>
         * entry set by convertOp, and joins them as indices: a count of 2 with "(i)" and "(j)"
         * gives "[(i)][(j)]".
         */
        public static class ArrayNotation implements IMiniEvalFunction {
            @Override
            public String eval(IMiniEval eval, List<String> argList)
                    throws MiniEvalException {

                CuspMiniEval ce = (CuspMiniEval) eval;
                
                String paramPrefix = "_PARAM_" + argList.get(0) + "_";
                
                int paramCount = Integer.valueOf(
                        ce.evaluate(paramPrefix + "COUNT")).intValue();
                
                StringBuilder notation = new StringBuilder();
                for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                    notation.append('[').append(
                            ce.evaluate(paramPrefix + paramIndex)).append(']');
                }
                
                return notation.toString();
            }

        }
        
        /**
         * Function names in notations must match these constants exactly, since getFunction
         * resolves them with valueOf.
         */
        public enum Functions {
            ARRAY_NOTATION(ArrayNotation.class);
        
            public Class<? extends IMiniEvalFunction> functionClass;
            
            Functions(Class<? extends IMiniEvalFunction> theFunction) {
                this.functionClass = theFunction;
            }
        }
        
        @Override
        public IMiniEvalFunction getFunction(String name) {
            // An unknown name makes valueOf throw IllegalArgumentException, which is turned into
            // null; the function class is built by reflection through its no-argument constructor.
            try {
                return Functions.valueOf(name).functionClass.newInstance();
            } catch (IllegalAccessException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            } catch (InstantiationException e) {
                return null;
            }
        }

    }
}
