/*
 * Writes scheduler data as Graphviz DOT text. dumpSchedule draws a single basic block: each
 * instruction becomes a cluster subgraph of op nodes. After that, every edge reachable from those
 * ops is written once, followed by placeholder nodes for edges that lack an end.
 * dumpScheduleControlFlow instead draws only the successor links between blocks, using block
 * labels as node names. The instance keeps per-dump state (edges already seen, dangling names and
 * a counter), and each public entry point resets it, so one instance can be reused for one dump
 * after another.
 */
package com.torrazo.etc.cusp.synth.scheduler.io;

import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScheduleDottyDumper {
	/**
	 * Names of edges with a null producer or consumer; they are written as extra nodes labelled
	 * null at the end of dottifyBasicBlock.
	 */
	private List nodenames = new LinkedList();
	/**
	 * Edges already written. SchedulerEdge defines no equals, so indexOf matches by identity; an
	 * edge reached through both its producer's outEdges and its consumer's inEdges is therefore
	 * drawn only once.
	 */
	private List edges = new LinkedList();
	/**
	 * Counter that gives each null op its own placeholder name.
	 */
	private int uid = 0;

	/**
	 * Flushes but does not close the writer, because closing an OutputStreamWriter would also
	 * close System.err; an IOException is printed and swallowed.
	 */
	public static void dumpScheduleErr(SchedulerBasicBlock bb) {
		try {
			ScheduleDottyDumper sdd = new ScheduleDottyDumper();
			Writer w = new OutputStreamWriter(System.err);
			sdd.dumpSchedule(bb, w);
			w.flush();
		} catch (IOException e) {
			System.err.println("IOException " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void dumpSchedule(SchedulerBasicBlock bb, File f) throws IOException {
		FileWriter fw = new FileWriter(f);
		dumpSchedule(bb, fw);
		fw.close();
	}

	public void dumpScheduleControlFlow(List bbs, File f) throws IOException {
		PrintWriter fw = new PrintWriter(new FileWriter(f));
		dumpScheduleControlFlow(bbs, fw);

		fw.flush();
		fw.close();
	}
	
	public void dumpSchedule(SchedulerBasicBlock bb, Writer w)
	throws IOException {
		// Resets the per-dump state, so the null-placeholder numbering starts again at 0 for each
		// dump.
		nodenames.clear();
		edges.clear();
		uid = 0;

		w.write("digraph cdfg {\n");

		dottifyBasicBlock(bb, w);

		w.write("}\n");
	}

	public void dumpScheduleControlFlow(List bbs, PrintWriter w)
	throws IOException {
		nodenames.clear();
		edges.clear();
		uid = 0;

		w.write("digraph cdfg {\n");

		Iterator itr = bbs.iterator();

		while (itr.hasNext()) {
			SchedulerBasicBlock bb = (SchedulerBasicBlock) itr.next();
			
			// Block labels are written verbatim and not passed through reFormat, unlike op names.
			if(bb.targetAlways != null)
				w.println(bb.blockLabel + " -> " + bb.targetAlways.blockLabel + " [label=\"always\"]");
			
			if(bb.targetTrue != null)
				w.println(bb.blockLabel + " -> " + bb.targetTrue.blockLabel + " [label=\"true\"]");
		}

		w.write("}\n");
	}

	private void dottifyBasicBlock(SchedulerBasicBlock bb, Writer w)
	throws IOException {
		int o, s;

		// First pass, one cluster per instruction; the "cluster" prefix in the subgraph name makes
		// Graphviz draw a box around the ops.
		for (s = 0; s < bb.size(); s++) {
			SchedulerInstruction inst = bb.get(s);

			w.write(" subgraph clusterstatement" + s + " {\n");
			w.write("  label=\"instruction" + s + "\";\n  color=blue;\n");

			for (o = 0; o < inst.size(); o++) {
				SchedulerOp op = inst.get(o);
				
				String label = op.string;
				// The Java literal "\\n" writes a backslash and an n, which DOT renders as a line
				// break inside the label.
				if(op.target != null) 
					label = label + "\\n(" + inst.get(o).target.getEntryName() + ")";
				
				if(op.targetLocation != null)
					label = label + "\\nloc " + op.targetLocation.getId();
				
				// node colour by op type
				String tag = "";
				// The checked values are distinct, so at most one tag applies; any other type
				// keeps Graphviz's default node style.
				if(op.type == 3)  tag = "shape=box,style=filled,color=\"#CCFFCC\",";
				if(op.type == 9)  tag = "shape=box,style=filled,color=\"#CCCCFF\",";
				if(op.type == 2)  tag = "shape=box,style=filled,color=\"#FFCCCC\",";
				if(op.type == 4) tag = "shape=box,style=filled,color=\"#FFCCCC\",";
				if(op.type == 0) tag = "shape=box,style=filled,color=\"#FFFFCC\",";
				if(op.type == 7) tag = "shape=box,style=filled,color=\"#CCFFFF\",";
				if(op.type == 8) tag = "shape=box,style=filled,color=\"#FFCCFF\",";
				
				label = label + "\\n" + (op.boundResource == null ? "[null resource]" : "[" + op.boundResource.toString() + "]");
				
				// SchedulerOp defines no toString, so the node name is Object's class-and-hash
				// string; reFormat turns '.' and '@' into '_' so it forms a single identifier. The
				// edge lines use the same reFormat call, so their names match these nodes.
				w.write("  " + reFormat(op) + " [" + tag + "label=\"" + label + "\"];\n");
			}

			w.write("}\n");
		}

		// Second pass, after all nodes are declared. Edges come from both edge lists of every op,
		// so an edge to an op outside this block still appears, and Graphviz creates that node
		// implicitly.
		for (s = 0; s < bb.size(); s++) {
			SchedulerInstruction inst = bb.get(s);

			for (o = 0; o < inst.size(); o++) {
				if (inst.get(o).inEdges != null) {
					SchedulerEdge[] edge = (SchedulerEdge[]) inst.get(o).inEdges
					.toArray(new SchedulerEdge[0]);

					for (int i = 0; i < edge.length; i++) {
						dottifyEdge(edge[i], w);
					}
				}
				if (inst.get(o).outEdges != null) {
					SchedulerEdge[] edge = (SchedulerEdge[]) inst.get(o).outEdges
					.toArray(new SchedulerEdge[0]);

					for (int i = 0; i < edge.length; i++) {
						dottifyEdge(edge[i], w);
					}
				}
			}
		}

		// Each name is the edge's own string, which dottifyEdge used in place of the missing end,
		// so this declares that endpoint with the label null.
		for (int i = 0; i < nodenames.size(); i++) {
			w.write("  " + reFormat((String) nodenames.get(i))
					+ " [label=\"null\"];\n");
		}
	}

	private void dottifyEdge(SchedulerEdge edge, Writer w) throws IOException {
		if (edges.indexOf(edge) >= 0) {
			return;
		}

		edges.add(edge);

		// The distance pair is shown first; for example, minIniDist 1 and maxIterDist 0 give
		// "[1,0]". Data edges stay solid, with only type 9 prefixed "COND". Types 1 to 3 are
		// dashed and tagged, and any other type is dotted, so type 7 gives "#7 [1,0]".
		String label = "[" + edge.minIniDist + "," + edge.maxIterDist + "]";
		String extra = "";
		
		if (edge.isDataStyle()) {
			if(edge.type == 9)
				label = "COND " + label;
		} else {
			if(edge.type == 1) {
				extra = ",style=dashed";
				label = "RaW " + label;
			} else if(edge.type == 2) {
				extra = ",style=dashed";
				label = "WaW " + label;
			} else if(edge.type == 3) {
				extra = ",style=dashed";
				label = "WaR " + label;
			} else {
				extra = ",style=dotted";
				label = "#" + edge.type + " " + label;
			}
		}
		
		if (edge.value != null)
			label = label + edge.value.getEntryName();
		
		w.write("  " + reFormat(edge, edge.prod) + " -> "
				+ reFormat(edge, edge.cons) + " [label=\"" + label + "\"" + extra + "];\n");

		// Records the edge so the final loop in dottifyBasicBlock declares its placeholder node.
		if (edge.prod == null || edge.cons == null) {
			nodenames.add(edge.toString());
		}
	}

	private String reFormat(SchedulerOp op) {
		if (op != null) {
			return reFormat(op.toString());
		}
		// Each null gets a distinct name such as null0 or null1, so separate null ops are not
		// merged into one node.
		return "null" + (uid++);
	}

	private String reFormat(SchedulerEdge edge, SchedulerOp op) {
		if (op != null)
			return reFormat(op.toString());
		// Falls back to the edge's own name, which pairs with the entry that dottifyEdge adds to
		// nodenames.
		return reFormat(edge.toString());
	}

	private String reFormat(String s) {
		s = s.replace('.', '_');
		s = s.replace('@', '_');
		return s;
	}
}
