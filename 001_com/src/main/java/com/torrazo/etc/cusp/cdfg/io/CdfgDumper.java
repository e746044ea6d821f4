/*
 * Renders a CDFG as indented C-like text: each module becomes an SC_MODULE block, each function a
 * void body, each CFG node prints header and footer lines around its statements, and each op
 * becomes an f_<op>_ call. The private printer reuses DefaultCdfgVisitor's walk from modules down
 * to ops and overrides the function, node, statement and op callbacks. All text goes through one
 * PrintWriter with a shared indent depth in _tabs, so each increment made while opening something
 * must be undone by a later step for the lines to stay aligned.
 */
package com.torrazo.etc.cusp.cdfg.io;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeType;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class CdfgDumper {
	public void dump(ICdfg cdfg, Writer w) {
		_CdfgCPrinter cdfgCPrinter = new _CdfgCPrinter(w);
		cdfgCPrinter.visitCdfg(cdfg);
	}

	private static class _CdfgCPrinter extends DefaultCdfgVisitor implements ICdfgVisitor {
		private CuspLogger _log;
		private PrintWriter _pw;
		private int _tabs;
		/**
		 * Counts the ops already printed in the current statement; visitCdfgStmt sets it to 0
		 * before that statement's ops are visited.
		 */
		private int _opInStmt;

		private void _printTabs() {
			for (int i = 0; i < _tabs; i++) {
				_pw.print("  ");
			}
		}

		public _CdfgCPrinter(Writer w) {
			_pw = new PrintWriter(w);
			_log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");
			_tabs = 0;
		}

		@Override
		public Object visitCdfgFunc(ICdfgFunc node) {
			_printTabs();
			_pw.println("void " + node.getName()+"()");

			_printTabs();
			_pw.println("{");
			_tabs++;

			// Each node of the function is tried as a start, so nodes that no edge reaches still
			// print; visited keeps any node from printing twice, and each start is followed by a
			// blank line.
			ICfgNode nodes[] = node.getCfgNodes();
			HashSet nodesInFunc = new HashSet(Arrays.asList(nodes));
			HashSet visited = new HashSet();
			for (int i = 0; i < nodes.length; i++) {
				ICfgNode subNode = nodes[i];
				_visitLayout(subNode, visited, nodesInFunc);
				_printTabs();
				_pw.println();
			}

			_tabs--;
			_printTabs();
			_pw.println("}");
			return null;
		}

		/**
		 * Depth-first layout as in DefaultCdfgVisitor.visitLayout, plus braces: node types 2, 8
		 * and 11 print '{' after their own text and raise the indent. Every later arrival at such
		 * a node, whether by an edge or from the start loop in visitCdfgFunc, prints '}' and
		 * lowers the indent.
		 */
		private void _visitLayout(ICfgNode node, HashSet visited, HashSet nodesInFunc) {
			if (node == null) {
				return;
			}
			if (!nodesInFunc.contains(node)) {
				return;
			}
			boolean alreadySeen = !visited.add(node);
			if (alreadySeen) {
				switch (node.getType()) {
				case 2:
				case 8:
				case 11:
					_printTabs();
					_pw.println('}');
					_tabs--;
					break;
				}
			}
			if (alreadySeen) {
				return;
			}

			// this will not recurse in this DFS visiting .. it just visit the
			// current node
			visitCfgNode(node);

			switch (node.getType()) {
			case 2:
			case 8:
			case 11:
				_tabs++;
				_printTabs();
				_pw.println('{');
				break;
			}
			// A type 1 node first pulls in its unvisited producers along its in-edges, so their
			// text comes out first even when the walk reached this node before them.
			if (node.getType() == 1) {
				ICfgEdge[] inEdges = node.getInEdges();
				for (int i = 0; i < inEdges.length; i++) {
					ICfgEdge inEdge = inEdges[i];
					ICfgNode inBlock = inEdge.getProducer();
					if (inBlock != null && nodesInFunc.contains(inBlock) && !visited.contains(inBlock)) {
						_visitLayout(inBlock, visited, nodesInFunc);
					}
				}
			}
			// depth first searching .. visits edges of type 0 and 2 first
			ICfgEdge edges[] = node.getOutEdges();
			for (int i = 0; i < edges.length; i++) {
				ICfgEdge candidate = edges[i];
				if (candidate.getType() == 0 || candidate.getType() == 2)
					_visitLayout(candidate.getConsumer(), visited, nodesInFunc);
			}

			// .. then all other edges
			for (int i = 0; i < edges.length; i++) {
				ICfgEdge candidate = edges[i];
				if (candidate.getType() != 0 && candidate.getType() != 2)
					_visitLayout(candidate.getConsumer(), visited, nodesInFunc);
			}
		}

		@Override
		public Object visitCdfgModule(ICdfgModule node) {
			_pw.println("SC_MODULE (" + node.getName() + ")");
			_pw.println("{");
			_tabs++;
			Object result = super.visitCdfgModule(node);
			_tabs--;
			_pw.println("};");
			_pw.flush();
			return result;
		}

		@Override
		public Object visitCdfgOp(ICdfgOp node) {
			// The first op of a statement starts an indented line and raises the indent by one;
			// later ops start new lines at that deeper level, and visitCdfgStmt lowers the indent
			// after the last op.
			if (_opInStmt == 0) {
				_printTabs();
				_tabs++;
			} else {
				_pw.println();
				_printTabs();
			}
			_opInStmt++;

			ICdfgEdge condEdge = null;
			ICdfgEdge inEdges[] = node.getInEdges();
			LinkedList dataEdges = new LinkedList();
			// Only type 0 in-edges become arguments, in array order; a type 9 edge supplies the
			// guard, with the last one winning if there are several, and other edge types are
			// ignored.
			for (int i = 0; i < inEdges.length; i++) {
				ICdfgEdge edge = inEdges[i];
				int edgeType = edge.getType();
				if (edgeType == 0) {
					dataEdges.add(edge);
				} else if (edgeType == 9) {
					condEdge = edge;
				}
			}

			if (condEdge != null) {
				SymbolTableVarEntry edgeVariable = condEdge.getValue();
				_pw.print("if (");
				if (edgeVariable != null) {
					if (edgeVariable.isConstant()) {
						_pw.print(edgeVariable.getValue().asNativeString());
					} else {
						_pw.print(edgeVariable.getEntryName());
					}
				} else {
					_pw.print("?cond?");
				}
				_pw.print(") ");
			}

			SymbolTableVarEntry var = node.getTarget();

			if (var != null) {
				_pw.print(var.getEntryName() + " = ");
			}

			_pw.print("f_" + node.getString() + "_(");
			for (Iterator arg = dataEdges.iterator(); arg.hasNext();) {
				// Assumes every data in-edge is a CdfgEdge; any other ICdfgEdge implementation
				// makes this cast throw ClassCastException.
				CdfgEdge edge = (CdfgEdge) arg.next();
				SymbolTableVarEntry edgeVariable = edge.getValue();
				if (edgeVariable != null) {
					if (edgeVariable.isConstant()) {
						_pw.print(edgeVariable.getValue().asNativeString());
					} else {
						_pw.print(edgeVariable.getEntryName());
					}
					if (arg.hasNext())
						_pw.print(',');
				}
			}

			// No newline here, because visitCdfgStmt ends the line with the statement text.
			_pw.print(") // " + _getShortLocation(node.getLocation()));
			return null;
		}

		@Override
		public Object visitCdfgStmt(ICdfgStmt node) {
			_opInStmt = 0;
			Object result = super.visitCdfgStmt(node);

			// Undoes the indent raised by this statement's first op.
			_tabs--;
			_pw.println("STMT " + node.getString());
			return result;
		}

		private String _getShortLocation(Location location) {
			if (location == null) {
				return "";
			}

			StringBuffer sb = new StringBuffer();
			if (location.fileName != null) {
				int lastSep = location.fileName.lastIndexOf('/');

				if (lastSep == -1) {
					sb.append(location.fileName);
				} else {
					sb.append(location.fileName.substring(lastSep + 1));
				}

				sb.append(':');
			}

			if (location.line > 0) {
				sb.append(location.line).append(':');

				if (location.column > 0) {
					sb.append(location.column).append(':');
				}
			}

			String shortLocation = sb.toString();

			return shortLocation;
		}

		@Override
		public Object visitCfgNode(ICfgNode node) {
			// Headers by type: 0, 8 and 10 open a header and indent by two; 3, 4, 9 and 11 print a
			// begin marker; 1 and 2 print nothing. Any other type writes an error line into the
			// output and logs it without stopping the dump.
			switch (node.getType()) {
			case 0:
				_printTabs();
				_pw.println("for (");
				_tabs += 2;
				break;
			case 1:
			case 2:
				break;
			case 3:
				_printTabs();
				_pw.println("// begin for body");
				break;
			case 4:
				_printTabs();
				_pw.println("// begin thread body");
				break;
			case 8:
				_printTabs();
				_pw.println("while (");
				_tabs += 2;
				break;
			case 9:
				_printTabs();
				_pw.println("// begin while body");
				break;
			case 10:
				_printTabs();
				_pw.println("} while (");
				_tabs += 2;
				break;
			case 11:
				_printTabs();
				_pw.println("do { // begin while body");
				break;
			default: {
				String name = FieldEnumerator.nameOf(ICfgNodeType.class, node.getType());
				String errorMessage = "CFG Node of type " + name + "(" + node.getType() + ") is not supported";
				_pw.println(errorMessage);
				_pw.flush();
				_log.upset(errorMessage);
				break;
			}
			}

			Object result = super.visitCfgNode(node);

			// Footers mirror the headers; types 2, 8 and 10 each take back two levels, so the two
			// levels a type 0 header adds are returned by a type 2 footer.
			switch (node.getType()) {
			case 0:
			case 1:
				_printTabs();
				_pw.println("; ");
				break;
			case 2:
				_tabs -= 2;
				_printTabs();
				_pw.println("    )");
				break;
			case 3:
				_printTabs();
				_pw.println("// end   for body");
				break;
			case 4:
				_printTabs();
				_pw.println("// end   thread body");
				break;
			case 8:
				_tabs -= 2;
				_printTabs();
				_pw.println("      )");
				break;
			case 9:
				_printTabs();
				_pw.println("// end   while body");
				break;
			case 10:
				_tabs -= 2;
				_printTabs();
				_pw.println("      );");
				break;
			case 11:
				_printTabs();
				_pw.println("// end   do-while body");
				break;
			default: {
				String name = FieldEnumerator.nameOf(ICfgNodeType.class, node.getType());
				String errorMessage = "CFG Node of type " + name + "(" + node.getType() + ") is not supported";
				_pw.println(errorMessage);
				_pw.flush();
				_log.upset(errorMessage);
				break;
			}
			}
			return result;
		}
	}

}
