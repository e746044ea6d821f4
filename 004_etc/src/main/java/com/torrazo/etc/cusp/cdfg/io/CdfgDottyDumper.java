/*
 * Writes a control/data-flow graph as Graphviz dot text. dumpCdfg and dumpNode first reset the
 * per-graph state in beginGraph. dottifyNode then emits each CFG node as a cluster of its ops,
 * live-in and live-out markers and data edges, optionally followed by bold control edges between
 * nodes, and endGraph closes and flushes the output. dumpControlFlow writes a separate overview:
 * CFG nodes with control edges, a loop nest forest subgraph, and an interconnect cluster per
 * module. The edges list, nodeNames, uid and decorator are shared across all node dumps of one
 * graph.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.output.movs.io.DottyDumper;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;
import com.torrazo.etc.util.NameDecorator;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Dumps the cdfg in dotty format
 */
public class CdfgDottyDumper extends DottyDumper {
	/**
	 * Data edges already written in the current graph. An edge is reached both as one op's in-edge
	 * and as another op's out-edge, and dottifyCdfgEdge checks this list so it prints each edge
	 * once. Only beginGraph clears it.
	 */
	private List<ICdfgEdge> edges = new LinkedList<ICdfgEdge>(); 
	/**
	 * Endpoint names of dangling data edges (edge id plus "I" or "O") that still need a point
	 * node; the LinkedHashSet keeps the output in insertion order.
	 */
	private Set<String> nodeNames = new LinkedHashSet<String>();
	/**
	 * Counter that gives each null op a distinct "null_N" name; reset per graph by beginGraph.
	 */
	private int uid = 0;
	/**
	 * Recreated at the start of each dump; every reFormat overload passes its identifier through
	 * it.
	 */
	private NameDecorator decorator;
	
	
	/**
	 * Puts every CFG node of every function of every module into one graph, with controlFlow true
	 * so bold edges also join the nodes.
	 */
	public void dumpCdfg(ICdfg cdfg, Writer w, String graphName)
	{
		PrintWriter pw = new PrintWriter(w);
		beginGraph(pw, graphName);
		
		for ( ICdfgModule module : cdfg.getModules() ) {
			for ( ICdfgFunc func : module.getFuncs() ) {
				for ( ICfgNode node : func.getCfgNodes() )
					dottifyNode( node, pw, true );
			}
		}
		
		endGraph(pw);
	}
	
	/**
	 * Dumps a single CFG node with its data flow only; no control edges are drawn because
	 * controlFlow is false.
	 */
	public void dumpNode(ICfgNode node, Writer w, String graphName) {
		PrintWriter pw = new PrintWriter(w);
		beginGraph(pw, graphName);
		dottifyNode(node, pw, false);
		endGraph(pw);
	}
	
	/**
	 * Must run before any dottifyNode call, because it clears the edge and name tracking; without
	 * it, edges printed in an earlier dump would be skipped as already done. A null graphName just
	 * omits the graph label.
	 */
	private void beginGraph(PrintWriter pw, String graphName) {
		edges.clear();
		nodeNames.clear();
		uid = 0;
		decorator = new NameDecorator(true);
		pw.println("digraph cdfg {");
		pw.println(" edge [fontname=\"Helvetica\",fontsize=10];");
		pw.println(" node [shape=box,style=filled,fontname=\"Helvetica\",fontsize=10];");
		if (graphName != null)
		   pw.println(" label=\"" + dottyEscape(graphName) + "\";");
	}
	
	/**
	 * The flush is needed because output goes through a PrintWriter wrapped around the caller's
	 * writer, which is left open.
	 */
	private void endGraph(PrintWriter pw) {
		pw.println("}");
		pw.flush();
	}
	
