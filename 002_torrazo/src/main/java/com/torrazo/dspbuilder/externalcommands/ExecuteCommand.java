package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.common.DSPBuilderCommandNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/** This class executes an external command, returning the exit code and printing any messages from the process being executed
 * 
 *
 */
public final class ExecuteCommand
{
	/**
	 * The value is passed to Thread.sleep, which takes milliseconds, so each poll waits 10 ms
	 * despite the suffix.
	 */
	private final static int SLEEPTIME_NS = 10;

	private ExecuteCommand()
	{
		// Static utility class, not instantiable
	}

	/** Runs an executable
	 * 
	 * @param command Words in the command, executable followed by options
	 * @param workingdir Directory to run in
	 * @param outputStream If non-null, stream to print anything output from the process
	 * @return Process exit code
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws DSPBuilderCommandNotFoundException 
	 */
	public static final int executeCommand(final List<String> command, final File workingdir, final PrintStream outputStream)
			throws IOException, InterruptedException, DSPBuilderCommandNotFoundException
	{
		final ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(workingdir);
		Process process;
		try
		{
			process = pb.start();
		}
		catch (final IOException e)
		{
			// Any failure to start the process is reported as a missing command, named by the
			// first word of the command list.
			throw new DSPBuilderCommandNotFoundException(command.get(0));
		}
		final ProcessRunner runner = new ProcessRunner(process, outputStream);
		final Thread pthread = new Thread(runner);
		pthread.start();
		// Polls the runner thread instead of joining it, so an interrupt of this thread reaches
		// the catch below and cancels the runner rather than escaping.
		while (pthread.isAlive())
			try
			{
				Thread.sleep(SLEEPTIME_NS);
			}
			catch (final InterruptedException e)
			{
				// The loop keeps waiting after cancelling, so the method only returns once the
				// runner thread has finished.
				runner.cancel();
			}
		return runner.exitValue();
	}

}
