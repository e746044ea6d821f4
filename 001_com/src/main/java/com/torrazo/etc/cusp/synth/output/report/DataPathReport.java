/*
 * Collects every move operation in a translation unit and writes the resulting data path as a
 * Graphviz digraph. Each move's source and target are "unit.socket" names. The walk records which
 * sockets each unit uses as a source and as a target, and counts how often each target/source pair
 * occurs. Units named as a move target become record nodes listing input sockets, name and output
 * sockets, and each distinct pair becomes an edge labelled with its count. The File overload
 * writes dataPath.dot through the Writer overload.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.output.movs.Module;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.Overlay;
import com.torrazo.etc.cusp.synth.output.movs.SubProgram;
import com.torrazo.etc.cusp.synth.output.movs.TranslationUnit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class DataPathReport extends ErrorCollectedPass {

	public DataPathReport() {
		super("com.torrazo.etc.cusp.synth");
	} // constructor

	public void writeReport(TranslationUnit tu, File workingDirectory) {
		// Write dot file
		try {
			Writer w = new FileWriter(new File(workingDirectory, "dataPath.dot"));
			writeReport(tu, w);
			w.close();
		} catch (IOException e) {
			// A write failure is only logged; the writer is closed only when writing succeeded.
			log.upset("Could not write to file dataPath.dot - " + e.getMessage());
		} // try
	} // writeReport

	/**
	 * Flushes but does not close w, leaving that to the caller.
	 */
	public void writeReport(TranslationUnit tu, Writer w) {
		// Iterate through all transports and run tabulation
		PrintWriter pw = new PrintWriter(w);
		resetCounters();

		// transports counts moves by "target,source". list_src and list_dst map a unit name to the
		// sockets it uses as a source or as a target, and fus holds the units that get nodes.
		Hashtable transports = new Hashtable();
		Hashtable list_src = new Hashtable();
		Hashtable list_dst = new Hashtable();
		HashSet fus = new HashSet();

		for (int m = 0; m < tu.module.length; m++) {
			Module mod = tu.module[m];
			for (int sp = 0; sp < mod.subProgram.length; sp++) {
				SubProgram subProgram = mod.subProgram[sp];
				for (int overlayIndex = 0; overlayIndex < subProgram.overlay.length; overlayIndex++) {
					Overlay overlay = subProgram.overlay[overlayIndex];
					for (int bb = 0; bb < overlay.basicBlock.length; bb++) {
						OpDecl[] opd = overlay.basicBlock[bb].op;
						for (int od = 0; od < opd.length; od++) {
							OpPart[] opp = opd[od].opPart;
							for (int op = 0; op < opp.length; op++) {
								if (opp[op] instanceof OpPartMov) {
									OpPartMov opmov = (OpPartMov) opp[op];

									// FU-Names
									String srcFu = opmov.source.substring(0, opmov.source.lastIndexOf('.'));
									String dstFu = opmov.target.substring(0, opmov.target.lastIndexOf('.'));

									// SockNames
									String srcSock = opmov.source.substring(opmov.source.lastIndexOf('.') + 1, opmov.source.length());
									String dstSock = opmov.target.substring(opmov.target.lastIndexOf('.') + 1, opmov.target.length());

									//Add to sockets used
									HashSet list = (HashSet) list_src.get(srcFu);
									if (list == null) {
										list = new HashSet();
										list_src.put(srcFu, list);
									}
									list.add(srcSock);

									list = (HashSet) list_dst.get(dstFu);
									if (list == null) {
										list = new HashSet();
										list_dst.put(dstFu, list);
									}
									list.add(dstSock);

									// add to transports
									String mov = opmov.target + "," + opmov.source;
									Object o = transports.get(mov);
									if (o == null) {
										transports.put(mov, new Integer(1));
									} else {
										transports.put(mov, new Integer(1 + ((Integer) o).intValue()));
									} // if

									String fu = dstFu;
									// Only target units get declared nodes; a unit that only ever
									// sources a move appears only through its edges.
									fus.add(fu);
								} //if  
							} //for
						} //for
					} //for
				} //for
			} //for
		} //for

		pw.println("digraph datapath {");
		pw.println(" node [shape = record,height=.1];");
		pw.println("");

		//create FU's
		Iterator itrFu = fus.iterator();
		while (itrFu.hasNext()) {
			String fu = (String) itrFu.next();
			// Example: unit mul1 with inputs a and b and output out gets "{{<a> a | <b> b} | mul1
			// | {<out> out}}". The <name> fields make each socket a port that edges can attach to.
			// Set iteration order decides socket order.
			StringBuffer label = new StringBuffer("{");

			//incomming
			HashSet sockets = (HashSet) list_dst.get(fu);
			if (sockets != null) {
				label.append("{");
				Iterator itr = sockets.iterator();
				while (itr.hasNext()) {
					String name = (String) itr.next();
					label.append("<").append(name).append("> ");
					label.append(name);
					if (itr.hasNext())
						label.append(" | ");
				} //while-Incomming
				label.append("}");
			} //if-Incomming

			//Name
			if (label.length() > 1)
				label.append(" | ");
			label.append(fu);

			//outgoing
			sockets = (HashSet) list_src.get(fu);
			if (sockets != null) {
				label.append(" | {");
				Iterator itr = sockets.iterator();
				while (itr.hasNext()) {
					String name = (String) itr.next();
					label.append("<").append(name).append("> ");
					label.append(name);
					if (itr.hasNext())
						label.append(" | ");
				}
				label.append("}");
			}

			label.append("}");
			pw.println(" " + fu + " [label = \"" + label + "\"];");
		} //for-NODES
		pw.println("");

		//Connect together
		Iterator itrMov = transports.keySet().iterator();
		while (itrMov.hasNext()) {
			String mov = (String) itrMov.next();
			Integer count = (Integer) transports.get(mov);
			// The key is split at its first comma back into target and source, the order used when
			// it was built.
			int p = mov.indexOf(",");
			String dst = mov.substring(0, p);
			String src = mov.substring(p + 1, mov.length());
			String srcFu = src.substring(0, src.lastIndexOf('.'));
			String dstFu = dst.substring(0, dst.lastIndexOf('.'));

			String srcSock = src.substring(src.lastIndexOf('.') + 1, src.length());
			String dstSock = dst.substring(dst.lastIndexOf('.') + 1, dst.length());

			// Edges run from source port to target port; tailport=s and headport=n make them leave
			// a node's bottom and enter the next node's top. Example: add0:out -> mul1:a
			// [headport=n,tailport=s,label="2"];
			pw.println(" " + srcFu + ":" + srcSock + " -> " + dstFu + ":" + dstSock + " [headport=n,tailport=s,label=\"" + count.toString() + "\"];");
		} //for-DOTS

		pw.println("}");
		reportState("Data Path Report");
		pw.flush();
	} // writeReport
}
