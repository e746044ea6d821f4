package com.torrazo.etc.cusp.parse;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * CUSP Synthesis ON/OFF filtering reader - strips out any code that lies
 * outside synthesis on and off directives.
 * 
 */
public class SynthesisOnOffFilterReader extends Reader {

	private int _warningCount;

	private CuspLogger _log;

	private StringBuffer _readyText;

	private BufferedReader _reader;

	/**
	 * Synthesis starts off, so text before the first ON marker is dropped.
	 */
	private boolean _synthOn;

	private String CR = System.getProperty("line.separator");

	public SynthesisOnOffFilterReader(Reader reader) {
		_readyText = new StringBuffer();
		_reader = new BufferedReader(reader);
		_synthOn = false;
		_warningCount = 0;
		_log = CuspLogger.getLogger();
	}
	/**
	 * As we don't support marking return false always.
	 * 
	 * @return false as no mark support.
	 */
	public boolean markSupported() {
		return false;
	}
	/**
	 * Should not be called as no mark support.
	 * 
	 * @param readAheadLimit
	 * @throws IOException
	 */
	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("unsupported operation");
	}
	/**
	 * Reads the next line (handling null etc.) from the inner reader.
	 * 
	 * @return the next line from the reader or null if EOF.
	 * @throws IOException
	 */
	private String _readLine() throws IOException {
		String line = _reader.readLine();
		return _processLine(line);
	}

	/**
	 * Function that process a single line and removes sections outside
	 * synthesis on and off indicators.
	 * @param line the line to process
 	 * @return the processed line: line number indicators are returned
	 * 			unchanged, text out of synthesis is removed, otherwise the
	 *         processed print line.
	 */
	private String _processLine(String line) {
		if (line == null)
			return line;
		// Lines starting with "#" are cpp line markers and pass through unchanged whatever the
		// synthesis state.
		if (line.startsWith("#")) // line numbering stuff
			return line;
		int indexSynthOn = line.indexOf(CPARSE.CSYNTH_ON);
		int indexSynthOff = line.indexOf(CPARSE.CSYNTH_OFF);
		// simple case nothing to do
		if (indexSynthOn == -1 && indexSynthOff == -1) {
			// if synthesis is on
			if (_synthOn) {
				// print out the line
				return line;
			} else {
				// return an empty line
				return "";
			}
		}
		// might still be something to print out before synthesis on turns on
		// first up
		int gobbleStart = indexSynthOn;
		// The marker text is removed from the output; the line's text after it is handled again by
		// the recursive call.
		int gobbleEnd = indexSynthOn + CPARSE.CSYNTH_ON.length();

		// use whichever directive comes first in the line
		if (gobbleStart == -1
				|| (indexSynthOff != -1 && gobbleStart > indexSynthOff)) {
			gobbleStart = indexSynthOff;
			gobbleEnd = indexSynthOff + CPARSE.CSYNTH_OFF.length();
		}
		// keep the text before the directive only if synthesis is on
		String keep = _synthOn ? line.substring(0, gobbleStart) : "";
		// throw away the text from gobbleStart to gobbleEnd
		String remainder = line.substring(gobbleEnd);
		// check to see if synth turned on
		if (gobbleStart == indexSynthOn) {
			// we are synthOn now we need to eat up until another synthOff
			if (_synthOn) {
				// argh! synthesis already got turned on! warn
				_log
						.warning("encountered " + CPARSE.CSYNTH_ON
									+ " when synthesis already on!");
				// A repeat ON is logged and counted; ParseFlow stops the run when the count is
				// above zero.
				_warningCount++;
			}
			_synthOn = true;
			// drop a lone semicolon following the directive
			if (";".equals(remainder)) {
				remainder = "";
			}
		}
		if (gobbleStart == indexSynthOff) {
			if (!_synthOn) {
				// doh! synth already turned off - warn and continue
				_log.warning("encountered " + CPARSE.CSYNTH_OFF
						+ " when synthesis already off!");
				_warningCount++;
			}
			_synthOn = false;
			// drop a lone semicolon following the directive
			if (";".equals(remainder)) {
				remainder = "";
			}
		}
		// process rest of line
		String processedRemainder = _processLine(remainder);

		String result = keep + processedRemainder;

		return result;

	}

	/**
	 * Check the warning count
	 * 
	 * @return how many warnings have been issued to the log
	 */
	public int getWarningCount() {
		return _warningCount;
	}
	/**
	 * Ensures that readyText has more than chars characters available. If not
	 * available then reads extra lines as necessary from the inner reader and
	 * adds them to the readyText buffer.
	 * @param chars the minimum number of characters that must be available in
	 * 				readyText.
	 * @return the number of characters that will be available in readyText
	 * @throws IOException if a read error occurs.
	 */
	private int _ensureReady(int chars) throws IOException {
		// Stops once more than chars are buffered or the input ends; each line added is followed
		// by the platform line separator.
		while (_readyText.length() <= chars) {
			String nextLine = _readLine();
			// if nothing comes back no more to read
			if (nextLine == null) {
				return _readyText.length();
			}
			_readyText.append(nextLine);
			_readyText.append(CR);
		}
		return _readyText.length();
	}

	/**
	 * As read picks up the next character from the ready buffer and returns it
	 * or -1 if no more characters are available the character to return is
	 * deleted from readyText.
	 * 
	 * @return the read character or -1 if EOF.
	 * @throws IOException
	 *             if a read error occurs.
	 */
	public int read() throws IOException {
		// Each read removes from the front of the StringBuffer, which shifts the rest of the
		// buffer.
		if (_ensureReady(1) <= 0) {
			return -1;
		}
		int readChar = (int) _readyText.charAt(0);
		_readyText.deleteCharAt(0);
		return readChar;
	}

	/**
	 * @param cbuf
	 * @param off
	 * @param len
	 * @return the number of characters read or -1 if EOF.
	 * @throws IOException
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		// Returns at most len chars; -1 is returned only when nothing is buffered and the input
		// has ended.
		int charsAvailable = _ensureReady(len);
		if (charsAvailable <= 0) {
			return -1;
		}
		int charsRead = (charsAvailable > len) ? len : charsAvailable;
		String substring = _readyText.substring(0, charsRead);
		_readyText.delete(0, charsRead);
		substring.getChars(0, charsRead, cbuf, off);
		return charsRead;
	}
	/**
	 * @param cbuf
	 * @return the number of characters read or -1 if EOF
	 * @throws IOException
	 */
	public int read(char[] cbuf) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}
	/**
	 * @return true if the base reader is ready.
	 * @throws IOException
	 */
	public boolean ready() throws IOException {
		// Reports the inner reader only, so chars already in the buffer are not counted.
		return _reader.ready();
	}
	/**
	 * @throws IOException because mark not supported.
	 */
	public void reset() throws java.io.IOException {
		throw new IOException("unsupported operation");
	}
	/**
	 * @param n the number of characters to skip
	 * @return the actual number of characters skipped
	 * @throws IOException 
	 */
	public long skip(long n)
			throws IOException {
		int totalSkipped = 0;
		int lastSkip = 0;
		// The scratch buffer is n chars, so a large n allocates a large array; n over the int
		// range does not fit the cast.
		char[] buf = new char[(int) n];
		// Loops until n chars are skipped or end of input; read(buf) can return up to buf.length
		// each time, so more than n may be read.
		while (totalSkipped != n && lastSkip != -1) {
			lastSkip = read(buf);
			if (lastSkip != -1) {
				totalSkipped += lastSkip;
			}
		}
		return totalSkipped;		
	}
	/**
	 * Close both internal and base reader.
	 */
	public void close() throws IOException {
		// Buffered text is not cleared, so later reads may still return it.
		_reader.close();
	}

}
