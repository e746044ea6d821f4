/*
 * Writes a control/data-flow graph out as SystemC-style C++ source text. The static dump wraps a
 * Writer in a PrintWriter and uses a fresh pass, and the instance dump sets the SSA flag and runs
 * the inner CPPDump visitor over the graph. The visitor prints the header, then each module as an
 * SC_MODULE holding function-unit members, variable declarations, functions as goto-labelled
 * blocks, a constructor with initial values and thread registrations, and finally an sc_main that
 * declares each collected module. USE_SSA is shared by the outer and inner class and chooses
 * between SSA names and plain variable names, so it must be set before the visit starts. Statement
 * text is built bottom-up from strings returned by visitCdfgOp and visitCdfgEdge.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CdfgCPPDump extends ErrorCollectedPass {

	public CdfgCPPDump() {
		super("com.torrazo.etc.cusp.cdfg");
	}

	/**
	 * Read by every naming decision in the inner visitor; stays false unless dump is called with
	 * useSSA set.
	 */
	private boolean USE_SSA = false;

	/** include single static assignment variables */
	public void dump(ICdfg cdfg, PrintWriter dest, boolean useSSA) {
		// Set before the visitor is created because declarations, initialisers and operand names
		// all branch on it.
		USE_SSA = useSSA;

		resetCounters();
		CPPDump dump = new CPPDump();
		// All emission in the visitor goes through this writer, so it must be assigned before
		// visitCdfg runs.
		dump.out = dest;
		dump.visitCdfg(cdfg);
		this.reportState("CDFG C++ Dumper");
	}

	/**
	 * Visitor that prints C++ text as it walks the graph; module, function, node and statement
	 * visits print directly, while op and edge visits return expression strings for the caller to
	 * place.
	 */
	class CPPDump extends DefaultCdfgVisitor {

		public PrintWriter out;

		/**
		 * Module names gathered in visit order by visitCdfgModule and read back by visitCdfg to
		 * write sc_main.
		 */
		LinkedList modules = new LinkedList();

		// ------------------------------------------------------------------------
		// CDFG and modules
		// ------------------------------------------------------------------------

		public Object visitCdfg(ICdfg node) {

			out.println("// " + node.getName());
			out.println("#include \"alt_cusp.h\"");
			out.println("");
			out.println("ALT_CUSP_SYNTHESIS_ON");
			// Cleared before the child visit fills it, which is why sc_main is written only after
			// super.visitCdfg returns.
			modules.clear();
			super.visitCdfg(node);
			out.println("ALT_CUSP_SYNTHESIS_OFF");
			out.println("");
			out.println("int sc_main (int argc , char *argv[]) {");
			Iterator itr = modules.iterator();
			while (itr.hasNext()) {
				out.println(" " + itr.next() + " dut(\"dut\");");
			}
			out.println(" sc_start(2);");
			out.println(" printf(\"Done\\n\");");
			out.println(" return 1;");
			out.println("}");
			return null;
		}

		/**
		 * Prints one declaration per non-constant function-unit variable. Nested array types are
		 * unwrapped outer to inner, so an array of 4 arrays of 8 elements of type T prints as "T
		 * name[4][8]".
		 */
		void dumpVariables(SymbolTableScope scope, String pad) {
			SymbolTableVarEntry[] ents = scope.findAllFUVars(null);
			for (int i = 0; i < ents.length; i++) {
				SymbolTableVarEntry var = ents[i];
				if (var.isConstant()) {
					continue;
				}
				SymbolTableTypeEntry varType = var.getVarType();
				String postFix = "";
				while (varType instanceof SymbolTableArrayTypeEntry) {
					SymbolTableArrayTypeEntry arr = (SymbolTableArrayTypeEntry) varType;
					postFix += "[" + arr.getCount() + "]";
					varType = arr.getSubType();
				}
				// Element types that are basic with type code -1 get no declaration at all.
				boolean isVoid = (varType instanceof SymbolTableBasicTypeEntry) && ((SymbolTableBasicTypeEntry) varType).getBasicType().getType() == -1;
				if (!isVoid) {
					// make_c turns qualified names into C identifiers, for example "m.x" becomes
					// "m_x".
					out.print(pad + varType.getString() + " " + make_c(var.getQualifiedName()) + postFix);
					if (var.getBoundFU() != null) {
						out.print(" BIND(" + make_c(getFUName(var.getBoundFU())) + ")");
					}
					out.println(";");
				}
			}
		}

		/**
		 * Like dumpVariables but over SSA entries. Scalar versions each get their own declaration
		 * under the SSA name, while array versions fall back to the underlying variable's name, so
		 * all versions of one array share one declaration; the set keeps that name from being
		 * printed twice.
		 */
		void dumpSSAVariables(SymbolTableScope scope, String pad) {
			HashSet outputVar = new HashSet();
			SymbolTableSSAEntry[] ents = scope.findAllSSAVars();
			for (int i = 0; i < ents.length; i++) {
				SymbolTableSSAEntry var = ents[i];
				if (var.getVar().isConstant()) {
					continue;
				}
				String varStr = var.getQualifiedName();
				SymbolTableTypeEntry varType = var.getVarType();
				String postFix = "";
				while (varType instanceof SymbolTableArrayTypeEntry) {
					varStr = var.getVar().getQualifiedName();
					SymbolTableArrayTypeEntry arr = (SymbolTableArrayTypeEntry) varType;
					postFix += "[" + arr.getCount() + "]";
					varType = arr.getSubType();
				}
				// A second SSA version of the same array maps to the same name and is skipped
				// here.
				if (outputVar.contains(varStr)) {
					continue;
				}
				outputVar.add(varStr);
				boolean isVoid = (varType instanceof SymbolTableBasicTypeEntry) && ((SymbolTableBasicTypeEntry) varType).getBasicType().getType() == -1;
				if (!isVoid) {
					out.print(pad + varType.getString() + " " + make_c(varStr) + postFix);
					if (var.getVar().getBoundFU() != null) {
						out.print(" BIND(" + make_c(getFUName(var.getVar().getBoundFU())) + ")");
					}
					out.println(";");
				}
			}
		}

		/**
		 * A scalar value prints one assignment; an array recurses with the index appended, so a
		 * 2x2 value gives prefix[0][0], prefix[0][1], prefix[1][0] and prefix[1][1]. An empty
		 * array prints nothing.
		 */
		private void _dumpVariableInitValue(String prefix, VariantNumber val) {
			if (!val.isArray()) {
				out.println(prefix + " = " + val.asNativeString() + ";");
			} else {
				VariantNumber[] arr = val.getArray();
				for (int i = 0; i < arr.length; i++) {
					_dumpVariableInitValue(prefix + "[" + i + "]", arr[i]);
				}
			}
		}

		/**
		 * Names chosen here match the declarations: in SSA mode array entries use the variable's
		 * name and scalars the SSA name. Constants are skipped because visitCdfgEdge writes them
		 * inline as cast literals.
		 */
		void dumpVariableInits(SymbolTableScope scope, String pad) {
			if (USE_SSA) {
				SymbolTableSSAEntry[] ents = scope.findAllSSAVars();
				for (int i = 0; i < ents.length; i++) {
					SymbolTableSSAEntry var = ents[i];
					if (var.getVar().getValue() != null && !var.getVar().isConstant()) {
						if (var.getVarType() instanceof SymbolTableArrayTypeEntry) {
							_dumpVariableInitValue(pad + make_c(var.getVar().getQualifiedName()), var.getVar().getValue());
						} else {
							_dumpVariableInitValue(pad + make_c(var.getQualifiedName()), var.getVar().getValue());
						}
					}
				}
			} else {
				SymbolTableVarEntry[] ents = scope.findAllFUVars(null);
				for (int i = 0; i < ents.length; i++) {
					SymbolTableVarEntry var = ents[i];
					if (var.getValue() != null && !var.isConstant()) {
						_dumpVariableInitValue(pad + make_c(var.getQualifiedName()), var.getValue());
					}
				}
			}
		}

		/**
		 * Output order inside the module is function units, variables, the functions from the
		 * child visit, then the constructor, which registers each thread by name.
		 */
		public Object visitCdfgModule(ICdfgModule node) {

			out.println("// module " + node.getId());
			modules.add(node.getName());
			out.println("SC_MODULE(" + node.getName() + ") {");
			out.println("");

			out.println(" // Function Units");
			SymbolTableFUEntry[] fus = node.getScope().findAllFus();
			for (int i = 0; i < fus.length; i++) {
				SymbolTableFUEntry fu = fus[i];
				boolean useFU = true;

				// Wiring units become a helper function rather than a member; see putWireFU.
				if (fu.getFU().getTypeName().equals("ALT_WIRING")) {
					putWireFU(fu);
					useFU = false;
				}

				// Units for which isPC is true print nothing.
				if (fu.getFU().isPC()) {
					useFU = false;
				}

				if (useFU) {
					String args = "";
					for (int p = 0; p < fu.getFU().getParameters(); p++) {
						FUParameter param = fu.getFU().getParameter(p);
						// parameters whose required flag is -1 are not passed as template arguments
						if (param.getRequired() == -1) {
							continue;
						}
						if (param.getTypeValue() != null) {
							args += param.getTypeValue().getString() + ", ";
						} else {
							args += param.getString() + ", ";
						}
					}
					// Drops the trailing ", ", so "8, 16, " becomes "8, 16"; with no parameters
					// the type prints with empty angle brackets.
					if (args.length() > 0) {
						args = args.substring(0, args.length() - 2);
					}
					// Port units are wrapped in sc_port and named through getFUName without their
					// "fu_" prefix.
					if (fu.getFU().isSCPort()) {
						out.println(" sc_port< " + fu.getFU().getTypeName() + "< " + args + " > > " + make_c(getFUName(fu)) + ";");
					} else {
						out.println(" " + fu.getFU().getTypeName() + "< " + args + " > " + make_c(getFUName(fu)) + ";");
					}

				}
			}

			out.println("");
			out.println(" // Variables");
			if (USE_SSA) {
				dumpSSAVariables(node.getScope(), " ");
			} else {
				dumpVariables(node.getScope(), " ");
			}

			out.println("");
			super.visitCdfgModule(node);
			out.println("");

			out.println(" SC_CTOR(" + node.getName() + ") {");

			// Dump initial values of variables
			dumpVariableInits(node.getScope(), " ");

			ICdfgThread[] threads = node.getThreads();
			for (int i = 0; i < threads.length; i++) {
				out.println("  SC_THREAD(" + threads[i].name() + ");");
			}
			out.println(" };");
			out.println("};");

			return null;
		}

		// ------------------------------------------------------------------------
		// Functions and CFG nodes
		// ------------------------------------------------------------------------

		public Object visitCdfgFunc(ICdfgFunc node) {
			// Each function becomes a void member; jumpCondition is a local set by the bit_test,
			// hold and goto_if statements and read by the conditional gotos visitCfgNode writes.
			out.println(" // function " + node.getId());
			out.println(" void " + node.getName() + "() {");
			out.println("  bool jumpCondition;");

			super.visitCdfgFunc(node);
			out.println(" }");
			return null;
		}

		public Object visitCfgNode(ICfgNode node) {

			// Only nodes with incoming edges can be goto targets, so only they get a label made
			// from the node id.
			if (node.getInEdges().length > 0) {
				out.println("" + node.getId() + ":");
			}

			out.println("  // node " + node.getId() + " ( " + ((node.getLocation() == null) ? "null" : node.getLocation().toString()) + " )");
			super.visitCfgNode(node);

			// In SSA mode, before branching, each value live into a successor is assigned from the
			// version live at the end of this node. The set stops a value shared by several
			// successors from being copied twice; when no live-out version exists the copy is
			// skipped and only logged.
			if (USE_SSA) {

				out.println("  // live-out from " + node.getId());
				HashSet varsSet = new HashSet();
				ICfgEdge[] outEdge = node.getOutEdges();
				for (int i = 0; i < outEdge.length; i++) {
					ICdfgEdge[] liveIn = outEdge[i].getConsumer().getLiveInEdges();
					for (int l = 0; l < liveIn.length; l++) {
						if (!varsSet.contains(liveIn[l].getSSAValue())) {
							varsSet.add(liveIn[l].getSSAValue());
							ICdfgEdge liveOut = node.getLiveAtEnd(liveIn[l].getValue());
							if (liveOut == null) {
								CdfgCPPDump.this.log.fine("Expecting " + liveIn[l].getSSAValue().getEntryName() + " to be live at the end of " + node.getId() + " as it was live into "
										+ outEdge[i].getConsumer().getId(), liveIn[l].getLocation());
							} else {
								out.println("  " + make_c(liveIn[l].getSSAValue().getQualifiedName()) + " = " + make_c(liveOut.getSSAValue().getQualifiedName()) + ";");
							}
						}
					}
				}
			}

			// Out-edges are sorted by type code: 0 gives a goto taken when jumpCondition holds, 1
			// a goto taken when it does not, 2 an unconditional goto, 3 a call to the consumer's
			// function. When two edges share a code the later one wins.
			ICfgEdge[] outEdge = node.getOutEdges();
			ICfgEdge edgFalse = null;
			ICfgEdge edgTrue = null;
			ICfgEdge edgAlways = null;
			ICfgEdge edgCall = null;
			for (int i = 0; i < outEdge.length; i++) {
				if (outEdge[i].getType() == 2) {
					edgAlways = outEdge[i];
				}
				if (outEdge[i].getType() == 0) {
					edgTrue = outEdge[i];
				}
				if (outEdge[i].getType() == 1) {
					edgFalse = outEdge[i];
				}
				if (outEdge[i].getType() == 3) {
					edgCall = outEdge[i];
				}
			}

			if (edgTrue != null) {
				out.println("  if (jumpCondition) goto " + edgTrue.getConsumer().getId() + ";");
			}
			if (edgFalse != null) {
				out.println("  if (!jumpCondition) goto " + edgFalse.getConsumer().getId() + ";");
			}
			if (edgAlways != null) {
				out.println("  goto " + edgAlways.getConsumer().getId() + ";");
			}
			if (edgCall != null) {
				out.println("  " + edgCall.getConsumer().getFunc().getName() + "();");
			}

			out.println("");

			return null;
		}

		public Object visitCdfgStmt(ICdfgStmt node) {

			out.println("  // stmt " + node.getId() + " ( " + ((node.getLocation() == null) ? "null" : node.getLocation().toString()) + " )");

			// Only the root op is printed here; its operands are inlined by the recursive visits.
			// Ops that return "" still print a lone semicolon.
			if (node.getRootOp() != null) {
				String stmt = (String) visitCdfgOp(node.getRootOp());
				if (stmt != null) {
					out.println("  " + stmt + ";");
				}
			}

			return null;
		}

		/**
		 * In-edges of types 0 and 7 become positional arguments in edge order, and a type 9 edge
		 * becomes an "if (...) " guard put in front of the result. Cases are then tried in order:
		 * wire ops, immediate units, assignment, named control ops, a notation template, and
		 * finally a generic call.
		 */
		public Object visitCdfgOp(ICdfgOp node) {
			String cond = "";
			List args = new ArrayList();
			ICdfgEdge[] inEdges = node.getInEdges();
			for (int i = 0; i < inEdges.length; i++) {
				if (inEdges[i].getType() == 0 || inEdges[i].getType() == 7) {
					args.add(visitCdfgEdge(inEdges[i], node.getStmt()));
				} else if (inEdges[i].getType() == 9) {
					cond = "if (" + visitCdfgEdge(inEdges[i], node.getStmt()) + ") ";
				}
			}

			// The op name fixes how many arguments feed the helper that putWireFU emits. A
			// fixed-point argument of width 16 and fraction 8 named x becomes
			// "(sc_uint<16>)((x)<<8)"; other types are just cast to sc_uint of their width.
			if (node.getString().startsWith("wire_")) {

				SymbolTableFunctionTypeEntry mType = node.getMethod().getType();
				int pcnt = 0;
				if ("wire_a".equals(node.getString())) {
					pcnt = 1;
				}
				if ("wire_ab".equals(node.getString())) {
					pcnt = 2;
				}
				if ("wire_abc".equals(node.getString())) {
					pcnt = 3;
				}
				if ("wire_abcd".equals(node.getString())) {
					pcnt = 4;
				}

				String params = "";
				for (int i = 0; i < pcnt; i++) {
					BasicType bt = ((SymbolTableBasicTypeEntry) mType.getArg(i)).getBasicType();

					if (bt.isFixed()) {
						params += "(sc_uint<" + bt.getBitWidth() + ">)((" + args.get(i) + ")<<" + bt.getFracWidth() + ")";
					} else {
						params += "(sc_uint<" + bt.getBitWidth() + ">)" + args.get(i);
					}

					if (i < pcnt - 1) {
						params += ", ";
					}
				}

				String funcCall = make_c(getFUName(node.getBoundFU())) + "_wire" + "(" + params + ")";

				BasicType bt = ((SymbolTableBasicTypeEntry) mType.getSubType()).getBasicType();
				if (bt.isFixed()) {
					// The raw result is cast to a type built from the same type code with the bit
					// width passed twice, shifted right by the fractional width, then cast to the
					// declared return type.
					return cond + "(" + bt.toString() + ")(((" + (new BasicType(bt.getType(), bt.getBitWidth(), bt.getBitWidth()).toString()) + ")" + funcCall + ")>>" + bt.getFracWidth() + ")";
				} else {
					return cond + "(" + bt.toString() + ")" + funcCall;
				}

			}

			// Immediate units print the target's stored value as a literal cast to the target's
			// type instead of any operation.
			if (node.getTarget() != null) {
				if (node.getBoundFU() != null) {
					if (node.getBoundFU().getFU().isImmed()) {
						return cond + "(" + node.getTarget().getVarType().getString() + ")" + node.getTarget().getValue().getString();
					}
				}
			}

			// Assignment copies the first argument into the SSA or plain target name.
			if ("=".equals(node.getString())) {
				if (USE_SSA) {
					return cond + make_c(node.getSSATarget().getQualifiedName()) + " = " + args.get(0);
				} else {
					return cond + make_c(node.getTarget().getQualifiedName()) + " = " + args.get(0);
				}
			}
			if ("cast".equals(node.getString())) {
				return cond + " (" + node.getMethod().getType().getSubType().getString() + ")(" + args.get(0) + ")";
			} else if ("bit_test".equals(node.getString())) {
				return cond + "jumpCondition = " + args.get(0);
			} else if ("hold".equals(node.getString())) {
				return cond + "jumpCondition = " + args.get(0);
			} else if ("goto_if".equals(node.getString())) {
				return cond + "jumpCondition = " + args.get(0);
			} else if ("goto".equals(node.getString())) {
				return "";
			} else if ("return".equals(node.getString())) {
				return "";
			} else if ("call".equals(node.getString())) {
				return "";
			} else if ("MODULOBARRIER".equals(node.getString())) {
				// The barrier marker is followed by the first in-edge whatever its type.
				return cond + "/* MODULO BARRIER */ " + visitCdfgEdge(inEdges[0], node.getStmt());
			} else if (node.getMethod() != null) {
				SymbolTableFunctionTypeEntry ftype = (SymbolTableFunctionTypeEntry) node.getMethod().getType();
				FUMethod method = ftype.getMethod();
				if (method != null) {
					// The template's [op], [target], [fu] and [parameter-name] placeholders are
					// filled in; inputs are parenthesised by position, so "[target] = [a] + [b]"
					// with arguments x and y gives "t = (x) + (y)".
					String notation = method.getNotation();

					if (notation != null && notation.length() > 0) {

						notation = simpleReplaceAll(notation, "[op]", node.getString());
						if (node.getTarget() != null) {
							if (USE_SSA) {
								notation = simpleReplaceAll(notation, "[target]", make_c(node.getSSATarget().getQualifiedName()));
							} else {
								notation = simpleReplaceAll(notation, "[target]", make_c(node.getTarget().getQualifiedName()));
							}
						}
						if (node.getBoundFU() != null) {
							notation = simpleReplaceAll(notation, "[fu]", make_c(getFUName(node.getBoundFU())));
						}

						for (int i = 0; i < method.getMethodInputs(); i++) {
							notation = simpleReplaceAll(notation, "[" + method.getMethodInput(i).getParamName() + "]", "(" + args.get(i) + ")");
						}

						return cond + notation;

					}
				}
			}

			// Generic form, for example "t = fu.op(x, y)", with the target and unit parts left out
			// when absent.
			String str = "";
			if (USE_SSA) {
				if (node.getSSATarget() != null) {
					str = make_c(node.getSSATarget().getQualifiedName()) + " = ";
				}
			} else {
				if (node.getTarget() != null) {
					str = make_c(node.getTarget().getQualifiedName()) + " = ";
				}
			}
			if (node.getBoundFU() != null) {
				str += make_c(getFUName(node.getBoundFU())) + ".";
			}
			str += node.getString() + "(";
			for (Iterator itr = args.iterator(); itr.hasNext();) {
				str += itr.next();
				if (itr.hasNext()) {
					str += ", ";
				}
			}
			str += ")";

			return cond + str;
		}

		/**
		 * Type 7 edges print the value's name; a producer inside the same statement is inlined
		 * recursively; otherwise the SSA or plain value is named, or a constant is written as a
		 * cast literal. "?" is returned when none applies.
		 */
		public Object visitCdfgEdge(ICdfgEdge node, ICdfgStmt stmt) {
			if (node.getType() == 7) {
				return make_c(node.getValue().getQualifiedName());
			} else if (node.getProducer() != null && node.getProducer().getStmt() == stmt) {
				return visitCdfgOp(node.getProducer());
			} else if (USE_SSA && node.getSSAValue() != null) {

				if (node.getSSAValue().getVar().isConstant()) {
					return "(" + node.getSSAValue().getVar().getVarType().getString() + ")" + node.getSSAValue().getVar().getValue().getString();
				} else {
					return make_c(node.getSSAValue().getQualifiedName());
				}
			} else if (node.getValue() != null) {
				if (node.getValue().isConstant() && node.getValue().getValue() != null) {
					return "(" + node.getValue().getVarType().getString() + ")" + node.getValue().getValue().getString();
				} else {
					return make_c(node.getValue().getQualifiedName());
				}
			}

			return "?";
		}

		// ------------------------------------------------------------------------
		// Special FUs
		// ------------------------------------------------------------------------

		private void putWireFU(SymbolTableFUEntry fu) {
			String paramStr = "";
			int width_a = fu.getFU().findParameter("WIDTH_A").getValue();
			int width_b = fu.getFU().findParameter("WIDTH_B").getValue();
			int width_c = fu.getFU().findParameter("WIDTH_C").getValue();
			int width_d = fu.getFU().findParameter("WIDTH_D").getValue();
			int width_q = fu.getFU().findParameter("WIDTH_Q").getValue();

			if (width_a > 0) {
				paramStr = "sc_uint<" + width_a + "> a";
			}
			if (width_b > 0) {
				paramStr = "sc_uint<" + width_a + "> a, sc_uint<" + width_b + "> b";
			}
			if (width_c > 0) {
				paramStr = "sc_uint<" + width_a + "> a, sc_uint<" + width_b + "> b, sc_uint<" + width_c + "> c";
			}
			if (width_d > 0) {
				paramStr = "sc_uint<" + width_a + "> a, sc_uint<" + width_b + "> b, sc_uint<" + width_c + "> c, sc_uint<" + width_d + "> d";
			}

			WireNodes nodes = WireConverter.toWireNodes(fu);
			out.println(" sc_uint<" + width_q + "> " + make_c(getFUName(fu)) + "_wire(" + paramStr + ") {");
			out.println("  sc_uint<" + width_q + "> res;");

			outputFormatted(out, nodes.getSCString(), "  ");

			out.println("  return res;");
			out.println(" }");
		}

	}

	// ------------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------------

	private void outputFormatted(PrintWriter out, String s, String pad) {
		if (s.length() == 0) {
			return;
		}
		int eol = s.indexOf('\n');
		if (eol < 0) {
			eol = s.length();
		}

		String pre = s.substring(0, eol);
		out.println(pad + pre);

		if (eol != s.length()) {
			outputFormatted(out, s.substring(eol + 1, s.length()), pad);
		}
	}

	/**
	 * Literal replacement with no regex, so bracketed placeholders need no escaping; each pass
	 * searches again from the start of the updated string.
	 */
	private String simpleReplaceAll(String str, String find, String replace) {
		for (int pos = str.indexOf(find); pos >= 0; pos = str.indexOf(find)) {
			str = str.substring(0, pos) + replace + str.substring(pos + find.length(), str.length());
		}
		return str;
	}

	/**
	 * Port units drop the first "fu_".length() characters of their entry name, so "fu_bus" becomes
	 * "bus"; other units use their qualified name.
	 */
	private String getFUName(SymbolTableFUEntry fu) {
		if (fu.getFU().isSCPort()) {
			String s = fu.getEntryName();
			return s.substring("fu_".length(), s.length());
		}
		return fu.getQualifiedName();
	}

	/**
	 * The pattern is a regex character class matching a literal dot, so "m.f.x" becomes "m_f_x".
	 */
	private String make_c(String v) {
		return v.replaceAll("[.]", "_");
	}

	// ------------------------------------------------------------------------
	// Dump
	// ------------------------------------------------------------------------

	private void _dump(ICdfg cdfg, Writer w, boolean useSSA) {
		PrintWriter pw = null;
		pw = new PrintWriter(w);
		dump(cdfg, pw, useSSA);
		pw.flush();
		pw.close();
	}

	/**
	 * A new instance per call keeps the SSA flag and pass counters from carrying over between
	 * dumps.
	 */
	public static void dump(ICdfg cdfg, Writer w, boolean useSSA) {
		CdfgCPPDump dump = new CdfgCPPDump();
		dump._dump(cdfg, w, useSSA);
	}

}
