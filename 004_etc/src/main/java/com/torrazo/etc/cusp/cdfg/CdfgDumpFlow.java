/*
 * Writes a CDFG out in three forms: Graphviz DOT, XML text and C++. Each form has a method that
 * writes to a caller-supplied Writer, and a second method that derives a file name, gets a writer
 * for it from an OutputStreamFactory, delegates to the first method and closes the writer. DOT can
 * instead be split into one file per control-flow node by the inner visitor, which writes into a
 * directory. I/O failures in the factory-based methods are rethrown as CuspError, while the
 * visitor reports failures through the logger's die call.
 */
package com.torrazo.etc.cusp.cdfg;

import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.io.CdfgCPPDump;
import com.torrazo.etc.cusp.cdfg.io.CdfgDottyDumper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.xml.CCDFG_XML;
import com.torrazo.etc.cusp.cdfg.xml.util.CdfgSerialiser;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.fileIO.Xml;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.w3c.dom.Document;

public class CdfgDumpFlow {

	/**
	 * Also used by the inner visitor, which reaches it through its enclosing instance.
	 */
	private CuspLogger _log = CuspLogger.getLogger();

	public CdfgDumpFlow() {

	}

	/**
	 * Dumps the CDFG in Dotty form to the specified stream. This style deals
	 * with the whole CDFG within a singe stream.
	 * 
	 * @param cdfg
	 * @param w
	 */
	public void dumpCdfgDotty(ICdfg cdfg, Writer w, String graphName) {
		// A fresh dumper is made on each call, so no dumper state carries over between graphs.
		CdfgDottyDumper dottyDumper = new CdfgDottyDumper();
		dottyDumper.dumpCdfg(cdfg, w, graphName);
	}

	/**
	 * Dumps the CDFG in Dotty form to multiple files in the nominated directory.
	 * Files will be put in /dir/PREFIXcontrolflow.dot and one
	 * /dir/PREFIX&lt;node id&gt;.dot per control flow node
	 * 
	 * @param cdfg
	 * @param dir
	 * @param prefix
	 */
	public void dumpCdfgDottyFiles(ICdfg cdfg, File dir, String prefix) {
		CdfgDottyVisitor vis = new CdfgDottyVisitor(dir, prefix);
		vis.visitCdfg(cdfg);
	}

	/**
	 * Non-static inner class, so it shares the enclosing flow's logger; it overrides the
	 * whole-graph and per-node visits to write one DOT file for each.
	 */
	class CdfgDottyVisitor extends DefaultCdfgVisitor {
		/**
		 * One dumper is reused for every file this visitor writes.
		 */
		private CdfgDottyDumper dottyDumper = new CdfgDottyDumper();
		private File dir;
		private String prefix;

		public CdfgDottyVisitor(File dir, String prefix) {
			this.dir = dir;
			this.prefix = prefix;
		}

		@Override
		public Object visitCdfg(ICdfg cdfg) {
			try {
				// With prefix "main_" this writes main_controlflow.dot, and the graph inside is
				// named main_controlflow.
				File f = new File(dir, prefix + "controlflow.dot");
				FileWriter w = new FileWriter(f);
				dottyDumper.dumpControlFlow(cdfg, w, prefix + "controlflow");
				w.flush();
				w.close();
			} catch (Exception e) {
				_log.die("failed to dump DOT file", e);
			}
			// The control-flow file is written before the inherited traversal continues.
			return super.visitCdfg(cdfg);
		}

		@Override
		public Object visitCfgNode(ICfgNode node) {
			try {
				// The node id is appended to the prefix, so prefix "main_" and id "n3" give
				// main_n3.dot with graph name main_n3.
				File f = new File(dir, prefix + node.getId() + ".dot");
				FileWriter w = new FileWriter(f);
				dottyDumper.dumpNode(node, w, prefix + node.getId());
				w.flush();
				w.close();
			} catch (Exception e) {
				_log.die("failed to dump DOT file", e);
			}
			// Returns null without calling the inherited visitCfgNode, so nothing below a node is
			// visited from here.
			return null;
		}
	}

	/**
	 * Producing an XML file from a CDFG internal format. It is serialised as XML text to the given writer.
	 */
	public void dumpCdfgTxt(ICdfg cdfg, Writer w) {
		Document d = CdfgSerialiser.convertToXml(cdfg);
		Xml.writeDocument(d, w);
	}

	public void dumpCdfgCpp(ICdfg cdfg, Writer w, String suffix, boolean useSSA) {
		CdfgCPPDump.dump(cdfg, w, suffix, useSSA);
	}

	public void dumpCdfgTxt(ICdfg cdfg, OutputStreamFactory osf, File file, String postFix) {
		String fn = file.getName();
		if (fn.lastIndexOf(".") >= 0) {
			fn = fn.substring(0, fn.lastIndexOf("."));
		}
		// Only the last extension is stripped: "a.b.c" with postFix "_opt" becomes
		// "a.b_opt.cdfg.xml", and a name without a dot is kept whole.
		fn = fn + postFix + ".cdfg.xml";
		_log.fine("Starting to write Cdfg to file " + fn);
		try {
			Writer w = osf.getDumpWriter(fn);
			dumpCdfgTxt(cdfg, w);
			w.close();

			// Move the style sheet over too
			OutputStream xslOutStream = osf.getDumpOutputStream("cdfg.xsl");
			// The XSL stylesheet is copied from the jar into the same dump output, under the fixed
			// name cdfg.xsl, next to the XML.
			JarResource.extractResource(CCDFG_XML.class, "cdfg.xsl", xslOutStream);
			xslOutStream.close();
		} catch (IOException e) {
			// IOException is wrapped in the unchecked CuspError, so callers do not have to declare
			// it.
			throw new CuspError(e);
		}

		_log.fine("Finished writing Cdfg file");

	}

	public void dumpCdfgDotty(ICdfg cdfg, OutputStreamFactory osf, File file, String postFix) {
		String fn = file.getName();
		if (fn.lastIndexOf(".") >= 0) {
			fn = fn.substring(0, fn.lastIndexOf("."));
		}
		fn = fn + postFix + ".cdfg.dot";
		_log.fine("Starting to write Dotty Cdfg to file " + fn);
		try {
			Writer w = osf.getDumpWriter(fn);
			// The graph is named after the full input file name, extension included, even though
			// the output file drops it.
			dumpCdfgDotty(cdfg, w, file.getName());
			w.close();
		} catch (IOException e) {
			throw new CuspError(e);
		}

		_log.fine("Finished writing Dotty Cdfg file");

	}

	public void dumpCdfgCpp(ICdfg cdfg, OutputStreamFactory osf,  String postFix,boolean useSSA, String moduleName) {
	
		// The name comes from moduleName rather than from a file, e.g. "top" and "_v" give
		// top_v.cpp, and postFix is also passed to the C++ dumper as its suffix.
		String fn = moduleName + postFix + ".cpp";
		_log.fine("Starting to write CDFG verification model to file " + fn);
		try {
			Writer w = osf.getDumpWriter(fn);
			dumpCdfgCpp(cdfg, w,postFix,useSSA);
			w.close();
		} catch (Exception e) {
            e.getStackTrace();
            throw new CuspError(e);
		}
		_log.fine("Finished writing CDFG verification model");

	}

}
