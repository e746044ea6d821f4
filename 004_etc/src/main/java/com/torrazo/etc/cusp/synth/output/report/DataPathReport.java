package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Writes out a module's data path in a GraphViz DOT format.
 */
public class DataPathReport extends ErrorCollectedPass {

	/**
	 * Writes the data path for the module to the specified writer
	 * 
	 * @param ttaModule the TTA module to publish
	 * @param w the Writer 
	 */
	public void writeReport(TtaModule ttaModule, Writer w) {
		PrintWriter pw = new PrintWriter(w);
		// Insertion order is kept so DOT edges come out in the order transports are first seen;
		// the value counts how many movs share the same target and source.
		LinkedHashMap<String, Integer> transports = new LinkedHashMap<String, Integer>();
		// Maps an FU instance name to the socket names it sends from; these become its output
		// ports.
		Map<String, Set<String>> list_src = new HashMap<String, Set<String>>();
		// Maps an FU instance name to the socket names it receives on; these become its input
		// ports.
		Map<String, Set<String>> list_dst = new HashMap<String, Set<String>>();
		// Only target FUs are added here, so an FU that only ever appears as a source gets no node
		// line of its own.
		LinkedHashSet<String> fus = new LinkedHashSet<String>();
		
		// Collect data from all threads
		for (TtaThread sp : ttaModule.getThreads()) {
			for (TtaOverlay overlay : sp.getOverlays()) {
				// Look at each TTA op part (mov)
				for (TtaBasicBlock bb : overlay.getBasicBlocks()) {
					for (OpDecl opDecl : bb.getOps()) {
						for (OpPart p : opDecl.getOpParts()) {
							if (p instanceof OpPartMov) {
								// get data from mov
								OpPartMov opmov = (OpPartMov)p;
								String srcFu = opmov.getSource().getInstanceName();
								String dstFu = opmov.getTarget().getInstanceName();
								String srcSock = opmov.getSource().getSockName();
								String dstSock = opmov.getTarget().getSockName();
								
								// add sockets
								Set<String> list = list_src.get(srcFu);
								if (list == null) {
									list = new HashSet<String>();
									list_src.put(srcFu, list);				
								}
								list.add(srcSock);
								list = list_dst.get(dstFu);
								if (list == null) {
									list = new HashSet<String>();
									list_dst.put(dstFu, list);				
								}
								list.add(dstSock);
								
								
								// add transport and increase count
								String mov = opmov.getTarget() + "," + opmov.getSource();
								Integer o = transports.get(mov);
								if (o == null) {
									// First sighting of this target/source pair starts its count
									// at 1.
									transports.put(mov, new Integer(1));
								} else {
									transports.put(mov, new Integer(1 + o.intValue()));
								}
								
								// add FUs
								String fu = dstFu;
								fus.add(fu);

							}
						}
					}
				}
			}
		}
		
		// Output DOT file
		pw.println("digraph datapath {");
		pw.println(" node [shape = record,height=.1];");
		pw.println("");

		// Output FUs
		for (String fu : fus) {
			// Record label shape is {{inputs} | name | {outputs}}, with each part present only if
			// the FU has sockets on that side.
			StringBuffer label = new StringBuffer("{");
			
			// Input Sockets
			Set<String> sockets = list_dst.get(fu);
			if (sockets != null) {
				label.append("{");
				for (String name : sockets) {
					label
					.append("<").append(name).append("> ")
					.append(name)
					.append(" | ");		
				}
				// Strips the trailing " | " left after the last socket; an empty set would have
				// nothing to strip.
				if (sockets.size() > 0) {
					label.setLength(label.length() - 3);
				}
				label.append("}");
			}
					
			// Middle
			if (label.length() > 1) {
				label.append(" | ");
			}
			label.append(fu);
			
			// Output sockets
			sockets = list_src.get(fu);
			if (sockets != null) {
				label.append(" | {");
				for (String name : sockets) {
					label
					.append("<").append(name).append("> ")
					.append(name)
					.append(" | ");		
				}
				if (sockets.size() > 0) {
					label.setLength(label.length() - 3);
				}
				label.append("}");
			}
			
			// Close up
			label.append("}");
			pw.println(" " + fu + " [label = \"" + label + "\"];");
		}
		pw.println("");
		
		// Generate links
		for (String mov : transports.keySet()) {
			Integer count = transports.get(mov);
			// Undoes the "target,source" key built while collecting data.
			int p = mov.indexOf(",");
			String dst = mov.substring(0, p);
			String src = mov.substring(p+1,mov.length());
			// Each endpoint text is taken as "fu.socket", split at its last dot, so it must
			// contain a dot or substring throws.
			String srcFu = src.substring(0, src.lastIndexOf('.'));
			String dstFu = dst.substring(0, dst.lastIndexOf('.'));
			String srcSock = src.substring(src.lastIndexOf('.') + 1, src.length());
			String dstSock = dst.substring(dst.lastIndexOf('.') + 1, dst.length());
			// Edges run from the source port to the target port and are labelled with how many
			// movs use that transport.
			pw.println(" " + srcFu + ":" + srcSock + " -> " + dstFu + ":" + dstSock + " [headport=n,tailport=s,label=\"" + count.toString() + "\"];");
		}
		
		// Close DOT file
		pw.println("}");
		pw.flush();
	}	
	
	/**
	 * Write a data path report file
	 * @param ttaModule The ttaModule containing the data path
	 * @param osf handle to the file factory
	 */
	public void writeReport(TtaModule ttaModule, OutputStreamFactory osf) {
		try {
			// The writer is only closed on success; an IOException is logged rather than thrown.
			Writer w = osf.getDumpWriter("dataPath.dot");
			writeReport(ttaModule, w);
			w.close();
		} catch (IOException e) {
			log.upset("Could not write to file dataPath.dot - " + e.getMessage());
		}
	}
	
}
