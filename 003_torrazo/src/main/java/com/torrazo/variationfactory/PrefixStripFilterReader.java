/*
 * Presents only the lines of the wrapped reader that begin with the prefix, each with the prefix
 * removed, whitespace trimmed and a newline appended; all other lines are dropped. One kept line
 * at a time sits in buffer, with index as the read position, and fillBuffer refills it once the
 * line is used up.
 */
package com.torrazo.variationfactory;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A class which filters via a strip of a line-prefix
 * it does not support marking/reseting yet
 */
public class PrefixStripFilterReader extends FilterReader {

	private BufferedReader br;
	private final String prefix;
	private String buffer;
	private int index;

	protected PrefixStripFilterReader(Reader in, String pre) {
		super(in);
		this.br = new BufferedReader(in);
		this.prefix = pre;
	}

	@Override
	public int read() throws IOException {
		if (buffer == null) {
			if (!fillBuffer()) {
				return -1;
			}
		}

		char c = buffer.charAt(index++);
		if (index >= buffer.length()) {
			buffer = null;
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (buffer == null) {
			if (!fillBuffer()) {
				return -1;
			}
		}
		// A bulk read never crosses a line boundary, so it can return fewer chars than len before
		// the input ends.
		int n = Math.min(buffer.length() - index, len);
		buffer.getChars(index, index + n, cbuf, off);
		index += n;
		if (index >= buffer.length()) {
			buffer = null;
		}
		return n;
	}

	private boolean fillBuffer() throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			if (line.startsWith(prefix)) {
				// With prefix "// Retrieval info:", the line "// Retrieval info:  <a/>" becomes
				// "<a/>\n".
				buffer = line.substring(prefix.length()).trim() + "\n";
				index = 0;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean ready() throws IOException {
		return buffer != null;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("mark() not supported");
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		buffer = null;
	}
}
