/*
 * Runs an external program whose argument vector a subclass supplies. launch logs the command,
 * starts it with the CUSP child environment and the optional working directory, relays the child's
 * error and output streams, and waits for it to exit. A non-zero exit code, a failure to start or
 * an interruption is reported through the logger's die call. The working directory is the only
 * state that setWorkingDir and launch share, so it must be set before launch to apply.
 */
package com.torrazo.etc.cusp.launchers;

import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.io.IOException;

public
abstract class AbstractLauncher {

    private File workingDir;

    public AbstractLauncher(CuspLogger _log)
    {
        this._log = _log;
    }
    protected CuspLogger _log; // logging
    public void launch() {
        String[] commandLine = getCommandLine();

        try
        {
            int retCode;

            _log.fine("Running command: ");
            for(int i = 0; i < commandLine.length; i++)
            {
                _log.fine(" " + commandLine[i]);
            }

            try
            {
                // The child gets the CUSP child environment and runs in the working directory
                // set on this launcher, or in the JVM's current directory if none is set.
                Process cppProc = Runtime.getRuntime().exec(commandLine, CuspEnvironment.getChildEnvironment(), workingDir);

                /*
                * Watch for and copy errors and output back to standard ones.
                */
                new StreamWatcher(cppProc.getErrorStream(), System.err).start();
                // Both watchers start before waitFor so the child's pipes are read while it runs;
                // a child that fills a pipe nobody reads can stall, and waitFor would then never
                // return.
                new StreamWatcher(cppProc.getInputStream(), System.out).start();

                if((retCode = cppProc.waitFor()) != 0)
                {
                    _log.die(commandLine[0] + " failed with error code " + retCode);
                }
            }
            catch(IOException e)
            {
                _log.die(" Failed to run '" + commandLine[0] + "'\n" +
                         "Probable causes include executable not existing or not\n" +
                         "being in your PATH or not being executable.\n" +
                         "Underlying exception encountered: " + e.toString());
            }
        }
        catch(InterruptedException e)
        {
            String errorMessage = "Problem launching " + commandLine[0] + ": " + e;
            _log.die(errorMessage, e);
        }
    }

    /**
     * Element 0 is the executable, and launch also uses it to name the program in every failure
     * message.
     */
    public abstract String[] getCommandLine();


    public File getWorkingDir()
    {
        return workingDir;
    }

    /**
     * The directory must already exist when this is called, or nothing is stored.
     */
    public void setWorkingDir(File workingDir)
    {
        if (!workingDir.isDirectory())
            throw new CuspInternalError("working dir must be a directory");
        this.workingDir = workingDir;
    }
}
