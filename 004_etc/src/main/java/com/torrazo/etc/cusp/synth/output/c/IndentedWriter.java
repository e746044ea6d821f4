package com.torrazo.etc.cusp.synth.output.c;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer that indents beneath opening { marks and outdents before closing } marks.
 * Adds extra indent after labels.
 * Strips trailing whitespace from each line, keeping a CRLF ending where the line had a \r.
 *
 */
public class IndentedWriter extends Writer {
	private static final char[] CRLF = new char[] { '\r', '\n' };
	private static final char[] LF = new char[] { '\n' };

	public IndentedWriter(Writer out) {
		this.out = out;
	}

	/** Write any buffered line, then close the underlying stream */
	@Override
	public void close() throws IOException {
		writeLine();
		this.out.close();
	}


	/** Flush the contents of the internal line buffer */
	@Override
	public void flush() throws IOException {
		// A partial line is emitted with its own line end, so flushing mid-line splits it.
		writeLine();
		this.out.flush();
	}

	private void writeLine() throws IOException {
		// An empty buffer writes nothing, not even a newline.
		if (chars<=0) return;

		// Strip trailing blanks and \r's from currentLine
		boolean hasCr = false;
		while (chars>0 && Character.isWhitespace(line[chars-1])) {
			if (line[chars-1]=='\r')  hasCr = true;
			chars--;
		}

		// Skip leading blanks
		int start=0;
		while (start<chars && Character.isWhitespace(line[start])) start++;

		int thisLineIndent = indent;

		if (start < chars) {
			// A line starting with ':' indents by 2 and raises the indent by 4 until the next '{'
			// removes that overhang.
			if (line[start]==':') {
				thisLineIndent += 2;
				indent += 4;
				overhang += 4;
			} else if (line[chars-1]==':') {
				// A label line ending with a colon starts at the left
				thisLineIndent = 0;
			}
		}

		// Write space indent, capped at the size of the space buffer

		if (chars>start) {
			// Indent is capped at 32 spaces; blank lines get no indent.
			out.write(spaces, 0, thisLineIndent<spaces.length ? thisLineIndent : spaces.length);
		}
		out.write(line, start, chars-start);
		if (hasCr) {
			out.write(CRLF, 0, 2);
		} else {
			out.write(LF, 0, 1);
		}
		chars = 0;

	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		int end = off+len;
		for (int i=off; i<end; i++) {
			char c = cbuf[i];
			if (chars>=this.line.length) {
				char[] newLine = new char[this.line.length+256];
				System.arraycopy(this.line, 0, newLine, 0, chars);
				this.line = newLine;
			}
			this.line[chars++] = c;
			if (c=='\n') {
				writeLine();
				// Indent from a '{' takes effect only from the next line, so the opening line
				// stays put.
				indent+=adjust;
				adjust=0;
			}
			if (c=='{') {
				if (overhang>0) {
					indent-=overhang;
					overhang = 0;
				}
				adjust+=4;
			} else if (c=='}') {
				// A '}' first cancels a '{' on the same line; otherwise it outdents at once, so
				// the closing line itself is outdented.
				if (adjust>0) {
					adjust-=4;
				} else if (indent>0) {
					indent-=4;
				}
			}
		}
	}

	private static char[] spaces = new char[32];
	private Writer out;
	private char[] line = new char[256];
	private int chars = 0;
	private int indent = 0;
	private int adjust = 0;
	private int overhang = 0;

	static {
		for (int i=0; i<spaces.length; i++) spaces[i] = ' ';
	}

}
