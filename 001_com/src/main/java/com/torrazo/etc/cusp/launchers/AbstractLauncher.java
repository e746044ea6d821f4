package com.torrazo.etc.cusp.launchers;

import com.torrazo.etc.cusp.common.Environment;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.io.IOException;

/**
 * The <tt>AbstractLauncher</tt> class abtracts all the functionality necessary
 * for the synchronous launching of an external program. Subclasses only have to
 * specify the actual command line to be run by implementing
 * <tt>getCommandLine</tt> and can then use <tt>launch</tt> to execute the external
 * program.
 * 
 * The constructor only takes the logger. It is expected that information
 * necessary to construct the command line will be provided before calling
 * launch.
 * 
 */
public abstract class AbstractLauncher {

	/**
	 * The logger that should be used.
	 */
	protected CuspLogger _log;
	
	/**
	 * The working directory for the child.
	 */
	private File workingDir;

	/**
	 * Constructor which does not set the working directory.
	 * @param log to be used.
	 */
	public AbstractLauncher(CuspLogger log) {
		_log = log;
	}
	/**
	 * Launch the app by invoking <tt>getCommandLine()</tt> and then running the
	 * program using the command line. This method will not return until the
	 * launched application has terminated. This method pipes the child's
	 * output and error streams to this process and reports an error if the
	 * child process exits with a non-zero exit code.
	 */
	public void launch() {
		// prep cpp command line
		String[] commandLine = getCommandLine();

		try {
			_log.fine("Running command: ");
			for (int i = 0; i < commandLine.length; i++) {
				_log.fine(" " + commandLine[i]);
			}
			

			try {
				// setup cpp run
				Process cppProc;
				
				// The child gets the environment from Environment.getChildEnvironment(), and the
				// working directory set on this launcher is passed to exec.
				cppProc = Runtime.getRuntime().exec(commandLine, Environment.getChildEnvironment(), workingDir);

				// Both streams are drained on their own threads before waitFor, so a child that
				// writes a lot cannot block on a full pipe and hang this call.
				StreamWatcher errWatch = new StreamWatcher(cppProc
						.getErrorStream(), System.err);
				errWatch.start();
				StreamWatcher stdWatch = new StreamWatcher(cppProc
						.getInputStream(), System.out);
				stdWatch.start();

				// waitFor returns once the child exits; the watcher threads are not joined, so the
				// last of the child's output may print after this method returns.
				int retCode;
				// wait for cpp process to finish and return status
				if ((retCode = cppProc.waitFor()) != 0) {
					// Only a non-zero exit code is reported; commandLine[0] names the program in
					// the message.
					_log.die(commandLine[0] + " failed with error code "
								+ retCode);
				}
			} catch (IOException e) {
				// An IOException here means exec itself failed, so the child never started.
				_log.die(" Failed to run '" + commandLine[0] + "'\n"
							+ "Probable causes include executable not existing or not\n"
							+ "being in your PATH or not being executable.\n"
							+ "Underlying exception encountered: " + e.toString());
			}

		} catch (InterruptedException e) {
			String errorMessage = "Problem launching " + commandLine[0] + ": "
					+ e;
			_log.die(errorMessage, e);
		}
	}

	/**
	 * Abstract method that must return the command line used to start this app.
	 * @return the command line used to start the external application.
	 */
	abstract public String[] getCommandLine();
	/**
	 * @return the workingDir
	 */
	public File getWorkingDir() {
		return workingDir;
	}
	/**
	 * @param workingDir the workingDir to set
	 */
	public void setWorkingDir(File workingDir) {
		// Throws NullPointerException on null; an existing non-directory or a missing path is
		// rejected before the field changes.
		if (!workingDir.isDirectory()) {
			throw new CuspInternalError("working dir must be a directory");
		} 
		this.workingDir = workingDir;
	}
}
