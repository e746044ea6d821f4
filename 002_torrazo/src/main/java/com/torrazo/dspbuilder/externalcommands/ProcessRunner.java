package com.torrazo.dspbuilder.externalcommands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Runs to the end of a started process: copies its output and error lines to a stream (if any)
 * and waits for it to exit. Meant to run on its own thread; cancel stops the process.
 */
public class ProcessRunner implements Runnable
{
	private final Process process;
	private final PrintStream output;
	/**
	 * Written by cancel on one thread and read by both copier threads.
	 */
	private volatile boolean cancelled = false;

	/**
	 * @param process the started process
	 * @param output stream for the lines the process prints, or null to drop them
	 */
	public ProcessRunner(final Process process, final PrintStream output)
	{
		this.process = process;
		this.output = output;
	}

	@Override
	public void run()
	{
		// Error output is copied on a second thread. Reading both pipes on one thread could stall
		// the process when the unread pipe fills.
		final Thread errors = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				copy(process.getErrorStream());
			}
		});
		errors.start();
		copy(process.getInputStream());
		try
		{
			// Waits for exit and then for the error copier, so every line is printed before run
			// returns.
			process.waitFor();
			errors.join();
		}
		catch (final InterruptedException e)
		{
			// An interrupt of the runner also stops the process.
			process.destroy();
		}
	}

	/**
	 * Stops the process.
	 */
	public void cancel()
	{
		cancelled = true;
		process.destroy();
	}

	/**
	 * The exit code of the process (after run has returned).
	 *
	 * @throws IllegalThreadStateException when the process has not exited
	 */
	public int exitValue()
	{
		return process.exitValue();
	}

	private void copy(final InputStream in)
	{
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				// Lines are still read after cancel so the pipes keep draining; they are only
				// dropped.
				if (output != null && !cancelled)
				{
					// Both copier threads print to output, and the lock keeps each line whole.
					synchronized (output)
					{
						output.println(line);
					}
				}
			}
		}
		catch (final IOException e)
		{
			// the stream closes when the process is destroyed
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (final IOException e)
			{
				// nothing more to read
			}
		}
	}
}
