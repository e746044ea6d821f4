package com.torrazo.etc.cusp.synth.output.movs.io;

/**
 * Base of the writers of dotty (Graphviz) files, with the escaping of the text that goes into a
 * quoted label.
 */
public class DottyDumper {

	/**
	 * Escapes a string for use between the double quotes of a dotty label: double quotes are
	 * escaped and line breaks become dotty's "\n". Backslashes are kept as they are, because
	 * callers put dotty escapes such as "\n" into their labels on purpose.
	 */
	public static String dottyEscape(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 8);
		// Carriage returns are dropped, so a \r\n line break yields a single \n, the same as \n
		// alone.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c != '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