	/**
	 * Maps a control edge kind to its label. For a switch edge the case constants are joined by
	 * commas, e.g. constants {1, 2} give "case 1,2", and null constants mark the default branch.
	 * Any kind not listed gives "?".
	 */
	private String getCfgEdgeLabel(ICfgEdge edge) {
		switch (edge.getKind()) {
			case ALWAYS:
				return "";
			case CTRLTRUE:
				return "true";
			case CTRLFALSE:
				return "false";
			case CTRLSWITCH: {
				if (edge.getConstants() == null) return "default";
				String label = "case ";
				boolean first = true;
				for (long constant : edge.getConstants()) {
					if (first) {
						first = false;
					} else {
						label += ",";
					}
					label += constant;
				}
				return label;
			}
			case CALL:
				return "call";
			case RETURN:
				return "return";
			case AFTERCALL:
				return "call-return";
		}
		return "?";
	}
	
	/**
	 * Does not call beginGraph, so only the decorator is reset here; edges, nodeNames and uid keep
	 * their values. graphName must not be null, because it is used to build each node's URL.
	 */
	public void dumpControlFlow(ICdfg cdfg, Writer w, String graphName) {
		this.decorator = new NameDecorator(true);
		// Numbers the synthetic "nullN" targets drawn for out-edges that have no consumer.
		int cnt = 0;
		
		PrintWriter pw = new PrintWriter(w);
		pw.println("digraph cdfg {");
		pw.println("  label=\"" + dottyEscape(graphName) + "\";");
		ICdfgModule[] modules = cdfg.getModules();
		for (ICdfgModule module : modules) {
			for (ICdfgFunc func : module.getFuncs()) {
				for (ICfgNode node : func.getCfgNodes()) {
					
					String extra = "";
					
					// Annotations are joined with the two-character sequence backslash-n, which
					// dot renders as a line break inside a label.
					if (node.getImmedDominator() != null) {
						extra = extra + "\\n(idom = " + node.getImmedDominator().getId() + ")";
					}
					if (func.getRootNode() == node) {
						extra = extra + "\\n-=ROOT of " + func.getName() + "=-";
					}
					if (node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON) {
						extra = extra + "\\n[modulo]";
					}
					if (node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG) {
						extra = extra + "\\n[modulo noprolog]";
					}
					if (node.getAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL) == ICfgNodeAttributes.ATTR_UNROLL_OFF) {
						extra = extra + "\\n[unroll]";
					}
					if (node.getAttribute(ICfgNodeAttributes.Kind.ATTR_TILE) == ICfgNodeAttributes.ATTR_TILE_ON) {
						extra = extra + "\\n[tile]";
					}
					
					// Links each node to its own per-node dot file, e.g. graphName "f_controlflow"
					// and node id 7 give "f_7.dot".
					String url = graphName.replace("_controlflow", "_") + node.getId() + ".dot";
					pw.println("  " + node.getId() + " [URL=\"" + url + "\" label=\"" + dottyEscape(node.getId() + "\\n" + node.getTypeString() + extra) + "\"];");
					
					// Connected edges are printed once, from the consumer's side. Out-edges below
					// are only used for edges with no consumer.
					for (ICfgEdge inEdge : node.getInEdgesIterable()) {
						String label = getCfgEdgeLabel(inEdge);
						pw.println(" " + inEdge.getProducer().getId() + " -> " + inEdge.getConsumer().getId() + " [style=bold,label=\"" + dottyEscape(label) + "\"];");
					}
					
					for (ICfgEdge ouEdge : node.getOutEdgesIterable()) {
						// only need to draw 'dangling' edges here to make things pretty
						if (ouEdge.getConsumer() == null) {
							String edgelbl = getCfgEdgeLabel(ouEdge);
							pw.println(" null" + cnt + " [label=\"null\"];"); 
							// cnt is incremented only after this use, so the null node declared
							// just above and this edge share the same name.
							pw.println(" " + ouEdge.getProducer().getId() + " -> null" + (cnt++) + " [style=bold,label=\"" + dottyEscape(edgelbl) + "\"];");
						}
					}
				}
			}
		}
		
