/*
 * Writes a control and data flow graph as Graphviz DOT text. dumpCdfg walks every module, function
 * and control-flow node, and dottifyNode draws each node as a cluster holding its live-in values,
 * live-out values, statement clusters of ops and the data edges between them, plus bold
 * control-flow edges. dumpNode draws one node without control-flow edges, and dumpControlFlow
 * draws only the control-flow graph. The edges, nodenames and uid fields carry state across the
 * nodes of one dump and are reset when dumpCdfg or dumpNode starts.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class CdfgDottyDumper {

	/**
	 * Data edges already drawn in the current dump, so an edge reached both as one op's in-edge
	 * and another's out-edge is printed once; lookup is linear and uses equals.
	 */
	private List<ICdfgEdge> edges;
	/**
	 * Endpoint names (edge id plus "I" or "O") of data edges lacking a producer or consumer, which
	 * later get a placeholder "null" vertex.
	 */
	private List<String> nodenames;

	/**
	 * Counter for fresh names given to null ops, giving null_0, null_1 and so on.
	 */
	private int uid;

	public CdfgDottyDumper() {
		edges = new LinkedList<ICdfgEdge>();
		nodenames = new LinkedList<String>();

		uid = 0;
	}

	/**
	 * The PrintWriter is flushed but not closed, so the caller still owns the Writer; PrintWriter
	 * reports I/O errors through checkError rather than throwing.
	 */
	public void dumpCdfg(ICdfg cdfg, Writer w, String graphName) {
		PrintWriter pw = new PrintWriter(w);
		_dumpCdfg(cdfg, pw, graphName);
		pw.flush();
	}

	/**
	 * The state is reset here because dottifyNode is called directly rather than through
	 * _dumpCdfg; false suppresses control-flow edges.
	 */
	public void dumpNode(ICfgNode node, Writer w, String graphName) {
		PrintWriter pw = new PrintWriter(w);
		pw.println("digraph cdfg {");
		if (graphName != null) {
			pw.println(" label=\"" + graphName + "\";");
		}
		edges.clear();
		nodenames.clear();
		uid = 0;
		dottifyNode(node, pw, false);
		pw.println("}");
		pw.flush();
	}

	/**
	 * Maps an edge type code to its label; any code not listed, such as 6, yields "?", while 2
	 * yields an empty label.
	 */
	private String _getCfgEdgeLabel(int type) {
		String edgelbl = "?";

		if (type == 2) {
			edgelbl = "";
		}
		if (type == 0) {
			edgelbl = "true";
		}
		if (type == 1) {
			edgelbl = "false";
		}

		if (type == 3) {
			edgelbl = "call";
		}
		if (type == 4) {
			edgelbl = "return";
		}
		if (type == 5) {
			edgelbl = "call-return";
		}
		return edgelbl;
	}

	/**
	 * Each node prints only its in-edges, so an edge with both ends appears once, at its consumer;
	 * out-edges are scanned just for those with no consumer.
	 */
	public void dumpControlFlow(ICdfg cdfg, Writer w, String graphName) {
		int cnt = 0;
		PrintWriter pw = new PrintWriter(w);
		pw.println("digraph cdfg {");

		ICdfgModule[] mod = cdfg.getModules();
		for (int m = 0; m < mod.length; m++) {
			ICdfgFunc[] func = mod[m].getFuncs();
			for (int f = 0; f < func.length; f++) {
				ICfgNode[] node = func[f].getCfgNodes();
				for (int n = 0; n < node.length; n++) {
					String extra = "";
					// The escaped "\\n" becomes a line break inside the DOT label.
					if (node[n].getImmedDominator() != null) {
						extra = extra + "\\n(idom = "
								+ node[n].getImmedDominator().getId() + ")";
					}
					if (func[f].getRootNode() == node[n]) {
						extra = extra + "\\n-=ROOT of " + func[f].getName()
								+ "=-";
					}

					// Only these exact attribute values add a marker; any other value adds
					// nothing.
					if (node[n].getAttrLoopModulo() == -3) {
						extra += "\\n[modulo]";
					}
					if (node[n].getAttrLoopModulo() == -9) {
						extra += "\\n[modulo noprolog]";
					}

					if (node[n].getAttrLoopUnroll() == -4) {
						extra += "\\n[unroll]";
					}

					if (node[n].getAttrLoopTile() == -7) {
						extra += "\\n[tile]";
					}

					pw.println(" "
							+ node[n].getId()
							+ " [label=\""
							+ node[n].getId()
							+ "\\n"
							+ node[n].getTypeString()
							+ extra
							+ "\"];");

					ICfgEdge[] cfedge = node[n].getInEdges();
					for (int i = 0; i < cfedge.length; i++) {
						String edgelbl = _getCfgEdgeLabel(cfedge[i].getType());
						pw.println(" " + cfedge[i].getProducer().getId()
								+ " -> " + cfedge[i].getConsumer().getId()
								+ " [style=bold,label=\"" + edgelbl + "\"];");
					}

					cfedge = node[n].getOutEdges();
					for (int i = 0; i < cfedge.length; i++) {
						// A missing consumer gets its own vertex named with cnt, so the first such
						// edge points to null0, the next to null1, and they never merge.
						if (cfedge[i].getConsumer() == null) {
							String edgelbl = _getCfgEdgeLabel(cfedge[i]
									.getType());
							pw.println(" null" + cnt
									+ " [label=\"null\"];");
							pw.println(" " + cfedge[i].getProducer().getId()
									+ " -> null" + (cnt++)
									+ " [style=bold,label=\"" + edgelbl
									+ "\"];");
						}
					}
				}
			}
		}
		pw.println("}");
		pw.flush();
	}

	/**
	 * Clears the state shared with dottifyNode and dottifyEdge so a second dump on the same
	 * instance starts fresh.
	 */
	private void _dumpCdfg(ICdfg cdfg, PrintWriter w, String graphName) {
		edges.clear();
		nodenames.clear();
		uid = 0;

		w.println("digraph cdfg {");

		if (graphName != null) {
			w.println(" label=\"" + graphName + "\";");
		}

		ICdfgModule[] mod = cdfg.getModules();
		for (int m = 0; m < mod.length; m++) {
			ICdfgFunc[] func = mod[m].getFuncs();
			for (int f = 0; f < func.length; f++) {
				ICfgNode[] node = func[f].getCfgNodes();
				for (int n = 0; n < node.length; n++) {
					dottifyNode(node[n], w, true);
				}
			}
		}

		w.println("}");
	}

	/**
	 * Cluster names carry the node's hashCode, and Graphviz draws subgraphs whose names start with
	 * "cluster" as boxes.
	 */
	private void dottifyNode(ICfgNode node, PrintWriter w, boolean controlFlow) {
		w.println(" subgraph clusternode_" + node.hashCode() + " {");
		w.println("  color=green;");
		w.println("  subgraph clusterlivein_" + node.hashCode() + " {");
		w.println("   color=red;");
		w.println("   label=\"live-in\";");
		ICdfgEdge[] inEdge = node.getLiveInEdges();
		for (int i = 0; i < inEdge.length; i++) {
			// The SSA name is preferred over the plain value name when present.
			String eName = inEdge[i].getValue().getEntryName();
			if (inEdge[i].getSSAValue() != null) {
				eName = inEdge[i].getSSAValue().getEntryName();
			}
			// With a null op, reFormat yields the edge id plus "I", the same name dottifyEdge uses
			// for a producer-less edge, so the data edge attaches to this box.
			w.println("   "
					+ reFormat(inEdge[i], null, "I")
					+ " [label=\"live-in " + eName + "\"];");
		}

		w.println("  }");

		w.println("  subgraph clusterliveout_" + node.hashCode() + " {");
		w.println("   color=red;");
		w.println("   label=\"live-out\";");

		ICdfgEdge[] outEdge = node.getLiveOutEdges();
		for (int i = 0; i < outEdge.length; i++) {
			String eName = outEdge[i].getValue().getEntryName();
			if (outEdge[i].getSSAValue() != null) {
				eName = outEdge[i].getSSAValue().getEntryName();
			}
			w.println("   "
					+ reFormat(outEdge[i], null, "O")
					+ " [label=\"live-out " + eName + "\"];");
		}
		w.println("  }");

		// When the value live at the end of the node is the very edge that came in live, the value
		// passes through unchanged, so its live-in box is linked straight to its live-out box.
		for (int i = 0; i < inEdge.length; i++) {
			ICdfgEdge liveEdge = node.getLiveAtEnd(inEdge[i].getValue());
			if (liveEdge == inEdge[i]) {
				w.println("  " + reFormat(inEdge[i], null, "I") + " -> "
						+ reFormat(inEdge[i], null, "O"));
			}
		}

		ICdfgStmt[] stmt = node.getStmts();
		for (int s = 0; s < stmt.length; s++) {
			w.println("  subgraph clusterstatement" + s + node.hashCode()
					+ " {");
			w.println("   label=\"" + stmt[s].getId() + "\";");
			w.println("   color=blue;");

			ICdfgOp[] ops = stmt[s].getOps();
			for (int o = 0; o < ops.length; o++) {
				String label = "";
				String tag = "";
				// The SSA target name wins over the plain target; with neither, the label starts
				// empty.
				if (ops[o].getSSATarget() != null) {
					label = " (" + ops[o].getSSATarget().getEntryName() + ")";
				} else {
					if (ops[o].getTarget() != null) {
						label = " (" + ops[o].getTarget().getEntryName() + ")";
					}
				}

				// Only type codes 0, 7, 8 and 9 get a filled box; other ops keep the default
				// shape.
				if (ops[o].getType() == 0) {
					tag = "shape=box,style=filled,color=\"#FFFFCC\",";
				}
				if (ops[o].getType() == 7) {
					tag = "shape=box,style=filled,color=\"#CCFFFF\",";
				}
				if (ops[o].getType() == 8) {
					tag = "shape=box,style=filled,color=\"#FFCCFF\",";
				}
				if (ops[o].getType() == 9) {
					tag = "shape=box,style=filled,color=\"#FFCCCC\",";
				}

				if (ops[o].getBoundFU() != null) {
					label = ops[o].getBoundFU().getEntryName() + "." + label;
				}
				// A call label becomes three lines: comma-joined argument types, then the name,
				// then the type's subtype string. For args int,int it reads "int,int\n (t)
				// foo\nint", with "(s)" added after foo when the op string s differs from the
				// method name.
				if (ops[o].getMethod() != null) {
					SymbolTableFunctionEntry mth = ops[o].getMethod();
					label = label + " " + mth.getEntryName();
					if (!mth.getEntryName().equals(ops[o].getString())) {
						label = label + "(" + ops[o].getString() + ")";
					}
					String params = "";
					for (int i = 0; i < mth.getType().getArgs(); i++) {
						if (i > 0) {
							params = params + ",";
						}
						params = params + mth.getType().getArg(i).getString();
					}
					label = params + "\\n" + label + "\\n"
							+ mth.getType().getSubType().getString();
				} else {
					label = label + " '" + ops[o].getString() + "'";
				}

				if ("YES".equals(ops[o].getAttrib("ATTR_EVALUATE"))) {
					label += "\\n{ALT_EVALUATE}";
				}

				if (ops[o] == stmt[s].getRootOp()) {
					label = "-=[ROOT]=-\\n" + label;
				}

				w.println("   " + reFormat(ops[o]) + " [" + tag + "label=\""
						+ label + "\"];");
			}
			w.println("  }");
		}

		// In-edges are drawn first, numbered by argument position; out-edges follow with -1, so an
		// edge already drawn keeps its "(#n)" label.
		for (int s = 0; s < stmt.length; s++) {
			ICdfgOp[] ops = stmt[s].getOps();
			for (int o = 0; o < ops.length; o++) {
				inEdge = ops[o].getInEdges();
				for (int i = 0; i < inEdge.length; i++) {
					dottifyEdge(inEdge[i], w, i);
				}
			}
		}
		for (int s = 0; s < stmt.length; s++) {
			ICdfgOp[] ops = stmt[s].getOps();
			for (int o = 0; o < ops.length; o++) {
				outEdge = ops[o].getOutEdges();
				for (int i = 0; i < outEdge.length; i++) {
					dottifyEdge(outEdge[i], w, -1);
				}
			}
		}

		// Live-in and live-out endpoints already have boxes in the live clusters, so they are
		// dropped before the remaining dangling names get placeholders.
		inEdge = node.getLiveInEdges();
		for (int i = 0; i < inEdge.length; i++) {
			nodenames.remove(inEdge[i].getId() + "I");
		}

		outEdge = node.getLiveOutEdges();
		for (int i = 0; i < outEdge.length; i++) {
			nodenames.remove(outEdge[i].getId() + "O");
		}

		// reFormat turns '.' and '@' into '_' in the placeholder name.
		for (int i = 0; i < nodenames.size(); i++) {
			w.println("  " + reFormat(nodenames.get(i)) + " [label=\"null\"];");
		}

		w.println(" }");

		// Each control edge runs from the root op of the producer's last statement with one to the
		// root op of this node's first; with no such op, "node_" plus the id is used. Only codes 0
		// to 2 get labels here, and others show "?".
		if (controlFlow) {
			ICfgEdge[] cfedge = node.getInEdges();
			for (int i = 0; i < cfedge.length; i++) {
				ICdfgStmt[] producerStmts = cfedge[i].getProducer().getStmts();
				String edgelbl = "?";

				if (cfedge[i].getType() == 2) {
					edgelbl = "";
				}
				if (cfedge[i].getType() == 0) {
					edgelbl = "true";
				}
				if (cfedge[i].getType() == 1) {
					edgelbl = "false";
				}
				String stLabel = "";
				stLabel = reFormat(node, _getFirstOp(stmt));
				w.println(" "
						+ reFormat(cfedge[i].getProducer(),
						_getLastOp(producerStmts)) + " -> " + stLabel
						+ " [style=bold,label=\"" + edgelbl + "\"];");
			}

		}

		w.println("");
		w.println("");
	}

	/**
	 * Returns the root op of the last statement that has one, or null for an empty array or none.
	 */
	private ICdfgOp _getLastOp(ICdfgStmt[] s) {
		ICdfgOp o = null;
		for (int i = 0; i < s.length; i++) {
			if (s[i].getRootOp() != null) {
				o = s[i].getRootOp();
			}

		}
		return o;
	}

	/**
	 * Returns the root op of the first statement that has one, or null.
	 */
	private ICdfgOp _getFirstOp(ICdfgStmt[] s) {
		for (int i = 0; i < s.length; i++) {
			if (s[i].getRootOp() != null) {
				return s[i].getRootOp();
			}

		}
		return null;
	}

	/**
	 * num is the argument index for in-edges and -1 when no index should be shown.
	 */
	private void dottifyEdge(ICdfgEdge edge, PrintWriter w, int num) {
		if (edges.indexOf(edge) >= 0) {
			return;
		}

		edges.add(edge);

		String label = "";

		if (num >= 0) {
			label = "(#" + num + ") ";
		}
		String extra = "";
		// Types 0 and 9 stay solid; all others are dotted and tagged, for example 7 gives "{MEM}"
		// and an unlisted 6 gives "{no. 6}".
		if (edge.getType() != 0
				&& edge.getType() != 9) {
			extra = ",style=dotted";
			if (edge.getType() == 8) {
				label += "{FU_NUMBER}";
			} else if (edge.getType() == 7) {
				label = label + "{MEM}";
			} else if (edge.getType() == 1) {
				label = label + "{RAW}";
			} else if (edge.getType() == 4) {
				label = label + "{SEQ}";
			} else if (edge.getType() == 5) {
				label = label + "{UNDEF}";
			} else if (edge.getType() == 3) {
				label = label + "{WAR}";
			} else if (edge.getType() == 2) {
				label += "{WAW}";
			} else {
				label += "{no. " + edge.getType() + "}";
			}
		} else if (edge.getType() == 9) {
			label = label + "{COND}";
		}

		// The SSA value is preferred; the label gains the variable type, the name and, for
		// constants, " = " and the value.
		if (edge.getSSAValue() != null) {
			if (edge.getSSAValue().getVarType() != null) {
				label = label + edge.getSSAValue().getVarType().getString()
						+ " ";
			}
			label = label + edge.getSSAValue().getEntryName();
			// Here getValue is read on the SSA value's var; like the non-SSA branch below, a null
			// value prints "null".
			if (edge.getSSAValue().getVar().isConstant()) {
				label += " = " + (edge.getSSAValue().getVar().getValue() == null ? "null"
						: edge.getSSAValue().getVar().getValue().getString());
			}
		} else if (edge.getValue() != null) {
			if (edge.getValue().getVarType() != null) {
				label = label + edge.getValue().getVarType().getString() + " ";
			}
			label = label + edge.getValue().getEntryName();
			if (edge.getValue().isConstant()) {
				label = label
						+ " = "
						+ (edge.getValue().getValue() == null ? "null" : edge
								.getValue().getValue().getString());
			}
		}

		if ("YES".equals(edge.getAttrib("ATTR_EVALUATE"))) {
			label += "\\n{ALT_EVALUATE}";
		}

		// A constant carried on the edge itself goes on an extra line.
		if (edge.getConstantValue() != null) {
			label += "\\n = " + edge.getConstantValue().getString();
		}

		// A missing producer becomes the edge id plus "I" and a missing consumer the edge id plus
		// "O", so edge e5 with no consumer ends at "e5O".
		w.println("  "
				+ reFormat(edge, edge.getProducer(), "I")
				+ " -> "
				+ reFormat(edge, edge.getConsumer(), "O")
				+ " [label=\""
				+ label
				+ "\""
				+ extra
				+ "];");

		// Dangling ends are recorded so dottifyNode can give them a vertex unless they are live-in
		// or live-out boxes.
		if (edge.getProducer() == null) {
			nodenames.add(edge.getId() + "I");
		}
		if (edge.getConsumer() == null) {
			nodenames.add(edge.getId() + "O");
		}
	}

	/**
	 * Each null op gets a new name, so two null ops never share a vertex.
	 */
	private String reFormat(ICdfgOp op) {
		if (op != null) {
			return op.getId();
		}
		return "null_" + (uid++);
	}

	/**
	 * Falls back to a name built from the control-flow node id when the node has no root op.
	 */
	private String reFormat(ICfgNode node, ICdfgOp op) {
		if (op != null) {
			return op.getId();
		}
		return "node_" + node.getId();
	}

	/**
	 * post tells the two ends of the same edge apart when neither has an op.
	 */
	private String reFormat(ICdfgEdge edge, ICdfgOp op, String post) {
		if (op != null) {
			return op.getId();
		}
		return edge.getId() + post;
	}

	private String reFormat(String s) {
		s = s.replace('.', '_');
		s = s.replace('@', '_');
		return s;
	}
}
