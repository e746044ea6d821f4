package com.torrazo.etc.cusp.launchers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * A background thread for a launcher that copies an input stream (such as a
 * child process's output) to an output stream.
 * 
 */
class StreamWatcher extends Thread {

	private InputStreamReader _ir;
	private BufferedWriter _or;
	private char _inBuf[];
	private boolean _running;
	
	public boolean isProcessRunning() {
		return _running;
	}
	
	public StreamWatcher(InputStream in, OutputStream out){
		_ir = new InputStreamReader(in);
		_or = new BufferedWriter(new OutputStreamWriter(out));
		_inBuf = new char[1024];
	}
	
	/**
	 * Copies the input to the output until end of stream.
	 */
	public void run() {
		try {
			int charsInOut;
			// Copies up to 1024 chars at a time until end of stream, which comes once the child
			// closes its end.
			while ((charsInOut = _ir.read(_inBuf, 0, _inBuf.length)) != -1) {
				_or.write(_inBuf, 0, charsInOut);
				// Flushing after every chunk keeps child output in step with its output rather
				// than held in the buffer.
				_or.flush();
			}
		} catch (IOException e) {
			// nothing to do here
		}
	}

}