		// Each loop becomes a box labelled with its depth, scheduling attributes and iteration
		// bounds. Dotted edges go to its CFG nodes, and edges labelled "inner" go to its consumers
		// in the forest.
		pw.println("  subgraph loopnestforest {");
		pw.println("    color=blue;");
		for (ICdfgModule module : modules) {
			for (ICdfgFunc func : module.getFuncs()) {
				AdjacencyList<ICdfgLoop> lns = func.getLoopNestForest();
				if (lns != null) {
					for (ICdfgLoop loop : lns.getNodes()) {
					
						String extra = " \\n depth=" + loop.getDepth();
						if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON) {
							extra = extra + "\\n[modulo]";
						}
						if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED) == ICfgNodeAttributes.ATTR_MOD_SCHED_ON_NOPROLOG) {
							extra = extra + "\\n[modulo noprolog]";
						}
						if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL) == ICfgNodeAttributes.ATTR_UNROLL_OFF) {
							extra = extra + "\\n[unroll]";
						}
						if (loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_TILE) == ICfgNodeAttributes.ATTR_TILE_ON) {
							extra = extra + "\\n[tile]";
						}
						// An ATTR_UNDEFINED count is left out, and ATTR_LOOP_INFINITY is printed
						// as "infinity" rather than as its numeric value.
						int iterCount = loop.getLoopIterationCount();
						if(iterCount != ICfgNodeAttributes.ATTR_UNDEFINED) {
							if(iterCount == ICfgNodeAttributes.ATTR_LOOP_INFINITY) {
								extra += "\\n itercnt = infinity";
							} else {
								extra += "\\n itercnt= "+iterCount;
							}
						}
						if(loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER) != ICfgNodeAttributes.ATTR_UNDEFINED) {
							extra += "\\n minIter= "+loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER);
						}
						if(loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER) != ICfgNodeAttributes.ATTR_UNDEFINED) {
							extra += "\\n maxIter= "+loop.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER);
						}
					
						String loopId = loop.getId();
						String nodeAttr = "shape=box";
						pw.println("    " + loopId + " [" + nodeAttr + ",label=\"" + dottyEscape(loopId + extra) + "\"];");
						for (ICfgNode loopNode : loop.getLoopNodes()) {
							pw.println("    " + loopId + " -> " + loopNode.getId() + " [style=dotted,label=\"\"];");
						}
						for (ICdfgLoop enclLoop : lns.getConsumers(loop)) {
							pw.println("    " + loopId + " -> " + enclLoop.getId() + " [label=\"inner\"];");
						}
					}
				}
			}
		}
		pw.println("  }");
		
		// Only modules with at least one connection get an interconnect cluster.
		for (ICdfgModule module : modules) {
			Collection<ICdfgConnection> conns = module.getConnections();
			if (conns.isEmpty()) continue;
			
			pw.println("  subgraph clusterentity {");
			pw.println("    label=\"Interconnect\";");
			pw.println("    color=grey;");
			
			// Collects the FUs at either end of any connection. The loop below then draws export
			// FUs as diamonds and connected FUs as rounded boxes, and skips every other FU.
			Set<FunctionUnit> connFus = new HashSet<FunctionUnit>();
			for (ICdfgConnection conn : conns) {
				connFus.add(conn.getStartFu());
				connFus.add(conn.getEndFu());
			}
			for (FunctionUnit fu : module.getFUs()) {
				String extra;
				if (fu.getTemplate().isExport()) {
					extra = "shape=\"diamond\"";
				} else if (connFus.contains(fu)){
					extra = "shape=\"box\",style=\"rounded,filled\",fillcolor=\"grey95\"";
				} else {
					continue;
				}
				
				// The node name is built the same way as sName and eName below, so the connection
				// edges attach to these declared nodes.
				String name = reFormat("fu" + fu.getEntryName());
				pw.println("    " + name + " [" + extra + ",label=\"" + fu.getEntryName() + "\"];");
			}
			for (ICdfgConnection conn : conns) {
				FunctionUnit sFu = conn.getStartFu();
				FunctionUnit eFu = conn.getEndFu();
				String label = "";
				
				String sPort = conn.getStartPort();
				String ePort = conn.getEndPort();
				// The direction rule is as follows. If the start port is known, the ends are
				// swapped when its interface is not a start. Otherwise they are swapped when the
				// end port's interface is a start. After the swap the label is
				// "endPort=startPort", e.g. "in=out", or a single port name when only one port is
				// set.
				boolean reverse = false;
				
				// find the direction to smartly order ports 
				if (sPort != null) reverse = !ifaceIsStart(sFu, sPort);
				else              reverse = ifaceIsStart(eFu, ePort);
				
				if (reverse) {
					FunctionUnit tFu = sFu;
					sFu = eFu;
					eFu = tFu;
					String tPort = sPort;
					sPort = ePort;
					ePort = tPort;
				}
				
				if (ePort != null) label += ePort;
				if (sPort != null && ePort != null) label += "=";
				if (sPort != null) label += sPort;
				
				String sName = reFormat("fu" + sFu.getEntryName());
				String eName = reFormat("fu" + eFu.getEntryName());
				
				pw.println("    " + sName + " -> " + eName + " [label=\"" + dottyEscape(label.toString()) + "\"];");
			}
			pw.println("  }");
		}
		
		endGraph(pw);
	}
	
	/**
	 * Returns false when the FU has no interface with that name, so an unknown port counts as not
	 * a start.
	 */
	private boolean ifaceIsStart(FunctionUnit fu, String port) {
		IConnectionPoint iface = fu.findInterface(port);
		return iface != null && iface.isStart();
	}
	
	/**
	 * Writes the cluster in this order: live markers, pass-through edges, ops with their numbered
	 * in-edges, remaining out-edges, and then point nodes for dangling endpoints. The cluster is
	 * closed before any control edges, so those edges lie between clusters.
	 */
	private void dottifyNode(ICfgNode node, PrintWriter w, boolean controlFlow) {
		w.println(" subgraph clusternode_" + node.hashCode() + " {");
		w.println("  label=\"" + dottyEscape(node.toString()) + "\";");
		w.println("  color=green;");
				
		// Live-in and live-out markers are named by edge id plus "I" or "O", the same names
		// dottifyCdfgEdge uses for an edge's missing producer or consumer, so data edges attach to
		// them.
		for (ICdfgEdge inEdge : node.getLiveInEdgesAsCollection()) {
			String edgeName = inEdge.getVariable().getEntryName();
			w.println("  " + reFormat(inEdge, null, "I") + " [label=\"live-in " + dottyEscape(edgeName) + "\",color=\"palegreen1\"];");
		}
		
		for (ICdfgEdge outEdge : node.getLiveOutEdgesAsCollection()) {
			String edgeName = outEdge.getVariable().getEntryName();
			w.println("  " + reFormat(outEdge, null, "O") + " [label=\"live-out " + dottyEscape(edgeName) + "\",color=\"palegreen1\"];");
		}
		
		for (ICdfgEdge inEdge : node.getLiveInEdges()) {
			if (inEdge.getConsumer() == null) {
				// this always goes from the "live-in" to the "live-out"
				w.println("  " + reFormat(inEdge, null, "I") + " -> " + reFormat(inEdge, null, "O"));
			}
		}
		
		for (ICdfgStmt stmt : node.getStmtsIterable()) {
			for (ICdfgOp op : stmt.getOpsIterable()) {
				String extra = "";
				// Op styles not listed here keep the default fill colour.
				switch (op.getStyle()) {
					case LOAD:
						extra = "color=\"#FFFFCC\",";
						break;
				
					case WIRE:
						extra = "color=\"#CCFFFF\",";
						break;
				
					case VALUE:
						extra = "color=\"#FFCCFF\",";
						break;
					
					case READ:
						extra = "color=\"#FFCCCC\",";
						break;
					
					case PHI:
						extra = "shape=invhouse,color=\"#CCCCFF\",";
						break;
				}
				
				String label = "";
				
				// For an op bound to a method, the label lists the function name, the op string
				// when it differs, the return type and each argument type. For example, "add" with
				// op "+" and two args adds an "op = +" line and arg #0 and arg #1 lines.
				if (op.getMethod() != null) {
					SymbolTableFunctionEntry method = op.getMethod();
				
					label += method.getFunctionName();
					if (!method.getFunctionName().equals(op.getString())) {
						label += "\\nop = " + op.getString();
					}
					label += "\\nret = " + method.getReturnType();
					
					for (int i = 0; i < method.getArgs(); i++) {
						label += "\\narg #" + i + " = " + method.getArgType(i);
					}
				} else {
					label += " '" + op.getString() + "'";
				}
	
				CdfgVariable[] targets = op.getTargets();
				if (targets != null) {
					int targetIndex = 0;
					for (CdfgVariable target : targets) {
						label = label + "\\ntarget #" + (targetIndex++) + " = " + target.getEntryName();
					}
				}
				
				if (op.getBoundFU() != null) {
					label = label + "\\nfu = " + op.getBoundFU().getEntryName();
				}
				
				if ("1".equals(op.getAttrib(ICdfgAttributed.Kind.EVALUATE))) {
					label += "\\n{ALT_EVALUATE}";
				}
				
				if (op == stmt.getRootOp()) {
					label = label + "\\n<ROOT>";
				}
				
				label = label + "\\nopid = " + op.getId() + "\\nstmtid = " + op.getStmt().getId();
				
				// The op's source location is written as a dot comment line directly above the op
				// node.
				w.println("   //" + " " + op.getLocation());
				w.println("   " + reFormat(op) + " [" + extra + "label=\"" + dottyEscape(label) + "\"];");
				
				// In-edges are numbered 0, 1, … in iteration order, which shows their operand
				// position. Out-edges pass -1 and get no number; an edge already printed as an
				// in-edge keeps its number because the later call returns early.
				int i = 0;
				for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
					dottifyCdfgEdge(inEdge, w, i++);
				}
			}
		}		
		
		// TODO: if inter dependencies are added between statements in the same node,
		//       this code needs to be buffered so the ops & edges are printed as a group
		//       with the block they belong to
		for (ICdfgStmt s : node.getStmtsIterable()) {
			for (ICdfgOp op : s.getOpsIterable()) {
				for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
					dottifyCdfgEdge(outEdge, w, -1);
				}
			}
		}
		
		// Dangling endpoints that are also live markers were already declared above, so they are
		// removed here and not redeclared as grey points.
		for (ICdfgEdge inEdge : node.getLiveInEdges()) {
			nodeNames.remove(inEdge.getId() + "I");
		}
		
		for (ICdfgEdge outEdge : node.getLiveOutEdges()) {
			nodeNames.remove(outEdge.getId() + "O");
		}

		for (String nodeName : nodeNames) {
			w.println("  " + reFormat(nodeName) + " [shape=point,style=rounded,color=\"grey\",label=\"\"];");
		}
		
		w.println(" }");
		
		// Each control edge runs from the last root op of the producer node to the first root op
		// of this node. If either node has no root op, the name falls back to "node_" plus the
		// node id.
		if (controlFlow) {
			// dump control flow
			
			ICdfgOp firstRootOp = null;
			for (ICdfgStmt stmt : node.getStmtsIterable()) {
				firstRootOp = stmt.getRootOp();
				if (firstRootOp != null) break;
			}
			
			for (ICfgEdge inEdge : node.getInEdgesIterable()) {
				String label;
				// Unlike getCfgEdgeLabel, switch and call kinds are all shown as "?" here.
				switch (inEdge.getKind()) {
					case ALWAYS:
						label = "";
						break;
							
					case CTRLTRUE:
						label = "true";
						break;
							
					case CTRLFALSE:
						label = "false";
						break;
							
					default:
						label = "?";
						break;
				}
						
				ICdfgOp producerLastRootOp = null;
				for (ICdfgStmt stmt : inEdge.getProducer().getStmtsIterable()) {
					if (stmt.getRootOp() != null) {
						producerLastRootOp = stmt.getRootOp();
					}
				}
						
				w.println(" " + reFormat(inEdge.getProducer(), producerLastRootOp) + " -> " + reFormat(node, firstRootOp) + " [style=bold,label=\"" + dottyEscape(label) + "\"];");
			}
		}
		
		w.println("");
	}
	
	/**
	 * Returns at once if the edge is already in edges. A missing producer is named by the edge id
	 * plus "I", and a missing consumer by the edge id plus "O"; these names are recorded in
	 * nodeNames so that dottifyNode can give them point nodes.
	 */
	private void dottifyCdfgEdge(ICdfgEdge edge, PrintWriter w, int num) {
		if (edges.indexOf(edge) >= 0) {
			// already done
			return;
		}
		edges.add(edge);
		
		String label = "";
		if (num >= 0) {
			label = "(#" + num + ") ";
		}
		String extra = "";
		// TDATA edges are drawn plain and TCOND edges get a {COND} tag. Every other kind is dotted
		// and tagged with its kind name; the second switch adds a colour for some of those kinds.
		switch (edge.getKind()) {
			case TDATA:
				break;
				
			case TCOND:
				label += "\\n{COND}";
				break;
				
			default:
				extra += ",style=dotted";
				label += "\\n{" + edge.getKind().toString() + "}";
				break;
		}
		
		String colour = null;
		switch (edge.getKind()) {
			case SEQ:
				colour = "blueviolet";
				break;
				
			case RAW:
			case WAR:
			case WAW:
				colour = "navy";
				break;
				
			case MEM:
			case FU_NUMBER:
				colour = "goldenrod";
				break;
		}
		if (colour != null) {
			extra = extra + ",color=" + colour + ",fontcolor=" + colour;
		}
		
		CdfgVariable var = edge.getVariable();
		if (var != null) {
			if (var.getType() != null) {
				label += "\\n" + var.getType();
			}
			
			label += "\\n" + var.getEntryName();
		}
		
		if ("1".equals(edge.getAttrib(ICdfgAttributed.Kind.EVALUATE))) {
			label += "\\n{ALT_EVALUATE}";
		}
		
		// The stage is shown only when it is positive.
		if (edge.getStageNumForValue() > 0) {
			label += "\\n{STAGE " + edge.getStageNumForValue() + "}";
		}
		
		VariantNumber constantValue = edge.getConstantValue();
		if (constantValue != null) {
			label += "\\n = (" + constantValue.getType() + ")" + constantValue.getString();
		}
		
		w.println("   " + reFormat(edge, edge.getProducer(), "I") + " -> " + reFormat(edge, edge.getConsumer(), "O") + " [label=\"" + dottyEscape(label) + "\"" + extra.toString() + "];");
		
		if (edge.getProducer() == null) {
			nodeNames.add(edge.getId() + "I");
		}
		if (edge.getConsumer() == null) {
			nodeNames.add(edge.getId() + "O");
		}
	}
	
	/**
	 * Falls back to a fresh "null_N" name, so distinct null ops never merge into one node.
	 */
	private String reFormat(ICdfgOp op) {
		return decorator.decorate(op == null  ? ("null_" + (uid++)) : op.getId());
	}
	
	private String reFormat(ICfgNode node, ICdfgOp op) {
		return decorator.decorate(op == null  ? "node_" + node.getId() : op.getId());
	}	

	private String reFormat(ICdfgEdge edge, ICdfgOp op, String post) {
		return decorator.decorate(op == null  ? edge.getId() + post : op.getId());
	}
	
	/**
	 * Dots and @ become underscores before decoration, e.g. "fumain.x@2" becomes "fumain_x_2".
	 */
	private String reFormat(String s) {
		s = s.replace('.', '_');
		s = s.replace('@', '_');
		return decorator.decorate(s);
	}
}
