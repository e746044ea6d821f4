/*
 * Renders scheduler basic blocks as Graphviz dot text, in one of two modes. The control-flow mode
 * draws one edge per successor link between blocks, labelled "always" or "true". The block mode
 * draws each instruction as a blue cluster of op nodes, coloured by op type, and then the
 * dependency edges between those ops. The fields nodenames, edges and uid are shared across one
 * dump and are reset at the start of each public dump.
 */
package com.torrazo.etc.cusp.synth.scheduler.io;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScheduleDottyDumper {

	/**
	 * Ids of edges that lack a producer or a consumer, written at the end as placeholder nodes
	 * labelled "null".
	 */
	private List<String> nodenames = new LinkedList<String>();
	/**
	 * Edges already written; an edge can be reached from both its producer's outEdges and its
	 * consumer's inEdges, and this list keeps it from being drawn twice.
	 */
	private List<SchedulerEdge> edges = new LinkedList<SchedulerEdge>();
	private int uid = 0;

	/**
	 * Closing the PrintWriter also closes the Writer passed in, so callers cannot write to it
	 * afterwards.
	 */
	public void dumpScheduleControlFlow(List bbs, Writer w) throws IOException {
		PrintWriter fw = new PrintWriter(w);
		dumpScheduleControlFlow(bbs, fw);

    	fw.flush();
		fw.close();
	}

	/**
	 * Unlike the Writer overload of dumpScheduleControlFlow, this neither flushes nor closes the
	 * writer.
	 */
	public void dumpSchedule(SchedulerBasicBlock bb, Writer w) throws IOException {
		nodenames.clear();
		edges.clear();
		uid = 0;
		
		w.write("digraph cdfg {\n");
		dottifyBasicBlock(bb, w);
		w.write("}\n");
	}
	
	public void dumpScheduleControlFlow(List bbs, PrintWriter w) throws IOException {
		nodenames.clear();
		edges.clear();
		uid = 0;
		
		w.write("digraph cdfg {\n");
		Iterator itr = bbs.iterator();
		while (itr.hasNext()) {
			SchedulerBasicBlock bb = (SchedulerBasicBlock)itr.next();
			// blockLabel is used as the dot node id without any escaping.
			if (bb.targetAlways != null) {
				w.println(bb.blockLabel + " -> " + bb.targetAlways.blockLabel + " [label=\"always\"]");
			}
			if (bb.targetTrue != null) {
				w.println(bb.blockLabel + " -> " + bb.targetTrue.blockLabel + " [label=\"true\"]");
			}
		}
		w.write("}\n");
	}

	private void dottifyBasicBlock(SchedulerBasicBlock bb, Writer w) throws IOException {
		int s = 0;
		for (SchedulerInstruction inst : bb.instructions) {
			// Graphviz draws a subgraph as a boxed cluster only when its name starts with
			// "cluster"; s keeps each cluster name unique.
			w.write(" subgraph clusterstatement" + s + " {\n");
			w.write("  label=\"instruction" + s + "\";\n" +
					"  color=blue;\n");
			for (SchedulerOp op : inst.ops) {
				// The label adds the op text, then each target variable, each location and the
				// bound resource. "\\n" writes a literal backslash-n, which dot shows as a line
				// break, so "add" with target x, location 3 and resource r becomes "add\n(x)\nloc
				// 3\n[r]".
				String label = op.string;
				for (CdfgVariable target : op.targets) {
					label += "\\n(" + target.getEntryName() + ")";
				}
				for (FULocation loc : op.targetLocations) {
					label += "\\nloc " + loc.getId();
				}
				// An op type that matches none of these tests keeps an empty tag and gets dot's
				// default node style.
				String tag = "";
				if (op.type == ICdfgOpStyle.LIVE) {
					tag = "shape=box,style=filled,color=\"#CCFFCC\",";
				}
				if (op.type == ICdfgOpStyle.READ) {
					tag = "shape=box,style=filled,color=\"#CCCCFF\",";
				}
				if (op.type == ICdfgOpStyle.START) {
					tag = "shape=box,style=filled,color=\"#FFCCCC\",";
				}
				if (op.type == ICdfgOpStyle.END) {
					tag = "shape=box,style=filled,color=\"#FFCCCC\",";
				}
				if (op.type == ICdfgOpStyle.LOAD) {
					tag = "shape=box,style=filled,color=\"#FFFFCC\",";
				}
				if (op.type == ICdfgOpStyle.WIRE) {
					tag = "shape=box,style=filled,color=\"#CCFFFF\",";
				}
				if (op.type == ICdfgOpStyle.VALUE) {
					tag = "shape=box,style=filled,color=\"#FFCCFF\",";
				}
				label += "\\n" + (op.boundResource==null?"[null resource]":"["+op.boundResource.toString()+"]");
				
				w.write("  " + reFormat(op) + " [" + tag + "label=\"" + label + "\"];\n");
			}
			s++;
			w.write("}\n");
		}
		
		// Edges are written in a second pass, after every cluster is closed, so they sit at the
		// top level of the graph.
		for (SchedulerInstruction inst : bb.instructions) {

			for (SchedulerOp op : inst.ops) {
				if (op.inEdges != null) {
					for (SchedulerEdge inEdge : op.inEdges) {
						dottifyEdge(inEdge, w);
					}
				}
		
				if (op.outEdges != null) {
					for (SchedulerEdge outEdge : op.outEdges) {
						dottifyEdge(outEdge, w);
					}
				}
			}
		}
		for (String nodeName : this.nodenames) {
			w.write("  " + reFormat(nodeName) + " [label=\"null\"];\n");
		}
	}

	private void dottifyEdge(SchedulerEdge edge, Writer w) throws IOException {
		if (edges.indexOf(edge) >= 0) {
			return; // already visited this edge
		}
		
		edges.add(edge);

		// The label starts as "[minIniDist,maxIterDist]": with 0 and 1, a non-data RAW edge is
		// drawn dashed with the label "RaW [0,1]".
		String label = "[" + edge.minIniDist + "," + edge.maxIterDist + "]";
		String extra = "";
		if (edge.isDataStyle()) {
			if (edge.type == ICdfgEdgeKind.TCOND) {
				label = "COND " + label;
			}
		} else {
			if (edge.type == ICdfgEdgeKind.RAW) {
				extra = ",style=dashed";
				label = "RaW " + label;
			} else if (edge.type == ICdfgEdgeKind.WAW) {
				extra = ",style=dashed";
				label = "WaW " + label;
			} else if (edge.type == ICdfgEdgeKind.WAR) {
				extra = ",style=dashed";
				label = "WaR " + label;
			} else {
				extra = ",style=dotted";
				// Any other non-data kind is drawn dotted, with "#" and the kind's string form as
				// its label prefix.
				label = "#" + edge.type + " " + label;
			}
		}
		if (edge.value != null) {
			// The variable name is appended with no separator.
			label += edge.value.getEntryName();
		}
		w.write("  " + reFormat(edge, edge.prod) + " -> " + reFormat(edge, edge.cons) + " [label=\"" + label + "\"" + extra + "];\n");
		
		// The edge's string stands in for a missing endpoint, and it matches the id of the
		// placeholder node written after the edges.
		if (edge.prod == null || edge.cons == null) {
			nodenames.add(edge.toString());
		}
	}

	private String reFormat(SchedulerOp op) {
		if (op != null) {
			return reFormat(op.toString());
		} else {
			// a null op gets a fresh null* id each time, so every null op is a distinct node
			return ("null" + (uid++)); 
		}
	}

	private String reFormat(SchedulerEdge edge, SchedulerOp op) {
		if (op != null) {
			return reFormat(op.toString());
		} else {
			return reFormat(edge.toString());
		}
	}

	/**
	 * Turns '.' and '@', as found in Object's default toString form, into underscores so the
	 * string can be used as an unquoted dot id.
	 */
	private String reFormat(String s){
		s = s.replace('.', '_');
		s = s.replace('@', '_');
		return s;
	}
}
