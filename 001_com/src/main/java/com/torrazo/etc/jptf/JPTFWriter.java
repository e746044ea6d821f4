/*
 * Serializes a JPTF node tree to PTF text by recursive descent, indenting two spaces per nesting
 * level.
 */
package com.torrazo.etc.jptf;

import java.io.PrintWriter;

public class JPTFWriter {
	public static final String COMMENT = "#";

	public static final String ASSIGN = " = ";

	public static final String EOL = ";";

	public static final String LCURLY = "{";

	public static final String RCURLY = "}";

	public static final int INDENT_SIZE = 2;

	/* ================================= */
	/*        Private Methods        */
	/* ================================= */

	/** Helper function to indent by n spaces. */
	private void spaces(PrintWriter pw, int n) {
		for (int i = 0; i < n; i++) {
			pw.print(' ');
		}
	}

	private void outputNode(IJPTFNode node, PrintWriter pw, int indentLevel) {
		// Comment
		if (node.isComment()) {
			spaces(pw, indentLevel);
			pw.println(COMMENT + 
					node.getValue());
		}

		// Data
		if (node.isData()) {
			spaces(pw, indentLevel);
			// Data prints as name = "value"; with the value placed between quotes exactly as
			// stored, e.g. width = "8";
			pw.println(node.getName() + 
					ASSIGN + 
					"\"" + node.getValue() + "\"" +
					EOL);
		}

		// Section header
		if (node.isSection()) {
			spaces(pw, indentLevel);
			// The section header is the name, a space and the value, e.g. PORT clk.
			pw.println(node.getName() + " " + node.getValue());
		}

		// Children and {}
		if (node.isSection() || node.getNumberOfChildren() != 0) {
			// don't print {} for files
			if (!node.isFile()) {
				// Braces open for every section, even with no children, and for any other non-file
				// node that has children; a file node prints its children at the same indent with
				// no braces.
				spaces(pw, indentLevel);
				pw.println(LCURLY);
				indentLevel += INDENT_SIZE;
			}

			IJPTFNode[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				outputNode(children[i], pw, indentLevel);
			}

			// don't print {} for files
			if (!node.isFile()) {
				indentLevel -= INDENT_SIZE;
				spaces(pw, indentLevel);
				pw.println(RCURLY);
			}
		}
	}

	/* ================================= */
	/*      Public Methods                   */
	/* ================================= */

	public void outputPTF(IJPTFNode node, PrintWriter pw) {
		outputNode(node, pw, 0);
		// Flushing makes the text reach the underlying writer, which the StringWriter in
		// JPTF.toString relies on before reading it back.
		pw.flush();
	}
}
